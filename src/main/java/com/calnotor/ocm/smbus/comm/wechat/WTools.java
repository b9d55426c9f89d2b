/*
 * Single static check that answers false instead of throwing, whether an input is null or hashing
 * fails.
 */
package com.calnotor.ocm.smbus.comm.wechat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 微信工具
 */
public class WTools {

	/**
	 * 微信服务器验证: signature 是 token, timestamp, nonce 按字典序排序拼接后的SHA-1(十六进制小写)
	 */
	public static boolean checkSignature(String token, String signature, String timestamp, String nonce) {
		if (token == null || signature == null || timestamp == null || nonce == null) {
			return false;
		}
		String[] arr = { token, timestamp, nonce };
		Arrays.sort(arr);
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest((arr[0] + arr[1] + arr[2]).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Two lowercase hex digits per byte keep leading zeros, giving 40 characters that
				// must equal signature exactly, case included.
				sb.append(String.format("%02x", b));
			}
			return sb.toString().equals(signature);
		} catch (Exception e) {
			return false;
		}
	}
}
