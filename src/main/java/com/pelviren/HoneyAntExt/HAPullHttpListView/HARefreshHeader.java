/*
 * Header view for pull-down refresh. The drag offset sets the root layout's height, and each
 * status sets the arrow, hint text, spinner and height. Normal collapses the header and stamps the
 * current time, while Loading pins the header to its content height and records that height in
 * h_offset for the list's return animation. init also subscribes to skin changes so the background
 * can switch.
 */
package com.pelviren.HoneyAntExt.HAPullHttpListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calriro.KLMaHua.R;
import com.calriro.util.Skinable;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class HARefreshHeader extends RelativeLayout implements HAPullHttpListView.HAPullViewListener,Skinable.SkinableListener {

	private TextView pulldownText;
	private ImageView pulldownImage;
	private ProgressBar pulldownProgress;
	private TextView pulldownTime;
	protected Context context;
	public interface AfterSlide{
			public void after();
	}
	/**
	 * Starts at 0, which matches no status constant, so the first setPullStatus call always
	 * applies.
	 */
	protected int status;
	private RotateAnimation animation;
	private RotateAnimation reverseFlipAnimation;
	private FrameLayout rootLayout;
	private RelativeLayout contentLayout;
	
	public HARefreshHeader(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		this.init();
	}
	@Override
	public void init()
	{

		rootLayout=(FrameLayout)findViewById(R.id.root_layout);
		contentLayout=(RelativeLayout)findViewById(R.id.content_layout);
		
		pulldownImage = (ImageView)findViewById(R.id.pulldown_refresh_image);
		
		pulldownProgress = (ProgressBar)findViewById(R.id.pulldown_refresh_progress);
		pulldownText = (TextView)findViewById(R.id.pulldown_refresh_text);
		pulldownTime = (TextView)findViewById(R.id.pulldown_refresh_time);
		
		// The arrow turns 180 degrees in 250ms when entering Expand and turns back in 200ms when
		// dropping to Pulling; fillAfter keeps it at the end angle between animations.
		animation = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(200);
		reverseFlipAnimation.setFillAfter(true);
		
		Skinable.getInstance().addListener(this);
	}
	@Override
	public View getView() {
		return this;
	}

	@Override
	public int getPullExpanSize(HAPullHttpListView view) {

		return 120;
	}
	@Override
	public void setPullOffset(int offset) {
		// The damped drag distance becomes the header height directly; for example, a deltaY of
		// 200 makes the header 200px tall.
		ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
		if (lp!=null)
		{
			lp.height = offset;
			
			rootLayout.setLayoutParams(lp);
			
		}

	}

	@Override
	public boolean setPullStatus(HAPullHttpListView listView, int status) {
		
		if (this.status != status)
		{
			switch (status) {
			case PullStatusNormal:
				{
					// Normal collapses the header to height 0 and refreshes the last-updated time.
					ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
					if (lp!=null)
					{
						lp.height = 0;
						
						rootLayout.setLayoutParams(lp);
						
					}
					pulldownText.setText("下拉可以刷新...");
					pulldownImage.clearAnimation();
					pulldownProgress.setVisibility(View.INVISIBLE);
					pulldownImage.setVisibility(View.VISIBLE);
					
					refreshLastUpdatedDate(); //刷新时间
					
					break;
				}
			case PullStatusPulling:
				{
					pulldownText.setText("下拉可以刷新...");
					// The reverse turn runs only when coming from Expand, so the arrow turns back
					// only if it was turned.
					if (this.status == PullStatusExpand)
					{
						pulldownImage.clearAnimation();
						pulldownImage.startAnimation(reverseFlipAnimation);
					}
					pulldownProgress.setVisibility(View.INVISIBLE);
					pulldownImage.setVisibility(View.VISIBLE);
					break;
				}
			case PullStatusExpand:
				{
					pulldownText.setText("松开即可刷新...");
					pulldownImage.clearAnimation();
					pulldownImage.startAnimation(animation);
					pulldownProgress.setVisibility(View.INVISIBLE);
					pulldownImage.setVisibility(View.VISIBLE);
					break;
				}
			case PullStatusLoading:
				{
					ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
					if (lp!=null)
					{
						
						// Loading keeps the full content height visible while the request runs;
						// h_offset stores this height so reloadData can animate from it.
						lp.height = contentLayout.getHeight();
						h_offset = lp.height;
						rootLayout.setLayoutParams(lp);
						
					}
					pulldownText.setText("更新中...");
					pulldownImage.clearAnimation();
					pulldownProgress.setVisibility(View.VISIBLE);
					pulldownImage.setVisibility(View.INVISIBLE);
					break;
				}
				
			case PullStatusBottom:
				{
					break;
				}
				
			default:
				{
					break;
				}
			}
			this.status = status;
			return true;
		};
		return false;
	
	}

	
	@Override
	public int getPullStatus(HAPullHttpListView view) {
		
		return status;
	}
	/**
	 * Set during Loading and read by HAPullHttpListView as the start of its return animation,
	 * which sets it back to 0 when it ends.
	 */
	public int h_offset;
	/**
	 * Formats the current local time as yyyy-MM-dd HH:mm:ss for the time label.
	 */
	private void refreshLastUpdatedDate(){

		long ctime=System.currentTimeMillis();
		Timestamp time=new Timestamp(ctime);
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String stime=format.format(time);
		pulldownTime.setText("上次更新时间："+stime);
	};

	@Override
	public void onChangeSkin(int id){
		// Skin id 0 selects the default background colour; any other id selects the other colour
		// resource.
		if(id==0){
			rootLayout.setBackgroundResource(R.color.sys_default_bg_color);
		}else{
			rootLayout.setBackgroundResource(R.color.sys_default_bg_color_black);
		}
	}
	
}
