package com.calnotor.ocp.common.rest;

/**
 * Settings of the service layer: whether REST calls log their timing.
 */
public class ServiceVersion {

	private static final ServiceVersion instance = new ServiceVersion();

	private boolean logstatus = false;

	public static ServiceVersion getInstance() {
		return instance;
	}

	public boolean isLogstatus() {
		return logstatus;
	}

	public void setLogstatus(boolean logstatus) {
		this.logstatus = logstatus;
	}
}
