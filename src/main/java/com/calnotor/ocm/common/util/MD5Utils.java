package com.calnotor.ocm.common.util;

import java.security.MessageDigest;

public class MD5Utils {

	/** The MD5 of the UTF-8 text as 32 lower-case hex digits (as MariaDB's MD5()). */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
