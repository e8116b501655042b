/*
 * String helpers: md5 and compareVersion delegate to another StringUtils class, and encodeUrl uses
 * URLEncoder.
 */
package com.fo.export.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
	/**
	 * 小写十六进制 MD5，用作文件名
	 */
	public static String md5(String str) {
		return com.belrovio.util.StringUtils.md5(str);
	}

	public static int compareVersion(String a, String b) {
		return com.belrovio.util.StringUtils.compareVersion(a, b);
	}

	/**
	 * UTF-8 URL 编码。HttpDataTask 不再编码参数，所以中文内容要先经过这里。
	 */
	public static String encodeUrl(String str) {
		try {
			// Uses form encoding, so "a b" becomes "a+b".
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
