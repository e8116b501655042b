/*
 * Runs a vertically paged onboarding guide whose pager and dot indicator live in the main
 * activity's layout, not in this fragment's own view. onActivityCreated gives the pager an adapter
 * backed by the child fragment manager, binds the indicator to it, and recolours the dots as pages
 * change. onDestroyView hides the indicator again because that view outlives this fragment's view.
 * onDetach clears the support library's child fragment manager by reflection, so a later attach
 * has to build a new one.
 */
package com.calriro.KLMaHua.fragment.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.directionalviewpager.DirectionalViewPager;
import com.calriro.KLMaHua.R;
import com.calriro.project.ProjectApplication;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;

public class GuideMainFragment extends Fragment {

	/**
	 * Other fragments find this fragment by this tag in the fragment manager; GuidePageFragment
	 * does so before detaching it.
	 */
	public static String TAG = GuideMainFragment.class.getName();
	private Fragment channelFragment;
	private Fragment mainFragment;

	public void setMainFragment(Fragment mainFragment) {
		this.mainFragment = mainFragment;
	}

	public void setChannelFragment(Fragment channelFragment) {
		this.channelFragment = channelFragment;
	}



	public static GuideMainFragment newInstance() {
		GuideMainFragment chl = new GuideMainFragment();
		return chl;
	}

	public CirclePageIndicator indicator;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both the pager and the indicator are found through the activity, so these ids must
		// already exist in its content; a missing id gives null and a crash on the next call.
		final DirectionalViewPager pager = (DirectionalViewPager) ProjectApplication.mainActivity
				.findViewById(R.id.direction_pager);
		pager.setAdapter(new GuideFragmentAdapter(getChildFragmentManager()));
		// vertical paging
		pager.setOrientation(1);
		// Keeps up to four pages on each side of the current one alive, so guide pages are not
		// torn down and rebuilt while swiping.
		pager.setOffscreenPageLimit(4);

		indicator = (CirclePageIndicator) ProjectApplication.mainActivity
				.findViewById(R.id.circle_indicator);
		indicator.setViewPager(pager);
		final CirclePageIndicator finalIndicator = indicator;
		// Uses the same colour that page index 0 gets below, so the dots match the first page
		// before any swipe.
		indicator.setFillColor(getResources().getColor(R.color.cover1_r_color));

		// The listener is set on the indicator rather than on the pager, because setViewPager made
		// the indicator the pager's listener and it passes page events on.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Maps the selected index to a fill colour; for example, swiping to index 2 fills
				// the dots with cover3_r_color, and indices above 3 keep the last colour.
				switch (arg0) {
				case 0:
					finalIndicator.setFillColor(getResources().getColor(
							R.color.cover1_r_color));
					break;

				case 1:
					finalIndicator.setFillColor(getResources().getColor(
							R.color.cover2_r_color));
					break;
				case 2:
					finalIndicator.setFillColor(getResources().getColor(
							R.color.cover3_r_color));
					break;
				case 3:
					finalIndicator.setFillColor(getResources().getColor(
							R.color.cover4_r_color));
					break;
				default:
					break;
				}

			}
		});

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.klmh_guide_layout, null);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the activity-level indicator so it does not stay on screen once the guide's view
		// is gone; indicator is only assigned in onActivityCreated.
		indicator.setVisibility(View.GONE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// clear the child fragment manager via reflection
		try {
			Field field;
			// Reads the support Fragment's private field by name; if the linked library has no
			// such field, the NoSuchFieldException is rethrown unchecked and the detach crashes.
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
