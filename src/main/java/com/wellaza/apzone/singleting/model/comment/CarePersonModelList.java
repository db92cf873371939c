/*
 * Wraps a list of CarePersonModel entries; it extends BaseModel, so it has no pageSize or
 * totalCount.
 */
package com.wellaza.apzone.singleting.model.comment;

import com.wellaza.apzone.singleting.model.BaseModel;

import java.util.List;

public class CarePersonModelList extends BaseModel {
	public List<CarePersonModel> list;
}
