package com.calnotor.ocm.common.entity;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The answer of a service call, sent as JSON {"returncode":…,"data":…}: returncode "0" and the
 * result as data, or the error code and its text as data.
 */
public class ServiceResponse {

	private static final Map<String, String> messages = new HashMap<String, String>();
	static {
		messages.put("50001", "session is NULL ");
		messages.put("50003", "param is NULL ");
	}

	private String returncode;
	private Object data;

	public ServiceResponse() {
	}

	public ServiceResponse(String returncode, Object data) {
		this.returncode = returncode;
		this.data = data;
	}

	public static ServiceResponse buildSuccess(Object data) {
		return new ServiceResponse("0", data);
	}

	/** The text is the one known for the code, or the code itself. */
	public static ServiceResponse buildFailure(ServiceSession session, String code) {
		String msg = messages.get(code);
		return new ServiceResponse(code, msg == null ? code : msg);
	}

	public static ServiceResponse buildFailure(ServiceSession session, String code, String msg, Object... args) {
		return new ServiceResponse(code, format(msg, args));
	}

	/** {0}-style pattern filled with args; without args the pattern is taken as literal text. */
	public static String format(String msg, Object... args) {
		if (msg == null || args == null || args.length == 0) {
			return msg;
		}
		return MessageFormat.format(msg, args);
	}

	public String getReturncode() {
		return returncode;
	}

	public void setReturncode(String returncode) {
		this.returncode = returncode;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
