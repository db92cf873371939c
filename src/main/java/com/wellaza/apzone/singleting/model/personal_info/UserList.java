/*
 * Page of user info records kept in a single list.
 */
package com.wellaza.apzone.singleting.model.personal_info;

import com.wellaza.apzone.singleting.model.BaseListModel;

import java.util.List;

public class UserList extends BaseListModel {
    public List<UserInfoModel> list;
}
