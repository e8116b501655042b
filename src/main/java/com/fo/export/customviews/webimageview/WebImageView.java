/*
 * Shows an image loaded from a URL or from a local file path, using asynchronous tasks handed to
 * the file and HTTP data providers. A URL first goes to the file provider as a cache lookup; if
 * that fails or gives no usable bitmap, the same URL is requested from the HTTP provider. A local
 * path is read by the file provider alone. The view observes all three task identifiers and acts
 * only on tasks whose userInfo equals its current url, so late results for an earlier url are
 * dropped. Each outcome updates bitmap and requestState and is passed on to an optional listener.
 */
package com.fo.export.customviews.webimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fo.export.customviews.webimageview.dataprovider.WIWFileDataProvider;
import com.fo.export.customviews.webimageview.dataprovider.WIWHttpDataProvider;
import com.fo.export.customviews.webimageview.task.WIWImageFileDataTask;
import com.fo.export.customviews.webimageview.task.WIWWebImageCacheDataTask;
import com.fo.export.customviews.webimageview.task.WIWWebImageHttpDataTask;
import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.util.ImageCache;

public class WebImageView extends ImageView implements DataObserver.DataRequestObserver {
	public static final String WEBIMAGE_HTTP = "WEBIMAGE_HTTP";
	public static final String WEBIMAGE_CACHE = "WEBIMAGE_FILE";
	public static final String IMAGE_FILE = "IMAGE_FILE";

	/**
	 * requestState holds one of these values. It starts as STATE_LOADING through the int default
	 * of 0 and is set back to loading each time a different url or path is loaded.
	 */
	public static final int STATE_LOADING = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_FAILED = 2;

	protected Bitmap bitmap;
	/**
	 * These limits are copied into each task when the task is built, so setMaxSize only affects
	 * requests made after it is called; 0 is passed through unchanged.
	 */
	private int maxWidth = 0;
	private int maxHeight = 0;

	/**
	 * Holds the url or file path currently wanted. loadImageUrl and loadImageFile both write this
	 * field, and every callback compares the task's userInfo against it.
	 */
	private String url;
	private int requestState;

	private WebImageViewListener webImageViewListener;

	public interface WebImageViewListener {
		public void onImageRequestSuccess(String url, Bitmap bitmap);

		public void onImageRequestFailed(String url);

		public void onImageRequestCanceled(String url);

		public void onImageRequestAdded(String url);

		public void onImageRequestStart(String url);
	}

	public WebImageView(Context context) {
		super(context);
		init();
	}

	/**
	 * Both constructors call this, so every instance gets callbacks for cache, HTTP and file
	 * tasks.
	 */
	private void init() {
		DataObserver.getInstance().addRequestObserver(this, WEBIMAGE_CACHE);
		DataObserver.getInstance().addRequestObserver(this, WEBIMAGE_HTTP);
		DataObserver.getInstance().addRequestObserver(this, IMAGE_FILE);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Each task built here sets canceler to this view, so detaching cancels this view's pending
	 * work in both providers.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 取消下载
		WIWHttpDataProvider.getInstance().cancelTaskByCanceler(this);
		WIWFileDataProvider.getInstance().cancelTaskByCanceler(this);
	}

