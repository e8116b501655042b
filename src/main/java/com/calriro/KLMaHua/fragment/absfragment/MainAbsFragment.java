/*
 * Base for the main fragments. It registers a connectivity broadcast receiver on the main activity
 * from onCreate to onDestroy, shows a hint linking to system settings when the reported state is
 * zero or less, and hides it otherwise. Subclasses can opt into touch forwarding to their
 * GestureDetector through the activity's tag stack, and can open the login or user-centre pages
 * with the parent class's transaction helpers.
 */
package com.calriro.KLMaHua.fragment.absfragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.activity.MainBaseFragmentActivity;
import com.calriro.KLMaHua.activity.MainFragmentActivity;
import com.calriro.KLMaHua.fragment.user.UserCenterFragment;
import com.calriro.KLMaHua.fragment.user.UserLoginFragment;
import com.calriro.customview.HintView;
import com.calriro.project.ProjectApplication;

import java.lang.reflect.Field;

/**
 * 框架类，统一进行一些 fragment 全局需要初始化的变量或者方法
 */
public class MainAbsFragment extends ParentAbsFragment {
	/**
	 * Every instance shares this one tag. The activity ignores duplicate tags, so only the first
	 * fragment to register is stored until it unregisters.
	 */
	private static final String BASE_TOUCH_LISTENER = "mainListenter";
	
	/** 手势监听器 */
	public GestureDetector gesture;
	
	/** 提示信息的view */
	protected HintView hintView;

	/** 网络状态广播 */
	private ConnectStateReceiver connectStateReceiver = new ConnectStateReceiver();
	
	/**
	 * gesture must be set by the subclass before regOnTouch; a null gesture throws here, and the
	 * activity's dispatch catches and prints the exception.
	 */
	protected MainBaseFragmentActivity.MyOnTouchListener myListener = new MainBaseFragmentActivity.MyOnTouchListener(){
		@Override
		public void onTouch(MotionEvent ev) {
			gesture.onTouchEvent(ev);
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterConnectStateReceiver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration uses ProjectApplication.mainActivity, which super.onCreate has just set, so
		// this call must stay after it.
		registerConnectStateReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findViewById searches the activity's views, so hintView is null when the current layout
		// has no hintview; showHint checks for that.
		hintView = (HintView) findViewById(R.id.hintview);
	}

	public void showHint(String text, int showTime,View.OnClickListener listener) {
		if (hintView != null)
			hintView.show(text,showTime,listener);
	}
	
	/**
	 * The cast requires the hosting activity to be a MainFragmentActivity.
	 */
	public void regOnTouch() {
		((MainFragmentActivity)getActivity()).registerMyOnTouchListener(BASE_TOUCH_LISTENER, myListener);
	}
	public void unRegOnTouch() {
		((MainFragmentActivity)getActivity()).removeMyOnTouchListener(BASE_TOUCH_LISTENER);
	}

	/**
	 * 注册网络变化监听
	 * 
	 */
	private void registerConnectStateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectStateReceiver.NETWORK_CONNECTIVITY_CHANGE_ACTION);
		ProjectApplication.mainActivity.registerReceiver(connectStateReceiver, intentFilter);
	}

	/**
	 * 取消网络变化监听
	 * 
	 */
	private void unRegisterConnectStateReceiver() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException; it is
		// printed and ignored.
		try {
			ProjectApplication.mainActivity.unregisterReceiver(connectStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听网络变化
	 * 
	 * 
	 */
	private class ConnectStateReceiver extends BroadcastReceiver {

		public static final String NETWORK_CONNECTIVITY_CHANGE_ACTION = "CONNECTION_CHANGE";

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing STATE extra defaults to 0 and is treated as disconnected.
			int state = intent.getIntExtra("STATE", 0);
			if (state <= 0) {
				// 没网时的提示
				MainAbsFragment.this.showHint("网络出错啦，请点击检查网络设置 >",2000, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						// Above API 10 the general settings screen opens; on older versions an
						// explicit intent targets the wireless settings activity.
						if (Build.VERSION.SDK_INT > 10) {
							intent = new Intent(Settings.ACTION_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName("com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						ProjectApplication.mainActivity.startActivity(intent);
					}
				});

			} else {
				if (MainAbsFragment.this.hintView != null)
					MainAbsFragment.this.hintView.hide();
			}
		}

	}

	/**
	 * 打开登录界面
	 */
	public void openLoginPage() {
		Fragment fragment = UserLoginFragment.newInstanse();
		BaseOpen(true, UserLoginFragment.TAG, this, fragment);
	}

	/**
	 * 打开用户中心主页
	 * 
	 * @param view
	 */
	public void showHome(View view) {
		// The view is re-enabled as soon as the transaction has been committed, so it is disabled
		// only for the duration of this call.
		view.setEnabled(false);
		BaseOpenHome(UserCenterFragment.TAG, this, UserCenterFragment.newInstance());
		view.setEnabled(true);
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    // Same reflective reset of mChildFragmentManager as in the parent class, rethrowing any
	    // reflection failure unchecked.
	    try {
	        Field childFragmentManager = Fragment.class
	                .getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
}
