/*
 * Contract for the pull-to-refresh header view: it takes pull offsets and states, with
 * setPullState receiving the owning ListViewWrapper, and reports taps through
 * OnPullDownViewClickListener.
 */
package com.fo.realize;

import android.view.View;

import com.fo.export.httplistviewwrapper.ListViewWrapper;

/**
 * 下拉刷新头。状态取 ListViewWrapper.PULL_REFRESH_*。
 */
public interface foListViewRefreshHeader {
	public interface OnPullDownViewClickListener {
		public void onClickPullDownView();
	}

	public View getView();

	public void init();

	public void setOnPullDownViewClickListener(OnPullDownViewClickListener listener);

	// 拉过这个高度松手就刷新
	public int getPullExpanSize();

	public boolean setPullOffset(int offset);

	public void setPullState(int state, ListViewWrapper listViewWrapper);

	public int getPullState();
}
