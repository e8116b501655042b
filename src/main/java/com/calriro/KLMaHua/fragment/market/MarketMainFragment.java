/*
 * Hosts the market's tabbed pages in a ViewPager whose pages come from MarketMainAdapter, and
 * treats each page as a MarketPullListViewFragment. The tab indicator and the underline indicator
 * stay hidden until a broadcast with LOAD_FINISH_ACTION and a true LOAD_FINISH_STATUS arrives. On
 * that broadcast, LoadFinishStateReceiver binds both indicators to the pager and shows them.
 * currentIndex is updated from page changes, and tab reselection and refreshList use it to act on
 * the visible page's list. The receiver is registered in onStart and unregistered in onStop, with
 * a second attempt in onDetach.
 */
package com.calriro.KLMaHua.fragment.market;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.belrovio.util.DLog;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragmentNoScroll;
import com.calriro.KLMaHua.fragment.joke.JokePullListViewFragment;
import com.calriro.KLMaHua.fragment.market.adpater.MarketMainAdapter;
import com.calriro.customview.UIHelper;
import com.calriro.project.ProjectApplication;
import com.calriro.util.Skinable;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullHttpListView;
import com.viewpagerindicator.PageIndicator;
import com.calriro.customview.TabPageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

public class MarketMainFragment extends AbsFragmentNoScroll {

	public static String TAG = MarketMainFragment.class.getName();	
	public static final String LOAD_FINISH_ACTION = "mr_main_load_finish";
	public static final String LOAD_FINISH_EXTRA = "mr_load_extra";
	public static final String LOAD_FINISH_STATUS = "mr_load_status";
 
	ViewPager mPager;
	MarketMainAdapter mAdapter;
	private View rootView = null;
	private TabPageIndicator indicator;
	private UnderlinePageIndicator mIndicator;
	/**
	 * A single receiver instance is kept, so the same object is registered and unregistered across
	 * start/stop cycles.
	 */
	private LoadFinishStateReceiver loadFinishStateReceiver = new LoadFinishStateReceiver();
	private LinearLayout indicatorLayout = null;
	/**
	 * This is the index of the visible page. It is updated by the page change listener and read by
	 * tab reselection and refreshList.
	 */
	private int currentIndex = 0;
 
	
	public LinearLayout getIndicatorLayout() {
		return indicatorLayout;
	}
	public static MarketMainFragment newInstance() {
		MarketMainFragment fragment = new MarketMainFragment();
		return fragment;
	}
	
	public MarketMainFragment() {
	}

	@Override
	public void onAttach(Activity activity) { 
		super.onAttach(activity);	 
		DLog.i(TAG, "onAttach");	
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter uses the child fragment manager, so the pages are nested inside this
		// fragment.
		mAdapter = new MarketMainAdapter(getChildFragmentManager()); 
		DLog.i(TAG, "onCreate" );
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState); 
		setCustomTitle(R.string.mbsc);
		indicatorLayout = (LinearLayout)findViewById(R.id.mr_indicatorLayout); 
		
		mPager = (ViewPager)findViewById(R.id.mr_pager);
		mPager.setAdapter(mAdapter);
		// Keeps up to two pages on each side of the current one alive, so their lists are not
		// rebuilt when the user swipes nearby.
		mPager.setOffscreenPageLimit(2);	//预加载的view数量
		
		indicator = (TabPageIndicator) getView().findViewById(R.id.mr_tbindicator);
		mIndicator = (UnderlinePageIndicator)getView().findViewById(R.id.mr_indicator);
		mIndicator.setFades(false); 
		indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
			public void onTabReselected(int position) {
				// Reselecting the current tab scrolls that page's list back to the top, but only
				// once the page's list view exists.
				HAPullHttpListView httpListView = ((MarketPullListViewFragment)mAdapter.getItem(currentIndex)).getHttpListView();
				if (httpListView != null && httpListView.getListView() != null) {					 
					httpListView.getListView().setSelection(0);
				} 
			}
		});
		final PageIndicator indicatorfinal = indicator;  
		// The listener is set on the underline indicator, which forwards pager events once it is
		// bound to the pager. It keeps currentIndex and the tab indicator in step with swipes.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
	  	@Override
			public void onPageSelected(int position) {
	  		currentIndex = position;	  		
	  		indicatorfinal.setCurrentItem(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) { 
			}
		});			
		
		 
		// 注册换肤监听
		Skinable.getInstance().addListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LOAD_FINISH_ACTION);
		// Registration happens on the main activity; onStop undoes it there.
		ProjectApplication.mainActivity.registerReceiver(loadFinishStateReceiver, intentFilter); 
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// the exception is swallowed.
			ProjectApplication.mainActivity.unregisterReceiver(loadFinishStateReceiver);
		} catch (Exception e) {
		}
	}
	
	public void refresh(View v)
	{ 
		refreshList();
		v.clearAnimation(); // Stop Animation
	}

	public void refreshList()
	{ 
		// Reloads only the visible page. It sets the pull-down status, jumps to the first row and
		// re-runs the page's HTTP request, and does nothing if the list view is not created yet.
		HAPullHttpListView httpListView = ((MarketPullListViewFragment)mAdapter.getItem(currentIndex)).getHttpListView();
		if (httpListView != null && httpListView.getListView() != null) {
			httpListView.setPullDownStatus(4);
			httpListView.getListView().setSelection(0); 
			httpListView.executeRequest();
		}  								
	} 
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	

	protected void initLayoutInfo() { 
	}

	protected void initClickListener() { 
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	} 
	

	@Override
	public void onChangeSkin(int skinId) {
		super.onChangeSkin(skinId);
		mIndicator.setBackgroundResource(UIHelper.getUnderLineIndecatorColor());
	} 
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	

	@Override
	public void onDetach() { 
		super.onDetach();
		try {
			// This is a second unregistration on the application context; any exception is
			// swallowed, as in onStop.
			ProjectApplication.mContext.unregisterReceiver(loadFinishStateReceiver);
		} catch (Exception e) {
		}
	}
	

	@Override
	public int getContentView() {
		return R.layout.klmh_market_main;
	}

	@Override
	public int getBottomContentView() {
		return 0;
	}

	/**
	 * 加载完成的广播接收器, 首次加载成功时显示ViewPagerIndicator
	 */
	private class LoadFinishStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) { 
			// A missing status extra reads as false, so only broadcasts that explicitly report
			// success reveal the indicators.
			boolean state = intent.getBooleanExtra(LOAD_FINISH_STATUS, false);			
			if (state && indicator != null) {
				// The indicators are bound and shown only on the first success, while they are
				// still GONE; later broadcasts leave them alone.
				if (indicator.getVisibility() == View.GONE) { 
					indicator.setViewPager(mPager);
					indicator.setVisibility(View.VISIBLE);

					mIndicator.setViewPager(mPager);	 
					mIndicator.setVisibility(View.VISIBLE); 				
					
					// A skin id of 0 selects the regular tab background colour; any other skin
					// selects the black variant.
					if (AccountStorage.getInstance().skinId == 0) {
						indicator.setChildBackgroundRes(R.color.sys_tab_bg_color);
					} else {
						indicator.setChildBackgroundRes(R.color.sys_tab_bg_color_black);
					}
				}
			}
		}
	}
}
