/*
 * Hosts a sliding side menu whose buttons swap child pages into the main content area, toggle
 * between two skins, request a new-version check and clear the image cache. onCreateView builds
 * the menu, wires every button to onClick, restores the last saved page and registers for skin
 * changes; onDestroyView undoes the registration and cancels pending work. Page changes all go
 * through switchContentVC, which detaches the current child and attaches or adds the chosen one,
 * then closes the menu. The flag isCancel is shared with delayed runnables so that hints are not
 * shown once the view is gone.
 */
package com.calriro.KLMaHua.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.foConst;
import com.fo.export.util.ImageCache;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.calriro.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.checknewversion.CheckNewVersionModel;
import com.calriro.KLMaHua.contactus.ContactUsFragment;
import com.calriro.KLMaHua.download.DownloadListFragment;
import com.calriro.KLMaHua.joke.JokeFragment;
import com.calriro.ProjectApplication;
import com.calriro.customviews.Skinable;
import com.calriro.customviews.klmhFragment;
import com.umeng.analytics.MobclickAgent;

public class DragFragment extends klmhFragment implements View.OnClickListener,Skinable.SkinableListener{
	
	private Button newJokeButton;
	private Button hotJokeButton;
	private Button downloadJokeButton;
	private Button modeButton;
	private Button contactUsButton;
	private Button upgradeButton;
	private Button clearCacheButton;
	/**
	 * Lives on the fragment instance rather than its view, so the delayed hint from init is
	 * scheduled once per instance even if onCreateView runs again later.
	 */
	private boolean isFirstCreate = true;
	public SlidingMenu slidingMenu;
	private View menuView;
	
	/**
	 * The child page now attached in the content area; null until the first switch, and
	 * switchContentVC detaches it before showing another page.
	 */
	private klmhFragment curFragment;
	/**
	 * Child pages are created lazily on their first switch and then only detached and reattached,
	 * so each keeps its instance between visits.
	 */
	private JokeFragment newJokeFragment;
	private JokeFragment hotJokeFragment;
	private DownloadListFragment downloadFragment;
	private ContactUsFragment contactUsFragment;
	
	private int switchIndex;
	/**
	 * Set in onDestroyView and cleared in onCreateView; the delayed runnables check it so they do
	 * nothing after the view is torn down.
	 */
	private boolean isCancel;
	
	public static DragFragment newInstance() {
		DragFragment newFragment = new DragFragment();
		return newFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The SlidingMenu itself is returned as this fragment's view, so the menu and the content
		// both live inside it.
		slidingMenu =  (SlidingMenu) LayoutInflater.from(getActivity()).inflate(R.layout.custom_slidingmenu, null);
		slidingMenu.setFadeEnabled(false);
		slidingMenu.setBehindScrollScale(0);
		menuView = inflater.inflate(R.layout.main_menu_view, null);
		// Child pages are added into the view with id fragment_content, so one of the layouts
		// inflated here must hold that container.
		slidingMenu.setContent(inflater.inflate(R.layout.main_sliding_view, null));
		slidingMenu.setMenu(menuView);		
		slidingMenu.setSlidingEnabled(true);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		
		newJokeButton = (Button)menuView.findViewById(R.id.newjoke_button);
		hotJokeButton = (Button)menuView.findViewById(R.id.hotjoke_button);
		downloadJokeButton = (Button)menuView.findViewById(R.id.downloadjoke_button);
		modeButton = (Button)menuView.findViewById(R.id.mode_button);
		contactUsButton = (Button)menuView.findViewById(R.id.contactus_button);
		upgradeButton = (Button)menuView.findViewById(R.id.checknewversion_button);
		clearCacheButton = (Button)menuView.findViewById(R.id.clearcache_button);	
		TextView versionText = (TextView)menuView.findViewById(R.id.version);
		// The label is a fixed prefix followed by the build's version name from foConst.
		versionText.setText("安卓客户端 v" + foConst.VERSION_NAME);
		
		// All seven buttons share this fragment as listener; onClick tells them apart by view id.
		newJokeButton.setOnClickListener(this);
		hotJokeButton.setOnClickListener(this);
		downloadJokeButton.setOnClickListener(this);
		modeButton.setOnClickListener(this);
		contactUsButton.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
		clearCacheButton.setOnClickListener(this);
		
		// Only pages 0 to 2 are saved by switchContentVC, so only they are restored; any other
		// stored value, such as an unset one, falls back to page 0.
		switch(AccountStorage.getInstance().lastPage) {
		case 0:
			switchContentVC(0);
			break;
		case 1:
			switchContentVC(1);
			break;
		case 2:
			switchContentVC(2);
			break;
		default:
			switchContentVC(0);
		}
		
		// Runs the network hint timer on the first view creation only; later recreations of the
		// view skip it.
		if (isFirstCreate) {
			isFirstCreate = false;
			init();
		}
		
		// Paired with removeListener in onDestroyView so the listener is held only while the menu
		// views exist.
		Skinable.getInstance().addListener(this);
		// Reset so runnables posted from this view can run again after an earlier onDestroyView
		// had set it.
		isCancel = false;
		return slidingMenu;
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
		Skinable.getInstance().removeListener(this);
        // Marks the view as gone before cancelling, so delayed runnables already posted from init
        // or the cache clear bail out.
        isCancel = true;
        // Cancels any request whose canceler is this fragment, such as the version check built in
        // switchContentVC.
        ProjectApplication.Project_HttpProvider.cancelTaskByCanceler(this);     
        DataObserver.getInstance().removeRequestObserver(this);
	}
	