	@Override
	public void onRequestSuccess(DataTask task) {
		// userInfo carries the url the task was made for. Once a cache task has handed over to
		// HTTP, its userInfo is null, so any later callback for that task does nothing here.
		String url = (String) task.userInfo;
		if (!TextUtils.isEmpty(url)) {
			if (task.identify.equals(WEBIMAGE_CACHE)) {
				WIWWebImageCacheDataTask filetask = (WIWWebImageCacheDataTask) task;
				if (url.equals(this.url)) {
					// A cache result with a missing or recycled bitmap is treated like a cache
					// miss and leads to an HTTP download.
					if (filetask.bitmap != null
							&& !filetask.bitmap.isRecycled()) {
						bitmap = filetask.bitmap;
						setImageBitmap(bitmap);
						requestState = STATE_SUCCESS;
						onImageRequestSuccess(url, bitmap);
					} else {
						// 文件缓存没有找到，下载
						requestHttpImage(url);
						// Clearing userInfo after the handover makes any further callback for this
						// cache task see an empty url and stop.
						task.userInfo = null;
					}
				}
			} else if (task.identify.equals(WEBIMAGE_HTTP)) {
				WIWWebImageHttpDataTask htask = (WIWWebImageHttpDataTask) task;
				if (url.equals(this.url)) {
					if (htask.bitmap != null && !htask.bitmap.isRecycled()) {
						bitmap = htask.bitmap;
						setImageBitmap(bitmap);
						requestState = STATE_SUCCESS;
						onImageRequestSuccess(url, bitmap);
					} else {
						// A missing or recycled bitmap from the network ends the chain as a
						// failure: the image is cleared, the listener is told and the view is
						// redrawn.
						setImageBitmap(null);
						requestState = STATE_FAILED;
						onImageRequestFailed(url);
						invalidate();
					}
				}
			} else if (task.identify.equals(IMAGE_FILE)) {
				WIWImageFileDataTask filetask = (WIWImageFileDataTask) task;
				if (url.equals(this.url)) {
					if (filetask.bitmap != null && !filetask.bitmap.isRecycled()) {
						bitmap = filetask.bitmap;
						setImageBitmap(bitmap);
						requestState = STATE_SUCCESS;
						onImageRequestSuccess(url, bitmap);
					} else {
						setImageBitmap(null);
						requestState = STATE_FAILED;
						onImageRequestFailed(url);
						invalidate();
					}
				}
			}
		}
	}

	@Override
	public void onRequestFailed(DataTask task) {
		String url = (String) task.userInfo;
		if (!TextUtils.isEmpty(url)) {
			// 文件没有下载成功，如图片不在磁盘上，下载
			if (task.identify.equals(WEBIMAGE_CACHE)) {
				// Besides the url check, this branch also requires the view to be the task's
				// canceler, so only the view that built the cache task starts the HTTP fallback.
				if (task.canceler == this && url.equals(this.url)) {
					requestHttpImage(url);
					task.userInfo = null;
				}
			} else if (task.identify.equals(WEBIMAGE_HTTP)) {
				if (url.equals(this.url)) {
					setImageBitmap(null);
					requestState = STATE_FAILED;
					onImageRequestFailed(url);
					invalidate();
				}
			} else if (task.identify.equals(IMAGE_FILE)) {
				if (url.equals(this.url)) {
					setImageBitmap(null);
					requestState = STATE_FAILED;
					onImageRequestFailed(url);
					invalidate();
				}
			} else if (url.equals(this.url)) {
				setImageBitmap(null);
				requestState = STATE_FAILED;
				onImageRequestFailed(url);
				invalidate();
			}
		}
	}

	@Override
	public void onRequestCanceled(DataTask task) {
		// The cancel, added and start callbacks only pass the event to the listener; they never
		// change requestState or the bitmap.
		String url = (String) task.userInfo;
		if (!TextUtils.isEmpty(url) && url.equals(this.url)) {
			onImageRequestCanceled(url);
		}
	}

	@Override
	public void onRequestAdded(DataTask task) {
		String url = (String) task.userInfo;
		if (!TextUtils.isEmpty(url) && url.equals(this.url)) {
			onImageRequestAdded(url);
		}
	}

	@Override
	public void onRequestStart(DataTask task) {
		String url = (String) task.userInfo;
		if (!TextUtils.isEmpty(url) && url.equals(this.url)) {
			onImageRequestStart(url);
		}
	}

