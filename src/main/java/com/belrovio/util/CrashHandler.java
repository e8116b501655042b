package com.belrovio.util;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局异常处理：未捕获的异常写入 crash 文件夹后交给系统原来的处理；reportError 把保存的报告写入日志并删除。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// 再次初始化时不把自己当作原来的处理者
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		File file = new File(CommTool.getAppFolder("crash"), "crash-" + System.currentTimeMillis() + ".log");
		FileUtil.byte2File(("thread " + thread.getName() + "\n" + sw).getBytes(), file);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	public void reportError() {
		File[] files = new File(CommTool.getAppFolder("crash")).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			DLog.e(TAG, FileUtil.readFileByChars(f.getAbsolutePath()));
			f.delete();
		}
	}
}
