package com.calnotor.ocp.common.util;

public class Utils {

	/** Whether the array holds the key, optionally ignoring case. */
	public static boolean stringArrayContainsKey(String[] array, String key, boolean ignoreCase) {
		for (String s : array) {
			if (ignoreCase ? s.equalsIgnoreCase(key) : s.equals(key)) return true;
		}
		return false;
	}
}
