package com.wellaza.apzone.singleting.model.album;

import com.wellaza.apzone.singleting.model.BaseModel;

/**
 * 音频专辑基本信息
 */
public class BaseAlbumModel extends BaseModel {

	/**
	 * Kept as long; the uid field below is long too.
	 */
	public long albumId;
	/** 此专辑微型封面 */
	public String coverSmall;

	/**
	 * 是否有更新 true yes false no
	 */
	public boolean hasNew;

	public boolean isVerified;
	/** 此专辑简介 */
	public String intro;

	/** 用户是否收藏了本音频专辑 */
	public boolean isFavorite;
	/** 分享数量 */
	public int shares;
	/** 专辑创建时间 */
	public long createdAt;
	/** 更新时间 */
	public long updatedAt;

	public String title;
	public String coverLarge;
	public String coverWebLarge;
	public String nickname;
	public String avatarPath;
	/** 最多3-5个, json的一个string 数组 */
	public String tags;
	public long uid;
	/**
	 * tracks holds a count.
	 */
	public int tracks;
	public int categoryId;
	
}
