package com.calnotor.ocp.common.rest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log lines of the REST calls the program makes.
 */
public class ServiceLogs {

	private static final Logger logger = LoggerFactory.getLogger(ServiceLogs.class);

	public static void logCallStart(String url, String method, String param) {
		logger.info("CALL {} {} : {}", method, url, param);
	}

	public static void logCallError(String url, String method, String code, String msg, long start) {
		logger.error("CALL {} {} failed [{}] {} ({} ms)", method, url, code, msg, start > 0 ? System.currentTimeMillis() - start : 0);
	}

	public static void logCallSuccess(String url, String method, long start) {
		logger.info("CALL {} {} done ({} ms)", method, url, System.currentTimeMillis() - start);
	}
}
