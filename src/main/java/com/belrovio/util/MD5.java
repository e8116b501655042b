package com.belrovio.util;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {
	/**
	 * 小写十六进制的 MD5，字符串按 UTF-8 编码。
	 */
	public static String GetMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 与 UTF-8 在每个 JVM 上都有
			throw new IllegalStateException(e);
		}
	}
}
