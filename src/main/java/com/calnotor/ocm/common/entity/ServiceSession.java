/*
 * Carries who makes one service call and the keys that trace it, as plain fields written through
 * setters and read back through getters; nothing here checks or derives a value.
 */
package com.calnotor.ocm.common.entity;

/**
 * The caller of one service call: its enterprise and user, and the trace keys of the call.
 * The dispatcher builds it from the query of each request.
 */
public class ServiceSession {

	/**
	 * BasicComponentService puts this into ent_id on add, delete and get, and uses it as the first
	 * update criterion, so a call reaches only rows with this ent_id; left unset it is 0.
	 */
	private long ent_id;
	private long user_id;
	private String user_code;
	private String user_name;
	private String locale;
	private String deptcode;
	private String token;
	private String rootkey;
	private String logkey;

	public long getEnt_id() {
		return ent_id;
	}

	public void setEnt_id(long ent_id) {
		this.ent_id = ent_id;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getUser_code() {
		return user_code;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getDeptcode() {
		return deptcode;
	}

	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRootkey() {
		return rootkey;
	}

	public void setRootkey(String rootkey) {
		this.rootkey = rootkey;
	}

	public String getLogkey() {
		return logkey;
	}

	public void setLogkey(String logkey) {
		this.logkey = logkey;
	}
}
