package com.belrovio.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 通用工具
 */
public class Utility {
	/**
	 * 打开系统安装界面安装 apk 文件。
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * SD 卡已挂载。
	 */
	public static boolean isSDcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 删除文件，或删除整个文件夹。
	 */
	public static void recursionDeleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File f : children) {
				recursionDeleteFile(f);
			}
		}
		file.delete();
	}
}
