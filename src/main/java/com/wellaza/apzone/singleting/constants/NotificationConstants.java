/*
 * Assigns each kind of notification a distinct id from 1 to 5, so no two kinds share one.
 */
package com.wellaza.apzone.singleting.constants;

/**
 * 通知常量定义
 * 
 */
public class NotificationConstants {
	public static final int IDENTIFIER_COMMON = 1;

	public static final int IDENTIFIER_PLAYER = 2;
	public static final int IDENTIFIER_PLAY_CONTROLLER = 3;
	public static final int IDENTIFIER_DOWNLOAD_INFORM = 4;
	public static final int IDENTIFIER_DOWNLOAD_CONTINUE = 5;

}
