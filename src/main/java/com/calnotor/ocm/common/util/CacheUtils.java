package com.calnotor.ocm.common.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-memory cache of values that expire after the given number of seconds (0: never).
 */
public class CacheUtils {

	private static final CacheUtils cacheUtils = new CacheUtils();

	private final ConcurrentHashMap<String, Object[]> cache = new ConcurrentHashMap<String, Object[]>();

	public static CacheUtils getCacheUtils() {
		return cacheUtils;
	}

	public void putData(String key, Object value, int expire) {
		long until = expire <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + expire * 1000L;
		cache.put(key, new Object[] { value, until });
	}

	/** The value, or null when absent or expired. */
	public Object getData(String key) {
		Object[] entry = cache.get(key);
		if (entry == null) return null;
		if ((Long) entry[1] < System.currentTimeMillis()) {
			cache.remove(key, entry);
			return null;
		}
		return entry[0];
	}
}
