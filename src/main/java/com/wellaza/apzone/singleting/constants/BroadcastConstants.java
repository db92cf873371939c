/*
 * Names the broadcast actions the player announces, from start and pause through buffering and
 * progress to prepared, plus the intent extra keys for a position and two track ids.
 */
package com.wellaza.apzone.singleting.constants;

/**
 * 广播常量
 */
public final class BroadcastConstants {
	
    /**
     * Sender and receiver must use the same key, or the receiver will not find the value.
     */
    public static final String INTENT_EXTRA_POSITION1 = "position1";
    public static final String INTENT_EXTRA_TRACKID1 = "trackId1";
    public static final String INTENT_EXTRA_TRACKID2 = "trackId2";
	
	public static final String ACTION_PLAYER_START = "subting.action.player.START";
	
	public static final String ACTION_PLAYER_PAUSE = "subting.action.player.PAUSE";
	
	public static final String ACTION_PLAYER_CHANGE_SOUND = "subting.action.player.CHANGE_SOUND";
	
	public static final String ACTION_PLAYER_IS_BUFFERING = "subting.action.player.IS_BUFFERING";
	
	public static final String ACTION_PLAYER_BUFFER_UPDATE = "subting.action.player.BUFFER_UPDATE";

	public static final String ACTION_PLAYER_PROGRESS_UPDATE = "subting.action.player.PROGRESS_UPDATE";
	
	public static final String ACTION_PLAYER_PREPARED = "subting.action.player.PREPARED";
	
}
