/*
 * Tests strings for null, empty or whitespace-only content; trim strips every character at or
 * below a space.
 */
package com.wellaza.apzone.singleting.util;

/**
 * 字符串判断工具
 */
public class Utilities {

	/**
	 * null、空串或只含空白字符时为true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
