/*
 * Creates threads named after the given name plus a counter starting at 1, e.g. ImageManager2-1.
 * They are non-daemon with normal priority, whatever the creating thread had, and the atomic
 * counter allows concurrent calls.
 */
package com.wellaza.apzone.singleting.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 为线程池创建带名称的线程，名称为 "name-序号"
 */
public class DefaultThreadFactory implements ThreadFactory {

	private final String name;
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	public DefaultThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, name + "-" + threadNumber.getAndIncrement());
		if (t.isDaemon()) {
			t.setDaemon(false);
		}
		if (t.getPriority() != Thread.NORM_PRIORITY) {
			t.setPriority(Thread.NORM_PRIORITY);
		}
		return t;
	}
}
