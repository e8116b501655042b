package com.belrovio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态工具
 */
public class NetWorkUtil {
	/**
	 * 当前使用的网络是 WIFI。
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * WIFI 已打开。
	 */
	public static boolean isWifiEnabled(Context context) {
		return ((WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}
}
