/*
 * Holds one track detail response as fastjson reads it into these public fields under the same
 * names, with the response status from BaseModel. Besides the track, its album, counts and play
 * URLs, it carries a referenced user (refUid, refNickname, refSmallLogo), comment fields and the
 * list trackBlocks.
 */
package com.wellaza.apzone.singleting.model.sound;

import com.wellaza.apzone.singleting.model.BaseModel;

import java.util.List;

/**
 * The track detail response (url_sound_detail) as fastjson reads it; ModelHelper.toSoundDetail
 * turns it into SoundDetails.
 */
public class SoundDetailModel extends BaseModel {
	public long trackId;
	public long uid;
	public String nickname;
	public String smallLogo;
	public String title;
	public String coverSmall;
	public String coverLarge;
	/** 时长(秒) */
	public double duration;
	public long createdAt;
	public int playtimes;
	public int likes;
	public int comments;
	public boolean isLike;
	public int orderNum;
	public long albumId;
	public String albumTitle;
	public String albumImage;
	public String playUrl32;
	public String playUrl64;
	public String tags;
	public int categoryId;
	public String categoryName;
	public String intro;
	public int processState;
	public boolean isPublic;
	public int opType;
	public List<Integer> trackBlocks;
	public long refUid;
	public String refNickname;
	public String refSmallLogo;
	public String commentContent;
	public String commentId;
}
