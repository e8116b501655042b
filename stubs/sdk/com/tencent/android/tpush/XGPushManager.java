// Stand-in for the Tencent push SDK (not served by any registry): registering yields a device token derived from the
// app's package name, handed to the callback on the main thread; no push message ever arrives.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

	/** Nobody to tell the token to. */
	public static void registerPush(Context context) {
	}

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final String token = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	/** No registration is kept, so there is nothing to drop. */
	public static void unregisterPush(Context context) {
	}

	/** No push message was clicked. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}
}
