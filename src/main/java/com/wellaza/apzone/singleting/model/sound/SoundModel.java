package com.wellaza.apzone.singleting.model.sound;

/**
 * A track as the server lists it (own sounds, recordings); counts use the server's names
 * playtimes, likes and comments.
 */
public class SoundModel {
	public long trackId;
	public long uid;
	public String nickname;
	public String title;
	/** 时长(秒) */
	public double duration;
	public long createdAt;
	public int playtimes;
	public int likes;
	public int comments;
	public int orderNum;
	public long albumId;
	public String albumTitle;
	public String playUrl32;
	public String playUrl64;
	/** 本地音频文件路径(录音上传时) */
	public String audioPath;
	/** 本地音频文件大小(字节) */
	public long audioFileLen;

	/**
	 * Returns the field as is, which is null until it is set, for example on a track read from the
	 * server.
	 */
	public String getAudioPath() {
		return audioPath;
	}
}
