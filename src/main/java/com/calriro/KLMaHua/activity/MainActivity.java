package com.calriro.KLMaHua.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calriro.AccountStorage;
import com.calriro.ProjectApplication;

/**
 * 旧版主界面：整屏放一个 DragFragment（侧滑菜单和各页面）。
 */
public class MainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.mainActivity = this;
		AccountStorage.getInstance().load(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, DragFragment.newInstance()).commit();
		}
	}
}
