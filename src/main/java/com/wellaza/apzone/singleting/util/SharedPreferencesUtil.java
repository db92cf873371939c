/*
 * Wraps the app's private SharedPreferences file behind one shared instance bound to an
 * application context. getInstance chooses or replaces that context, and each save method writes
 * one key and commits it at once.
 */
package com.wellaza.apzone.singleting.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.MyApplication;

/**
 * 应用唯一的SharedPreferences文件(AppConstants.SHARED)的读写单例。
 * 第一次传入非空context时保存其ApplicationContext，之后可传null。
 */
public class SharedPreferencesUtil {

	private static SharedPreferencesUtil instance;

	private final Context appContext;
	private final SharedPreferences preferences;

	private SharedPreferencesUtil(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(AppConstants.SHARED,
				Context.MODE_PRIVATE);
	}

	/**
	 * context可为null，此时沿用已知的ApplicationContext；应用对象换了(如重新创建)时改用新的。
	 */
	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		// Resolution order is the caller's application context (or the context itself when that is
		// null), then the application object once its base context is attached. With neither,
		// appContext stays null and only an existing instance can be returned.
		Context appContext = null;
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context
					.getApplicationContext() : context;
		} else if (MyApplication.getInstance().getBaseContext() != null) {
			appContext = MyApplication.getInstance();
		}
		// The instance is rebuilt whenever the resolved context is a different object by identity,
		// so a recreated application object gets a handle made from its own context.
		if (appContext != null && (instance == null || instance.appContext != appContext)) {
			instance = new SharedPreferencesUtil(appContext);
		}
		if (instance == null) {
			// Reached only when no instance exists yet and neither the argument nor the
			// application object could supply a context.
			throw new IllegalStateException(
					"SharedPreferencesUtil needs a context before the application is created");
		}
		return instance;
	}

	public boolean contains(String key) {
		return preferences.contains(key);
	}

	/**
	 * @return 未保存过时为null
	 */
	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public void saveString(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the value is stored.
		preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
