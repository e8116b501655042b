package com.calriro.KLMaHua.fragment.guide.detail;

import com.calriro.KLMaHua.R;

/**
 * One-time guide overlay over the publish page.
 */
public class ChannelpublishFragment extends ChannelGuideFragment {

	public static ChannelpublishFragment newInstance() {
		return new ChannelpublishFragment();
	}

	@Override
	protected int getLayout() {
		return R.layout.klmh_guide_publish;
	}
}
