/*
 * A fragment base whose content sits directly below the normal header and fills the rest of the
 * relative layout, with no scrolling container. Its HTTP pre- and post-request hooks do nothing.
 */
package com.calriro.KLMaHua.fragment.absfragment;

import android.widget.RelativeLayout;

import com.calriro.KLMaHua.R;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;

public abstract class AbsFragmentNoScroll extends AbsFragment {

	@Override
	protected void initContentView() {
		// With a null parent the inflated view has no layout params of its own.
		contentView = rootinflater.inflate(getContentView(), null);
		RelativeLayout.LayoutParams relaLayout = null;
		relativeLayout.addView(contentView);
		// The cast only works after addView, which gives the child default RelativeLayout params;
		// before that getLayoutParams() would be null.
		relaLayout = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
		relaLayout.addRule(RelativeLayout.BELOW, R.id.normal_headerL);
		relaLayout.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		relaLayout.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		contentView.setLayoutParams(relaLayout);
	}

	/**
	 * 实现Http请求前的拦截方法
	 */
	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask requestTask,
			HAHttpTask.HAHttpTaskRequest requestData) {
	}

	/**
	 * 实现Http请求结束的拦截方法
	 */
	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask requestTask,
			HAHttpTask.HAHttpTaskResponse responseData) {
	}
}
