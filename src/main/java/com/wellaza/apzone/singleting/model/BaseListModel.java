/*
 * Paging state for list responses, starting at page 1 with 30 items per page.
 */
package com.wellaza.apzone.singleting.model;

public class BaseListModel extends BaseModel {
	/**
	 * These Integer pageId and maxPageId fields hide BaseModel's int fields of the same names, so
	 * code holding a BaseModel reference reads the other pair.
	 */
	public Integer pageId = 1;
	public Integer pageSize = 30;
	public Integer totalCount;
	/** 最大分页数码(即备份不可能进行更多的列表获取了) */
	public Integer maxPageId = 0;
}
