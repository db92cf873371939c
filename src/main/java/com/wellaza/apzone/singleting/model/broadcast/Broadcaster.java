/*
 * Broadcaster profile: uid, three logo sizes, follow flags, follower, following and track counts,
 * one track, avatar, description, signature and cover path.
 */
package com.wellaza.apzone.singleting.model.broadcast;

public class Broadcaster {
	public long uid;
	public String smallLogo;
	public String middleLogo;
	public String largeLogo;
	public String nickname;
	public boolean be_followed;
	/** 听友数 */
	public int followers_counts;
	/** 他关注的人数 */
	public int followings_counts;
	public boolean is_follow;
	public boolean isVerified;
	/** 该主播的单曲数量 */
	public int tracks_counts;
	/**
	 * Holds one Track, with its own tid, uid, tname and time fields.
	 */
	public Track lastest_track;
	/** 头像地址 */
	public String avatar_path;

	/** 主播个人简介 */
	public String personDescribe;
	/**
	 * 个人签名
	 */
	public String personalSignature;
	/**
	 * 备份标识
	 */
	public String logoPic;
	/** 个人主页顶部背景logo地址 */
	public String user_cover_path_290;

}
