package com.calriro.KLMaHua.fragment.guide.detail;

import com.calriro.KLMaHua.R;

/**
 * One-time guide overlay over the joke download page.
 */
public class ChannelDownloadFragment extends ChannelGuideFragment {

	public static ChannelDownloadFragment newInstance() {
		return new ChannelDownloadFragment();
	}

	@Override
	protected int getLayout() {
		return R.layout.klmh_guide_download;
	}
}
