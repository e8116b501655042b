/*
 * Base for one list row that keeps its context, listener, tag and bound item; setModelItem stores
 * the item before calling reloadData, and destroy runs the onDestroy hook before dropping
 * references.
 */
package com.fo.export.listitemview;

import android.content.Context;
import android.view.View;

import com.fo.export.model.ModelItem;

/**
 * 列表行。ListViewAdapter 用类名反射创建，所以子类要有 public 无参构造。
 */
public abstract class ListItemViewHolder {
	protected Context context;
	protected ListItemViewListener listener;
	protected ModelItem modelItem;
	protected Object tag;

	public void setListener(ListItemViewListener listener) {
		this.listener = listener;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * 换绑数据并刷新界面
	 */
	public void setModelItem(ModelItem modelItem) {
		this.modelItem = modelItem;
		reloadData(modelItem);
	}

	public void destroy() {
		// The hook runs while listener, modelItem and context are still set; tag is never cleared
		// here.
		onDestroy();
		listener = null;
		modelItem = null;
		context = null;
	}

	public void onDestroy() {
	}

	public abstract int getResId();

	public abstract void init(View view);

	protected abstract void reloadData(ModelItem modelItem);
}
