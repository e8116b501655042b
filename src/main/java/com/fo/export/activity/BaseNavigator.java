/*
 * Base for one page inside an activity, whose lifecycle calls are forwarded by the containing
 * switcher; every non-abstract hook is empty except onCreate, which records the activity.
 */
package com.fo.export.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Activity 中可切换的一页。生命周期由所在的 BaseSwitchActivity / BaseSwitchNavigator 转发，
 * 默认不做事；isFront 表示当前是否显示。
 */
public abstract class BaseNavigator {
	public boolean isFront;
	protected Activity activity;

	/**
	 * An override must call super, or activity stays null for the page's other methods.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
	}

	public void onNewIntent(Intent intent) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public abstract void onSwitchIn();

	public abstract void onSwitchOut();

	public abstract void refresh();

	public abstract void refreshWhenNone();

	public abstract View getView();
}
