/*
 * Layout whose background colour follows the skin. It listens to Skinable while attached to a
 * window and, on a change, sets bg_color for skin 0 or dark_bg_color for skin 1, ignoring other
 * ids.
 */
package com.calriro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calriro.KLMaHua.R;

public class BackgroundView extends RelativeLayout implements Skinable.SkinableListener {
	
	/**
	 * Kept for the resource lookups in onChangeSkin.
	 */
	private Context context;
	
	public BackgroundView(Context context) {
		super(context);
		this.context = context;
	}
	
	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Skinable.getInstance().addListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Skinable.getInstance().removeListener(this);
	}
	
	@Override
	public void onChangeSkin(int skinId) {
		switch(skinId) {
		case 0:
			setBackgroundColor(context.getResources().getColor(R.color.bg_color));
			break;
		case 1:
			setBackgroundColor(context.getResources().getColor(R.color.dark_bg_color));
			break;
		}
	}

}
