/*
 * Paged list data: subclasses fill a request in buildLVWRequestTask, read the reply in
 * parseLVWRequestTask, and report through canLVWRequestNextPage whether another page exists.
 */
package com.fo.export.httplistviewwrapper;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;

import java.util.ArrayList;

/**
 * ListViewWrapper 的数据。build/parse 两个方法按名字反射调用，所以必须是 public。
 */
public abstract class LVWListModel extends ModelItem {
	public ArrayList<ModelItem> modelItemList = new ArrayList<ModelItem>();

	public abstract void buildLVWRequestTask(HttpDataTask task);

	public abstract void parseLVWRequestTask(HttpDataTask task);

	public abstract boolean canLVWRequestNextPage();

	/**
	 * 释放每一项并清空列表
	 */
	public void destroy() {
		for (ModelItem item : modelItemList) {
			item.onDestroy();
		}
		modelItemList.clear();
	}
}
