package com.calriro.KLMaHua.fragment.guide.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriro.project.ProjectApplication;

/**
 * One-time guide overlay over a page. The caller adds it only while its AccountStorage flag is set
 * and clears the flag; a tap anywhere detaches it.
 */
public abstract class ChannelGuideFragment extends Fragment implements View.OnClickListener {

	/** The overlay's layout. */
	protected abstract int getLayout();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.getView().setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getLayout(), null);
	}

	@Override
	public void onClick(View v) {
		ProjectApplication.mainActivity.getSupportFragmentManager().beginTransaction()
				.detach(this).commitAllowingStateLoss();
	}
}
