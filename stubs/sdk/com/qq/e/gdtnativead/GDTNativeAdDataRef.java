// Stand-in for the GDT native ad SDK (not served by any registry): one loaded ad; the stand-in loads none.
package com.qq.e.gdtnativead;

import android.view.View;

public interface GDTNativeAdDataRef {

	String getTitle();

	String getIconUrl();

	String getImgUrl();

	int getAppScore();

	boolean isApp();

	int getAppStatus();

	int getProgress();

	void onExposured(View view);

	void onClicked();
}
