package com.belrovio.util;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 字符串工具
 */
public class StringUtils {
	/**
	 * 小写十六进制 MD5，用作文件名。
	 */
	public static String md5(String str) {
		return MD5.GetMD5Code(str);
	}

	/**
	 * 只含数字（空串也算，QQ 号可不填）。
	 */
	public static boolean isNumber(String str) {
		return str.matches("[0-9]*");
	}

	/**
	 * 麻币数显示为千分位，例如 "12345" 为 "12,345"；不是整数时原样返回。
	 */
	public static String getPriceStr(String price) {
		try {
			return new DecimalFormat("#,##0").format(Long.parseLong(price.trim()));
		} catch (NumberFormatException e) {
			return price;
		}
	}

	/**
	 * 版本号按点分段比较：两段都是数字时比数值（"1.10" 比 "1.9" 新），否则比字符串；缺的段算 "0"。
	 */
	public static int compareVersion(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+") ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * 把收到的数据块按顺序拼成一个数组。
	 */
	public static byte[] streamCopy(List<byte[]> chunks) {
		int len = 0;
		for (byte[] b : chunks) {
			len += b.length;
		}
		byte[] all = new byte[len];
		int pos = 0;
		for (byte[] b : chunks) {
			System.arraycopy(b, 0, all, pos, b.length);
			pos += b.length;
		}
		return all;
	}
}
