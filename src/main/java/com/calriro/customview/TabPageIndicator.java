package com.calriro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * viewpagerindicator's TabPageIndicator with the two skin setters the main and market tabs call.
 * The values are kept and applied again whenever the tabs are rebuilt (setViewPager).
 */
public class TabPageIndicator extends com.viewpagerindicator.TabPageIndicator {

	private int childBackgroundRes;
	private int childTextColorRes;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Background resource of every tab. */
	public void setChildBackgroundRes(int res) {
		childBackgroundRes = res;
		applyToTabs();
	}

	/** Colour state list resource of every tab's text (state_selected = current tab). */
	public void setChildTextColor(int res) {
		childTextColorRes = res;
		applyToTabs();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		applyToTabs();
	}

	private void applyToTabs() {
		// The only child is the library's tab layout; its children are the tab TextViews.
		ViewGroup tabLayout = (ViewGroup) getChildAt(0);
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			if (childBackgroundRes != 0) {
				tab.setBackgroundResource(childBackgroundRes);
			}
			if (childTextColorRes != 0) {
				tab.setTextColor(getResources().getColorStateList(childTextColorRes));
			}
		}
	}
}
