/*
 * Contract for the load-more footer view: it takes pull offsets and states, with setPullState
 * receiving the owning ListViewWrapper, and reports taps through OnPullUpViewClickListener.
 */
package com.fo.realize;

import android.view.View;

import com.fo.export.httplistviewwrapper.ListViewWrapper;

/**
 * 上拉加载更多的尾部。状态取 ListViewWrapper.PULL_REFRESH_*。
 */
public interface foListViewRefreshFooter {
	public interface OnPullUpViewClickListener {
		public void onClickPullUpView();
	}

	public View getView();

	public void init();

	public void setOnPullUpViewClickListener(OnPullUpViewClickListener listener);

	public int getPullExpanSize();

	public boolean setPullOffset(int offset);

	public void setPullState(int state, ListViewWrapper listViewWrapper);

	public int getPullState();
}
