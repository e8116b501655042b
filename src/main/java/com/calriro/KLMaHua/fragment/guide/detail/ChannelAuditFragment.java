package com.calriro.KLMaHua.fragment.guide.detail;

import com.calriro.KLMaHua.R;

/**
 * One-time guide overlay over the audit page.
 */
public class ChannelAuditFragment extends ChannelGuideFragment {

	public static ChannelAuditFragment newInstance() {
		return new ChannelAuditFragment();
	}

	@Override
	protected int getLayout() {
		return R.layout.klmh_guide_audit;
	}
}
