package com.belrovio.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照、相册选图与图片处理。所选图片都先放进自己的临时文件夹 "pic"（旋转等只改副本），deleteAll 清空它。
 */
public class CommPicTool {
	private static String folder() {
		return CommTool.getAppFolder("pic");
	}

	private static File cameraFile() {
		return new File(folder(), "camera.jpg");
	}

	/**
	 * 拍照，照片写到临时文件夹的 camera.jpg。
	 */
	public static Intent getPicIntent(Activity activity) {
		File file = cameraFile();
		file.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 从相册选图。
	 */
	public static Intent getPicContentIntent(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * 取拍照或选图的结果：{Uri, 图片文件路径}。没有 Uri 时是拍照的照片；没有图片时路径为 null。
	 */
	public static Object[] getPic(Intent data, Activity activity) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			File file = cameraFile();
			return new Object[] { null, file.length() > 0 ? file.getAbsolutePath() : null };
		}
		String type = activity.getContentResolver().getType(uri);
		String ext = type != null && type.startsWith("image/") ? type.substring(6) : "jpg";
		File file = new File(folder(), "pick_" + System.currentTimeMillis() + "." + ext);
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			} finally {
				in.close();
			}
			FileUtil.byte2File(out.toByteArray(), file);
		} catch (IOException e) {
			e.printStackTrace();
			return new Object[] { uri, null };
		}
		return new Object[] { uri, file.getAbsolutePath() };
	}

	/**
	 * 缩小取样的图片，长边约为 size 像素。
	 */
	public static Bitmap getImageThumbnail(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / size);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把图片文件旋转 degree 度后写回原文件。
	 */
	public static void rotateBitmap(String path, int degree) {
		if (degree % 360 == 0)
			return;
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null)
			saveToFile(path, rotateBitmap(bitmap, degree));
	}

	/**
	 * 存为图片文件：.png 为 PNG，其余为 JPEG。
	 */
	public static void saveToFile(String path, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG, 90, out);
		FileUtil.byte2File(out.toByteArray(), new File(path));
	}

	/**
	 * 删除临时文件夹里的所有图片。
	 */
	public static void deleteAll() {
		Utility.recursionDeleteFile(new File(folder()));
	}
}
