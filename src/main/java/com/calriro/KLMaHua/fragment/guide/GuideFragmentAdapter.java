package com.calriro.KLMaHua.fragment.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calriro.KLMaHua.R;

/**
 * The four first-run guide pages. Position i shows cover(i+1), matching the indicator colours
 * GuideMainFragment sets per position; only the cover4 page has the button into the app.
 */
public class GuideFragmentAdapter extends FragmentPagerAdapter {

	private static final int[] COVERS = { R.drawable.cover1, R.drawable.cover2,
			R.drawable.cover3, R.drawable.cover4 };

	public GuideFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return GuidePageFragment.newInstance(COVERS[position]);
	}

	@Override
	public int getCount() {
		return COVERS.length;
	}
}
