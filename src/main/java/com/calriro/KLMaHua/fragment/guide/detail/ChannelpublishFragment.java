package com.calriro.KLMaHua.fragment.guide.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriro.KLMaHua.R;
import com.calriro.project.ProjectApplication;

/**
 * One-time guide overlay over the publish page. The caller adds it only while its AccountStorage flag
 * is set and clears the flag; a tap anywhere detaches it.
 */
public class ChannelpublishFragment extends Fragment implements View.OnClickListener {

	public static ChannelpublishFragment newInstance() {
		return new ChannelpublishFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.getView().setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.klmh_guide_publish, null);
	}

	@Override
	public void onClick(View v) {
		ProjectApplication.mainActivity.getSupportFragmentManager().beginTransaction()
				.detach(this).commitAllowingStateLoss();
	}
}
