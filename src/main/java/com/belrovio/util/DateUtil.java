package com.belrovio.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {
	/**
	 * 按 pattern（如 "yyyyMMdd"、"yyyy-MM-dd"）格式化日期。
	 */
	public static String getStrFromDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
