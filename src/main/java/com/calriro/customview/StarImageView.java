/*
 * A RelativeLayout that inflates a row of five star images and shows a score from 1 to 10 as full
 * and half stars, one half star per point. setStarImg looks the five images up by id on every
 * call, so the inflated layout must contain star1 to star5. The images as inflated are captured
 * once and restored before each score is drawn, so scores can be set repeatedly in any order.
 */
package com.calriro.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calriro.KLMaHua.R;

public class StarImageView extends RelativeLayout {
	/**
	 * Set only while setStarImg runs and cleared at its end, so no star view is held between
	 * calls.
	 */
	private ImageView imgView1;
	private ImageView imgView2;
	private ImageView imgView3;
	private ImageView imgView4;
	private ImageView imgView5;
	/**
	 * Drawables the five stars had after inflation. They are filled on the first setStarImg call
	 * and reused to reset the row on every later call.
	 */
	private Drawable[] initialStars;

	/**
	 * Like the other two constructors, this one inflates the star layout.
	 */
	public StarImageView(Context context) {

		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.klmh_ad_star_layout,
				this, true);
	}

	public StarImageView(Context context, AttributeSet attrs) {

		// Delegates with R.attr.ImageTextButtonStyle as the default style attribute, so inflation
		// happens in the three-argument constructor.
		this(context, attrs, R.attr.ImageTextButtonStyle);
	}

	public StarImageView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.klmh_ad_star_layout,
				this, true);
	}

	/**
	 * Every star first goes back to its inflated image; then the stars named in the matching
	 * branch are set, so a lower score after a higher one shows correctly.
	 */
	public void setStarImg(int score) {
		imgView1 = (ImageView) findViewById(R.id.star1);
		imgView2 = (ImageView) findViewById(R.id.star2);
		imgView3 = (ImageView) findViewById(R.id.star3);
		imgView4 = (ImageView) findViewById(R.id.star4);
		imgView5 = (ImageView) findViewById(R.id.star5);

		// Captured only once, before any score has changed the images; capturing on a later call
		// would store a previous score's stars as the reset state.
		if (initialStars == null) {
			initialStars = new Drawable[] { imgView1.getDrawable(), imgView2.getDrawable(),
					imgView3.getDrawable(), imgView4.getDrawable(), imgView5.getDrawable() };
		}
		imgView1.setImageDrawable(initialStars[0]);
		imgView2.setImageDrawable(initialStars[1]);
		imgView3.setImageDrawable(initialStars[2]);
		imgView4.setImageDrawable(initialStars[3]);
		imgView5.setImageDrawable(initialStars[4]);

		// Halving the score gives the star count: score 7 becomes 3.5, which sets stars one to
		// three full and star four half. Halves of whole numbers are exact in float, so the ==
		// tests below match.
		float startTop = ((float) score) / 2;

		// Scores outside 1..10 match no branch and leave every star as inflated.
		if (startTop == 0.5) {
			imgView1.setImageResource(R.drawable.half_star);
		} else if (startTop == 1) {

			imgView1.setImageResource(R.drawable.full_star);
		} else if (startTop == 1.5) {
			imgView1.setImageResource(R.drawable.full_star);
			imgView2.setImageResource(R.drawable.half_star);

		} else if (startTop == 2) {
			imgView1.setImageResource(R.drawable.full_star);
			imgView2.setImageResource(R.drawable.full_star);

		} else if (startTop == 2.5) {
			imgView1.setImageResource(R.drawable.full_star);
			imgView2.setImageResource(R.drawable.full_star);
			imgView3.setImageResource(R.drawable.half_star);
		} else if (startTop == 3) {
			imgView1.setImageResource(R.drawable.full_star);
			imgView2.setImageResource(R.drawable.full_star);
			imgView3.setImageResource(R.drawable.full_star);

		} else if (startTop == 3.5) {
			imgView1.setImageResource(R.drawable.full_star);
			imgView2.setImageResource(R.drawable.full_star);
			imgView3.setImageResource(R.drawable.full_star);
			imgView4.setImageResource(R.drawable.half_star);

		} else if (startTop == 4) {
			imgView1.setImageResource(R.drawable.full_star);
			imgView2.setImageResource(R.drawable.full_star);
			imgView3.setImageResource(R.drawable.full_star);
			imgView4.setImageResource(R.drawable.full_star);
		} else if (startTop == 4.5) {
			imgView1.setImageResource(R.drawable.full_star);
			imgView2.setImageResource(R.drawable.full_star);
			imgView3.setImageResource(R.drawable.full_star);
			imgView4.setImageResource(R.drawable.full_star);
			imgView5.setImageResource(R.drawable.half_star);

		} else if (startTop == 5) {
			imgView1.setImageResource(R.drawable.full_star);
			imgView2.setImageResource(R.drawable.full_star);
			imgView3.setImageResource(R.drawable.full_star);
			imgView4.setImageResource(R.drawable.full_star);
			imgView5.setImageResource(R.drawable.full_star);
		}

		// Drops the view references again; the next call finds them afresh by id.
		imgView1 = null;
		imgView2 = null;
		imgView3 = null;
		imgView4 = null;
		imgView5 = null;

	}

}
