package com.calriro.customview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * EditText with a clear (×) icon on the right, shown while it has focus and text; tapping the
 * icon empties the field. The icon is the right compound drawable if the layout gives one.
 */
public class ClearEditText extends EditText {

	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			int size = (int) getTextSize();
			clearDrawable.setBounds(0, 0, size, size);
		}
		setClearIconVisible(false);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// TextView's constructor sets text before clearDrawable is assigned.
		if (clearDrawable != null) {
			setClearIconVisible(hasFocus() && text.length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			if (event.getX() <= right && event.getX() >= right - clearDrawable.getBounds().width()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 晃动输入框, used when the login input is wrong.
	 */
	public void setShakeAnimation() {
		Animation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(1000);
		startAnimation(shake);
	}
}
