/*
 * Page of private message conversations, with an isDown flag carried alongside the list.
 */
package com.wellaza.apzone.singleting.model.message;

import com.wellaza.apzone.singleting.model.BaseListModel;

import java.util.List;

public class PrivateMsgModelList extends BaseListModel {
    public List<PrivateMsgModel> list;
    public boolean isDown;
}
