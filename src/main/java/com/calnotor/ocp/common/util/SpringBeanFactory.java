package com.calnotor.ocp.common.util;

import org.springframework.context.ApplicationContext;

/**
 * Static access to the Spring context, for code that is not a bean itself.
 * The context is handed in by Application.main and by the context-register beans.
 */
public class SpringBeanFactory {

	private static ApplicationContext context;

	public static void setContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static ApplicationContext getContext() {
		return context;
	}

	public static <T> T getBean(String name, Class<T> requiredType) {
		return context.getBean(name, requiredType);
	}

	public static boolean containsBean(String name) {
		return context != null && context.containsBean(name);
	}
}
