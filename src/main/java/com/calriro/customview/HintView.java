/*
 * Shows a transient hint bar whose text color, icon and background follow the current skin. Child
 * views are looked up when the view attaches, and only then does it register with the Skinable
 * singleton so that onChangeSkin can recolor it; it unregisters on detach. show() makes the bar
 * visible and, for a positive time, sets up a fade-out animation whose end callback hides it
 * again. hide() tears down the same state at once.
 */
package com.calriro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calriro.KLMaHua.R;
import com.calriro.util.Skinable;

public class HintView extends RelativeLayout implements Skinable.SkinableListener
{
	private Context context;
	/**
	 * Show times are in seconds: show() multiplies them by 1000 for the animation start offset, so
	 * SHOWTIME_LONGLONG delays the fade by 2,000,000 ms.
	 */
	public static final int SHOWTIME_SHORT=2;
	public static final int SHOWTIME_LONG=5;
	public static final int SHOWTIME_LONGLONG=2000;
	private TextView textView;
	private ImageView infoImage;
	private RelativeLayout contentLayout;
	private Animation fadeoutAnimation;
	public HintView(Context context)
	{
		super(context);
		this.context=context;
	}

	public HintView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// These fields are set before the view registers for skin changes, so onChangeSkin, which
		// uses them, cannot run before they are resolved.
		textView=(TextView) this.findViewById(R.id.textview);
		infoImage=(ImageView) this.findViewById(R.id.info);
		contentLayout=(RelativeLayout) this.findViewById(R.id.hintview_content);
		Skinable.getInstance().addListener(this);
	}
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Skinable.getInstance().removeListener(this);
	}
	
	@Override
	public void onChangeSkin(int currentSkinID)
	{
		
		// Skin id 0 selects the normal colors and 1 the dark ones; any other id leaves the view as
		// it is.
		switch (currentSkinID)
		{
			case 0:
				if(contentLayout!=null)
					contentLayout.setBackgroundColor(context.getResources().getColor(R.color.hintview_bg_color));
				infoImage.setImageResource(R.drawable.small_warn);
				textView.setTextColor(context.getResources().getColor(R.color.hintview_text_color));
				break;
			case 1:
				if(contentLayout!=null)
					contentLayout.setBackgroundColor(context.getResources().getColor(R.color.dark_hintview_bg_color));
				infoImage.setImageResource(R.drawable.small_warn);
				textView.setTextColor(context.getResources().getColor(R.color.dark_hintview_text_color));
				break;
		}
	}
	
	public void show(final String text,final int showTime,final OnClickListener onclick)
	{
		// A call while the view is already shown does nothing, so a hint on screen is neither
		// replaced nor extended.
		if(!this.isShown())
		{
			// Clears any animation and click listener left over from an earlier hint before the
			// new one is set up.
			hide();
			this.bringToFront();
			TextView textView=(TextView) this.findViewById(R.id.textview);
			textView.setText(text);
			this.setVisibility(View.VISIBLE);
			// With a showTime of zero or less no animation is created, so the hint stays until
			// hide() is called.
			if(showTime>0)
			{
				fadeoutAnimation=AnimationUtils.loadAnimation(context, R.anim.hintview_fadeout);
				fadeoutAnimation.setRepeatCount(0);
				// Example: showTime 2 (SHOWTIME_SHORT) holds the hint for 2000 ms before the
				// fade-out starts.
				fadeoutAnimation.setStartOffset(showTime*1000);
				fadeoutAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					
					@Override
					public void onAnimationStart(Animation animation)
					{
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						// Does the same as hide(), except that the finished animation stays in
						// fadeoutAnimation until the next hide() cancels and clears it.
						HintView.this.setOnClickListener(null);
						HintView.this.clearAnimation();
						HintView.this.setAnimation(null);
						HintView.this.setVisibility(View.GONE);
					}
				});
				HintView.this.setAnimation(fadeoutAnimation);
				fadeoutAnimation.start();
			}
			if(onclick!=null)
			{
				HintView.this.setClickable(true);
				HintView.this.setOnClickListener(onclick);
			}
			else
			{
				HintView.this.setClickable(false);
			}
		}
	}
	
	public void hide()
	{
		HintView.this.setOnClickListener(null);
		HintView.this.clearAnimation();
		HintView.this.setAnimation(null);
		if(fadeoutAnimation!=null)
		{
			fadeoutAnimation.cancel();
			fadeoutAnimation=null;
		}
		HintView.this.setVisibility(View.GONE);
	}
}
