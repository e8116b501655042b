/*
 * A Button that draws one compound drawable on a chosen side and, while a finger is down, swaps in
 * a pressed drawable, the touch colour and the touch alpha. On release it calls its own stored
 * click listener unless the gesture was cancelled. init reads the style attributes, sizes the four
 * compound drawables to one box and calls initTextView. initTextView picks the idle and pressed
 * drawables and applies either the idle look or the locked-pressed look. setPressed locks the
 * button in the pressed look and ignores touches until reset. Placement follows isLeft when the
 * style sets it, otherwise isTop.
 */
package com.calriro.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.belrovio.util.DLog;
import com.belrovio.util.DensityUtil;
import com.calriro.KLMaHua.R;

public class ClickedDrableButton extends Button {

	private String TAG = this.getClass().getName();
	private Drawable mLeftDrawable;
	private Drawable mTopDrawable;
	/**
	 * Image shown while pressed or locked, chosen in initTextView.
	 */
	private Drawable touche_drawable;
	/**
	 * The four compound drawables in left, top, right, bottom order, captured once in init;
	 * setMyCompoundDrawables overwrites the entries in place.
	 */
	private Drawable[] drawables;
	/**
	 * Default 20dp box for each drawable, replaced by style attributes 4 and 5 in init.
	 */
	private int drawable_height = DensityUtil.dip2px(getContext(), 20);
	private int drawable_width = DensityUtil.dip2px(getContext(), 20);

	private int touch_color;
	private float touch_alpha = 1.0f;
	private int touch_size;
	/**
	 * Idle text colour restored on release or cancel; taken from the text colours in init and
	 * changed by setMyTextColor.
	 */
	private int pre_touch_color;
	private int pre_touch_size;
	/**
	 * isLeft stays -1 unless the style sets it. Any other value selects left/right placement, with
	 * 1 meaning left and anything else right. isTop is read only when isLeft is -1; 1 means top,
	 * anything else bottom.
	 */
	private int isLeft = -1;
	private int isTop = 1;
	private boolean isSetLeft = false;
	/**
	 * Set by ACTION_CANCEL and cleared by ACTION_DOWN, so a cancelled gesture ends without a
	 * click.
	 */
	private boolean isCancel = false;
	/**
	 * Kept here instead of being passed to the superclass, so clicks arrive only through the
	 * ACTION_UP branch of onTouchEvent.
	 */
	private View.OnClickListener onClickListener;

	public void setTouch_color(int touch_color) {
		this.touch_color = touch_color;
	}

	public float getTouch_alpha() {
		return touch_alpha;
	}

	public void setTouch_alpha(float touch_alpha) {
		this.touch_alpha = touch_alpha;
	}

	public boolean isClickEnable() {
		return isClickEnable;
	}

	public void setClickEnable(boolean isClickEnable) {
		this.isClickEnable = isClickEnable;
	}

	public boolean isNormalPressed() {
		return isNormalPressed;
	}

	public void setNormalPressed(boolean isNormalPressed) {
		this.isNormalPressed = isNormalPressed;
	}

