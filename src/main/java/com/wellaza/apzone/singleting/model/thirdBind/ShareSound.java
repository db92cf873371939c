/*
 * Sound share request that adds link, nickname, picture, audio URL and uuid to ThirdShare's
 * content.
 */
package com.wellaza.apzone.singleting.model.thirdBind;

public class ShareSound extends ThirdShare
{
    public String url;
    public String nickname ;
    public String picUrl ;
    public String audioUrl ;
    public String uuid ;

}
