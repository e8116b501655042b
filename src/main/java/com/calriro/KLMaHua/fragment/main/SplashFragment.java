package com.calriro.KLMaHua.fragment.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriro.KLMaHua.R;

/**
 * 启动画面: app icon and name on the brand colour. MainFragmentActivity adds it first and detaches
 * it two seconds later, so this fragment only shows.
 */
public class SplashFragment extends Fragment {

	public static String TAG = SplashFragment.class.getName();

	public static SplashFragment newInstance() {
		return new SplashFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.color.sys_default_color);
		// Taps must not fall through to the main fragment below.
		layout.setClickable(true);

		ImageView icon = new ImageView(getActivity());
		icon.setImageResource(R.drawable.icon);
		layout.addView(icon);

		TextView name = new TextView(getActivity());
		name.setText(R.string.app_name);
		name.setTextColor(Color.WHITE);
		name.setTextSize(20);
		name.setGravity(Gravity.CENTER);
		layout.addView(name);
		return layout;
	}
}
