/*
 * Hosts a joke list under a title bar and swaps between two child list fragments, mixed and
 * text-only, according to the shared jokeType value in AccountStorage. newInstance stores
 * jokeAction in the arguments, and onCreate reads it. onCreateView wires the title buttons and
 * calls switchJokeType, which first recovers any children the child FragmentManager kept across
 * recreation, then detaches the current child and attaches or adds the wanted one. The right
 * button flips and saves jokeType, then switches. The left button opens the parent's sliding menu.
 */
package com.calriro.KLMaHua.joke;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calriro.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.activity.DragFragment;
import com.calriro.customviews.klmhFragment;
import com.umeng.analytics.MobclickAgent;

public class JokeFragment extends klmhFragment implements View.OnClickListener {

	private View contentView;
	private TextView rightText;
    private JokeListFragment mixJokeFragment;
	private JokeListFragment textJokeFragment;
	/**
	 * The child that is currently attached and the one the next switch detaches. It is null until
	 * restoreChildFragments or switchJokeType sets it.
	 */
	private JokeListFragment curFragment;
	/**
	 * Overwritten in onCreate. It is passed to each child list, and 1 versus any other value
	 * selects the menu analytics label.
	 */
	private int jokeAction = 1;
	
	/**
	 * Hints go to the visible child list; before a child exists, the hint is dropped.
	 */
	@Override
	public void showHint(String text, int showTime, View.OnClickListener listener) {
		if(curFragment != null){
			curFragment.showHint(text, showTime, listener);
		}
	}
	
	public static JokeFragment newInstance(int jokeAction) {
		JokeFragment fragment = new JokeFragment();
		Bundle args = new Bundle();
		args.putInt("jokeAction", jokeAction);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jokeAction = getArguments().getInt("jokeAction");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.joke_fragment, container, false);
        Button btnLeft = (Button) contentView.findViewById(R.id.titlebar_leftbutton);
        btnLeft.setOnClickListener(this);
        TextView leftText = (TextView) contentView.findViewById(R.id.titlebar_lefttext);
        leftText.setText("菜单");
        Button btnRight = (Button) contentView.findViewById(R.id.titlebar_rightbutton);
        btnRight.setOnClickListener(this);
        rightText = (TextView) contentView.findViewById(R.id.titlebar_righttext);
        rightText.setText("仅笑话");
		// Must run after rightText is bound, because it reads that field and replaces the text set
		// just above.
		switchJokeType();
		return contentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebar_leftbutton:
			// The cast fails if this fragment's parent is not a DragFragment.
			DragFragment dragFragment = (DragFragment) getParentFragment();
			dragFragment.slidingMenu.showMenu(true);
			MobclickAgent.onEvent(getActivity(), "menu_click", jokeAction == 1?"最新笑话":"热门笑话");
			break;
		case R.id.titlebar_rightbutton:
			// jokeType 1 = pictures and text, 0 = text only
			AccountStorage.getInstance().jokeType = AccountStorage.getInstance().jokeType == 1 ? 0:1;
			// The new value is saved before switching, so the stored setting and the shown child
			// agree.
			AccountStorage.getInstance().save(getActivity());
			switchJokeType();
			if(AccountStorage.getInstance().jokeType == 1){
				MobclickAgent.onEvent(getActivity(), "joke_type", "all");
			}else{
				MobclickAgent.onEvent(getActivity(), "joke_type", "text");
			}
			break;
		}
	}
	
	public void switchJokeType() {
		// Runs first so a recreated view reuses the children already tagged in the child manager
		// instead of adding duplicates under the same tags.
		restoreChildFragments();
		if (AccountStorage.getInstance().jokeType == 1) {
			rightText.setText("仅文本");
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			if(curFragment != null){
				// Detaching keeps the child and its state in the manager, so a later attach
				// restores it without creating a new list.
				fragmentTransaction.detach(curFragment);
			}
			if (mixJokeFragment == null) {
				mixJokeFragment = JokeListFragment.newInstance(jokeAction, 1);
				fragmentTransaction.add(R.id.jokelist_fragment, mixJokeFragment, "mix");
			} else {
				fragmentTransaction.attach(mixJokeFragment);
			}
			// Allows the swap even after state has been saved, at the cost that the change may be
			// lost if the activity is recreated.
			fragmentTransaction.commitAllowingStateLoss();
			// Assigned right away even though the commit runs later, so a quick second switch
			// detaches the right child.
			curFragment = mixJokeFragment;
		} else {
			rightText.setText("看图文");
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			if(curFragment != null){
				fragmentTransaction.detach(curFragment);
			}
			if (textJokeFragment == null) {
				textJokeFragment = JokeListFragment.newInstance(jokeAction, 0);
				fragmentTransaction.add(R.id.jokelist_fragment, textJokeFragment, "text");
			} else {
				fragmentTransaction.attach(textJokeFragment);
			}
			fragmentTransaction.commitAllowingStateLoss();
			curFragment = textJokeFragment;
		}

	}

	private void restoreChildFragments() {
		// Once curFragment is set, the fields already point at live children, so there is nothing
		// to look up.
		if (curFragment != null) {
			return;
		}
		mixJokeFragment = (JokeListFragment) getChildFragmentManager().findFragmentByTag("mix");
		textJokeFragment = (JokeListFragment) getChildFragmentManager().findFragmentByTag("text");
		// After recreation, the child that is not detached is the visible one. For example, with
		// jokeType 1, "mix" is found attached, becomes curFragment, and switchJokeType then
		// detaches and reattaches it in a single transaction. If neither tag is found, curFragment
		// stays null and a fresh child is added.
		if (mixJokeFragment != null && !mixJokeFragment.isDetached()) {
			curFragment = mixJokeFragment;
		} else if (textJokeFragment != null && !textJokeFragment.isDetached()) {
			curFragment = textJokeFragment;
		}
	}

}
