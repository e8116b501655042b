// Stand-in for ShareSDK's WeChat entry activity (not served by any registry). With no WeChat client, a request comes
// as intent extras: "wx_command" ("get" or "show"), "wx_title", "wx_description", "wx_extinfo" (an app-extend object).
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = intent.getStringExtra("wx_title");
		msg.description = intent.getStringExtra("wx_description");
		if (intent.hasExtra("wx_extinfo")) {
			WXAppExtendObject obj = new WXAppExtendObject();
			obj.extInfo = intent.getStringExtra("wx_extinfo");
			msg.mediaObject = obj;
		}
		String command = intent.getStringExtra("wx_command");
		if ("get".equals(command)) {
			onGetMessageFromWXReq(msg);
		} else if ("show".equals(command)) {
			onShowMessageFromWXReq(msg);
		}
		finish();
	}

	/** WeChat asks the app for a message. */
	public abstract void onGetMessageFromWXReq(WXMediaMessage msg);

	/** WeChat hands the app a message to show. */
	public abstract void onShowMessageFromWXReq(WXMediaMessage msg);
}
