// Stand-in for the GDT native ad SDK (not served by any registry): loads no ad, every load reports "no ad".
package com.qq.e.gdtnativead;

import android.content.Context;

import java.util.List;

public class GDTNativeAd {
	private static final int NO_AD = 501;
	private final GDTNativeAdListener listener;

	public GDTNativeAd(Context context, String appId, String posId, GDTNativeAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(int count) {
		listener.onGDTNativeAdFail(NO_AD);
	}

	public interface GDTNativeAdListener {

		void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> refs);

		void onGDTNativeAdFail(int errorCode);

		void onGDTNativeAdDataSetChanged(GDTNativeAdDataRef ref);
	}
}
