/*
 * Lazily creates one shared HTTP provider with a maxThread of 3; getInstance is synchronized, so
 * concurrent first calls still yield a single instance.
 */
package com.fo.export.customviews.webimageview.dataprovider;

import com.fo.export.dataprovider.httpdataprovider.HttpDataProvider;

/**
 * WebImageView 下载图片用的线程
 */
public class WIWHttpDataProvider extends HttpDataProvider {
	private static WIWHttpDataProvider instance;

	public static synchronized WIWHttpDataProvider getInstance() {
		if (instance == null) instance = new WIWHttpDataProvider(3);
		return instance;
	}

	protected WIWHttpDataProvider(int maxThread) {
		super(maxThread);
	}
}
