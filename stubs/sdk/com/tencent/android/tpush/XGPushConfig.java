// Stand-in for the Tencent push SDK (not served by any registry): there is nothing to debug.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	public static void enableDebug(Context context, boolean debug) {
	}
}
