package com.calnotor.ocp.common.util;

/**
 * Settings of the running program, read from the Spring Environment (system properties, the
 * program's property files).
 */
public class EnvironmentParaUtils {

	public static String getEnvPra(String key, String defaultValue) {
		return SpringBeanFactory.getContext().getEnvironment().getProperty(key, defaultValue);
	}
}
