/*
 * Once the root Spring context has refreshed, this class starts the message-bus processor and node
 * server singletons and sets a flag. stop checks that flag and, only after such a start, shuts
 * down those two, the node client and the wechat service.
 */
package com.calnotor.ocm.smbus.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class SmbusInitProcessor implements ApplicationListener<ContextRefreshedEvent>{
	
	protected Logger logger=LoggerFactory.getLogger(SmbusInitProcessor.class);
	
	@Autowired
	private SmbCommService comSrv;

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		
		// ContextRefreshedEvent fires once for each refreshed context, including child contexts;
		// only the root context, which has no parent, passes this check.
		if(event.getApplicationContext().getParent()==null){
			logger.info("启动短信总线: 消息处理和服务节点");
			SmbusMsgProcessor.getInstance();
			SmbusNodeServer.getInstance();
			started = true;
		}
	}
	
	/**
	 * Stays false until a root-context refresh, so calling stop earlier does nothing.
	 */
	private boolean started = false;
	
	public void stop(){
		if(started){
			logger.info("停止短信总线");
			SmbusMsgProcessor.getInstance().shutdown();
			SmbusNodeServer.getInstance().shutdown();
			// The node client and wechat service are not started in this class, but stop still
			// shuts them down.
			SmbusNodeClient.getInstance().shutdown();
			SmbWechatService.getInstance().shutdown();
		}
	}
}
