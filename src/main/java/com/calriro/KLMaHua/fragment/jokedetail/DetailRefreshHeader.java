/*
 * Acts as the pull-to-refresh header for the detail list, whose inner layout height follows the
 * pull offset. Status 1 collapses it at once, and status 4 collapses it while sliding the list
 * back from the old height over 300 ms. The list drives it through setPullOffset and
 * setPullStatus.
 */
package com.calriro.KLMaHua.fragment.jokedetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calriro.KLMaHua.R;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullHttpListView;

public class DetailRefreshHeader extends RelativeLayout implements HAPullHttpListView.HAPullViewListener
{
	protected Context context;
	
	protected int status;
	
	private FrameLayout rootLayout;
	
	public DetailRefreshHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.context = context;
	}

	/**
	 * The inner layout is looked up on attach, so offset and status calls need the header attached
	 * first.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		init();
	}
	
	@Override
	public void init()
	{
		rootLayout = (FrameLayout) this.findViewById(R.id.detail_root_layout);
	}
	
	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public int getPullExpanSize(HAPullHttpListView listView)
	{
		// The pull distance is a fixed 100, whatever the list.
		return 100;
	}

	@Override
	public void setPullOffset(int offset)
	{
		ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
		if (lp != null)
		{
			// Height equals the offset directly, e.g. an offset of 60 makes the header 60 px tall.
			lp.height = offset;
			rootLayout.setLayoutParams(lp);
		}
	}

	@Override
	public boolean setPullStatus(final HAPullHttpListView listView, int newStatus)
	{
		boolean statusChanged = false;
		
		// A repeated status is ignored and returns false; any new status, even one without a case,
		// is stored and returns true.
		if (this.status != newStatus)
		{
			switch (newStatus)
			{
			case 1:
				ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
				if (lp != null)
				{
					lp.height = 0;
					rootLayout.setLayoutParams(lp);
				}
				break;
			case 4:
			
				ViewGroup.LayoutParams lp1 = rootLayout.getLayoutParams();
				if (lp1 != null)
				{
					// The list starts shifted down by the header's current height and slides to 0
					// while the header drops to 0 at once, so content glides up instead of
					// jumping.
					TranslateAnimation ta = new TranslateAnimation(0, 0, lp1.height, 0);
					ta.setDuration(300);
					ta.setInterpolator(new DecelerateInterpolator());
					ta.setAnimationListener(new Animation.AnimationListener(){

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
						}
						
					});
					
					listView.startAnimation(ta);
					lp1.height = 0;
					rootLayout.setLayoutParams(lp1);
				}
				
				break;
				
			default:
				break;
			}

			status = newStatus;

			statusChanged = true;
		}

		return statusChanged;
	}

	@Override
	public int getPullStatus(HAPullHttpListView listView)
	{
		return status;
	}

}
