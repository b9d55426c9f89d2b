package com.calnotor.ocm.smbus.comm;

import org.springframework.context.ApplicationContext;

/**
 * Static access to the Spring context for code that is not a bean itself. One holder serves the
 * message bus and the proxy (ProxyApplicationContext); the context-register beans set it before
 * anything looks a bean up.
 */
public class SmbApplicationContext {

	private static final SmbApplicationContext instance = new SmbApplicationContext();

	private volatile ApplicationContext context;

	protected SmbApplicationContext() {
	}

	public static SmbApplicationContext getInstance() {
		return instance;
	}

	public void setContext(ApplicationContext context) {
		this.context = context;
	}

	public Object getBean(String name) {
		return context.getBean(name);
	}

	public <T> T getBean(String name, Class<T> requiredType) {
		return context.getBean(name, requiredType);
	}
}
