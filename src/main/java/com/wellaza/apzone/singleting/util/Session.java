/*
 * Keeps one lazily created, process-wide Session with a key-value map that cleanUpSession empties.
 * getSession is synchronized, so concurrent first calls still create only one instance.
 */
package com.wellaza.apzone.singleting.util;

import java.util.HashMap;

/**
 * 进程内会话数据，退出应用时清空
 */
public class Session {

	private static Session session;

	private final HashMap<String, Object> values = new HashMap<String, Object>();

	private Session() {
	}

	public static synchronized Session getSession() {
		if (session == null) {
			session = new Session();
		}
		return session;
	}

	public synchronized void cleanUpSession() {
		values.clear();
	}
}
