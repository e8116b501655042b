package com.calriro.KLMaHua.fragment.guide.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriro.KLMaHua.R;
import com.calriro.project.ProjectApplication;

/**
 * One-time guide overlay over the joke download page. The caller adds it only while its AccountStorage flag
 * is set and clears the flag; a tap anywhere detaches it.
 */
public class ChannelDownloadFragment extends Fragment implements View.OnClickListener {

	public static ChannelDownloadFragment newInstance() {
		return new ChannelDownloadFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.getView().setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.klmh_guide_download, null);
	}

	@Override
	public void onClick(View v) {
		ProjectApplication.mainActivity.getSupportFragmentManager().beginTransaction()
				.detach(this).commitAllowingStateLoss();
	}
}
