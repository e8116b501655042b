/*
 * Handles requests that WeChat passes in through the ShareSDK handler base class. A "get message"
 * request starts this app's own launcher activity. A "show message" request shows the extension
 * info of an app-extend payload in a short toast.
 */
package com.calriro.KLMaHua.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.belrovio.util.DLog;

public class WXEntryActivity extends WechatHandlerActivity {

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		DLog.i(WXEntryActivity.class.getName(), "WXEntryActivity.class.getName()-->" + msg.title + msg.description);
		// The launch intent is looked up for this same package, so the request opens the app's
		// main entry activity.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		DLog.i(WXEntryActivity.class.getName(), "WXEntryActivity.class.getName()-->" + msg.title + msg.description);
		if(msg != null){
			if(msg.mediaObject != null){
				// Only app-extend payloads carry extInfo; other media types get no toast.
				if(msg.mediaObject instanceof WXAppExtendObject) {
					WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
					Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
