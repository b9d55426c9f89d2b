package com.calnotor.ocm.smbus.comm;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One named cache of a CacheMsgPool (message bus and proxy). Writers fill it under its own lock,
 * readers get from it without the lock.
 */
public class CacheMsg extends ConcurrentHashMap<Object, Object> {

	private static final long serialVersionUID = 1L;
}
