/*
 * Brings the same one-at-a-time switching into a navigator, so a navigator can hold its own child
 * navigators inside a container view. Calls that arrive from the parent are passed on in two ways.
 * New intents, destroy and activity results go to every non-null child. Resume, pause, switch in,
 * switch out, refresh and refreshWhenNone go only to the child at selectIndex. initNavigator must
 * supply the container and the list before switchNavigator has any effect.
 */
package com.fo.export.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseSwitchNavigator extends BaseNavigator {
	private ViewGroup parent;
	private ArrayList<BaseNavigator> navigatorList;
	/**
	 * The value -1 means no child has been shown yet, so every method that forwards to the visible
	 * child does nothing until a switch passes its checks.
	 */
	private int selectIndex = -1;

	@Override
	public void onNewIntent(Intent intent) {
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
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
	}

	@Override
	public void onDestroy() {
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
	public void onResume() {
		super.onResume();

		BaseNavigator navigator = getVisiableNavigator(); 
		if(null != navigator) {
			navigator.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		BaseNavigator navigator = getVisiableNavigator(); 
		if(null != navigator) {
			navigator.onPause();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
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

	/**
	 * Switching this navigator in or out is passed only to its visible child, so hidden children
	 * get no notice.
	 */
	@Override
	public void onSwitchIn() {
		BaseNavigator navigator = getVisiableNavigator(); 
		if(null != navigator) {
			navigator.onSwitchIn();
		}
	}

	@Override
	public void onSwitchOut() {
		BaseNavigator navigator = getVisiableNavigator(); 
		if(null != navigator) {
			navigator.onSwitchOut();
		}
	}

	@Override
	public void refresh() {
		BaseNavigator navigator = getVisiableNavigator(); 
		if(null != navigator) {
			navigator.refresh();
		}
	}

	@Override
	public void refreshWhenNone() {
		BaseNavigator navigator = getVisiableNavigator(); 
		if(null != navigator) {
			navigator.refreshWhenNone();
		}
	}

	/**
	 * Only the container and the list are kept. A later call replaces both but leaves selectIndex
	 * unchanged, and getNavigator's bounds check covers an index that no longer fits.
	 */
	public void initNavigator(boolean enableScoll,ViewGroup parent,ArrayList<BaseNavigator> navigatorList) {
		this.parent = parent;
		this.navigatorList = navigatorList;
	}
	
	/**
	 * Follows the same rules as the activity's switchNavigator: indexes out of range or equal to
	 * the current one are ignored, the old child is switched out, the container is cleared and the
	 * new child's view is added. Unlike there, no isFront flag is set.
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
				}
			}
			
			parent.removeAllViews();
			
			BaseNavigator navigator = navigatorList.get(index);
			if(null != navigator && null != navigator.getView()) {
				parent.addView(navigator.getView());
				navigator.onSwitchIn();
			}
			selectIndex = index;
		}
	}

	public BaseNavigator getVisiableNavigator() {
		return getNavigator(selectIndex);
	}

	/**
	 * Returns null for a null list or for a position outside 0..size-1, which is how
	 * getVisiableNavigator gives null while selectIndex is -1.
	 */
	public BaseNavigator getNavigator(int pos) {
		BaseNavigator navigator = null;
		if(null != navigatorList) {
			int size = navigatorList.size();
			if(pos >=0 && pos<size) {
				navigator = navigatorList.get(pos);
			}
		}
		return navigator;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public int getChildCount() {
		return navigatorList == null ? 0:navigatorList.size();
	}
}
