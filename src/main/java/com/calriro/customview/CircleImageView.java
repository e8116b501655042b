package com.calriro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Avatar image cropped to the largest circle that fits the view. setShow(false) draws the image
 * uncropped (the plain home icon in the main header).
 */
public class CircleImageView extends ImageView {

	private final Path clipPath = new Path();
	private boolean show = true;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShow(boolean show) {
		this.show = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (show) {
			clipPath.reset();
			clipPath.addCircle(getWidth() / 2f, getHeight() / 2f,
					Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
