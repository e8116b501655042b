/*
 * A message banner that starts invisible, slides in with show() and leaves either by itself after
 * five seconds or when hide() is called. The message area and the close image both send clicks
 * through onClick to a single listener that the caller supplies. The auto-hide runnable is posted
 * on this view's own message queue, and hide() removes it so that a pending run cannot fire after
 * a manual hide.
 */
package com.calriro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calriro.KLMaHua.R;

public class KlmhMainMsgView extends RelativeLayout implements View.OnClickListener
{
	private ImageView imgView;
	private TextView textView;

	public OnClickListener getMsgOnClickListener()
	{
		return msgOnClickListener;
	}

	public void setMsgOnClickListener(OnClickListener msgOnClickListener)
	{
		this.msgOnClickListener = msgOnClickListener;
	}

	private RelativeLayout msg_content;
	private OnClickListener msgOnClickListener;

	public KlmhMainMsgView(Context context)
	{
		this(context, null);
	}

	public KlmhMainMsgView(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.ImageTextButtonStyle);
	}

	public KlmhMainMsgView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.klmh_new_message_view,
				this, true);
		imgView = (ImageView) this.findViewById(R.id.close_btn);
		textView = (TextView) this.findViewById(R.id.new_message_str);
		msg_content = (RelativeLayout) this.findViewById(R.id.msg_content);
		// INVISIBLE, unlike the GONE that hide() applies, keeps the banner's space in the layout
		// before the first show.
		this.setVisibility(View.INVISIBLE);

		msg_content.setClickable(true);
		msg_content.setFocusable(true);
		imgView.setClickable(true);
		imgView.setOnClickListener(this);
		msg_content.setOnClickListener(this);
	}

	/**
	 * Kept in a field because removeCallbacks matches by identity; only this same instance can be
	 * cancelled.
	 */
	public Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			hide();
		}
	};

	public void removeRunnable()
	{
		removeCallbacks(runnable);
	}

	/**
	 * Each call posts the runnable for 5000 ms; hide() or removeRunnable() removes every pending
	 * post of it.
	 */
	public void show()
	{		
		Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.main_msg_up_fadein);
		fadeInAnimation.setAnimationListener(new MyAnimation(this,View.VISIBLE));
		startAnimation(fadeInAnimation);
		postDelayed(runnable, 5 * 1000);
	}

	public void hide()
	{
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.main_msg_up_fadeout);
		fadeOutAnimation.setAnimationListener(new MyAnimation(this,View.GONE));
		startAnimation(fadeOutAnimation);
		removeCallbacks(runnable);
	}
	
	public class MyAnimation implements Animation.AnimationListener
	{
		private View relativeLayout;
		private int visibility;
		
		public MyAnimation(View rl, int visibi)
		{		
			this.relativeLayout = rl;		
			this.visibility = visibi;	
		}

		public void onAnimationStart(Animation animation)
		{
			
		}

		/**
		 * Visibility changes only when the animation ends, so during the fade-out the view still
		 * counts as visible.
		 */
		public void onAnimationEnd(Animation animation)
		{		
			relativeLayout.setVisibility(visibility);		
			relativeLayout.clearAnimation();
		}

		public void onAnimationRepeat(Animation animation)
		{		
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.msg_content:
		case R.id.close_btn:
			// Both children pass the clicked view itself, so the listener can tell close from open
			// by v.getId().
			msgOnClickListener.onClick(v);
			break;
		default:
			break;
		}
	}
}
