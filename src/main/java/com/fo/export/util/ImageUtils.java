/*
 * Writes a Bitmap to a JPEG file at quality 100 and reports whether it succeeded.
 */
package com.fo.export.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	/**
	 * 把图片存成 JPEG 文件，目录不存在时先创建
	 */
	public static boolean storeCapturedImage(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Returns the result of compress; an IOException, such as a file that cannot be
			// opened, gives false, and a failure while closing is ignored.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
