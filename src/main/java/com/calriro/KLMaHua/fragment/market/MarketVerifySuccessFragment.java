/*
 * Shows the exchange-complete screen with a close button in the title bar and one action button.
 * Either control runs backClick, which removes the exchange and exchange-verify fragments, each in
 * its own committed transaction, before the usual back step. super.backClick runs once more for
 * each of those fragments that is found, so it can run up to three times.
 */
package com.calriro.KLMaHua.fragment.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;

public class MarketVerifySuccessFragment extends AbsFragment{

	public static String TAG = MarketVerifySuccessFragment.class.getName();

	public static MarketVerifySuccessFragment newInstance(){
		MarketVerifySuccessFragment fragment = new MarketVerifySuccessFragment();
	    return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title is set here, after the activity exists, together with the close icon and the
		// button's click listener.
		setCustomTitle("完成");
		setBackTextRes(R.drawable.sys_title_close_drawable);
		findViewById(R.id.market_success_id).setOnClickListener(this);
	}
	
	@Override
	public int getContentView() {
		return R.layout.klmh_market_success;
	}

	@Override
	public int getBottomContentView() {
		return 0;
	}

	@Override
	protected void initLayoutInfo() {
		
	}

	@Override
	protected void initClickListener() {
	}
	
	/**
	 * If both earlier screens are found, super.backClick runs three times: once after each removal
	 * and once at the end.
	 */
	@Override  
    public void backClick() {  
		FragmentTransaction ft = fm.beginTransaction();
		Fragment marketTmp = fm
				.findFragmentByTag(MarketExchangeFragment.TAG);
		if (marketTmp != null) {
			ft.remove(marketTmp);
			super.backClick();
		}
		ft.commitAllowingStateLoss();
		
		ft = fm.beginTransaction();
		Fragment marketTmp1 = fm
				.findFragmentByTag(MarketExchangeVerifyFragment.TAG);
		if (marketTmp1 != null) {
			ft.remove(marketTmp1);
			super.backClick();
		}
		ft.commitAllowingStateLoss();
        super.backClick();  
    }  
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.market_success_id:
				backClick();
				break;

		}
		
	}

}
