package com.calriro.customviews;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 侧滑菜单下各页面的基类。DragFragment 通过 showHint 在当前页显示提示，没有提示条的页面不显示。
 */
public class klmhFragment extends Fragment {
	public void showHint(String text, int seconds, View.OnClickListener listener) {
	}
}
