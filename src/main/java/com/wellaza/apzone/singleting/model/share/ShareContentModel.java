/*
 * Plain data holder for share text, link, picture and audio URLs, nickname and track id, with a
 * result code and message.
 */
package com.wellaza.apzone.singleting.model.share;

public class ShareContentModel {
    public String content ;
    public String url ;
    public String picUrl ;
    public String audioUrl ;
    public String nickname ;
	public String trackId ;
    public int ret ;
    public String msg ;
}
