/*
 * Sends log output through android.util.Log. Debug and info output appears only while
 * AppConstants.isDebug is on, and error output always appears. String.valueOf turns a null message
 * into the text "null". getLineInfo supplies a caller-location suffix for messages.
 */
package com.wellaza.apzone.singleting.util;

import android.util.Log;

import com.wellaza.apzone.singleting.AppConstants;

/**
 * 日志工具：调试信息只在AppConstants.isDebug打开时输出，错误信息总是输出
 */
public class Logger {

	public static void d(String tag, String msg) {
		if (AppConstants.isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void log(String msg) {
		log(AppConstants.TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (AppConstants.isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	/**
	 * @param show 单条日志的开关，为false时不输出
	 */
	public static void log(String tag, String msg, boolean show) {
		if (show) {
			log(tag, msg);
		}
	}

	/**
	 * 调用处的文件名与行号，如 " [PlayerFragment.java:286]"
	 */
	public static String getLineInfo() {
		// Index 0 of the new trace is getLineInfo itself, so index 1 is the method that called it.
		// The length check covers a runtime that returns a short or empty trace.
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace.length < 2) {
			return "";
		}
		return " [" + trace[1].getFileName() + ":" + trace[1].getLineNumber() + "]";
	}

	/**
	 * 调试时抛出异常以尽早暴露问题，发布时只记录错误
	 */
	public static void throwRuntimeException(String msg) {
		// With the debug flag on, the exception propagates to the caller and the error log line
		// below is never reached.
		if (AppConstants.isDebug) {
			throw new RuntimeException(msg);
		}
		Log.e(AppConstants.TAG, String.valueOf(msg));
	}
}
