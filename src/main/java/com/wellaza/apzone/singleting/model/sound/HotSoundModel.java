package com.wellaza.apzone.singleting.model.sound;

/**
 * A track of a hot list, under the server's underscore names.
 */
public class HotSoundModel {
	/**
	 * Field names are the JSON keys. Renaming one leaves that value at its default after parsing.
	 */
	public long id;
	public long uid;
	public String nickname;
	public String avatar_path;
	public String title;
	public String coverSmall;
	/** 时长(秒) */
	public double duration;
	public long createdAt;
	public int plays_counts;
	public int favorites_counts;
	public int comments_counts;
	public int order_num;
	public long album_id;
	public String album_title;
	public String album_cover_path_86;
	public String play_path_32;
	public String play_path_64;
}
