/*
 * Listens for connectivity changes, checks whether Wi-Fi or mobile data is currently connected,
 * and re-broadcasts the result as an app-level CONNECTION_CHANGE intent whose STATE extra is 1
 * when either network is connected and 0 otherwise.
 */
package com.calriro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calriro.project.ProjectApplication;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	public static final String CONNECTION_STATE = "STATE";
	public static final String CONNECTION_CHANGE_NOTIFICATION = "CONNECTION_CHANGE";

	@Override
	public void onReceive(Context mContext, Intent intent) {
		ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Starts false, so a failure before any check reports disconnected; if Wi-Fi was already
		// found connected and the mobile lookup then throws, the true value is kept.
		boolean connState = false;
		try{
			NetworkInfo.State mobileNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if(NetworkInfo.State.CONNECTED==mobileNetInfo)
				connState = true;
			mobileNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			if(NetworkInfo.State.CONNECTED==mobileNetInfo)
				connState = true;
		}catch(Exception e){
			// Any exception, such as a missing network type, is only logged and the broadcast
			// below is still sent.
			e.printStackTrace();
		}
		Intent broadCastIntent = new Intent();
        broadCastIntent.setAction(CONNECTION_CHANGE_NOTIFICATION);
        broadCastIntent.putExtra(CONNECTION_STATE, connState ? 1 : 0);
        ProjectApplication.getInstance().getApplicationContext().sendBroadcast(broadCastIntent);
	}
}
