/*
 * Follow group record; id starts at 0, state at "normal", and isSelected at false until changed.
 */
package com.wellaza.apzone.singleting.model.follow;

public class FollowGroup {
    public int id = 0;
    public long uid;
    public String title;
    public String message;
    public String state = "normal";
    public boolean is_public;
    public String created_at;
    public String updated_at;
    public String order_num;
    public boolean isSelected = false;
    public boolean is_auto_download;
}
