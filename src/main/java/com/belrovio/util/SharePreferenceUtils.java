package com.belrovio.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calriro.project.ProjectApplication;

/**
 * 应用默认的 SharedPreferences。取值的缺省：字符串 ""，数字 0，布尔 false；存 null 字符串即删除该键。
 */
public class SharePreferenceUtils {
	private static SharedPreferences sp() {
		return PreferenceManager.getDefaultSharedPreferences(ProjectApplication.mContext);
	}

	public static String getSharePreferencesValue(String key) {
		return sp().getString(key, "");
	}

	public static int getSharePreferencesIntValue(String key) {
		return sp().getInt(key, 0);
	}

	public static long getSharePreferencesLongValue(String key) {
		return sp().getLong(key, 0);
	}

	public static boolean getSharePreferencesBoolValue(String key) {
		return sp().getBoolean(key, false);
	}

	public static void setSharePreferencesValue(String key, String value) {
		if (value == null) {
			remove(key);
		} else {
			sp().edit().putString(key, value).commit();
		}
	}

	public static void setSharePreferencesValue(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	public static void setSharePreferencesValue(String key, long value) {
		sp().edit().putLong(key, value).commit();
	}

	public static void setSharePreferencesValue(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	public static void remove(String key) {
		sp().edit().remove(key).commit();
	}
}
