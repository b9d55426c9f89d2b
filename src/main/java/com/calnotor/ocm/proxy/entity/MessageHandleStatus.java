/*
 * Holds two shared string status codes, "0" and "99", as constants.
 */
package com.calnotor.ocm.proxy.entity;

public class MessageHandleStatus {
	
	public final static String HANDLE_SUCCESS_CONTINUE = "0";
	public final static String HANDLE_SUCCESS_END = "99";

}
