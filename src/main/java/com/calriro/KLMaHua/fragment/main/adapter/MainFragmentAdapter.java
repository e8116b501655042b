/*
 * Gives a view pager its tab pages. Each page is a joke list fragment that is built the first time
 * its position is asked for and then kept, so later calls return the same instance. Each page gets
 * the shared hint view when it is built, so setHintView must be called before a page is first
 * requested for that page to receive it. Page titles and the list type passed to each fragment
 * cycle through the title table by position modulo its length.
 */
package com.calriro.KLMaHua.fragment.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Arrays;

import com.calriro.KLMaHua.fragment.joke.JokePullListViewFragment;
import com.calriro.customview.HintView;

public class MainFragmentAdapter extends FragmentPagerAdapter {
    protected static final String[] CONTENT = new String[]{"最热", "最新","图片","文字","动态图"};

    /**
     * Cache indexed by page position. It starts at the title count and is grown by setCount when a
     * larger count arrives.
     */
    private JokePullListViewFragment[] fragments = new JokePullListViewFragment[CONTENT.length];

    private int mCount = CONTENT.length;

    private HintView hintView;

    public HintView getHintView() {
        return hintView;
    }

    public void setHintView(HintView hintView) {
        this.hintView = hintView;
    }
    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if(fragments[position]==null){
            // The type index wraps around. With a count of 7, position 6 builds a type 1 fragment
            // and gets position 1's title.
            JokePullListViewFragment fragment=JokePullListViewFragment.newInstance(position % CONTENT.length);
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
    public CharSequence getPageTitle(int position) {
        return CONTENT[position % CONTENT.length];
    }

    public void setCount(int count) {
        // Counts outside 1 to 10 are ignored and no refresh happens. The cache only grows, so
        // lowering the count keeps the fragments already built.
        if (count > 0 && count <= 10) {
            mCount = count;
            if (count > fragments.length) {
                fragments = Arrays.copyOf(fragments, count);
            }
            notifyDataSetChanged();
        }
    }
}
