/*
 * Image view that keeps every behavior of WebImageView: each request callback it overrides only
 * passes its arguments on to the superclass.
 */
package com.calriro.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.fo.export.customviews.webimageview.WebImageView;

public class JokeWebImageView extends WebImageView
{	

	public JokeWebImageView(Context context)
	{
		super(context);
	}

	public JokeWebImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Start, success, failure and cancel are the four request hooks, available for adding work
	 * around the inherited handling.
	 */
	@Override
	protected void onImageRequestStart(String imageUrl)
	{
		super.onImageRequestStart(imageUrl);
	}

	@Override
	protected void onImageRequestSuccess(String imageUrl, Bitmap bitmap)
	{
		super.onImageRequestSuccess(imageUrl, bitmap);
	}

	@Override
	protected void onImageRequestFailed(String imageUrl)
	{
		super.onImageRequestFailed(imageUrl);
	}

	@Override
	protected void onImageRequestCanceled(String imageUrl)
	{
		super.onImageRequestCanceled(imageUrl);
	}
}
