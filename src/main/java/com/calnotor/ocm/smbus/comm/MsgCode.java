package com.calnotor.ocm.smbus.comm;

/**
 * 常量接口
 *
 */
public interface MsgCode {

	public static final int NULL = 0;
	public static final int SUCC = 1;
	/**
	 * The channel asks for another attempt: the processor puts the message back on the send queue.
	 */
	public static final int RETRY = 100;
	/**
	 * Failure codes start at 200, SUCC is 1 and NULL is 0.
	 */
	public static final int FAIL = 200;
	public static final int FAIL_NOCHANNEL = 201;
	public static final int FAIL_EXCEPTION = 202;
	
	//发送状态
	public static final String SEND_NEW = "0";
	/**
	 * Send states are strings, so compare them as text, not as numbers.
	 */
	public static final String SEND_DOING = "1";
	public static final String SEND_PAUSE = "2";
	public static final String SEND_ABORT = "3";
	public static final String SEND_FINISH = "4";
	
	
}
