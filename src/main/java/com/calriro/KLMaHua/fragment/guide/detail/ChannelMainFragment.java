/*
 * Steps through a walkthrough overlay, one step for each tap on this fragment's root view. Each
 * tap hides one hint view in the main activity, shows the next one and repositions guide_know to
 * match; the fourth tap detaches the fragment. The step counter exists only in showOrder and is
 * not saved, so a recreated fragment starts again at step 1.
 */
package com.calriro.KLMaHua.fragment.guide.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calriro.KLMaHua.R;
import com.calriro.project.ProjectApplication;

import java.lang.reflect.Field;

public class ChannelMainFragment extends Fragment implements View.OnClickListener {

	/**
	 * GuidePageFragment looks this fragment up by this tag so it can show it when the guide ends.
	 */
	public static String TAG = ChannelMainFragment.class.getName();
	/**
	 * Current step: it starts at 1 and goes up after every tap, and any value above 3 leads to the
	 * detach branch.
	 */
	private  int showOrder=1;

	public static ChannelMainFragment newInstance() {
		ChannelMainFragment chl = new ChannelMainFragment();
		return chl;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener is on the whole root view, so a tap anywhere in this fragment moves the
		// walkthrough forward.
		this.getView().setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.klmh_guide_main, null);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Trace from a fresh fragment: tap 1 swaps guide_u_c for guide_p_a; tap 2 swaps to
		// guide_l_r and places guide_know below it; tap 3 swaps to guide_kept_marry and centres
		// guide_know; tap 4 detaches.
		if(showOrder==1){
			ProjectApplication.mainActivity.findViewById(R.id.guide_u_c).setVisibility(View.GONE);
			ProjectApplication.mainActivity.findViewById(R.id.guide_p_a).setVisibility(View.VISIBLE);
		}else if(showOrder==2){
			ProjectApplication.mainActivity.findViewById(R.id.guide_p_a).setVisibility(View.GONE);
			ProjectApplication.mainActivity.findViewById(R.id.guide_l_r).setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) ProjectApplication.mainActivity.findViewById(R.id.guide_know).getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, R.id.guide_l_r);
			ProjectApplication.mainActivity.findViewById(R.id.guide_know).setLayoutParams(lp);
			
		}else if(showOrder==3){
			ProjectApplication.mainActivity.findViewById(R.id.guide_l_r).setVisibility(View.GONE);
			ProjectApplication.mainActivity.findViewById(R.id.guide_kept_marry).setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) ProjectApplication.mainActivity.findViewById(R.id.guide_know).getLayoutParams();
			// The BELOW rule added in step 2 is still in these params, so guide_know now carries
			// both rules.
			lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			ProjectApplication.mainActivity.findViewById(R.id.guide_know).setLayoutParams(lp);
		}else{
			// Detaches through the activity's support fragment manager, which has to be the
			// manager that added this fragment.
			FragmentManager fm=ProjectApplication.mainActivity.getSupportFragmentManager();
			fm.beginTransaction().detach(this).commitAllowingStateLoss();		
		}
		showOrder++;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// clear the child fragment manager via reflection
		try {
			Field field;
			// Clears the child fragment manager by reflection, as GuideMainFragment does; if the
			// field is missing, the detach fails with a RuntimeException.
			field = Fragment.class.getDeclaredField("mChildFragmentManager");
			field.setAccessible(true);
			field.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}

}
