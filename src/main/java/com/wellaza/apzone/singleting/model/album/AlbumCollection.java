/*
 * A page of albums: the list plus the inherited paging and response fields.
 */
package com.wellaza.apzone.singleting.model.album;

import com.wellaza.apzone.singleting.model.BaseListModel;

import java.util.List;

public class AlbumCollection extends BaseListModel {
	public List<AlbumModel> list;
}
