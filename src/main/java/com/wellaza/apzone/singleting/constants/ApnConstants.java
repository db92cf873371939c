/*
 * Gathers the int codes and string keys shared by upgrade handling, push notifications,
 * notification and push settings, and device and XMPP connection values. It has no logic, so each
 * value matters only where other code compares it or looks it up.
 */
package com.wellaza.apzone.singleting.constants;

public class ApnConstants {
	/**
	 * UPGRADE_ASK, UPGRADE_FORCE and UPGRADE_PERCENT are the distinct values 0, 1 and 2, so a
	 * switch on them can tell each mode apart.
	 */
	public static final int UPGRADE_ASK = 0;
	public static final int UPGRADE_FORCE = 1;
	public static final int UPGRADE_PERCENT = 2;

	public static final int UPGRADE_NORMAL = 163;

	/**
	 * Senders and receivers of these actions must agree on the exact text, so refer to them only
	 * through these constants.
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "org.ximalaya.client.SHOW_NOTIFICATION";
	public static final String ACTION_NOTIFICATION_CLICKED = "org.ximalaya.client.NOTIFICATION_CLICKED";
	public static final String ACTION_NOTIFICATION_CLEARED = "org.ximalaya.client.NOTIFICATION_CLEARED";

	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	public static final String NOTIFICATION_MSG_TYPE = "NOTIFICATION_MSG_TYPE";
	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";

	public static final String ACTION_NEW_COMMENT = "ACTION_NEW_COMMENT";
	public static final String ACTION_NEW_FEED_SOUND = "ACTION_NEW_FEED_SOUND";
	public static final String ACTION_NEW_FIND_FRIEND = "ACTION_NEW_FIND_FRIEND";
	public static final String ACTION_NEW_FANS = "ACTION_NEW_FANS";
	public static final String ACTION_NEW_PRIVATE_MSG = "ACTION_NEW_PRIVATE_MSG";
	public static final String ACTION_NEW_SOUND_IN_MUST = "ACTION_NEW_SOUND_IN_MUST";

	/**
	 * DOWN_OK and DOWN_ERROR are 3 and 4, outside the 0 to 2 upgrade codes, so the two sets never
	 * collide if they meet in one switch.
	 */
	public static final int DOWN_OK = 3;
	public static final int DOWN_ERROR = 4;
	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
	public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
	public static final String PUSH_SETTING = "pushSetting";

	public static final String DEVICE_TOKEN = "DEVICE_TOKEN";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
	public static final String XMPP_USERNAME = "XMPP_USERNAME";
	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";
	public static final String XMPP_HOST = "XMPP_HOST";
	public static final String XMPP_PORT = "XMPP_PORT";
	public static final String API_KEY = "API_KEY";
	public static final String VERSION = "VERSION";
	public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
	public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

	/**
	 * Renaming SHARED_PREFERENCE_NAME points reads at a new file, so values saved under the old
	 * name are no longer found.
	 */
	public static final String SHARED_PREFERENCE_NAME = "client_preferences";

	public static final int MAX_CACHE_FOLDER_SIZE = 100;
}