	/**
	 * Touches change the look only while this is true and isNormalPressed is false; setPressed
	 * flips both and reset restores them.
	 */
	private boolean isClickEnable = true;
	private boolean isNormalPressed = false;

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.onClickListener = l;
	}

	public ClickedDrableButton(Context context) {
		this(context, null);
	}

	public ClickedDrableButton(Context context, AttributeSet attrs) {
		// Default values come from the theme attribute ClickedTextViewStyle.
		this(context, attrs, R.attr.ClickedTextViewStyle);
	}

	public ClickedDrableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		drawables = getCompoundDrawables();
		// Values are read by position in the ClickedDrableButton styleable array: 0 touch colour
		// (default is the current text colour), 1 left, 2 top, 3 alpha, 4 drawable height, 5
		// drawable width.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickedDrableButton, defStyle, 0);

		if (a != null) {
			try {
				touch_color = a.getColor(0, getTextColors()
						.getDefaultColor());
				isLeft = a.getInt(1, isLeft);
				// A set isLeft wins; isTop is consulted only when left/right placement was not
				// requested.
				if (isLeft == -1) {
					isTop = a.getInt(2, isTop);
				} else {
					isSetLeft = true;
				}
				touch_alpha = a.getFloat(3, 1.0f);
				drawable_height = a.getDimensionPixelSize(4, drawable_height);
				drawable_width = a.getDimensionPixelSize(5, drawable_width);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Recycling in finally releases the TypedArray even when a read throws.
				a.recycle();
			}
		}

		// setCompoundDrawables draws with each drawable's own bounds, so every non-null drawable
		// first gets the configured width × height box.
		for (Drawable d : drawables) {
			setImageSize(d);
		}
		setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
		// Recorded before initTextView, which applies this colour as the idle text colour.
		pre_touch_color = getTextColors().getDefaultColor();
		DLog.i(TAG, "pre_touch_color-->" + pre_touch_color);
		initTextView();
	}

	public void setMyTextColor(int color) {
		// Also updates the idle colour, so the next release or reset keeps this colour instead of
		// reverting it.
		pre_touch_color = color;
		this.setTextColor(color);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}

	public void setMyCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Writes into the shared array so that initTextView derives both the idle and pressed
		// drawables from the new set.
		drawables[0] = left;
		drawables[1] = top;
		drawables[2] = right;
		drawables[3] = bottom;
		for (Drawable d : drawables) {
			setImageSize(d);
		}
		initTextView();
		this.invalidate();
	}

	public void setPressed() {
		// Clears the stored listener, so after reset touches work again but no click fires until
		// setOnClickListener is called again.
		setOnClickListener(null);
		isClickEnable = false;
		setNormalPressed(true);
		initTextView();
	}

	public void reset() {
		setClickable(true);
		setEnabled(true);
		setNormalPressed(false);
		isClickEnable = true;
		initTextView();
	}

	private void initTextView() {
		// Example: top placement with isTop 1 shows drawables[1] at the top when idle and
		// drawables[3] at the top while pressed. With isTop 0, both states use drawables[1], drawn
		// at the bottom. Left placement works the same way, with drawables[0] and drawables[2].
		mLeftDrawable = drawables[0];
		mTopDrawable = drawables[1];
		if (isSetLeft) {
			touche_drawable = isLeft == 1 ? drawables[2] : drawables[0];
		} else {
			touche_drawable = isTop == 1 ? drawables[3] : drawables[1];
		}

		setBackgroundResource(R.color.transparent);

		setGravity(Gravity.CENTER);
		setPadding(5, 1, 5, 1);
		// Locked-pressed look: the pressed drawable on the chosen side and the touch colour, with
		// the touch alpha reset to 1.
		if (isNormalPressed() && !isClickEnable) {
			if (isSetLeft) {
				if (isLeft == 1) {
					setCompoundDrawables(touche_drawable, null, null, null);
				} else {
					setCompoundDrawables(null, null, touche_drawable, null);
				}
			} else {
				if (isTop == 1) {
					setCompoundDrawables(null, touche_drawable, null, null);
				} else {
					setCompoundDrawables(null, null, null, touche_drawable);
				}
			}
		
			touch_alpha = 1f;
			setTextColor(touch_color);
		} else {
			if (isSetLeft) {
				if (isLeft == 1) {
					setCompoundDrawables(mLeftDrawable, null, null, null);
				} else {
					setCompoundDrawables(null, null, mLeftDrawable, null);
				}
			} else {
				if (isTop == 1) {
					setCompoundDrawables(null, mTopDrawable, null, null);
				} else {
					setCompoundDrawables(null, null, null, mTopDrawable);
				}
			}
			// A drawable padding of zero is replaced by 2dp; any other value is kept.
			if (getCompoundDrawablePadding() == 0) {
				setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 2));
			} else {
				setCompoundDrawablePadding(getCompoundDrawablePadding());
			}
			setTextColor(pre_touch_color);

			// touch_size equals the idle size, so a press changes colour, alpha and drawable but
			// leaves the text size unchanged.
			pre_touch_size = (int) getTextSize();
			touch_size = pre_touch_size;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled = true;
		// While the button is locked or disabled, every event is consumed without any change, so
		// no click can fire.
		if (isNormalPressed() || !isClickEnable) {
			handled = true;
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isCancel = false;
				setTextColor(touch_color);
				setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, touch_size);
				setAlpha(touch_alpha);

				if (isSetLeft) {
					if (isLeft == 1) {
						setCompoundDrawables(touche_drawable, null, null, null);
					} else {
						setCompoundDrawables(null, null, touche_drawable, null);
					}
				} else {
					if (isTop == 1) {
						setCompoundDrawables(null, touche_drawable, null, null);
					} else {
						setCompoundDrawables(null, null, null, touche_drawable);
					}
				}
				break;
			case MotionEvent.ACTION_UP:

				// Release restores the idle look before calling the listener, which runs only if
				// no cancel arrived after the down.
				setTextColor(pre_touch_color);
				setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, pre_touch_size);
				setAlpha(1f);
				if (isSetLeft) {
					if (isLeft == 1) {
						setCompoundDrawables(mLeftDrawable, null, null, null);
					} else {
						setCompoundDrawables(null, null, mLeftDrawable, null);
					}
				} else {
					if (isTop == 1) {
						setCompoundDrawables(null, mTopDrawable, null, null);
					} else {
						setCompoundDrawables(null, null, null, mTopDrawable);
					}
				}

				if (onClickListener != null && !isCancel) {
					onClickListener.onClick(this);
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				setTextColor(pre_touch_color);
				setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, pre_touch_size);
				setAlpha(1f);
				isCancel = true;
				if (isSetLeft) {
					if (isLeft == 1) {
						setCompoundDrawables(mLeftDrawable, null, null, null);
					} else {
						setCompoundDrawables(null, null, mLeftDrawable, null);
					}
				} else {
					if (isTop == 1) {
						setCompoundDrawables(null, mTopDrawable, null, null);
					} else {
						setCompoundDrawables(null, null, null, mTopDrawable);
					}
				}

				break;
			}
			// The Button's own touch handling still runs for every event, and its result is
			// returned.
			handled = super.onTouchEvent(event);
		}

		return handled;
	}

	private void setImageSize(Drawable d) {
		// Empty slots stay null and are skipped.
		if (d != null) {
			d.setBounds(0, 0, drawable_width, drawable_height);
		}
	}

}
