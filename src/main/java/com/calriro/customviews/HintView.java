/*
 * Shows a hint banner with a text, an optional click listener and an optional timed fade-out, and
 * recolors itself when the shared Skinable instance reports a skin change. Child views are looked
 * up on attach, when the view also registers with Skinable, and it unregisters on detach. Every
 * show call runs hide first, so at most one fade-out and one click listener are active at a time.
 */
package com.calriro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calriro.KLMaHua.R;

public class HintView extends RelativeLayout implements Skinable.SkinableListener
{
	public static final int SHOWTIME_SHORT = 2;
	public static final int SHOWTIME_LONG  = 5;
	public static final int SHOWTIME_LONGLONG = 5;
	private Context context;
	/**
	 * Set only while a timed hint is pending, so hide knows whether there is a fade-out to cancel.
	 */
	private Animation fadeoutAnimation;
	private TextView textView;
	private ImageView infoImage;
	private RelativeLayout contentLayout;
	
	public HintView(Context context)
	{
		super(context);
		this.context = context;
	}

	public HintView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	public void onAttachedToWindow()
	{		
		super.onAttachedToWindow();
		textView = (TextView) findViewById(R.id.textview);
		infoImage = (ImageView) findViewById(R.id.info);
		contentLayout = (RelativeLayout) findViewById(R.id.hintview_content);
		Skinable.getInstance().addListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Skinable.getInstance().removeListener(this);
	}
	
	@Override
	public void onChangeSkin(int skin) 
	{
		// Skin 0 uses the normal resources and 1 the dark_ ones; any other value changes nothing.
		// Only contentLayout is null-checked, so the layout must contain R.id.info and
		// R.id.textview.
		switch (skin)
		{
			case 0:
			{
				if (contentLayout != null)
					contentLayout.setBackgroundColor(context.getResources().getColor(R.color.hintview_bg_color));
				infoImage.setImageResource(R.drawable.toptip_icon);
				textView.setTextColor(context.getResources().getColor(R.color.hintview_text_color));
				break;
			}
			case 1:
			{
				if (contentLayout != null)
					contentLayout.setBackgroundColor(context.getResources().getColor(R.color.dark_hintview_bg_color));
				infoImage.setImageResource(R.drawable.dark_toptip_icon);
				textView.setTextColor(context.getResources().getColor(R.color.dark_hintview_text_color));
				break;
			}
		}
	}
	
	public void show(String text, int seconds, OnClickListener listener) 
	{
		hide();
		bringToFront();
		
		// Looked up here rather than read from the field, so show works even before
		// onAttachedToWindow has run.
		TextView textView = (TextView) findViewById(R.id.textview);
		textView.setText(text);
		setVisibility(View.VISIBLE);
		if(seconds > 0)
		{
			fadeoutAnimation = AnimationUtils.loadAnimation(context, R.anim.hintview_fadeout);
			fadeoutAnimation.setRepeatCount(0);
			// The fade waits seconds*1000 ms before starting, e.g. SHOWTIME_SHORT gives 2000 ms;
			// with seconds <= 0 no fade is set and the hint stays until hide is called.
			fadeoutAnimation.setStartOffset(seconds * 1000);
			fadeoutAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}							
				@Override
				public void onAnimationEnd(Animation animation)
				{
					setOnClickListener(null);
					clearAnimation();
					setAnimation(null);
					setVisibility(View.GONE);
				}
			});
			setAnimation(fadeoutAnimation);
			fadeoutAnimation.start();
		}
		if(listener != null)
		{
			setClickable(true);
			setOnClickListener(listener);
		}
		else
		{
			setClickable(false);
		}
	}
	
	public void hide() 
	{
		setOnClickListener(null);
		clearAnimation();
		setAnimation(null);
		
		if(fadeoutAnimation != null)
		{
			fadeoutAnimation.cancel();
			fadeoutAnimation = null;
		}
		
		setVisibility(View.GONE);
	}
}
