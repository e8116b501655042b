/*
 * Lazily creates one HTTP provider with a maxThread of 2, shared by every list wrapper;
 * getInstance is synchronized, so concurrent first calls yield one instance.
 */
package com.fo.export.httplistviewwrapper;

import com.fo.export.dataprovider.httpdataprovider.HttpDataProvider;

/**
 * 所有 ListViewWrapper 共用的请求线程
 */
public class LVWHttpDataProvider extends HttpDataProvider {
	private static LVWHttpDataProvider instance;

	public static synchronized LVWHttpDataProvider getInstance() {
		if (instance == null) instance = new LVWHttpDataProvider(2);
		return instance;
	}

	protected LVWHttpDataProvider(int maxThread) {
		super(maxThread);
	}
}
