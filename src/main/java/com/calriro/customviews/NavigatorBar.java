/*
 * Title bar holding left, center and right texts, a refresh icon and a progress spinner, restyled
 * for the current skin. Children are found on attach, when the bar also registers with the shared
 * Skinable instance, and it unregisters on detach. onChangeSkin picks the normal or dark set of
 * drawables and colors.
 */
package com.calriro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calriro.KLMaHua.R;

public class NavigatorBar extends RelativeLayout implements Skinable.SkinableListener
{
	private Context context;
	private View bgView;
	private TextView leftText;
	private TextView centerText;
	/**
	 * Refresh icon whose image follows the skin.
	 */
	private ImageView progressImge;
	private ProgressBar progress;
	private TextView rightText;
	
	public NavigatorBar(Context context)
	{
		super(context);
		this.context = context;
	}

	public NavigatorBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Any of these lookups may return null when the layout lacks that id; onChangeSkin checks
		// every view before touching it.
		bgView = findViewById(R.id.titlebar_bg);
		leftText = (TextView)findViewById(R.id.titlebar_lefttext);
		centerText = (TextView)findViewById(R.id.titlebar_centertext);
		progressImge = (ImageView)findViewById(R.id.titlebar_progress_image);
		progress = (ProgressBar)findViewById(R.id.titlebar_progress);
		rightText = (TextView)findViewById(R.id.titlebar_righttext);	
		Skinable.getInstance().addListener(this);		
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Skinable.getInstance().removeListener(this);
	}
	
	@Override
	public void onChangeSkin(int flag)
	{
		// Flag 0 applies the normal navigator resources and 1 the dark_ ones; other values change
		// nothing. Both branches set the same white progress drawable.
		switch (flag)
		{
			case 0:
			{
				if (bgView != null)
					bgView.setBackgroundResource(R.drawable.navigator);
				if (leftText != null)
				{
					leftText.setBackgroundResource(R.drawable.button);
					leftText.setTextColor(context.getResources().getColor(R.color.navigator_left_color));
				}
				if (centerText != null)
					centerText.setTextColor(context.getResources().getColor(R.color.navigator_title_color));
				
				if (progressImge != null)
					progressImge.setImageResource(R.drawable.navigationbar_refresh);
				if (progress != null)
					progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar_drawable_white));
				
				if (rightText != null)
				{
					rightText.setBackgroundResource(R.drawable.button);
					rightText.setTextColor(context.getResources().getColor(R.color.navigator_right_color));
				}
				break;
			}
			case 1:
			{
				if (bgView != null)
					bgView.setBackgroundResource(R.drawable.dark_navigator);
				if (leftText != null)
				{
					leftText.setBackgroundResource(R.drawable.dark_button);
					leftText.setTextColor(context.getResources().getColor(R.color.dark_navigator_left_color));
				}
				if (centerText != null)
					centerText.setTextColor(context.getResources().getColor(R.color.dark_navigator_title_color));
				
				if (progressImge != null)
					progressImge.setImageResource(R.drawable.dark_navigationbar_refresh);
				if (progress != null)
					progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar_drawable_white));
				
				if (rightText != null)
				{
					rightText.setBackgroundResource(R.drawable.dark_button);
					rightText.setTextColor(context.getResources().getColor(R.color.dark_navigator_right_color));
				}
				break;
			}
			default: break;
		}
	}
}
