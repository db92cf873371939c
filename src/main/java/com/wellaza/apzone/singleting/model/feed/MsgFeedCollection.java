/*
 * Holds one page of message feed entries plus counters for that page, with getter and setter pairs
 * over public fields.
 */
package com.wellaza.apzone.singleting.model.feed;

import com.wellaza.apzone.singleting.model.BaseModel;

import java.util.List;

public class MsgFeedCollection extends BaseModel {
	/**
	 * All counters are kept as strings exactly as stored, so callers must parse them before doing
	 * arithmetic.
	 */
	public String  totalSize;
	public String  currentSize;
	public String  pageSize;
	public String  noReadNum;
    public String  delNum;
    public List<BaseFeedModel> feedData;

	public String getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;
	}
	public String getCurrentSize() {
		return currentSize;
	}
	public void setCurrentSize(String currentSize) {
		this.currentSize = currentSize;
	}
	public String getPageSize() {
		return pageSize;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	public String getNoReadNum() {
		return noReadNum;
	}
	public void setNoReadNum(String noReadNum) {
		this.noReadNum = noReadNum;
	}
	public String getDelNum() {
		return delNum;
	}
	public void setDelNum(String delNum) {
		this.delNum = delNum;
	}
	/**
	 * The feed list accessors are named baseFeedList but read and write the feedData field,
	 * returning the same list object that was set.
	 */
	public List<BaseFeedModel> getBaseFeedList() {
		return feedData;
	}
	public void setBaseFeedList(List<BaseFeedModel> feedData) {
		this.feedData = feedData;
	}
}