	@Override
	public void onClick(View v) {
		// Page buttons map to indices 0 to 5 of switchContentVC; the mode button is handled here
		// without changing page.
		switch (v.getId()) {
		case R.id.newjoke_button:
			switchContentVC(0);
			break;
		case R.id.hotjoke_button:
			switchContentVC(1);
			break;
		case R.id.downloadjoke_button:
			switchContentVC(2);
			break;
		case R.id.mode_button:
		{
			// Flips between skin 0 and skin 1; any other stored id, for example 2, becomes 0. The
			// choice is saved before listeners are told so it survives a restart.
			AccountStorage.getInstance().skinId = AccountStorage.getInstance().skinId == 0 ? 1 : 0;
			AccountStorage.getInstance().save(getActivity());
			Skinable.getInstance().notifySkinChange(AccountStorage.getInstance().skinId);
			break;
		}
		case R.id.contactus_button:
			switchContentVC(3);
			break;
		case R.id.checknewversion_button:
			switchContentVC(4);
			break;
		case R.id.clearcache_button:
			switchContentVC(5);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Index 0 to 3 swap the visible child page, 4 starts a version check, 5 clears the image
	 * cache; every index closes the menu afterwards, and indices outside 0 to 5 only close it.
	 */
	public void switchContentVC(int index) {
		// Must run before any branch reads the page fields, or a restored page would be added a
		// second time under the same tag.
		restoreChildFragments();
		switch (index) {
		case 0: // 新笑话
		{
			// Only the active page's button is left unselected and the others are selected; the
			// button selector drawables turn that state into the highlight.
			newJokeButton.setSelected(false);
			hotJokeButton.setSelected(true);
			downloadJokeButton.setSelected(true);
			modeButton.setSelected(true);
			contactUsButton.setSelected(true);
			upgradeButton.setSelected(true);
			clearCacheButton.setSelected(true);
			
			FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
			// Detaching keeps the old page in the child manager so it can be reattached later
			// instead of rebuilt.
			if (curFragment != null) fragmentTransaction.detach(curFragment);
			
			// The first visit adds the page with a tag that restoreChildFragments uses to find it
			// again; later visits only reattach it.
			if (newJokeFragment == null) {
				newJokeFragment = JokeFragment.newInstance(1);
				fragmentTransaction.add(R.id.fragment_content, newJokeFragment, "new");
			} else {
				fragmentTransaction.attach(newJokeFragment);
			}
			// Allows the switch even after state has been saved, at the cost that this change may
			// be missing from a later restore.
			fragmentTransaction.commitAllowingStateLoss();
			curFragment = newJokeFragment;
			// Saved so onCreateView reopens this page; only pages 0 to 2 are saved, so the contact
			// page is never restored.
			AccountStorage.getInstance().lastPage = 0;
			AccountStorage.getInstance().save(getActivity());
			switchIndex = 0;
			
			MobclickAgent.onEvent(getActivity(), "menu_new");
			break;
		}
		case 1: // 热门笑话
		{
			newJokeButton.setSelected(true);
			hotJokeButton.setSelected(false);
			downloadJokeButton.setSelected(true);
			modeButton.setSelected(true);
			contactUsButton.setSelected(true);
			upgradeButton.setSelected(true);
			clearCacheButton.setSelected(true);
			
			FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
			if (curFragment != null) fragmentTransaction.detach(curFragment);
			
			if (hotJokeFragment == null) {
				hotJokeFragment = JokeFragment.newInstance(2);
				fragmentTransaction.add(R.id.fragment_content, hotJokeFragment, "hot");
			} else {
				fragmentTransaction.attach(hotJokeFragment);
			}
			fragmentTransaction.commitAllowingStateLoss();
			curFragment = hotJokeFragment;
			AccountStorage.getInstance().lastPage = 1;
			AccountStorage.getInstance().save(getActivity());
			switchIndex = 1;
			
			MobclickAgent.onEvent(getActivity(), "menu_hot");
			break;
		}
		case 2: // 下载笑话
		{
			newJokeButton.setSelected(true);
			hotJokeButton.setSelected(true);
			downloadJokeButton.setSelected(false);
			modeButton.setSelected(true);
			contactUsButton.setSelected(true);
			upgradeButton.setSelected(true);
			clearCacheButton.setSelected(true);
			
			FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
			if (curFragment != null) fragmentTransaction.detach(curFragment);
			
			if (downloadFragment == null) {
				downloadFragment = DownloadListFragment.newInstance();
				fragmentTransaction.add(R.id.fragment_content, downloadFragment, "download");
			} else {
				fragmentTransaction.attach(downloadFragment);
			}
			fragmentTransaction.commitAllowingStateLoss();
			curFragment = downloadFragment;
			AccountStorage.getInstance().lastPage = 2;
			AccountStorage.getInstance().save(getActivity());
			switchIndex = 2;
			
			MobclickAgent.onEvent(getActivity(), "menu_offline");
			break;
		}
		// Same attach pattern as the pages above, but lastPage is not updated, so leaving the app
		// here reopens the last joke or download page.
		case 3: // 联系我们
		{
			newJokeButton.setSelected(true);
			hotJokeButton.setSelected(true);
			downloadJokeButton.setSelected(true);
			modeButton.setSelected(true);
			contactUsButton.setSelected(false);
			upgradeButton.setSelected(true);
			clearCacheButton.setSelected(true);
			
			FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
			if (curFragment != null) fragmentTransaction.detach(curFragment);
			
			if (contactUsFragment == null) {
				contactUsFragment = ContactUsFragment.newInstance();
				fragmentTransaction.add(R.id.fragment_content, contactUsFragment, "contact");
			} else {
				fragmentTransaction.attach(contactUsFragment);
			}
			fragmentTransaction.commitAllowingStateLoss();
			curFragment = contactUsFragment;
			switchIndex = 3;

			MobclickAgent.onEvent(getActivity(), "menu_contact");
			break;
		}
		// Leaves the current page and button selection unchanged; it only sends a request through
		// the shared HTTP provider.
		case 4: // 版本升级
			HttpDataTask httpTask = new HttpDataTask();
			// Tagging the task with this fragment lets onDestroyView cancel it if the view goes
			// away before it completes.
			httpTask.canceler = this;
			httpTask.identify = "check_newversion";
			httpTask.requestType = 3;
			// One model object serves as both request builder and response parser; the selector
			// strings name its methods for each role.
			httpTask.builder = CheckNewVersionModel.getInstance();
			httpTask.builderSelector = "buildHttpRequestTask";
			httpTask.parser = CheckNewVersionModel.getInstance();
			httpTask.parserSelector = "parseHttpRequestTask";
			ProjectApplication.Project_HttpProvider.request(httpTask);
			
			MobclickAgent.onEvent(getActivity(), "menu_update");
			break;
		// Leaves the current page unchanged; the cache is cleared at once and the success hint is
		// shown on the current page two seconds later.
		case 5: // 清除缓存
		{
			ImageCache.getInstance().clear();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Skips the hint if the view was destroyed during the two-second wait.
					if (!isCancel) {
						curFragment.showHint("缓存清除成功", 5, null);
					}
				}
			}, 2000);
			break;
		}
		}
		// Closes the side menu with animation so the chosen content is visible; this runs for
		// every index, including 4 and 5.
		slidingMenu.showContent(true);
	}

	/**
	 * After a restore the child manager holds the pages again while the fields are empty, so they
	 * are looked up by tag and no page is added twice.
	 */
	private void restoreChildFragments() {
		// Only the first switch on an instance with no current page does the lookup; after that
		// the fields are already set.
		if (curFragment != null) {
			return;
		}
		newJokeFragment = (JokeFragment) getChildFragmentManager().findFragmentByTag("new");
		hotJokeFragment = (JokeFragment) getChildFragmentManager().findFragmentByTag("hot");
		downloadFragment = (DownloadListFragment) getChildFragmentManager().findFragmentByTag("download");
		contactUsFragment = (ContactUsFragment) getChildFragmentManager().findFragmentByTag("contact");
		// A page that is still attached is the one on screen; if several are attached the last in
		// this array order wins, and if none is, curFragment stays null and the switch adds a
		// fresh page.
		for (klmhFragment page : new klmhFragment[] { newJokeFragment, hotJokeFragment, downloadFragment, contactUsFragment }) {
			if (page != null && !page.isDetached()) {
				curFragment = page;
			}
		}
	}

	/**
	 * Schedules a single hint 120000 ms, two minutes, after the first view creation, based on the
	 * network state at that moment.
	 */
	private void init() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Every branch needs curFragment set; it is, because onCreateView calls
				// switchContentVC before init.
				if (!isCancel) {
					// Online on Wi-Fi suggests downloading; online without Wi-Fi shows nothing;
					// offline suggests opening the download page.
					if (HttpDataTask.isOnline()) {
						if (HttpDataTask.isWifi()) {
							// When the download page is already showing, the hint carries no click
							// action, since there is nowhere else to go.
							if (curFragment != downloadFragment) {
								curFragment.showHint("网络不错喔，点这里下载些笑话，没网时看吧", 5, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Tapping the hint takes the same path as the download
										// menu button.
										switchContentVC(2);
									}
								});
							} else {
								curFragment.showHint("网络不错喔，下载些笑话，没网时看吧", 5, null);
							}
						}
					} else {
						// Offline while on the download page gives no hint at all.
						if (curFragment != downloadFragment) {
							curFragment.showHint("没网络啦，点这里打开“下载笑话”试试", 5, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switchContentVC(2);
								}
							});
						}
					}
				}
			}
		}, 120000);
	}
	
	@Override
	public void onChangeSkin(int skinId) {
		// Skin 0 applies the normal resources and skin 1 the dark_ ones; any other id leaves the
		// menu unchanged.
		switch (skinId) {
		case 0:
		{
			menuView.setBackgroundColor(getActivity().getResources().getColor(R.color.menu_bg_color));
			((RelativeLayout)menuView.findViewById(R.id.navigator)).setBackgroundResource(R.drawable.navigator);
			((TextView)menuView.findViewById(R.id.navigator_title)).setTextColor(getActivity().getResources().getColor(R.color.navigator_title_color));
			((ImageView)menuView.findViewById(R.id.phone)).setImageResource(R.drawable.phone);
			((TextView)menuView.findViewById(R.id.version)).setTextColor(getActivity().getResources().getColor(R.color.menu_version_color));
			menuView.findViewById(R.id.gap).setBackgroundResource(R.drawable.gap);
			menuView.findViewById(R.id.line1).setBackgroundResource(R.drawable.line);
			menuView.findViewById(R.id.line2).setBackgroundResource(R.drawable.line);
			menuView.findViewById(R.id.line3).setBackgroundResource(R.drawable.line);
			menuView.findViewById(R.id.line4).setBackgroundResource(R.drawable.line);
			menuView.findViewById(R.id.line5).setBackgroundResource(R.drawable.line);
			menuView.findViewById(R.id.line6).setBackgroundResource(R.drawable.line);
			// Padding is read before the backgrounds change because setting a background drawable
			// can replace a view's padding; the values from the first button are then applied to
			// all seven, with top and bottom set to 0.
			int padLeft = newJokeButton.getPaddingLeft();
			int padRight = newJokeButton.getPaddingRight();
			newJokeButton.setBackgroundResource(R.drawable.menu_button_bg_selector);
			hotJokeButton.setBackgroundResource(R.drawable.menu_button_bg_selector);
			downloadJokeButton.setBackgroundResource(R.drawable.menu_button_bg_selector);
			modeButton.setBackgroundResource(R.drawable.menu_button_bg_selector);
			contactUsButton.setBackgroundResource(R.drawable.menu_button_bg_selector);
			upgradeButton.setBackgroundResource(R.drawable.menu_button_bg_selector);
			clearCacheButton.setBackgroundResource(R.drawable.menu_button_bg_selector);
			// Text colours come from colour state lists so they follow the selected state set in
			// switchContentVC.
			newJokeButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.menu_button_text_selector));
			hotJokeButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.menu_button_text_selector));
			downloadJokeButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.menu_button_text_selector));
			modeButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.menu_button_text_selector));
			contactUsButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.menu_button_text_selector));
			upgradeButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.menu_button_text_selector));
			clearCacheButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.menu_button_text_selector));
			newJokeButton.setPadding(padLeft, 0, padRight, 0);
			hotJokeButton.setPadding(padLeft, 0, padRight, 0);
			downloadJokeButton.setPadding(padLeft, 0, padRight, 0);
			modeButton.setPadding(padLeft, 0, padRight, 0);
			contactUsButton.setPadding(padLeft, 0, padRight, 0);
			upgradeButton.setPadding(padLeft, 0, padRight, 0);
			clearCacheButton.setPadding(padLeft, 0, padRight, 0);
			// Each button gets its own left icon and a shared right arrow; the zeros leave top and
			// bottom without drawables.
			newJokeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_newjoke_icon_selector, 0, R.drawable.menu_rightarrow_icon_selector, 0);
			hotJokeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_hotjoke_icon_selector, 0, R.drawable.menu_rightarrow_icon_selector, 0);
			downloadJokeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_downloadjoke_icon_selector, 0, R.drawable.menu_rightarrow_icon_selector, 0);
			modeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_mode_icon_selector, 0, R.drawable.menu_rightarrow_icon_selector, 0);
			contactUsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_contactus_icon_selector, 0, R.drawable.menu_rightarrow_icon_selector, 0);
			upgradeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_checknewversion_icon_selector, 0, R.drawable.menu_rightarrow_icon_selector, 0);
			clearCacheButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_clearcache_icon_selector, 0, R.drawable.menu_rightarrow_icon_selector, 0);
			
			// The toggle's label is set per skin, so it changes each time the mode button flips
			// the skin.
			modeButton.setText(R.string.menu_darkmode);
			break;
		}
		case 1:
		{
			menuView.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_menu_bg_color));
			((RelativeLayout)menuView.findViewById(R.id.navigator)).setBackgroundResource(R.drawable.dark_navigator);
			((TextView)menuView.findViewById(R.id.navigator_title)).setTextColor(getActivity().getResources().getColor(R.color.dark_navigator_title_color));
			((ImageView)menuView.findViewById(R.id.phone)).setImageResource(R.drawable.dark_phone);
			((TextView)menuView.findViewById(R.id.version)).setTextColor(getActivity().getResources().getColor(R.color.dark_menu_version_color));
			menuView.findViewById(R.id.gap).setBackgroundResource(R.drawable.dark_gap);
			menuView.findViewById(R.id.line1).setBackgroundResource(R.drawable.dark_line);
			menuView.findViewById(R.id.line2).setBackgroundResource(R.drawable.dark_line);
			menuView.findViewById(R.id.line3).setBackgroundResource(R.drawable.dark_line);
			menuView.findViewById(R.id.line4).setBackgroundResource(R.drawable.dark_line);
			menuView.findViewById(R.id.line5).setBackgroundResource(R.drawable.dark_line);
			menuView.findViewById(R.id.line6).setBackgroundResource(R.drawable.dark_line);
			// Same padding capture as the normal skin, for the same reason, before the dark
			// backgrounds are set.
			int padLeft = newJokeButton.getPaddingLeft();
			int padRight = newJokeButton.getPaddingRight();
			newJokeButton.setBackgroundResource(R.drawable.dark_menu_button_bg_selector);
			hotJokeButton.setBackgroundResource(R.drawable.dark_menu_button_bg_selector);
			downloadJokeButton.setBackgroundResource(R.drawable.dark_menu_button_bg_selector);
			modeButton.setBackgroundResource(R.drawable.dark_menu_button_bg_selector);
			contactUsButton.setBackgroundResource(R.drawable.dark_menu_button_bg_selector);
			upgradeButton.setBackgroundResource(R.drawable.dark_menu_button_bg_selector);
			clearCacheButton.setBackgroundResource(R.drawable.dark_menu_button_bg_selector);
			newJokeButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.dark_menu_button_text_selector));
			hotJokeButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.dark_menu_button_text_selector));
			downloadJokeButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.dark_menu_button_text_selector));
			modeButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.dark_menu_button_text_selector));
			contactUsButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.dark_menu_button_text_selector));
			upgradeButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.dark_menu_button_text_selector));
			clearCacheButton.setTextColor(getActivity().getResources().getColorStateList(R.drawable.dark_menu_button_text_selector));
			newJokeButton.setPadding(padLeft, 0, padRight, 0);
			hotJokeButton.setPadding(padLeft, 0, padRight, 0);
			downloadJokeButton.setPadding(padLeft, 0, padRight, 0);
			modeButton.setPadding(padLeft, 0, padRight, 0);
			contactUsButton.setPadding(padLeft, 0, padRight, 0);
			upgradeButton.setPadding(padLeft, 0, padRight, 0);
			clearCacheButton.setPadding(padLeft, 0, padRight, 0);
			newJokeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dark_menu_newjoke_icon_selector, 0, R.drawable.dark_menu_rightarrow_icon_selector, 0);
			hotJokeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dark_menu_hotjoke_icon_selector, 0, R.drawable.dark_menu_rightarrow_icon_selector, 0);
			downloadJokeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dark_menu_downloadjoke_icon_selector, 0, R.drawable.dark_menu_rightarrow_icon_selector, 0);
			modeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dark_menu_mode_icon_selector, 0, R.drawable.dark_menu_rightarrow_icon_selector, 0);
			contactUsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dark_menu_contactus_icon_selector, 0, R.drawable.dark_menu_rightarrow_icon_selector, 0);
			upgradeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dark_menu_checknewversion_icon_selector, 0, R.drawable.dark_menu_rightarrow_icon_selector, 0);
			clearCacheButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dark_menu_clearcache_icon_selector, 0, R.drawable.dark_menu_rightarrow_icon_selector, 0);
			
			// Label for the toggle while the dark skin is active.
			modeButton.setText(R.string.menu_lightmode);
			break;
		}
		}
	}
}
