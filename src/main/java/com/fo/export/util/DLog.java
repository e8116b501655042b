/*
 * Wraps android.util.Log so that nothing is written unless foConst.DEBUG is true, and DEBUG
 * defaults to false.
 */
package com.fo.export.util;

import android.util.Log;

import com.fo.export.foConst;

/**
 * 只在 foConst.DEBUG 时输出的日志
 */
public class DLog {
	public static void e(String tag, String msg) {
		if (foConst.DEBUG) Log.e(tag, msg);
	}

	public static void w(String tag, String format, Object... args) {
		if (foConst.DEBUG) Log.w(tag, String.format(format, args));
	}
}
