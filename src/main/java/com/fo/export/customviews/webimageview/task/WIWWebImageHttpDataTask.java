/*
 * Downloads an image through HttpDataTask, stores the bytes in the disk cache under requestUrl,
 * then decodes them with the same two-pass sampling as the file task.
 */
package com.fo.export.customviews.webimageview.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.util.ImageCache;

/**
 * 下载图片，存进磁盘缓存（下次由缓存任务命中），再按最大尺寸解码
 */
public class WIWWebImageHttpDataTask extends HttpDataTask {
	public int maxWidth;
	public int maxHeight;
	public Bitmap bitmap;

	@Override
	protected void execute() throws Exception {
		super.execute();
		// A canceled download may hold only part of the image, so it is neither cached nor decoded.
		if (!canceled && data != null && data.length > 0) {
			// The bytes are cached before decoding, so they are stored even when the decode gives
			// a null bitmap.
			ImageCache.getInstance().putToDisk(requestUrl, data);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = WIWImageFileDataTask.sampleSize(options, maxWidth, maxHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
	}
}
