/*
 * Lazily creates one shared file provider with a maxThread of 2; getInstance is synchronized, so
 * concurrent first calls still yield a single instance.
 */
package com.fo.export.customviews.webimageview.dataprovider;

import com.fo.export.dataprovider.filedataprovider.FileDataProvider;

/**
 * WebImageView 读本地图片和缓存用的线程
 */
public class WIWFileDataProvider extends FileDataProvider {
	private static WIWFileDataProvider instance;

	public static synchronized WIWFileDataProvider getInstance() {
		if (instance == null) instance = new WIWFileDataProvider(2);
		return instance;
	}

	protected WIWFileDataProvider(int maxThread) {
		super(maxThread);
	}
}
