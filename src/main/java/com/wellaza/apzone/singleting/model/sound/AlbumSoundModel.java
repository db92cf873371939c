/*
 * Plain data holder for one album track: ids, title, duration, creation time, small and large
 * covers, two play URLs with matching sizes, and a play count.
 */
package com.wellaza.apzone.singleting.model.sound;

public class AlbumSoundModel {
    public long trackId ;
    public String title ;
    public double duration ;
    public String coverSmall ;
    public String coverLarge ;
    public long createdAt ;
    public long albumId ;
    public long albumUid ;
    public int mp3size_32 ;
    public int mp3size_64 ;
    public String playUrl32 ;
    public String playUrl64 ;
    public int playtimes ;
}
