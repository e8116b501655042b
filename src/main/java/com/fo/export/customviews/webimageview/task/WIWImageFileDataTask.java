/*
 * Decodes a local image in two passes: a bounds-only pass reads its size, sampleSize picks the
 * reduction, and a second pass decodes the smaller bitmap.
 */
package com.fo.export.customviews.webimageview.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fo.export.dataprovider.DataTask;

/**
 * 从本地文件解码图片。maxWidth/maxHeight 大于 0 时按 2 的幂缩小采样，bitmap 为 null 表示失败。
 */
public class WIWImageFileDataTask extends DataTask {
	public String filePathName;
	public int maxWidth;
	public int maxHeight;
	public Bitmap bitmap;

	@Override
	protected void execute() throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePathName, options);
		options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(filePathName, options);
	}

	static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		// Doubles while a limited side still exceeds its limit after integer division; width 1000
		// with maxWidth 300 tries 1000, 500, then 250 and returns 4, and limits of 0 or less
		// return 1.
		int sample = 1;
		while ((maxWidth > 0 && options.outWidth / sample > maxWidth)
				|| (maxHeight > 0 && options.outHeight / sample > maxHeight)) {
			sample *= 2;
		}
		return sample;
	}
}
