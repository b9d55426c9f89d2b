/*
 * Contract for an inbound message source: init with channel settings and a shared output queue,
 * then start, then shutdown.
 */
package com.calnotor.ocm.smbus.msg;

import com.calnotor.ocm.smbus.comm.SendMessage;

import java.util.concurrent.BlockingQueue;

public interface IPullMessage {

	public boolean init(String channel, String ctype, String config,BlockingQueue<SendMessage>  cache);

	public boolean start();
	
	public void shutdown();

}
