/*
 * Names each thread prefix-n, with n counting atomically from 1 per factory, and makes it daemon
 * so it never keeps the JVM alive.
 */
package com.calnotor.ocm.smbus.comm;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 命名线程工厂: 线程名为 前缀-序号, 守护线程。
 */
public class ExtThreadFactory implements ThreadFactory {

	private final AtomicInteger number = new AtomicInteger(1);

	private final String prefix;

	public ExtThreadFactory(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, prefix + "-" + number.getAndIncrement());
		t.setDaemon(true);
		return t;
	}
}
