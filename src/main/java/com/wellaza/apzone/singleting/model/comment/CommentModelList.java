/*
 * A page of comments: the CommentModel list plus the inherited paging and response fields.
 */
package com.wellaza.apzone.singleting.model.comment;

import com.wellaza.apzone.singleting.model.BaseListModel;

import java.util.List;

public class CommentModelList extends BaseListModel {
	public List<CommentModel> list;
}
