/*
 * Ad entry with cover, intro, name, link and an Integer position code, on top of the shared
 * response fields.
 */
package com.wellaza.apzone.singleting.model.ad;

import com.wellaza.apzone.singleting.model.BaseModel;

public class AppAd extends BaseModel {
	public String cover;
	public String intro;
	public String name;
	/** 0全站轮播，(1-5 全站分类）<br />
	 * 6收听排行榜，7下载排行榜<br />
	 * 11推荐专辑 15推荐声音<br />
	 * 20订阅音频流的轮播
	 */
	public Integer position;
	public String link;
	
}
