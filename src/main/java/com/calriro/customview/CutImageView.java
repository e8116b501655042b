/*
 * An ImageView for cropping: the user drags and pinches a bitmap behind a fixed frame centred in
 * the view, and cutImage renders the framed region into a new bitmap of a target size. init must
 * run before touches arrive, since it creates the scale detector and the paints. onLayout takes
 * the bitmap from the current drawable, picks the frame shape from the cut mode, and sets the
 * image matrix so the image covers the frame and is centred. Touch and scale gestures edit that
 * matrix. On release, adjustPan rescales and shifts it so the frame stays filled.
 */
package com.calriro.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class CutImageView extends ImageView implements
		ScaleGestureDetector.OnScaleGestureListener {

	private static final String TAG = "CutImageView";

	private static final int INVALID_POINTER_ID = -1;

	/**
	 * Pointer whose motion drives panning; passed to the other finger when this one lifts.
	 */
	private int mActivePointerId;
	private float mLastX;
	private float mLastY;

	/**
	 * -1 picks the frame shape from the bitmap's proportions; 0 means square, 1 portrait, and any
	 * other value landscape.
	 */
	private int mCutMode = 0;

	/**
	 * Output size set by init; cutImage assigns these to width and height according to mVertical.
	 */
	private int mDestWidth = 0;

	private int mDestHeight = 0;

	/**
	 * Frame size in pixels, set in onLayout from the dp constants times the display density.
	 */
	private int outlineWidth = 0;
	private int outlineHeight = 0;

	private Bitmap mBitmap;
	private Matrix mImageMatrix;
	/**
	 * Bitmap bounds in the bitmap's own pixels; mapping them through the matrix gives the
	 * on-screen bounds.
	 */
	private RectF mImageOriRect = new RectF();

	private ScaleGestureDetector mScaleDetector;
	private Paint mMaskPaint = new Paint();
	private Paint mOutlinePaint = new Paint();
	/**
	 * Scale at which the image just covers the frame. adjustScale restores it as the lower limit,
	 * and zooming is refused when it already reaches MAX_SCALE.
	 */
	private float mOriginScale;
	private static final int MAX_SCALE = 4;
	/**
	 * Frame sizes in dp for the square, portrait and landscape shapes.
	 */
	private static final int SQUARE_WIDTH = 300;
	private static final int SQUARE_HEIGHT = 300;
	private static final int VERT_WIDTH = 270;
	private static final int VERT_HEIGHT = 360;
	private static final int HORI_WIDTH = 300;
	private static final int HORI_HEIGHT = 225;

	private RectF mCropBounds = new RectF();
	private Path mCropPath = new Path();

	private int mRealBigDimens;
	private int mRealSmallDimens;
	/**
	 * Shape chosen in onLayout: 0 portrait, 1 square, 2 landscape; read by cutImage.
	 */
	private int mVertical = 0;
	/**
	 * Becomes true after the first onLayout that finds a bitmap; pinch zoom is refused before
	 * that.
	 */
	private boolean mSetuped = false;

	private Rect mDrawRect = new Rect();

	public CutImageView(Context context, AttributeSet attri) {
		super(context, attri);
	}

	@SuppressLint({ "NewApi", "NewApi" })
	public void init(int cutMode, int dstWidth, int dstHeight) {
		this.mCutMode = cutMode;
		this.mDestWidth = dstWidth;
		this.mDestHeight = dstHeight;

		// Translucent black for the shaded area outside the frame.
		mMaskPaint.setColor(0x77000000);

		mMaskPaint.setStyle(Style.FILL_AND_STROKE);
		mOutlinePaint.setColor(0x77ffffff);
		mOutlinePaint.setStrokeWidth(2);
		mOutlinePaint.setStyle(Style.STROKE);
		mOutlinePaint.setAntiAlias(true);

		mScaleDetector = new ScaleGestureDetector(getContext(), this);
		if (Build.VERSION.SDK_INT >= 11) {
			// Uses a software layer, so the path clip in onDraw is rendered in software.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public boolean resetCropBorder(int mode) {
		this.mCutMode = mode;
		// The frame is worked out in onLayout, so a new mode needs a layout pass.
		requestLayout();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Nothing is drawn until onLayout has found a bitmap.
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		super.onDraw(canvas);
		if (mCropBounds != null) {

			canvas.save();
			// The DIFFERENCE clip excludes the frame, so the shading rectangles below cannot cover
			// its interior.
			canvas.clipPath(mCropPath, Op.DIFFERENCE);
			getDrawingRect(mDrawRect);
			DisplayMetrics dm = this.getResources().getDisplayMetrics();

			// The bands come from the screen size minus a 50dp strip, not from the view's size.
			// Example: a 1080×1920 screen at density 3 with a 900×900 frame gives a top band
			// (1920−900−150)/2 = 435 px tall, and side bands (1080−900)/2 = 90 px wide.
			float viewHight = 50 * dm.density;
			float statusHight = 0;
			float hight = dm.heightPixels - statusHight;
			float width = dm.widthPixels;
			float f = hight - viewHight - (hight - outlineHeight - viewHight)
					/ 2;
			canvas.drawRect(0, 0, width, (hight - outlineHeight - viewHight)
					/ 2, mMaskPaint);
			canvas.drawRect(0, mCropBounds.bottom, width, hight, mMaskPaint);
			canvas.drawRect(0, (hight - outlineHeight - viewHight) / 2,
					(width - outlineWidth) / 2, mCropBounds.bottom, mMaskPaint);
			canvas.drawRect(width - (width - outlineWidth) / 2,
					(hight - outlineHeight - viewHight) / 2, width,
					mCropBounds.bottom, mMaskPaint);

			if (statusHight != 0) {
				canvas.drawPath(mCropPath, mOutlinePaint);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		Bitmap bm = null;
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// The drawable is cast to BitmapDrawable, so only bitmap drawables are accepted.
			bm = ((BitmapDrawable) drawable).getBitmap();
		}
		// Until both a bitmap and a laid-out width exist, the earlier frame and matrix are left as
		// they were.
		if (bm == null || getWidth() == 0) {
			return;
		}

		mBitmap = bm;

		mImageMatrix = getImageMatrix();
		int imageWidth = bm.getWidth();
		int imageHeight = bm.getHeight();
		mImageOriRect.set(0, 0, imageWidth, imageHeight);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		float density = dm.density;

		// Example with mode -1: an 800×600 bitmap is neither taller than wide nor square, so it
		// gets the 300×225dp landscape frame.
		if ((mCutMode == -1 && imageWidth < imageHeight) || mCutMode == 1) {

			outlineWidth = Math.round(VERT_WIDTH * density);
			outlineHeight = Math.round(VERT_HEIGHT * density);
			mVertical = 0;
		} else if ((mCutMode == -1 && imageWidth == imageHeight) || mCutMode == 0) {
			outlineWidth = Math.round(SQUARE_WIDTH * density);
			outlineHeight = Math.round(SQUARE_HEIGHT * density);
			mVertical = 1;
		} else {

			outlineWidth = Math.round(HORI_WIDTH * density);
			outlineHeight = Math.round(HORI_HEIGHT * density);
			mVertical = 2;
		}

		// Shifting right by one halves the leftover space, which centres the frame; a frame wider
		// than the view gives a negative x.
		int x = (getWidth() - outlineWidth) >> 1;
		int y = (getHeight() - outlineHeight) >> 1;

		mCropBounds.set(x, y, outlineWidth + x, outlineHeight + y);

		mCropPath.reset();
		mCropPath.addRect(mCropBounds, Direction.CW);

		// Taking the larger ratio makes the image cover the frame. Example: a 900×900 frame and a
		// 1200×600 bitmap give 0.75 and 1.5; scale 1.5 yields an 1800×900 image whose height
		// matches the frame exactly.
		float scaleX = (float) outlineWidth / imageWidth;
		float scaleY = (float) outlineHeight / imageHeight;
		float scale = (scaleX > scaleY) ? scaleX : scaleY;
		mOriginScale = scale;
		mImageMatrix.setScale(scale, scale);
		RectF b2 = requestImageBounds();

		// scaleX and scaleY are reused as centring offsets, each half of the space left after
		// scaling. For example, a 1080-wide view and an 1800-wide image give -360.
		scaleX = (getWidth() - (int) b2.width()) >> 1;
		scaleY = (getHeight() - (int) b2.height()) >> 1;
		mImageMatrix.postTranslate(scaleX, scaleY);
		mSetuped = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The scale detector sees every event first, so a pinch can start during a drag.
		mScaleDetector.onTouchEvent(ev);

		int pointerIndex;
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			final float y = ev.getY();

			// A touch that starts outside the image's current bounds is refused, so the view
			// receives no further events for that gesture.
			if (isHited(x, y)) {
				mLastX = x;
				mLastY = y;
				pointerIndex = 0;
				mActivePointerId = ev.getPointerId(pointerIndex);
			} else {
				return false;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			pointerIndex = ev.findPointerIndex(mActivePointerId);
			final float x = ev.getX(pointerIndex);
			final float y = ev.getY(pointerIndex);

			// Panning pauses during a pinch, but the last position still updates, so the image
			// does not jump when the pinch ends.
			if (!mScaleDetector.isInProgress()) {
				final float dx = x - mLastX;
				final float dy = y - mLastY;
				moveBy(dx, dy);
			}
			mLastX = x;
			mLastY = y;
			break;
		}
		case MotionEvent.ACTION_UP: {
			mActivePointerId = INVALID_POINTER_ID;
			adjustPan();
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			mActivePointerId = INVALID_POINTER_ID;
			adjustPan();
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// When the tracked finger lifts, tracking moves to the other of the first two
			// pointers.
			pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mLastX = ev.getX(newPointerIndex);
				mLastY = ev.getY(newPointerIndex);
				mActivePointerId = ev.getPointerId(newPointerIndex);
			}
			break;
		}
		}
		return true;
	}

	private boolean isHited(float x, float y) {
		RectF currBounds = requestImageBounds();
		return currBounds.contains(x, y);
	}

	private RectF requestImageBounds() {
		RectF rect = new RectF(mImageOriRect);
		if (mImageMatrix != null) {
			mImageMatrix.mapRect(rect);
		}
		return rect;
	}

	@Override
	public boolean onScale(ScaleGestureDetector d) {
		float scale = d.getScaleFactor();
		float dx = d.getFocusX();
		float dy = d.getFocusY();

		// Each step scales around the focal point; limits are applied only on release, by
		// adjustScale.
		mImageMatrix.postScale(scale, scale, dx, dy);
		invalidate();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector d) {
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector d) {
		// Zoom is refused before layout and when the cover scale already reaches MAX_SCALE (4x).
		return mSetuped && mOriginScale < MAX_SCALE;
	}

	private void moveBy(float dx, float dy) {
		mImageMatrix.postTranslate(dx, dy);
		invalidate();
	}

	private void adjustScale() {
		if (mOriginScale >= MAX_SCALE)
			return;

		// Only the x scale is read, since every scale applied here is uniform. Example: with
		// mOriginScale 1.5, a pinch down to 1.0 gives factor 1.5, and a pinch up to 8 gives factor
		// 0.5.
		float currScale = findScaleFactor(mImageMatrix);

		float factor = 1f;
		if (currScale < mOriginScale) {
			factor = mOriginScale / currScale;
		} else if (currScale > MAX_SCALE) {
			factor = MAX_SCALE / currScale;
		}
		mImageMatrix.postScale(factor, factor);

		invalidate();
	}

	private static float findScaleFactor(Matrix m) {
		if (m == null)
			return 0f;

		float[] values = new float[9];
		m.getValues(values);
		// MSCALE_X equals the scale because this matrix only ever receives scales and
		// translations, with no rotation.
		return values[Matrix.MSCALE_X];
	}

	private void adjustPan() {
		// Scale is corrected first, so the position check uses the final bounds.
		adjustScale();
		RectF imageBounds = requestImageBounds();
		RectF cropBounds = mCropBounds;
		if (!imageBounds.contains(cropBounds)) {
			float x = 0;
			float y = 0;
			// On each axis the image is shifted so its nearer edge meets the frame edge, with the
			// left/top gap checked before the right/bottom one. Example: an image left edge at 120
			// and a frame left edge at 90 give x = -30.
			if (imageBounds.left > cropBounds.left) {
				x = cropBounds.left - imageBounds.left;
			} else if (imageBounds.right < cropBounds.right) {
				x = cropBounds.right - imageBounds.right;
			}

			if (imageBounds.top > cropBounds.top) {
				y = cropBounds.top - imageBounds.top;
			} else if (imageBounds.bottom < cropBounds.bottom) {
				y = cropBounds.bottom - imageBounds.bottom;
			}
			if (x != 0 || y != 0) {
				mImageMatrix.postTranslate(x, y);
				invalidate();
			}
		}
	}

	public Bitmap cutImage() {
		int objWidth = 0, objHeight = 0;

		// Output size by shape: portrait uses width × height, square uses width for both sides,
		// and landscape swaps them. Example: dest 600×800 gives 600×800, 600×600 or 800×600.
		if (mVertical == 0) {
			objWidth = mDestWidth;
			objHeight = mDestHeight;
		} else if (mVertical == 1) {
			objWidth = mDestWidth;
			objHeight = mDestWidth;
		} else {
			objWidth = mDestHeight;
			objHeight = mDestWidth;
		}

		// Ratio from frame pixels to output pixels; for example, a 900-px frame and a 600-px
		// output give about 0.667.
		float compenstionScaleX = (float) objWidth / (float) mCropBounds.width();
		float compenstionScaleY = (float) objHeight / (float) mCropBounds.height();
		Bitmap resultBm = Bitmap.createBitmap(objWidth, objHeight,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBm);
		Matrix cropMatrix = new Matrix(mImageMatrix);

		// Translating by minus the frame's top-left corner moves that corner to the output origin;
		// the compensation scale below then fits the frame to the output size.
		float xOffset = mCropBounds.left * -1;
		float yOffset = mCropBounds.top * -1;
		cropMatrix.postTranslate(xOffset, yOffset);

		// Filtering and anti-aliasing smooth the resampled bitmap.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
				| Paint.ANTI_ALIAS_FLAG));

		cropMatrix.postScale(compenstionScaleX, compenstionScaleY);
		// If drawing fails, the error is printed and the new, still transparent bitmap is
		// returned.
		try {
			canvas.drawBitmap(mBitmap, cropMatrix, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultBm;
	}

}
