// Stand-in for the Tencent push SDK (not served by any registry): a clicked push message; none ever arrives.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
