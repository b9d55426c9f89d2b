/*
 * Keeps one shared CacheMsg per string code in a static map, created on the first get and emptied
 * in place by refresh. Both operations lock the same map, so concurrent callers of get for one
 * code receive the same instance.
 */
package com.calnotor.ocm.smbus.comm;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存管理池
 *
 */
public class CacheMsgPool {
	public Logger logger = LoggerFactory.getLogger(CacheMsgPool.class);
	
	/**
	 * Shared across all instances; every read and write is done while synchronized on this map
	 * itself.
	 */
	private static Map<String,CacheMsg> caches = new HashMap<String,CacheMsg>();
	
	public final static String CACHE_SCENETEMPLET_ID = "scenetemplet";
	public final static String CACHE_SCENEDEF_ID = "scenedef";

	/**
	 * 根据缓存id获取缓存，如没有自动创建缓存
	 * @return 缓存信息对象
	 */
	public static CacheMsg get(String code)
	{
		CacheMsg c = null;
		synchronized(caches)
		{
			c = caches.get(code);
			if (c == null)
			{
				c = new CacheMsg();  // 没有缓存信息，直接创建
				caches.put(code,c);
			}
		}
		return c;
	}
	
	/**
	 * 刷新缓存，直接清除缓存数据
	 */
	public static void refresh(String code)
	{
		synchronized(caches)
		{
			CacheMsg c = caches.get(code);
			// Refresh on an unknown code does nothing and creates no entry; an existing entry is
			// cleared in place, so callers already holding it see the emptied object.
			if (c != null) c.clear();
		}
	}
}
