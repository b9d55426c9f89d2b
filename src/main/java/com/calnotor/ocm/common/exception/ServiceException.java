package com.calnotor.ocm.common.exception;

import com.calnotor.ocm.common.entity.ServiceResponse;

/**
 * A service error with its code; the message is the {0}-style pattern filled with the args
 * (a pattern given no args is literal text). The dispatcher answers it as its code and message.
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final Object[] errorArgs;

	public ServiceException(String code, String msg, Object... args) {
		super(ServiceResponse.format(msg, args));
		this.errorCode = code;
		this.errorArgs = args;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Object[] getErrorArgs() {
		return errorArgs;
	}
}
