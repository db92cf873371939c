/*
 * Shared response fields; ret starts at -1 until a response value is assigned.
 */
package com.wellaza.apzone.singleting.model;

public class BaseModel {
	public int ret = -1;
	/** 消息详情(部分接口或返回失败详情) */
	public String msg;
	/** 分页码 */
	public int pageId;
	/** 最大分页数码(即备份不可能进行更多的列表获取了) */
	public int maxPageId;
}
