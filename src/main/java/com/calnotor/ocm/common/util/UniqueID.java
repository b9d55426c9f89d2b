package com.calnotor.ocm.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Unique numeric record ids: the current time in milliseconds times 1000 plus a counter, always
 * above the last id given out by this process.
 */
public class UniqueID {

	private static long last = 0;

	public static synchronized long getUniqueID() {
		last = Math.max(System.currentTimeMillis() * 1000, last + 1);
		return last;
	}

	public static List<Long> getUniqueIDArray(int count) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < count; i++) {
			ids.add(getUniqueID());
		}
		return ids;
	}
}
