package com.wellaza.apzone.singleting.model.sound;

/**
 * One playable track as the play list and the download list hold it. Public fields, so fastjson
 * writes and reads it under these names (PlayerFragment keeps it as JSON in its arguments).
 */
public class SoundInfo {
	public long trackId;
	public String title;
	public String playUrl32;
	public String playUrl64;
	/** 时长(秒) */
	public double duration;
	/**
	 * These names are written and read as JSON, including JSON kept in PlayerFragment arguments.
	 * Renaming a field loses its value in data already stored under the old name.
	 */
	public long create_at;
	public int plays_counts;
	public int favorites_counts;
	public int comments_counts;
	public String nickname;
	/** 在专辑中的序号 */
	public int orderNum;
	public long albumId;
	public String albumName;
	/** 专辑主人(或主播)的uid */
	public long uid;
	public String coverSmall;
	public String albumCoverPath;
	public String userCoverPath;
	/** 文件大小(字节)，未知时小于等于0 */
	public long filesize;
	public boolean is_playing;
	public boolean is_favorited;
	/** 是否已转发 */
	public boolean isRelay;

	public SoundInfo() {
	}

	/**
	 * Copies the SoundInfo part of a sound, e.g. of SoundDetails or a DownloadTask, so the copy
	 * can go into a play list on its own.
	 */
	public SoundInfo(SoundInfo info) {
		trackId = info.trackId;
		title = info.title;
		playUrl32 = info.playUrl32;
		playUrl64 = info.playUrl64;
		duration = info.duration;
		create_at = info.create_at;
		plays_counts = info.plays_counts;
		favorites_counts = info.favorites_counts;
		comments_counts = info.comments_counts;
		nickname = info.nickname;
		orderNum = info.orderNum;
		albumId = info.albumId;
		albumName = info.albumName;
		uid = info.uid;
		coverSmall = info.coverSmall;
		albumCoverPath = info.albumCoverPath;
		userCoverPath = info.userCoverPath;
		filesize = info.filesize;
		is_playing = info.is_playing;
		is_favorited = info.is_favorited;
		isRelay = info.isRelay;
	}

	/**
	 * Same track, as DownloadTask compares: by trackId, and a trackId of 0 matches nothing.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (!(obj instanceof SoundInfo)) return false;
		SoundInfo o = (SoundInfo) obj;
		// A trackId of 0 never equals another instance, even one also holding 0. It still equals
		// itself.
		return o.trackId != 0 && o.trackId == trackId;
	}

	@Override
	public int hashCode() {
		// Same fold as Long.hashCode, so equal trackIds hash equally. For example, trackId 5
		// hashes to 5.
		return (int) (trackId ^ (trackId >>> 32));
	}
}
