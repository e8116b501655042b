/*
 * Keeps a list of navigators inside one container view and shows at most one of them at a time;
 * the shown one is tracked by selectIndex. A subclass calls initNavigator with the container and
 * the list, then calls switchNavigator to choose what is shown. New intents, destroy and activity
 * results go to every non-null navigator, while resume and pause go only to the visible one.
 */
package com.fo.export.activity;

import android.content.Intent;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseSwitchActivity extends BaseActivity {
	private ViewGroup parent;
	protected ArrayList<BaseNavigator> navigatorList;
	/**
	 * The value -1 means nothing has been shown yet, so getVisiableNavigator returns null until
	 * the first switchNavigator call that passes the checks.
	 */
	private int selectIndex = -1;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if(null != navigatorList) {
			int size = navigatorList.size();
			for(int i=0;i<size;i++) {
				BaseNavigator navigator = navigatorList.get(i);
				if(null != navigator) {
					navigator.onNewIntent(intent);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(null != navigatorList) {
			int size = navigatorList.size();
			for(int i=0;i<size;i++) {
				BaseNavigator navigator = navigatorList.get(i);
				if(null != navigator) {
					navigator.onDestroy();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		BaseNavigator navigator = getVisiableNavigator(); 
		if(null != navigator) {
			navigator.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		BaseNavigator navigator = getVisiableNavigator(); 
		if(null != navigator) {
			navigator.onPause();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(null != navigatorList) {
			int size = navigatorList.size();
			for(int i=0;i<size;i++) {
				BaseNavigator navigator = navigatorList.get(i);
				if(null != navigator) {
					navigator.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	public void initNavigator(ViewGroup parent,ArrayList<BaseNavigator> navigatorList) {
		this.parent = parent;
		this.navigatorList = navigatorList;
	}
	
	/**
	 * Indexes outside 0..size-1 and calls made before initNavigator are ignored, and passing the
	 * current index again does nothing. Example: with three navigators and selectIndex -1,
	 * switchNavigator(1) skips the switch-out, clears the container, adds navigator 1's view,
	 * marks it front and records 1.
	 */
	public void switchNavigator(int index) {
		if(null == navigatorList || null == parent) {
			return;
		}
		int size = navigatorList.size();
		if(index <0 || index >=size) {
			return ;
		}
		if(selectIndex!= index) {
			if(selectIndex >=0 && selectIndex<size) {
				BaseNavigator selectNavigator = navigatorList.get(selectIndex);
				if(null != selectNavigator) {
					selectNavigator.onSwitchOut();
					selectNavigator.isFront = false;
				}
			}
			
			// Clearing the container first leaves only one navigator's view in it. If the new
			// navigator or its view is null, the container stays empty but selectIndex still moves
			// to the new index.
			parent.removeAllViews();
			
			BaseNavigator navigator = navigatorList.get(index);
			if(null != navigator && null != navigator.getView()) {
				parent.addView(navigator.getView());
				navigator.onSwitchIn();
				navigator.isFront = true;
			}
			selectIndex = index;
		}
	}
	public BaseNavigator getVisiableNavigator() {
		BaseNavigator navigator = null;
		if(null != navigatorList) {
			int size = navigatorList.size();
			if(selectIndex >=0 && selectIndex<size) {
				navigator = navigatorList.get(selectIndex);
			}
		}
		return navigator;
	}
	public int getSelectIndex() {
		return selectIndex;
	}
}
