/*
 * Configuration record for one app entry: id, title, name, content type, an ads setting, and
 * per-provider Android ad keys and ids.
 */
package com.wellaza.apzone.singleting.model.submodel;

public class SubAppData {
    public int id ;
    public String title ;
    public String name ;
    public String baidu_android_key ;
    public String baidu_android_id ;
    public int android_ads ;
    public int content_type ;
    public String duomeng_android_key ;
    public String googlead_android_key ;
}
