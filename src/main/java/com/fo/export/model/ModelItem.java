/*
 * Subclasses override only the hooks they need; LVWListModel.destroy calls onDestroy on each of
 * its items.
 */
package com.fo.export.model;

import android.content.Context;

/**
 * 列表项和可持久化数据的基类。各钩子默认什么都不做，子类按需覆盖。
 */
public class ModelItem {
	public void load(Context context) {
	}

	public void save(Context context) {
	}

	public void clear(Context context) {
	}

	/**
	 * 释放资源，如取消自己发起的请求
	 */
	public void onDestroy() {
	}
}
