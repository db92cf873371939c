package com.wellaza.apzone.singleting.model.ad;

/** 应用中所有广告的集合，由服务器接口触发后加载 */
public class AppAdSet {
	/**
	 * androidAds is an int while iosAds is a string, so the two are read differently.
	 */
	public int ret;
	public String msg;

	/** 服务端检测是否有新版本，true 表示有，false 表示没有 */
	public boolean isUpgraded;
	/** 内测android版本，表明是否有android用户渠道发布新版本, true-有,false 表示没有 */
	public boolean isRecommended;
	public int androidAds;
	public String iosAds;
	public String adId;
}
