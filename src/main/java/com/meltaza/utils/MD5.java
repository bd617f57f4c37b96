/*
 * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes, with two hex digits per
 * byte. Encoding errors are rethrown as a RuntimeException.
 */
package com.meltaza.utils;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5 {

	/** 返回小写十六进制的MD5 */
	public static String encode(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
