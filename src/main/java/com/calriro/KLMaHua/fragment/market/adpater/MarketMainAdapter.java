/*
 * Supplies the pages of a three-tab market pager, building each page's list fragment on first
 * request and reusing it afterwards. Page titles and fragment types both come from CONTENT by
 * position modulo its length, so extra pages added through setCount repeat the same tabs in order.
 */
package com.calriro.KLMaHua.fragment.market.adpater;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Arrays;

import com.calriro.KLMaHua.fragment.market.MarketPullListViewFragment;
import com.calriro.customview.HintView;

public class MarketMainAdapter extends FragmentPagerAdapter
{
	protected static final String[] CONTENT=new String[]{"全部","充值卡","实物"};
	/**
	 * One fragment is cached per position and returned again on later getItem calls; the array has
	 * CONTENT.length slots at first and grows when setCount raises the count.
	 */
	private MarketPullListViewFragment[] fragments=new MarketPullListViewFragment[CONTENT.length];
	private int mCount=CONTENT.length;
	
	private HintView hintView;
	public HintView getHintView() {
		return hintView;
	}

	public void setHintView(HintView hintView) {
		this.hintView = hintView;
	}

	public MarketMainAdapter(FragmentManager fm) 
	{
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) 
	{
		if(fragments[position]==null)
		{
			// Position 4 gives type 4 % 3 = 1 and the second tab's list. The hint view is passed
			// only here, so setHintView must come before a page is first built.
			MarketPullListViewFragment fragment=MarketPullListViewFragment.newInstance(position%CONTENT.length);
			fragment.setHintView(hintView);
			
			fragments[position]=fragment;
		}
		
		return fragments[position];
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return CONTENT[position % CONTENT.length];
	}
	
	public void setCount(int count) 
	{
		// Counts outside 1..10 are ignored. Lowering the count keeps the larger array and its
		// cached fragments.
		if (count > 0 && count <= 10) 
		{
	          if (count > fragments.length)
	          {
	              fragments = Arrays.copyOf(fragments, count);
	          }
	          mCount = count;
	          notifyDataSetChanged();
		}
	}
}
