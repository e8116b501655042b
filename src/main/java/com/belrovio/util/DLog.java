package com.belrovio.util;

import android.util.Log;

import com.calriro.project.foConst;

/**
 * 日志工具：d/i/w 只在 foConst.DEBUG 时输出，e 总是输出。
 */
public final class DLog {
	private DLog() {
	}

	public static void d(String tag, String msg) {
		if (foConst.DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (foConst.DEBUG)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (foConst.DEBUG)
			Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}
}
