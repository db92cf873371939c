package com.wellaza.apzone.singleting.model.feed;

/**
 * A track inside a feed entry; the "to" fields name the track and its owner.
 */
public class ChildFeedModel {
	public String toTid;
	public long toUid;
	public String toNickName;
	public String title;
	/** 时长(秒) */
	public double duration;
	public int playtimes;
	public int likes;
	public int comments;
	/**
	 * Boxed Long, so it stays null when the entry has no album.
	 */
	public Long albumID;
	public String albumName;
	public String url;
	public String mUrl;
}
