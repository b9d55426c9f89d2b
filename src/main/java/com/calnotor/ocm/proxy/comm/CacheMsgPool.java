/*
 * Keeps one shared CacheMsg per name in a static map, creating it lazily on the first get, and
 * every access locks on that map.
 */
package com.calnotor.ocm.proxy.comm;

import com.calnotor.ocm.smbus.comm.CacheMsg;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheMsgPool {
	
	public static final String CACHE_MKTNAME_ID = "mktname"; //系统商家代码转换
	public static final String CACHE_MKTWECHAT_ID = "mktwechat"; //商家代码与微信APPID转换
	
	public static final String CACHE_ACCNTOP_ID = "optype"; //账户操作类型
	public static final String CACHE_ACCNTTYPE_ID = "acctype"; //账户类型
	
	
	public Logger logger = LoggerFactory.getLogger(CacheMsgPool.class);
	private static Map<String,CacheMsg> caches = new HashMap<String,CacheMsg>();
	
	public static CacheMsg get(String name){
		CacheMsg c = null;
		synchronized (caches){
			c = caches.get(name);
			if (c == null) {
				//首次获取时创建缓存
				c = new CacheMsg();
				caches.put(name, c);
			}
		}
		return c;
	}
	
	/**
	 * Clears the existing object instead of removing it, so callers already holding it see it
	 * emptied. An unknown name is ignored and no cache is created for it.
	 */
	public static void refresh(String name){
		synchronized (caches){
			CacheMsg c = caches.get(name);
			if (c != null) {
				c.clear();
			}
		}
	}
}
