/*
 * Title bar that repaints itself for two skins. Its child views are looked up when the bar
 * attaches to a window, and it registers with Skinable at that point and unregisters on detach.
 * The lookups run before registering, so the fields are set by the time a skin change arrives.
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

public class BackNavigatorBar extends RelativeLayout implements Skinable.SkinableListener {
	
	private Context context;
	
	private View bgView;
	private TextView leftText;
	private TextView centerText;
	private ProgressBar progress;
	private ImageView progressImge;
	private TextView rightText;
	
	public BackNavigatorBar(Context context) {
		super(context);
		this.context = context;
	}
	
	public BackNavigatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Lookups run here rather than in the constructors because the layout's children are added
		// after construction. Any id absent from the inflated layout leaves its field null.
		bgView = findViewById(R.id.titlebar_bg);
		leftText = (TextView)findViewById(R.id.titlebar_lefttext);
		centerText = (TextView)findViewById(R.id.titlebar_centertext);
		progressImge = (ImageView)findViewById(R.id.titlebar_progress_image);
		progress = (ProgressBar) findViewById(R.id.titlebar_progress);
		rightText = (TextView)findViewById(R.id.titlebar_righttext);
		
		Skinable.getInstance().addListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Skinable.getInstance().removeListener(this);
	}
	
	/**
	 * Skin 0 uses the normal drawables and colours, and skin 1 uses the dark_ ones; any other id
	 * changes nothing. The spinner drawable is the same white one in both skins. Optional parts
	 * are null-checked, so layouts that lack some of them still repaint.
	 */
	@Override
	public void onChangeSkin(int skinId) {
		switch(skinId) {
		case 0:
			bgView.setBackgroundResource(R.drawable.navigator);
			if(leftText != null ) {
				leftText.setBackgroundResource(R.drawable.back);
				leftText.setTextColor(context.getResources().getColor(R.color.navigator_left_color));
			}
			if(centerText != null) {
				centerText.setTextColor(context.getResources().getColor(R.color.navigator_title_color));
			}
			if(progressImge != null) {
				progressImge.setImageResource(R.drawable.navigationbar_refresh);
			}
			if(progress != null) {
				progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar_drawable_white));
			}
			if(rightText != null) {
				rightText.setBackgroundResource(R.drawable.button);
				rightText.setTextColor(context.getResources().getColor(R.color.navigator_right_color));
			}
			break;
		case 1:
			bgView.setBackgroundResource(R.drawable.dark_navigator);
			if(leftText != null) {
				leftText.setBackgroundResource(R.drawable.dark_back);
				leftText.setTextColor(context.getResources().getColor(R.color.dark_navigator_left_color));
			}
			if(centerText != null) {
				centerText.setTextColor(context.getResources().getColor(R.color.dark_navigator_title_color));
			}
			if(progressImge != null) {
				progressImge.setImageResource(R.drawable.dark_navigationbar_refresh);
			}
			if(progress != null) {
				progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar_drawable_white));
			}
			if(rightText != null) {
				rightText.setBackgroundResource(R.drawable.dark_button);
				rightText.setTextColor(context.getResources().getColor(R.color.dark_navigator_right_color));
			}
			break;
		}
	}

}
