package com.wellaza.apzone.singleting.model.care_fans;

import com.wellaza.apzone.singleting.model.BaseModel;

/**
 * 听友实体
 */
public class Care_Fans extends BaseModel {

	/**
	 * 昵称
	 */
	public String nickname;
	/**
	 * 小头像
	 */
	public String smallLogo;
	/**
	 * 用户主页顶部背景logo地址
	 */
	public String ptitle;
	/**
	 * 主播个人简介
	 */
	public String personDescribe;
	/**
	 * 主播单曲数量
	 */
	public Integer tracks;
	/**
	 * 对方是否是主播
	 */
	public Boolean isVerified;
	/**
	 * 听友数
	 */
	public Integer followers;
	/**
	 * 发布者uid
	 */
	public Long uid;
	/**
	 * 是否关注此音频发布者
	 */
	public Boolean isFollowed;
	/**
	 * 关注时间，取值关注时用户时间
	 */
	public Long followedTime;

}
