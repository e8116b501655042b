package com.calriro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fo.export.customviews.webimageview.WebImageView;

/**
 * 大图查看：双指缩放（1 到 4 倍，以手指中心为支点），单击仍交给 OnClickListener。
 */
public class ScaleImageView extends WebImageView {
	private ScaleGestureDetector scaleDetector;
	private float scale = 1.0f;
	private boolean scaling;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scale = Math.max(1.0f, Math.min(scale * detector.getScaleFactor(), 4.0f));
				setPivotX(detector.getFocusX());
				setPivotY(detector.getFocusY());
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) scaling = false;
		if (event.getPointerCount() > 1) scaling = true;
		if (!scaling) return super.onTouchEvent(event);
		// 缩放手势不算点击
		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}
}
