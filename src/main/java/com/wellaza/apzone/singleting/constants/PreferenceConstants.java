/*
 * Lists preference file names and keys for timer and alarm settings, play mode, sharing, and
 * cached search, follow, history and category data. What gets stored is each string value, not the
 * field name.
 */
package com.wellaza.apzone.singleting.constants;

/**
 * SharePreference常量
 */
public final class PreferenceConstants {
	
	//定时关闭播放器---播放器设置
	public static final String PLAYER_SETTING = "player_setting";
	
    public static final String ALARM_SETTING = "alarm_setting";
	
	public static final String ALARM_HOUR = "alarm_hour";
	
	public static final String ALARM_MINUTE = "alarm_minute";
	
	public static final String REPEAT_DAYS = "repeat_week_days";
	
	public static final String IS_TIME_MODIFED = "is_time_modified";
	
	public static final String IS_REPEAT_MODIFED = "is_repeat_modified";
	
	/**
	 * The stored key is the literal is_delay_opend, so keep that exact text or values already
	 * saved under it are lost.
	 */
	public static final String IS_DELAY_OPENED = "is_delay_opend";
	
	public static final String DELAY_MINUTES_INDEX= "delay_minutes_index";

    public static final String PLAY_MODE = "play_mode";
    
  //分享---QQ/拍拍/朋友圈
    public static final String IS_Bind_QQ = "QQ";
  //分享---新浪微博设置
    public static final String IS_Bind_SINA = "SINA";
    
    public static final String SHARESETTING = "share_setting";
    
    public static final String IS_AUTO_SHARE = "isAutoShare";
    
  //搜索历史记录
    public static final String SEARCH_HISTORY_WORD = "history_search_word";
    
    //猜你喜欢
    public static final String lastRk = "lastRk";
    
    //关注分组
    public static final String following_group = "following_group";
    
    //最近收听记录页面缓存数据
    public static final String history_listener = "history_listener";
    
  
    
 //===============分类栏目=================
    /**
     * 分类栏目标签
     */
    public static final String category_tag_menu = "category_tag_menu";
    
    /**
     * 分类栏目人群菜单
     */
    public static final String category_person_menu = "category_person_menu";
    
 //===============分类栏目=================

 //=========我的关注===========
    public static final String following_data = "following_data";
}
