/*
 * Shows one full-screen guide page whose image resource id comes in through the arguments and also
 * selects the background colour. Only the page built for cover4 shows the button that ends the
 * guide. A click on that button finds the main, channel and guide fragments by tag in the
 * inherited fm and swaps them in one transaction. While AccountStorage's isShowMainGide flag is
 * set, the click also reveals the channel walkthrough, then clears and saves the flag, so that
 * path runs only once.
 */
package com.calriro.KLMaHua.fragment.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.ParentAbsFragment;
import com.calriro.KLMaHua.fragment.guide.detail.ChannelMainFragment;
import com.calriro.KLMaHua.fragment.main.MainFragment;

public final class GuidePageFragment extends ParentAbsFragment implements
		View.OnClickListener {
	/**
	 * Bundle key under which mContent survives recreation; mContent stays -1 until a saved value
	 * is restored.
	 */
	private static final String KEY_CONTENT = "GuidePageFragment:Content";

	private int mContent = -1;

	private int imgRes = -1;

	private Button open_main_btn;

	/**
	 * The drawable id travels in the arguments under "img" so it survives the framework recreating
	 * the fragment, which constructor state would not.
	 */
	public static GuidePageFragment newInstance(int imgRes) {
		GuidePageFragment fragment = new GuidePageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("img", imgRes);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// getArguments() returns null when the fragment was not created through newInstance, and
		// this line would then throw.
		imgRes = getArguments().getInt("img");

	}

	@Override
	public void onActivityCreated(Bundle b) {
		super.onActivityCreated(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getInt(KEY_CONTENT);
		}

		View rootView = inflater.inflate(R.layout.klmh_guide_page_layout, null);

		ImageView imageView = ((ImageView) rootView
				.findViewById(R.id.imageView1));
		imageView.setImageResource(imgRes);

		open_main_btn = (Button) rootView.findViewById(R.id.open_main_btn);

			// The background follows the image; for example, cover2 gives cover2_color, and any
			// other drawable keeps the layout's own background.
			if (imgRes == R.drawable.cover1) {
				rootView.setBackgroundResource(R.color.cover1_color);
			} else if (imgRes == R.drawable.cover2) {
				rootView.setBackgroundResource(R.color.cover2_color);
			} else if (imgRes == R.drawable.cover3) {
				rootView.setBackgroundResource(R.color.cover3_color);
			} else if (imgRes == R.drawable.cover4) {
				rootView.setBackgroundResource(R.color.cover4_color);
			}

		// The click listener is registered only on the last page, so on every other page the
		// button is neither shown nor able to react.
		if (imgRes == R.drawable.cover4) {
			open_main_btn.setOnClickListener(this);
			open_main_btn.setVisibility(View.VISIBLE);
		} else {
			open_main_btn.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTENT, mContent);
	}

	@Override
	public void onClick(View v) {

		// The transaction is opened before the switch, and for any other view id it is never
		// committed.
		FragmentTransaction fft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.open_main_btn:
			Fragment mainFragment;
			Fragment cmf;

			if (AccountStorage.getInstance().isShowMainGide) {

				mainFragment = fm.findFragmentByTag(MainFragment.TAG);
				cmf = fm.findFragmentByTag(ChannelMainFragment.TAG);
				Fragment guideMainFragment = fm
						.findFragmentByTag(GuideMainFragment.TAG);

				if (guideMainFragment != null) {
					fft.detach(guideMainFragment);
				}
				// commitAllowingStateLoss lets this commit run even after the activity has saved
				// its state; the trade-off is that the change is lost if that saved state is later
				// restored.
				fft.show(mainFragment).show(cmf).commitAllowingStateLoss();

				// Clearing and saving the flag sends the next exit down the branch below instead
				// of showing the channel walkthrough again.
				AccountStorage.getInstance().isShowMainGide = false;
				AccountStorage.getInstance().save(this.getActivity());

				break;

			}

			mainFragment = fm.findFragmentByTag(MainFragment.TAG);
			Fragment guideMainFragment = fm
					.findFragmentByTag(GuideMainFragment.TAG);

			if (guideMainFragment != null) {
				fft.detach(guideMainFragment);
			}
			// Later exits detach the guide and this page and show the main fragment in one
			// transaction.
			fft.detach(this).show(mainFragment)
					.commitAllowingStateLoss();
			break;

		default:
			break;
		}
	}
}
