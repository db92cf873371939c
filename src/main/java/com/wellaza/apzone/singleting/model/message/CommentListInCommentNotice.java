/*
 * Page of comments for a comment notice, with a sendType label that defaults to the received
 * wording.
 */
package com.wellaza.apzone.singleting.model.message;

import com.wellaza.apzone.singleting.model.BaseListModel;

import java.util.List;

public class CommentListInCommentNotice extends BaseListModel{
    public List<BaseCommentModel> list;
    public boolean isDown;
    public String sendType = "\u6536\u5230\u7684";//"收到的"
}
