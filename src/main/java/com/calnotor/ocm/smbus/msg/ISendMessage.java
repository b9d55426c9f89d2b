/*
 * Contract for an outbound channel: init with its settings, start, deliver each SendMessage
 * reporting success, then shutdown.
 */
package com.calnotor.ocm.smbus.msg;

import com.calnotor.ocm.smbus.comm.SendMessage;

public interface ISendMessage {

	public boolean sendMessage(SendMessage sendMsg);

	public boolean init(String channel,String ctype,String config);

	public boolean start();
	
	public void shutdown();

}
