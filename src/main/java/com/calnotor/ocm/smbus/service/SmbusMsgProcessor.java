/*
 * Runs a two-stage delivery pipeline: pullers built for each source channel put SendMessage
 * objects into sendCache, send workers take them, find an ISendMessage for the message's send
 * channel and send, then hand the result to endCache, where finish workers batch delivery-status
 * updates. The singleton is built and initialised once, on the first getInstance call, through the
 * holder class. The pullers map is static and is filled under double-checked locking on itself, by
 * init, statPull and refresh. shutdown interrupts both worker pools and stops every registered
 * puller.
 */
package com.calnotor.ocm.smbus.service;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.smbus.comm.ExtThreadFactory;
import com.calnotor.ocm.smbus.comm.MsgCode;
import com.calnotor.ocm.smbus.comm.SendMessage;
import com.calnotor.ocm.smbus.comm.SmbApplicationContext;
import com.calnotor.ocm.proxy.service.StringUtils;
import com.calnotor.ocm.smbus.entity.n.SmbSendchannelWithBLOBs;
import com.calnotor.ocm.smbus.entity.n.SmbSourcechannelWithBLOBs;
import com.calnotor.ocm.smbus.msg.IPullMessage;
import com.calnotor.ocm.smbus.msg.ISendMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmbusMsgProcessor {
	
	/**
	 * Bounded to 20480 entries: put blocks while it is full, but a retry uses offer, which fails
	 * at once instead of blocking.
	 */
	private BlockingQueue<SendMessage> sendCache = new ArrayBlockingQueue<SendMessage>(20480);
	/**
	 * Holds messages whose attempt has ended (sent, failed or without a channel) until a finish
	 * worker records their delivery.
	 */
	private BlockingQueue<SendMessage> endCache = new ArrayBlockingQueue<SendMessage>(20480);
	private Logger            logger = LoggerFactory.getLogger(SmbRegisterService.class);
	private ExecutorService   sendExcutor;
	private ExecutorService   finishExcutor;
	/**
	 * Keyed by source channel bh; a puller stays here only if its start returned true.
	 */
	private static Map<String, IPullMessage> pullExcutor = new HashMap<String, IPullMessage>();
	private List<SendMsgProcessor> _sendExcutor = new ArrayList<SendMsgProcessor>();
	private List<FinishMsgProcessor> _finishExcutor = new ArrayList<FinishMsgProcessor>();
	
	/**
	 * The JVM runs this holder's static initialiser once and makes other callers of getInstance
	 * wait for it, so init completes before INSTANCE is handed out.
	 */
	private static class LazyHolder {
		private static final SmbusMsgProcessor INSTANCE=new SmbusMsgProcessor();
		static{
			INSTANCE.init();
		}
	}
	
	public static SmbusMsgProcessor getInstance(){
		return LazyHolder.INSTANCE;
	}
	
	/**
	 * Each pool has exactly as many threads as it is given worker runnables; each runnable loops
	 * until interrupted and so holds its thread for its whole life.
	 */
	private void init(){
		SmbusInfoService infoSrv = (SmbusInfoService) SmbApplicationContext.getInstance().getBean(SmbCommService.InfoServiceName);
		SmbCommService comSrv = (SmbCommService) SmbApplicationContext.getInstance().getBean(SmbCommService.CommServiceName);
		
		sendExcutor = Executors.newFixedThreadPool(comSrv.getSend_message_worker_num(), new ExtThreadFactory("send-processor"));
		finishExcutor = Executors.newFixedThreadPool(comSrv.getFinish_message_worker_num(), new ExtThreadFactory("finish-processor"));
		
		for(int i=0; i<comSrv.getSend_message_worker_num(); i++){
			SendMsgProcessor p = new SendMsgProcessor();
			_sendExcutor.add(p);
			sendExcutor.execute(p);
		}
		
		for(int i=0; i<comSrv.getFinish_message_worker_num(); i++){
			FinishMsgProcessor p = new FinishMsgProcessor();
			_finishExcutor.add(p);
			finishExcutor.execute(p);
		}
		
		List<SmbSourcechannelWithBLOBs> srcCh = infoSrv.listSrcChannel();
		for(SmbSourcechannelWithBLOBs c : srcCh){
			IPullMessage pull = getSrcChannel(c.getBh(), c.getLx(), c.getPz());
			// The unlocked containsKey is a fast path; the check is repeated under the lock so two
			// threads cannot register a puller for the same bh.
			if(pull != null && !pullExcutor.containsKey(c.getBh())){
				synchronized (pullExcutor) {
					if(!pullExcutor.containsKey(c.getBh())){
						pullExcutor.put(c.getBh(), pull);
						// A puller that fails to start is removed, so a later statPull or refresh
						// can try that channel again.
						if(!pull.start()){
							pullExcutor.remove(c.getBh());
						}
					}
				}
			}
		}
	}
	
	/**
	 * shutdownNow interrupts the workers, whose blocking take then throws and ends their loop;
	 * messages still in either queue are not processed.
	 */
	public  void shutdown(){
		sendExcutor.shutdownNow();
		finishExcutor.shutdownNow();
		for(Map.Entry<String, IPullMessage> p : pullExcutor.entrySet()){
			p.getValue().shutdown();
		}
	}
	
	/**
	 * Returns true only when this call registered and started a new puller. It returns false when
	 * the channel is unknown, has no implementation, fails to start, or already has a puller.
	 */
	public boolean statPull(String entId, String bh){
		SmbusInfoService infoSrv = (SmbusInfoService) SmbApplicationContext.getInstance().getBean(SmbCommService.InfoServiceName);
		SmbSourcechannelWithBLOBs c = infoSrv.getSrcChannel(entId, bh);
		if(c == null){
			return false;
		}
		// The puller is built and initialised before the map check, so when the bh already has
		// one, this new instance is discarded without being started.
		IPullMessage pull = getSrcChannel(c.getBh(), c.getLx(), c.getPz());
		boolean r = false;
		if(pull != null && !pullExcutor.containsKey(c.getBh())){
			synchronized (pullExcutor) {
				if(!pullExcutor.containsKey(c.getBh())){
					pullExcutor.put(c.getBh(), pull);
					r = pull.start();
					// A puller that failed to start is dropped, so a later refresh starts it again.
					if(!r){
						pullExcutor.remove(c.getBh());
					}
				}
			}
		}
		
		return r;
	}
	
	/**
	 * 刷新消息处理器: starts a puller for every source channel that has none yet.
	 */
	public void refresh(){
		SmbusInfoService infoSrv = (SmbusInfoService) SmbApplicationContext.getInstance().getBean(SmbCommService.InfoServiceName);
		for(SmbSourcechannelWithBLOBs c : infoSrv.listSrcChannel()){
			statPull(c.getEntId(), c.getBh());
		}
	}
	
	private static Map<String, ISendMessage> channelProcessor = new HashMap<String, ISendMessage>();
	@SuppressWarnings("rawtypes")
	private ISendMessage getSendChannel(SendMessage msg){
		// The implementation class comes from the "channel" key of the channel's JSON config,
		// trimmed. If it is blank, a WECHAT channel falls back to the default class and any other
		// type yields null; for example, config {"channel":""} with type WECHAT loads
		// DEFAULT_WECHAT_SENDCHANNEL_CLASS.
		SmbusInfoService infoSrv = (SmbusInfoService) SmbApplicationContext.getInstance().getBean(SmbCommService.InfoServiceName);
		SmbSendchannelWithBLOBs c = infoSrv.getSendChannel(msg.getEntId(), msg.getSendChannel());
		if(c == null){
			return null;
		}
		String pz = c.getPz();
		JSONObject config = JSONObject.parseObject(pz);
		String clsType = "";
		clsType = config.getString("channel");
		if(clsType == null){
			clsType = "";
		}
		clsType = clsType.trim();
		if(clsType.equals("")){
			if(c.getLx().equals(SmbCommService.SENDCHANNEL_WECHAT)){
				clsType = SmbCommService.DEFAULT_WECHAT_SENDCHANNEL_CLASS;
			}else if(c.getLx().equals(SmbCommService.SENDCHANNEL_TECHSMS) || c.getLx().equals(SmbCommService.SENDCHANNEL_AILSMS) || c.getLx().equals(SmbCommService.SENDCHANNEL_AILPAY)){
				// these types have no default implementation and are not reported
			}
			else{
				logger.warn("没有找到发送通道实现:{}", c.toString());
			}
		}
		
		if(!"".equals(clsType)){
			try{
				// The class is loaded through the context class loader and needs a public
				// no-argument constructor; any failure is logged and null is returned, so the
				// message ends as FAIL_NOCHANNEL.
				Class cls = Thread.currentThread().getContextClassLoader().loadClass(clsType);
				ISendMessage messageProcess = (ISendMessage)cls.newInstance();
				messageProcess.init(msg.getSendChannel(), c.getLx(), c.getPz());
				return messageProcess;
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("加载通道实现异常:{},{}", msg.getSendChannel(), StringUtils.getTrace(e));
				return null;
			}
		}
		return null;
	}
	
	@SuppressWarnings("rawtypes")
	private IPullMessage getSrcChannel(String channel,String type, String pz){
		// Resolves the class the same way as getSendChannel, with ROCKETMQ as the only type that
		// has a default; init receives sendCache, so the puller feeds the send workers directly.
		JSONObject config = JSONObject.parseObject(pz);
		String clsType = "";
		clsType = config.getString("channel");
		if(clsType == null){
			clsType = "";
		}
		clsType = clsType.trim();
		if(clsType.equals("")){
			if(type.equals(SmbCommService.SRCCHANNEL_ROCKETMQ)){
				clsType = SmbCommService.DEFAULT_ROCKETMQ_SRCCHANNEL_CLASS;
			}else{
				logger.warn("没有找获取消息通道实现:{}", pz);
			}
		}
		
		if(!"".equals(clsType)){
			try{
				Class cls = Thread.currentThread().getContextClassLoader().loadClass(clsType);
				IPullMessage messageProcess = (IPullMessage)cls.newInstance();
				messageProcess.init(channel, type, pz, sendCache);
				return messageProcess;
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("加载获取消息通道实现异常:{},{}", channel, StringUtils.getTrace(e));
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Blocks while sendCache is full; if the wait is interrupted the message is not queued and
	 * false is returned.
	 */
	public boolean sendMessage(SendMessage msg){
		try {
			sendCache.put(msg);
			return true;
		} catch (InterruptedException e) {
			logger.error("异常:{},{}", msg, StringUtils.getTrace(e));
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The raw result is translated with fixed "test" arguments. An empty translation is only
	 * logged and still returns true, and an interrupt part way through leaves the earlier messages
	 * queued.
	 */
	public boolean sendMessage(String result){
		SmbusMsgService msgSrv = (SmbusMsgService) SmbApplicationContext.getInstance().getBean(SmbCommService.MsgServiceName);
		List<SendMessage> sends = msgSrv.translateMessage("test", "test", result);
		if(sends.isEmpty()){
			logger.warn("忽略发送:{}", result);
		}
		try {
			for(SendMessage s : sends){
				sendCache.put(s);
			}
			return true;
		} catch (InterruptedException e) {
			logger.error("异常:{},{}", result, StringUtils.getTrace(e));
			e.printStackTrace();
			return false;
		}
	}
	
	@SuppressWarnings("rawtypes")
	private class SendMsgProcessor implements Runnable {
		boolean isRunning = true;
		public void run() {
			logger.info("启动发送消息服务");
			while(!Thread.currentThread().isInterrupted() && isRunning) {
				try {
					SendMessage msg = sendCache.take();
					try {
						// The lookup is repeated inside the lock, the same double-check used for
						// pullers.
						ISendMessage messageProcess = channelProcessor.get(msg.getSendChannel());
						if(messageProcess == null){
							synchronized (channelProcessor) {
								messageProcess = channelProcessor.get(msg.getSendChannel());
								if(messageProcess == null){
									messageProcess = getSendChannel(msg);
								}
							}
						}
						if(messageProcess == null){
							logger.error("消息没有找到处理器:{}", msg.toString());
							msg.setStatus(MsgCode.FAIL_NOCHANNEL);
						}else{
							messageProcess.sendMessage(msg);
						}
						// The channel asks for another attempt, as long as the queue has room.
						if(msg.getStatus() == MsgCode.RETRY){
							msg.setRetry(msg.getRetry() + 1);
							if(sendCache.offer(msg)){
								// Skipping the endCache put means a retried message is recorded
								// only once, after its final attempt.
								continue;
							}
							msg.setStatus(MsgCode.FAIL);
						}
						endCache.put(msg);
					} catch (Exception x) {
						logger.error("消息发送出现错误:{},{}", msg.toString(), StringUtils.getTrace(x));
					}
					
				} catch (InterruptedException e) {
					SmbusMsgProcessor.this.logger.warn("线程出现异常,中止执行,可能是结束命令.....");
		            isRunning = false;
					e.printStackTrace();
				} catch (Exception x) {
					logger.error("regular数据处理线程出现异常:" + StringUtils.getTrace(x));
					x.printStackTrace();
					isRunning = false;
				}
			}
		}
	}
	
	
	private class FinishMsgProcessor implements Runnable {
		boolean isRunning = true;
		public void run() {
			logger.info("启动发送消息完成收集处理服务");
			while(!Thread.currentThread().isInterrupted() && isRunning) {
				try {
					List<SendMessage> list = new ArrayList<SendMessage>();
					
					// Blocks for the first message, then drains without waiting; the size check
					// after each add caps a batch at 33 messages.
					SendMessage msg = endCache.take();
					list.add(msg);
					while((msg = endCache.poll()) != null){
						list.add(msg);
						if(list.size() > 32)break;
					}
					
					try {
						SmbusInfoService infoSrv = (SmbusInfoService) SmbApplicationContext.getInstance().getBean(SmbCommService.InfoServiceName);
						// If the update fails, the whole batch is logged and dropped, with no
						// retry.
						infoSrv.updateDelivery(list);
					} catch (Exception x) {
						logger.error("修改消息发送状态现错误:{},{}", list.toString(), StringUtils.getTrace(x));
					}
					
				} catch (InterruptedException e) {
					SmbusMsgProcessor.this.logger.warn("线程出现异常,中止执行,可能是结束命令.....");
		            isRunning = false;
					e.printStackTrace();
				} catch (Exception x) {
					logger.error("regular数据处理线程出现异常:" + StringUtils.getTrace(x));
					x.printStackTrace();
					isRunning = false;
				}
			}
		}
	}
	
}
