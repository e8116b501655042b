/*
 * WebView used to show a GIF file as an image. load wraps the file path in a one-image HTML page
 * and resumes the view, while stop blanks the view, clears its cache and pauses it. Window
 * visibility changes pause or resume it the same way. Each pause or resume calls WebView's onPause
 * or onResume, looked up by reflection, together with the timer calls.
 */
package com.calriro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class CustomGifImageView extends WebView {

	public CustomGifImageView(Context context) {
		super(context);
		
		// Each constructor applies the same setup: no zoom controls, JavaScript on and no
		// scrollbars, so only the image shows.
		WebSettings settings = getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setHorizontalScrollbarOverlay(false);
		setVerticalScrollBarEnabled(false);
		setVerticalScrollbarOverlay(false);
	}
	
	public CustomGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		WebSettings settings = getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setHorizontalScrollbarOverlay(false);
		setVerticalScrollBarEnabled(false);
		setVerticalScrollbarOverlay(false);
	}
	
	public CustomGifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		WebSettings settings = getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setHorizontalScrollbarOverlay(false);
		setVerticalScrollBarEnabled(false);
		setVerticalScrollbarOverlay(false);
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only GONE and VISIBLE act; INVISIBLE leaves the view running. pauseTimers and
		// resumeTimers affect the timers of every WebView in the process, not just this one. A
		// failed reflective call is ignored, and the timer call still runs.
		if(visibility == GONE) {
			try {
				Method onPause = WebView.class.getMethod("onPause");
				onPause.invoke(this);
			}
			catch(Exception e) {}
			pauseTimers();
			is_gone = true;
		}
		else if(visibility == VISIBLE) {
			try {
				Method onResume = WebView.class.getMethod("onResume");
				onResume.invoke(this);
			}
			catch(Exception e) {}
			resumeTimers();
			is_gone = false;
		}
	}
	private boolean is_gone = false;
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public void load(String filePathName) {
		stopLoading();
		
		String html = "<img style=\"display:block;margin:0;padding:0;float:left;border:0px solid #000;width:100%;\" src=\"file://" + filePathName + "\" />";
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		
		try {
			Method onResume = WebView.class.getMethod("onResume");
			onResume.invoke(this);
		}
		catch(Exception e) {}
		resumeTimers();
		is_gone = false;
	}
	
	public void stop() {
		stopLoading();
		loadUrl("about:blank");
		
		clearAnimation();
		// Passing true also removes disk-cached files, not only the memory cache.
		clearCache(true);
		
		clearView();
		try {
			Method onPause = WebView.class.getMethod("onPause");
			onPause.invoke(this);
		}
		catch(Exception e) {}
		pauseTimers();
		is_gone = true;
	}
	
}
