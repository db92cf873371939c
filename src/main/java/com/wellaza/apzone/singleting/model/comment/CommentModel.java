package com.wellaza.apzone.singleting.model.comment;

import com.wellaza.apzone.singleting.model.BaseModel;

/**
 * Boxed fields stay null when absent, so unboxing them can throw.
 */
public class CommentModel extends BaseModel {
	/** 评论id */
	public Long id;
	/** 被评论声音的id */
	public Long track_id;
	/** 评论人的id */
	public Long uid;
	/** 如果是回复别人，为别人的id 如果是对声音评论，则是0 */
	public Long parentId;
	/** 评论内容 */
	public String content;
	/**
	 * 评论创建时间
	 */
	public Long createdAt;
	/**
	 * 评论更新时间
	 */
	public Long updatedAt;
	/**
	 * 用户昵称
	 */
	public String nickname;
	/**
	 * 用户头像
	 */
	public String smallHeader;
	/** 声音的播放到第几秒(播放页评论时候传递) */
	public Double second;

}
