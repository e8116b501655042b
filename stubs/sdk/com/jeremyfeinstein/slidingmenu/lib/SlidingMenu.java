// Stand-in for the SlidingMenu library (not served by any registry): a menu behind a content view that slides right
// to show it, by call or by a swipe (from the left margin to open, anywhere on the content to close).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private static final int TOUCHMODE_MARGIN = 0;
	private View menu;
	private View content;
	private boolean fadeEnabled = true;
	private boolean slidingEnabled = true;
	private float behindScrollScale = 0.33f;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private boolean menuShowing;
	private float downX;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContent(View view) {
		removeView(content);
		content = view;
		addView(view);
	}

	public void setMenu(View view) {
		removeView(menu);
		menu = view;
		addView(view, 0);
		setBehindOffset(behindOffset);
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	/** How far the menu moves along with the content: 0 keeps it still, 1 moves it as far. */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/** The width of content left in view while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	private void setBehindOffset(int offset) {
		behindOffset = offset;
		if (menu != null) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.rightMargin = offset;
			menu.setLayoutParams(lp);
		}
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void showMenu(boolean animate) {
		menuShowing = true;
		place(animate);
	}

	public void showContent(boolean animate) {
		menuShowing = false;
		place(animate);
	}

	private void place(boolean animate) {
		float open = getWidth() - behindOffset;
		float x = menuShowing ? open : 0;
		float menuX = menuShowing ? 0 : -behindScrollScale * open;
		float menuAlpha = fadeEnabled && !menuShowing ? 0 : 1;
		if (animate) {
			content.animate().translationX(x);
			menu.animate().translationX(menuX).alpha(menuAlpha);
		} else {
			content.setTranslationX(x);
			menu.setTranslationX(menuX);
			menu.setAlpha(menuAlpha);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && content != null) {
			place(false);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && content != null) {
			int x = content.getLeft() + (int) content.getTranslationX();
			shadow.setBounds(x - shadowWidth, 0, x, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		boolean onContent = downX >= content.getTranslationX();
		if (menuShowing) {
			return onContent;
		}
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		return touchModeAbove == TOUCHMODE_MARGIN && downX < 3 * slop && ev.getX() - downX > slop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (menuShowing) {
				showContent(true);
			} else if (ev.getX() - downX > getWidth() / 4) {
				showMenu(true);
			}
		}
		return slidingEnabled;
	}
}
