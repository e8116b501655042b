/*
 * Binds one gift row in the market list and handles its clicks. init caches the row's views and
 * the host FragmentActivity, and registers the row for skin changes. onModelToUI then fills the
 * row from a GiftItem in one of two modes, chosen by create_time. When create_time is 0 the gift
 * can still be exchanged, so the row shows its exchange button. Otherwise the row is a past
 * exchange record showing the quantity and date. The exchange button opens the login page or
 * MarketExchangeFragment over the main frame through BaseOpen. Other clicks are passed on to the
 * list's listener.
 */
package com.calriro.KLMaHua.fragment.market;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DateUtil;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.user.UserLoginFragment;
import com.calriro.customview.UIHelper;
import com.calriro.project.ProjectApplication;
import com.calriro.util.Skinable;
import com.pelviren.honeyant.MVC.HAListItemViewHolder;
import com.pelviren.honeyant.MVC.HAModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class MarketListViewHolder extends HAListItemViewHolder implements Skinable.SkinableListener, View.OnClickListener  {
	
	private String TAG = getClass().getName(); 
	private FragmentActivity fActivity;
	private MarketPullModel.GiftItem item;
	private View rootView; 
	
	 private TextView gift_title; 
	 private ImageView gift_thumb;
	 public Button gift_btn;
	 private TextView gift_score;
	
	@Override
	public int getResId() {
		return R.layout.klmh_market_item;
	}
	
	// 初始化自定义list item viewholder的参数，在使用时，无需重载
	@Override
	public void init(View view) { 
		// The holder's tag must be the hosting FragmentActivity; BaseOpen uses it to reach the
		// support FragmentManager, and the cast throws if the tag is anything else.
		fActivity = (FragmentActivity) getTag();
		rootView = view;
		rootView.setBackgroundResource(UIHelper.getListItemBackground());
		
		gift_title =  (TextView)view.findViewById(R.id.gift_title);
		gift_thumb =(ImageView)view.findViewById(R.id.gift_thumb);	
		gift_btn = (Button)view.findViewById(R.id.gift_btn);
		gift_score = (TextView)view.findViewById(R.id.gift_score);
		
		// 注册换肤监听
		Skinable.getInstance().addListener(this);
	}
	
	// 刷新ui，在使用时，无需重载
	public void refreshUI(HAModel model) {
		onModelToUI(model);
	}
	 
    // 从model更新到ui上
	@Override
	protected void onModelToUI(HAModel model) { 
		this.model = model;
		item = (MarketPullModel.GiftItem)(this.model);	
		ImageLoader.getInstance().displayImage(item.thumb, gift_thumb , ProjectApplication.pic_options);
		// A create_time of 0 marks a gift that can still be exchanged. Only these rows get the
		// button and the row click listeners; record rows hide the button and show the exchanged
		// count and date instead.
		if (item.create_time == 0) {
			gift_btn.setVisibility(View.VISIBLE); 
			gift_btn.setOnClickListener(this);
			gift_title.setText(item.title);	
			gift_score.setText(item.score);		
			rootView.setOnClickListener(this); 
		} else {
			gift_btn.setVisibility(View.GONE); 
			gift_title.setText(item.title+"    X "+item.exchange_num);	
			gift_score.setText(item.score);		
			((TextView)rootView.findViewById(R.id.mr_createtime)).setText("   兑换于"+DateUtil.getStrFromDate(new Date(item.create_time*1000L), "yyyy-MM-dd"));
		}
	} 
	
	@Override
	public void onClick(View view) {
		MarketPullModel.GiftItem gifts = (MarketPullModel.GiftItem)(this.model);	 
		switch (view.getId()) {
			case R.id.gift_btn:
				// A user who is not logged in is sent to the login page, which slides up, instead
				// of the exchange form.
				if (CommTool.isUserLogin(false) == false) {
					openLoginPage();
				} else {
					MarketExchangeFragment marketFragment = MarketExchangeFragment.newInstance();
					// When the row has no model, the exchange fragment still opens, but without an
					// item.
					if (gifts != null) {
						marketFragment.setItem(gifts);
					}
					BaseOpen(false, MarketExchangeFragment.TAG, marketFragment);					
				}
				break;
			default:
				// Any click other than the button, such as on the row itself, goes to the list
				// listener; that listener must implement HATestListViewHolderListener or the cast
				// throws.
				if (this.listener != null) {
					HATestListViewHolderListener listener = (HATestListViewHolderListener) this.listener;
					listener.onClickDetailButton(view, gifts);
				}
				break;
		}
	}

	@Override
	public void onChangeSkin(int skinId) { 
		gift_btn.setAlpha(UIHelper.getTouchAlpha()); 
		gift_title.setTextColor(UIHelper.getDefaultTextViewColor());	
		rootView.setBackgroundResource(UIHelper.getListItemBackground());   
	}
	
	public void openLoginPage() { 
		Fragment fragment = UserLoginFragment.newInstanse(); 
		BaseOpen(true, UserLoginFragment.TAG, fragment);
	}
	
	private void BaseOpen(boolean isUp, String tagName, Fragment fragment) {
		BaseOpen(isUp, tagName, fragment, true);
	} 

	/**
	 * isUp chooses vertical push animations or horizontal slide animations. The new fragment is
	 * added over mainframeLayout and put on the back stack, so Back removes it. MarketMainFragment
	 * is hidden beneath it only when it exists and isHide is true. commitAllowingStateLoss lets
	 * the transaction commit even after the activity has saved its state.
	 */
	private void BaseOpen(boolean isUp, String tagName, Fragment fragment, boolean isHide) { 
		FragmentManager fManager = fActivity.getSupportFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		if (isUp) {
			ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out, R.anim.push_down_in, R.anim.push_down_out);
		} else {
			ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.pop_left_in, R.anim.pop_right_out);
		}
		ft.add(R.id.mainframeLayout, fragment, tagName).addToBackStack(null); 
		Fragment tmpFragment = fManager.findFragmentByTag(MarketMainFragment.TAG);
		if (tmpFragment != null && isHide) {
			ft.hide(tmpFragment); 
		}
		ft.show(fragment).commitAllowingStateLoss(); 
	}
	
	/**
	 * This is the callback contract the list's listener must implement to receive row clicks
	 * together with the clicked GiftItem.
	 */
	public static interface HATestListViewHolderListener extends HAListItemViewHolder.HAListItemViewListener {
		public void onClickDetailButton(View view, MarketPullModel.GiftItem item);
	}

}
