package com.fo.realize;

import com.fo.export.dataprovider.DataTask;
import com.fo.export.httplistviewwrapper.ListViewWrapper;

/**
 * 请求状态指示。requestState：1 成功，2 失败，3 取消，4 加入队列，5 开始。
 */
public interface foListViewRefreshIndicator {
	public void setRefreshState(int requestState, ListViewWrapper listViewWrapper, DataTask task);
}