	public void setMaxSize(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	public void setWebImageViewListener(WebImageViewListener listen) {
		this.webImageViewListener = listen;
	}

	/**
	 * If the same url is already shown with a live bitmap, no task is made and added, start and
	 * success are replayed to the listener at once. Otherwise the state goes back to loading, the
	 * old bitmap is dropped and the cache lookup starts. An empty url reports failure right away
	 * without any request.
	 */
	public void loadImageUrl(String url) {
		if (this.url != null && this.url.equals(url) && bitmap != null
				&& !bitmap.isRecycled()) {
			onImageRequestAdded(this.url);
			onImageRequestStart(this.url);
			setImageBitmap(bitmap);
			onImageRequestSuccess(this.url, bitmap);
		} else {
			requestState = STATE_LOADING;

			this.url = url;
			setImageBitmap(null);
			bitmap = null;
			System.gc();
			if (TextUtils.isEmpty(this.url)) {
				onImageRequestFailed(this.url);
			} else {
				requestWebImageCache(this.url);
			}
		}
	}

	/**
	 * Works like loadImageUrl but reads the path through an IMAGE_FILE task with no HTTP fallback.
	 * Since a path and a url share one field, a path equal to the current url counts as already
	 * loaded.
	 */
	public void loadImageFile(String filePathName) {
		if (this.url != null && this.url.equals(filePathName) && bitmap != null
				&& !bitmap.isRecycled()) {
			onImageRequestAdded(this.url);
			onImageRequestStart(this.url);
			setImageBitmap(bitmap);
			onImageRequestSuccess(this.url, bitmap);
		} else {
			requestState = STATE_LOADING;

			this.url = filePathName;
			setImageBitmap(null);
			bitmap = null;
			System.gc();
			if (TextUtils.isEmpty(filePathName)) {
				onImageRequestFailed(filePathName);
			} else {
				requestImageFile(filePathName);
			}
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getRequestState() {
		return requestState;
	}

	/**
	 * 从缓存中读图片
	 * 
	 * @param url
	 */
	private void requestWebImageCache(String url) {
		if (!TextUtils.isEmpty(url)) {
			WIWWebImageCacheDataTask task = makeWebImageCacheTask(url,
					maxWidth, maxHeight);
			WIWFileDataProvider.getInstance().request(task);
		}
	}

	/**
	 * 从网络中读图片
	 * 
	 * @param url
	 */
	private void requestHttpImage(String url) {
		if (!TextUtils.isEmpty(url)) {
			WIWWebImageHttpDataTask task = makeWebImageHttpTask(url, maxWidth,
					maxHeight);
			WIWHttpDataProvider.getInstance().request(task);
		}
	}

	private void requestImageFile(String filePathName) {
		if (!TextUtils.isEmpty(filePathName)) {
			WIWImageFileDataTask task = makeImageFileTask(filePathName,
					maxWidth, maxHeight);
			WIWFileDataProvider.getInstance().request(task);
		}
	}

	private WIWWebImageCacheDataTask makeWebImageCacheTask(String url,
			int width, int height) {
		WIWWebImageCacheDataTask cacheTask = new WIWWebImageCacheDataTask();
		cacheTask.canceler = this;
		cacheTask.identify = WEBIMAGE_CACHE;
		// The cache path comes from ImageCache for this url. The cache task and any later HTTP
		// task both carry the url as userInfo, so the same url check matches both.
		cacheTask.filePathName = ImageCache.getInstance().getFilePath(url);
		cacheTask.userInfo = url;
		cacheTask.maxWidth = width;
		cacheTask.maxHeight = height;
		return cacheTask;
	}

	private WIWWebImageHttpDataTask makeWebImageHttpTask(String url, int width,
			int height) {
		WIWWebImageHttpDataTask httpTask = new WIWWebImageHttpDataTask();
		httpTask.canceler = this;
		httpTask.identify = WEBIMAGE_HTTP;
		httpTask.requestUrl = url;
		httpTask.httpMethod = 0;
		httpTask.userInfo = url;
		httpTask.maxWidth = width;
		httpTask.maxHeight = height;
		return httpTask;
	}

	private WIWImageFileDataTask makeImageFileTask(String filePathName,
			int width, int height) {
		WIWImageFileDataTask fileTask = new WIWImageFileDataTask();
		fileTask.canceler = this;
		fileTask.identify = IMAGE_FILE;
		fileTask.filePathName = filePathName;
		fileTask.userInfo = filePathName;
		fileTask.maxWidth = width;
		fileTask.maxHeight = height;
		return fileTask;
	}

	/**
	 * Subclasses may override these hooks. Each one forwards to the listener and does nothing when
	 * no listener is set.
	 */
	protected void onImageRequestSuccess(String url, Bitmap bitmap) {
		if (null != webImageViewListener) {
			webImageViewListener.onImageRequestSuccess(url, bitmap);
		}
	}

	protected void onImageRequestFailed(String url) {
		if (null != webImageViewListener) {
			webImageViewListener.onImageRequestFailed(url);
		}
	}

	protected void onImageRequestCanceled(String url) {
		if (null != webImageViewListener) {
			webImageViewListener.onImageRequestCanceled(url);
		}
	}

	protected void onImageRequestAdded(String url) {
		if (null != webImageViewListener) {
			webImageViewListener.onImageRequestAdded(url);
		}
	}

	protected void onImageRequestStart(String url) {
		if (null != webImageViewListener) {
			webImageViewListener.onImageRequestStart(url);
		}
	}
}
