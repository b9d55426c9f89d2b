package com.calnotor.ocp.common.autorollback;

import com.calnotor.ocm.common.entity.ServiceSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records REST calls that a failed service call would have to undo. Off unless enabled
 * (nothing in this program enables it).
 */
public class AutoRollBackService {

	private static final Logger logger = LoggerFactory.getLogger(AutoRollBackService.class);

	private static boolean enable = false;

	public static boolean IsEnable() {
		return enable;
	}

	public static void setEnable(boolean on) {
		enable = on;
	}

	public static void addRestOperation(ServiceSession session, String url, String method, Object param) {
		logger.info("rollback operation: ent_id={} method={} url={} param={}", session == null ? null : session.getEnt_id(), method, url, param);
	}
}
