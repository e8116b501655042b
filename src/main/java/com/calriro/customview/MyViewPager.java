/*
 * A ViewPager that screens move events by how far the finger has travelled from its down point,
 * dropping some before the pager sees them. It can also ask its parents not to intercept touches.
 * The down handler stores the start point that every later move is measured from.
 */
package com.calriro.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belrovio.util.DLog;

public class MyViewPager extends ViewPager {
	private boolean scrollble = true;

	/**
	 * Touch point of the last ACTION_DOWN; each ACTION_MOVE measures its offset from here.
	 */
	private float x, y;
	/**
	 * Despite the names, these hold the offset of the current move from the down point: X keeps
	 * its sign, Y is made absolute.
	 */
	private float mLastMotionX, mLastMotionY;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			y = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mLastMotionX = ev.getX() - x;
			mLastMotionY = ev.getY() - y;
			/**
			 * 判断绝对值大小
			 **/
			mLastMotionY = Math.abs(mLastMotionY);
			DLog.i(MyViewPager.class.getName(), "mLastMotionX-->" + mLastMotionX
					+ " mLastMotionY-->" + mLastMotionY);
			/**
			 * 判断横向距离和竖向距离哪个比较大
			 **/
			if (!(mLastMotionY > mLastMotionX && mLastMotionX > 0 || mLastMotionX < 0)) {
				// Reached when the drag is neither leftward nor steeper than it is wide. With dx =
				// 30, dy = 10 the event stops here, and dx = 0 also stops. With dx = -30, or with
				// dx = 5, dy = 20, the event goes on to the pager.
				return false;
			}// if end
		}// switch end
		// Any exception thrown by the pager's own handling is swallowed, and the event is then
		// reported as handled.
		boolean ret = true;
		try {
			ret = super.dispatchTouchEvent(ev);
		} catch (Exception e)
		{}
		return ret;
	}

	public boolean isScrollble() {
		return scrollble;
	}

	/**
	 * Passing false asks ancestors not to intercept the current gesture; passing true lets them
	 * intercept again.
	 */
	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
		/*
		 * 设置父控件是否拦截该滑动事件
		 */
		requestDisallowInterceptTouchEvent(!scrollble);
	}

}
