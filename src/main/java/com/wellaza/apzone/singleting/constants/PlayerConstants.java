/*
 * Collects player state, status, mode and network-recovery codes, a progress scale and intent
 * keys. It also builds per-id notification actions for play/pause and next by appending the id
 * from AppDataModelManage's singleton on each call.
 */
package com.wellaza.apzone.singleting.constants;

import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;

/**
 * 播放器常量
 */
public final class PlayerConstants {

	/**
	 * IDLE through RELEASED run from 0 to 9 without gaps, one value per state.
	 */
	public static final int IDLE = 0;
	
	public static final int INITIALIZED = 1;
	
	public static final int PREPARING = 2;
	
	public static final int PREPARED = 3;
	
	public static final int STARTED = 4;
	
	public static final int PAUSED = 5;
	
	public static final int STOPPED = 6;
	
	public static final int PLAYBACK_COMPLETED = 7;
	
	public static final int FAILED = 8;
	
	public static final int RELEASED = 9;
	
//--------------------------------------------------------------------------------------------------
    
    public static final int PLAYER_PROGRESS_MAX = 1000;
    
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static final String INTENT_KEY_PLAY_INDEX = "play_index";
	
    /**
     * PLAYER_STATUS_* and PLAY_MODE_* both reuse 0 to 2, so a bare int means nothing without
     * knowing which field it came from.
     */
    public static final int PLAYER_STATUS_IDLE = 0;
	
    public static final int PLAYER_STATUS_PLAYING = 1;
	
    public static final int PLAYER_STATUS_STOP = 2;
    
    //顺序播放
    public static final int PLAY_MODE_LIST = 0;
	//单曲播放
    public static final int PLAY_MODE_SINGLE = 1;
	//随机播放
    public static final int PLAY_MODE_RANDOM = 2;
    
    //正常播放
    public static final int ORDINARY_PLAY = 0;
    //网络断开，准备跳转播放
    public static final int NETWORK_DISCONNECTED = 1;
    //网络恢复，等待自动播放
    public static final int NETWORK_RECONNECTED_TO_REPLAY = 2;
    //网络恢复，等待手动播放
    public static final int NETWORK_RECONNECTED_PREPARED = 3;
    
    /**
     * Both sides of a broadcast get the same action only if both call this while getId() returns
     * the same id, and a null id is appended as the text null. The private base string is declared
     * below, which a method body may use.
     */
    public static String getPlayPauseConstant() {
        return ACTION_NOTIFICATION_SWITCH_PLAY_PAUSE + AppDataModelManage.getInstance().getId();
    }
    
    private static final String ACTION_NOTIFICATION_SWITCH_PLAY_PAUSE = "com.wellaza.apzone.singleting.action.ACTION_NOTIFICATION_SWITCH_PLAY_PAUSE";

    public static String getPlayNextConstant() {
        return ACTION_NOTIFICATION_PLAY_NEXT + AppDataModelManage.getInstance().getId();
    }
    
    private static final String ACTION_NOTIFICATION_PLAY_NEXT = "com.wellaza.apzone.singleting.action.ACTION_NOTIFICATION_NEXT";
}
