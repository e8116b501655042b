/*
 * Keeps the running Application as a static instance and, at process start, fills foConst from
 * display metrics, package info and external storage.
 */
package com.fo.export;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.fo.export.util.StringUtils;

/**
 * 进程单例。onCreate 先填好 foConst，子类（和 ProjectConst 的静态路径）才能用它。
 */
public class foApplication extends Application {
	private static foApplication instance;

	public static foApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		foConst.SCREEN_DENSITY = dm.density;
		foConst.SCREEN_WIDTH = dm.widthPixels;
		try {
			// If the package is not found, VERSION_NAME stays null.
			foConst.VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The folder is named by the md5 of the package name, so each app gets its own directory
		// on external storage.
		foConst.PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + StringUtils.md5(getPackageName());
		foConst.WEBIMAGE_PATH = foConst.PATH_ROOT + "/webimage";
	}
}
