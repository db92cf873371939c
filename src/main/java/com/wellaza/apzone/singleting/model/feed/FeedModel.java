/*
 * Plain data record for one feed entry, with public fields read and written directly and no
 * behavior.
 */
package com.wellaza.apzone.singleting.model.feed;

import java.util.List;

public class FeedModel {
	public String type;
	public String id;
	public long uid;
	public boolean isCreateAlbum;
	public boolean is_playing;
	public long createdAt;
	public List<FeedData> datas;
	public String nickName;
	public String imagePath;
	public String timeLine;
}
