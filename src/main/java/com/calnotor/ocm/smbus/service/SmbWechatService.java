/*
 * Caches WeChat access tokens per enterprise and channel in a static map and fetches them
 * asynchronously. getAccessToken posts a refresh message through SmbusNodeClient and, while the
 * cached token is still empty, waits on that key's Token monitor. receiveAccessToken stores the
 * pushed token and calls notifyAll on the same monitor, waking those waiters. LazyHolder builds
 * the single instance and runs init, which reads the delay, retry and expiry settings from the
 * SmbCommService bean before first use.
 */
package com.calnotor.ocm.smbus.service;

import com.calnotor.ocm.smbus.comm.SmbApplicationContext;
import com.calnotor.ocm.smbus.comm.SmbMessage;
import com.calnotor.ocm.proxy.service.StringUtils;
import com.calnotor.ocm.proxy.service.UUID;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmbWechatService {

	private Logger logger = LoggerFactory.getLogger(SmbWechatService.class);

	/**
	 * The map is keyed by ent_id followed by channel. Entries are only added, never replaced, so a
	 * Token fetched once stays the object that receiveAccessToken updates and notifies.
	 */
	private static Map<String, Token> wetchatAccessToken = new HashMap<String, Token>();
	
	/**
	 * Milliseconds each wait lasts before the refresh request is sent again, 30 s unless
	 * configured.
	 */
	private int get_wechat_token_delay = 30000;
	/**
	 * A value of 0 puts no limit on the number of waits.
	 */
	private int get_wechat_token_retry = 0;
	/**
	 * This value is in minutes, the unit wechatTokenIsExpired compares in.
	 */
	private int def_wechat_token_expired = SmbCommService.DEFAULT_WETCHAT_TOKEN_EXPIRED;
	private String selfId = "";

	/**
	 * An empty token string means none has arrived yet. localtime is when the token arrived
	 * locally and is the only time read, by the expiry check; servtime and refrestime keep values
	 * from the pushed message.
	 */
	private class Token {
		private String token = "";
		private long localtime = 0;
		private long servtime = 0;
		private long refrestime = 0;
		
		public Token() {
			this.token = "";
		}
		
		public String getToken() {
			return token;
		}
		public void setToken(String token) {
			this.token = token;
		}
		public long getLocaltime() {
			return localtime;
		}
		public void setLocaltime(long localtime) {
			this.localtime = localtime;
		}
		public long getServtime() {
			return servtime;
		}
		public void setServtime(long servtime) {
			this.servtime = servtime;
		}
		public long getRefrestime() {
			return refrestime;
		}
		public void setRefrestime(long refrestime) {
			this.refrestime = refrestime;
		}
		
	}
    
	private static class LazyHolder {   
        private static final SmbWechatService INSTANCE = new SmbWechatService();
        static{
            INSTANCE.init();
        }      
    }  
    public static SmbWechatService getInstance() {   
        return LazyHolder.INSTANCE;   
    }  
    
    public void init() {
    	SmbCommService cmSrv = (SmbCommService)SmbApplicationContext.getInstance().getBean(SmbCommService.CommServiceName);
            	
    	// A zero from the config keeps the field's default.
    	if(cmSrv.getGet_wechat_token_delay()!=0) {
    		this.get_wechat_token_delay = cmSrv.getGet_wechat_token_delay();
    	}
    	
    	if(cmSrv.getGet_wechat_token_retry()!=0) {
    		this.get_wechat_token_retry = cmSrv.getGet_wechat_token_retry();
    	}
    	
    	if(cmSrv.getDef_wechat_token_expired()!=0) {
    		this.def_wechat_token_expired = cmSrv.getDef_wechat_token_expired();
    	}
    	
    	this.selfId = cmSrv.getSelfId();
    }
    /**
     * 中断微信接口服务
     */
    public void shutdown() {
    	isRunning = false;
    }
    
    boolean isRunning = true;
    
    /**
     * 从微信服务中获取access_token
     * 
     * @param ent_id
     * @param channel
     * @param trynum
     * @return
     */
    public String getAccessToken(String ent_id, String channel, Integer trynum) {
    	// A null trynum falls back to the configured retry count.
    	Integer retry = trynum;
    	if(retry == null) {
    		retry = this.get_wechat_token_retry;
    	}
    	Token token = null;
    	String key = ent_id + channel;
    	// The entry is created under the map lock, so concurrent callers for one key share one
    	// Token and wait on the same monitor.
    	synchronized(wetchatAccessToken) {
    		token = SmbWechatService.wetchatAccessToken.get(key);
    		if(token == null) {
    			token = new Token();
    		}
    		SmbWechatService.wetchatAccessToken.put(key,token);
        }
    	
    	if("".equals(token.getToken())) {
    		
        	SmbMessage msg = new SmbMessage();
    		msg.setEnt_id(ent_id);
    		msg.setUuid(UUID.getIds(selfId));
    		msg.setMsg(channel);
    		msg.setType(SmbCommService.MSG_WETCHAT_TOKEN_REFRESH);
    		msg.setTime(System.currentTimeMillis());
    		msg.setCode(channel);
    		msg.setScope(0);
        	SmbusNodeClient.getInstance().addMsg(msg);
        	
			//token没有初始化,可能是软件初次启动,也可能是杀过一次后,没有新增的ent_id
			synchronized(wetchatAccessToken) {
				token = SmbWechatService.wetchatAccessToken.get(key);
			}
    		// The loop exits once a token is set or shutdown clears isRunning. With retry 3, it
    		// waits at i = 0 to 3 and stops when i + 1 = 4 exceeds 3. That is up to four delays,
    		// about 120 s at 30 s each, after which an empty string is returned.
    		for(int i=0;;i++) {
    			if(!"".equals(token.getToken()) || !isRunning) {
    				//拿到token
    				break;
    			}
    			
	    		// wait releases the Token monitor so receiveAccessToken can set the value and
	    		// notify. The wait also ends after get_wechat_token_delay with no push, and the
	    		// request is then sent again.
	    		synchronized(token) {
		    		logger.info("token没有初始化,异步获取token,ent_id={},{}等待{}, 第{}次",ent_id,channel,get_wechat_token_delay,i + 1);
		    		try {
		    			SmbusNodeClient.getInstance().addMsg(msg);
		    			token.wait(get_wechat_token_delay);
	    			} catch (InterruptedException e) {
			    		logger.error("获取token出现错误:ent_id={},{},{}",ent_id,channel, StringUtils.getTrace(e));
			    		// Only this call stops waiting; the thread keeps its interrupt.
			    		Thread.currentThread().interrupt();
			    		break;
					}
	    		}
	    		
    			if(retry != 0 && i + 1 > retry) {
    				logger.error("获取token次数超过最大次数,停止获取:ent_id={},{},{}",ent_id,channel,i + 1);
    				break;
    			}
    		}
    	} else {
	    	// A token older than def_wechat_token_expired minutes triggers a refresh request, but
	    	// the old token is returned at once without waiting.
	    	if(wechatTokenIsExpired(token,this.def_wechat_token_expired)) {
	           	SmbMessage msg = new SmbMessage();
	    		msg.setEnt_id(ent_id);
	    		msg.setUuid(UUID.getIds(selfId));
	    		msg.setMsg(channel);
	    		msg.setType(SmbCommService.MSG_WETCHAT_TOKEN_REFRESH);
	    		msg.setTime(System.currentTimeMillis());
	    		msg.setCode(channel);
	    		msg.setScope(0);
	        	SmbusNodeClient.getInstance().addMsg(msg);
	    	}
    	}
        return token.getToken(); 
    }
    
    public String getAccessToken(String ent_id, String channel) {
    	return this.getAccessToken(ent_id, channel, this.get_wechat_token_retry);
    }
    
    /**
     * 接收微信access_token推送
     * 
     * @param msg
     */
    public void receiveAccessToken(SmbMessage msg) {
    	logger.info("接收access_token:ent_id={},{}",msg.getEnt_id(),msg.getMsg());
    	String channel = msg.getMsg();
    	String ent_id = msg.getEnt_id();
    	String key = ent_id + channel;
    	String ts = msg.getCode();
    	Token token = SmbWechatService.wetchatAccessToken.get(key);
    	if(token == null) {
    		synchronized(wetchatAccessToken) {
    			token = SmbWechatService.wetchatAccessToken.get(key);
    			if(token == null) {
    				token = new Token();
    				SmbWechatService.wetchatAccessToken.put(key, token);
    			}
    		}
    	}
    	// The token string arrives in the message code. Setting the fields and notifying under the
    	// Token monitor wakes every caller waiting on this key.
    	synchronized(token) {
	    	token.setLocaltime(System.currentTimeMillis());
	    	token.setServtime(msg.getExt0());
	    	token.setRefrestime(msg.getTime());
	    	token.setToken(ts);
	    	token.notifyAll();
    	}
    }
    
	/**
	 * 判断微信access_token是否过期
	 * 
	 * @param token
	 * @param default_expired
	 * @return
	 */
	boolean wechatTokenIsExpired(Token token, int default_expired) {
		long cdate = System.currentTimeMillis();
		long zdate = token.getLocaltime();
		// 精确到分钟
		long c1 = (cdate / 1000 / 60);
		long z1 = (zdate / 1000 / 60);
		if ((c1 - z1) > default_expired) {
			return true;
		} else {
			return false;
		}
	}
}
