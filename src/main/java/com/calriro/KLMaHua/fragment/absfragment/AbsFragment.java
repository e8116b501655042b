/*
 * Base fragment that builds each screen's view in code: a RelativeLayout holding a title header, a
 * hint bar, the subclass's content wrapped in a ScrollView, an optional bottom bar and a refresh
 * indicator, all placed below the header. onCreateView builds that tree. onActivityCreated then
 * binds the header buttons, calls initLayoutInfo, creates the shared commTask, wires it to the
 * refresh indicator and a status observer, and runs initClickListener last. onResume and onPause
 * attach and detach a swipe listener on the main activity and a skin listener, while onCreateView
 * and onDestroyView pair the network-state receiver with task cancellation. New fragments open on
 * the main activity's fragment manager with back-stack entries, and a right swipe wider than half
 * the screen pops back.
 */
package com.calriro.KLMaHua.fragment.absfragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.activity.MainBaseFragmentActivity;
import com.calriro.KLMaHua.activity.MainFragmentActivity;
import com.calriro.KLMaHua.fragment.user.UserLoginFragment;
import com.calriro.customview.CircleImageView;
import com.calriro.customview.ClickedDrableButton;
import com.calriro.customview.HintView;
import com.calriro.customview.UIHelper;
import com.calriro.project.ProjectApplication;
import com.calriro.project.foConst;
import com.calriro.util.Skinable;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HARefreshIndicator;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * 抽象类用于抽离一些常见而且业务上没关联性的处理
 */
public abstract class AbsFragment extends Fragment implements
		MainBaseFragmentActivity.BackSelectInterface, View.OnClickListener,
		HARefreshIndicator.ReloadDataInterface, Skinable.SkinableListener,
		HAHttpTaskPrePlugin, HAHttpTaskPostPlugin {
	/**
	 * CustomWebviewClient intercepts URLs that start with this prefix and passes them to
	 * customWebviewInterface instead of loading them.
	 */
	public static final String KLMH_SCHEME = "mahua://";

	/**
	 * getClass() resolves to the concrete subclass, so log lines carry that subclass's name.
	 */
	private String TAG = getClass().getName();
	private RelativeLayout headerL;
	/**
	 * When false, onResume skips registering the swipe listener, but onPause and onDestroy still
	 * remove by key.
	 */
	private boolean isRegisterTouch = true;
	protected String fragmentTag = "";
	/**
	 * Set in onCreate from the main activity's manager, not this fragment's own, so every
	 * transaction here lands on the main activity's back stack.
	 */
	protected FragmentManager fm;
	protected View headerView;
	protected View contentView;// 处理listview和scrollowView的共同部分
	private MainBaseFragmentActivity.OnTouchMoveLeftListener onTouchMoveLeftListener;
	private CustomWebviewInterface customWebviewInterface;
	//动作处理器
	private VelocityTracker mVelocityTracker;
	//动作按下指针id
	private int mPointerId;
	//计算当前速度单位类型
	private int mMaxVelocity;
	//按下坐标及移动坐标
	private float xLast, yLast, xDistance, yDistance;
	protected boolean isInitClickEvent = true;// 用于表示是否初始化一些点击事件，有些界面不用初始化
	private static final String sFormatStr = "velocityX=%f\nvelocityY=%f";

	private HintView hintView;

	protected HAHttpTask commTask;
	/**
	 * Static counter shared by all instances: each construction takes the current value and
	 * advances it, so the first fragment gets 1234567890 and the next 1234567891.
	 */
	private static int nextUniquid = 1234567890;
	/**
	 * Each instance takes its own index, so only this fragment's views follow its commTask.
	 * Per-fragment cancellation in onDestroyView goes through canceler = this, not the index.
	 */
	private int uniquid = nextUniquid++; // 用作commTask的index，便于观察和取消任务

	private ClickedDrableButton backTextView;
	private CircleImageView backTextViewImg;
	private TextView headerTextView;// 用于修改title
	private ClickedDrableButton rightTextView;
	public OnTitleClickInterface onTitleClickInterface;
	/**
	 * Read once in onActivityCreated through setReloadAble(), so it must be set before that
	 * callback to take effect.
	 */
	private boolean isReloadAble;

	protected HARefreshIndicator refreshIndicator;
	protected RelativeLayout relativeLayout;
	private View rootView;
	/**
	 * Set true on each ACTION_DOWN and false after a swipe fires or the gesture is cancelled, so
	 * later MOVE events skip the velocity check. ACTION_UP does not read it.
	 */
	private boolean isMove = true;// 用于判断在什么地方判断速度

	public void setRegisterTouch(boolean isRegister) {
		isRegisterTouch = isRegister;
	}

	public View getContentScrollView() {
		return contentView;
	}

	public MainBaseFragmentActivity.OnTouchMoveLeftListener getOnTouchMoveLeftListener() {
		return onTouchMoveLeftListener;
	}

	public void setOnTouchMoveLeftListener(
			MainBaseFragmentActivity.OnTouchMoveLeftListener onTouchMoveLeftListener) {
		this.onTouchMoveLeftListener = onTouchMoveLeftListener;
	}

	public CustomWebviewInterface getCustomWebviewInterface() {
		return customWebviewInterface;
	}

	public void setCustomWebviewInterface(
			CustomWebviewInterface customWebviewInterface) {
		this.customWebviewInterface = customWebviewInterface;
	}

	public boolean isInitClickEvent() {
		return isInitClickEvent;
	}

	public void setInitClickEvent(boolean isInitClickEvent) {
		this.isInitClickEvent = isInitClickEvent;
	}

	public TextView getHeaderTextView() {
		return headerTextView;
	}

	public ClickedDrableButton getRightTextView() {
		return rightTextView;
	}

	public RelativeLayout getRelativeLayout() {
		return relativeLayout;
	}

	public void setRelativeLayout(RelativeLayout relativeLayout) {
		this.relativeLayout = relativeLayout;
	}

	public HintView getHintView() {
		return hintView;
	}

	public void setBackTextView(String text) {
		// Clears and hides the image and shows the text button. Needs onActivityCreated to have
		// bound both views first.
		backTextViewImg.setImageBitmap(null);
		backTextView.setText(text);
		backTextViewImg.setVisibility(View.GONE);
		backTextView.setVisibility(View.VISIBLE);
	}

	public void setBackTextView(int text) {
		backTextViewImg.setImageBitmap(null);
		backTextView.setText(text);
		backTextViewImg.setVisibility(View.GONE);
		backTextView.setVisibility(View.VISIBLE);
	}

	public void setBackTextImg(int img) {
		// The image variants do the reverse: they show the image and blank and hide the text.
		backTextViewImg.setImageDrawable(ProjectApplication.mainActivity
				.getResources().getDrawable(img));
		backTextView.setText("");
		backTextViewImg.setVisibility(View.VISIBLE);
		backTextView.setVisibility(View.GONE);
	}

	public void setBackTextRes(int img) {
		backTextViewImg.setImageResource(img);
		backTextView.setText("");
		backTextViewImg.setVisibility(View.VISIBLE);
		backTextView.setVisibility(View.GONE);
	}

	public void setHintView(HintView hintView) {
		this.hintView = hintView;
	}

	public boolean isReloadAble() {
		return isReloadAble;
	}

	public void setReloadAble(boolean isReloadAble) {
		this.isReloadAble = isReloadAble;
	}

	private void setReloadAble() {
		// Only registers; setting the flag to false later does not unregister a listener that is
		// already set.
		if (isReloadAble)
			refreshIndicator.setReloadDataInterface(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		DLog.i(TAG, "onCreate");
		// Upper bound in pixels per second passed to computeCurrentVelocity in MyListener.
		mMaxVelocity = ViewConfiguration.get(getActivity())
				.getScaledMaximumFlingVelocity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void setOnTitleClickInterface(
			OnTitleClickInterface onTitleClickInterface) {
		this.onTitleClickInterface = onTitleClickInterface;
	}

	@Override
	public void backClick() {
		// Clears the activity's back-select hook, then pops only when the stack has entries. With
		// an empty stack only the analytics event is recorded.
		hideSoftInput();
		((MainFragmentActivity) getActivity())
				.setBackSelectInterface(null);
		if (fm.getBackStackEntryCount() > 0) {
			// popBackStackImmediate runs the pop synchronously, so this fragment's view may
			// already be destroyed when the event below is sent.
			fm.popBackStackImmediate();
		}
		MobclickAgent.onEvent(getActivity(), "klmh_new_menu_joke_back");
	}

	protected void hideSoftInput() {
		CommTool.hideSoftInput(getActivity());
	}

	public FragmentManager getSupportFragmentManager() {
		// Depends on ProjectApplication.mainActivity being set, independent of getActivity().
		return ProjectApplication.mainActivity.getSupportFragmentManager();
	}

	public View findViewById(int id) {
		// Returns null until onCreateView has assigned rootView.
		View view = null;
		if (rootView != null) {
			view = rootView.findViewById(id);
		}
		return view;
	}

	public void setCustomTitle(String str) {
		headerTextView.setText(str);
	}

	public void setCustomTitle(int str) {
		headerTextView.setText(str);
	}

	public void hideRightBtn() {
		rightTextView.setVisibility(View.GONE);
	}

	public void showRightBtn() {
		rightTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * 子类对对应布局header的重写
	 * 
	 * @param inflater
	 * @return
	 */
	protected View getHeaderView(LayoutInflater inflater) {
		// Inflated without a parent, so initHeaderView supplies its layout params. The BELOW rules
		// here name R.id.normal_headerL, which resolves only against a sibling in the root layout,
		// so an override's root view needs that id.
		return inflater.inflate(R.layout.klmh_normal_title_layout, null);
	}

	public void hideHeaderView() {
		// Throws a NullPointerException if the header has no view with that id.
		findViewById(R.id.normal_headerL).setVisibility(View.GONE);
	}

	protected void showBottomView(boolean isShow) {
		// With no bottom layout (id 0) getBottomView returns null and this does nothing.
		if (getBottomView() != null) {
			getBottomView().setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	public View getBottomView() {
		// initBottomView gives the bottom view its layout resource id as its view id, which is why
		// the layout id also works as a lookup id here.
		return getBottomContentView() != 0 ? findViewById(getBottomContentView())
				: null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored first because every init method below inflates through rootinflater.
		rootinflater = inflater;
		relativeLayout = new RelativeLayout(getActivity());
		// Order matters: initBottomView pads contentView, so initContentView must run before it,
		// and initRefreshIndicator hands the indicator the hintView made by initHintView. Children
		// added later draw on top, so the refresh indicator covers the content.
		initHeaderView();
		initHintView();
		initContentView();
		initBottomView();
		initRefreshIndicator();
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(p);

		// Skin id 0 picks the default background and any other id picks the dark one. onChangeSkin
		// later replaces this with UIHelper's colour.
		if (AccountStorage.getInstance().skinId == 0)
			relativeLayout.setBackgroundResource(R.color.sys_default_bg_color);
		else
			relativeLayout.setBackgroundResource(R.color.sys_default_bg_color_black);

		rootView = relativeLayout;
		// Registered on the main activity for each new view and removed in onDestroyView.
		registerConnectStateReceiver();
		return relativeLayout;
	}

	protected void initHeaderView() {
		headerView = getHeaderView(rootinflater);
		// The height is the action-bar dimension converted to pixels and truncated to int.
		headerView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) ProjectApplication.mainActivity.getResources()
						.getDimension(R.dimen.sys_action_bar_height)
		));
		relativeLayout.addView(headerView);
	}

	protected void initHintView() {
		hintView = (HintView) rootinflater.inflate(R.layout.hint_view, null);
		ViewGroup.LayoutParams hintParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		hintView.setLayoutParams(hintParams);
		RelativeLayout.LayoutParams relaLayout = (RelativeLayout.LayoutParams) hintView.getLayoutParams();
		// BELOW anchors on the header's id, placing the hint just under the title bar.
		relaLayout.addRule(RelativeLayout.BELOW, R.id.normal_headerL);
		hintView.setLayoutParams(relaLayout); // 设置相对布局的属性
		relativeLayout.addView(hintView);
	}

	protected void initContentView() {
		// getContentView() must return a valid layout id. The result always ends up inside a
		// ScrollView, whatever scrolling the layout has of its own.
		View view = rootinflater.inflate(getContentView(), null);
		contentView = new ScrollView(getActivity());
		((ScrollView) contentView).addView(view);
		// 单独的新视图
		relativeLayout.addView(contentView);
		// Params are read after addView because addView gives a child without params default
		// RelativeLayout params. Before that, the parentless inflated view would have none.
		RelativeLayout.LayoutParams relaLayout = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
		relaLayout.addRule(RelativeLayout.BELOW, R.id.normal_headerL);
		relaLayout.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		relaLayout.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		contentView.setLayoutParams(relaLayout);

	}

	protected void initRefreshIndicator() {
		refreshIndicator = (HARefreshIndicator) rootinflater.inflate(
				R.layout.ha_refreshindicator, null);
		// The indicator keeps a reference to hintView, so initHintView must come first.
		refreshIndicator.setHintView(hintView);
		relativeLayout.addView(refreshIndicator);
		RelativeLayout.LayoutParams refreshParams = (RelativeLayout.LayoutParams) refreshIndicator.getLayoutParams();
		refreshParams.addRule(RelativeLayout.BELOW, R.id.normal_headerL);
		refreshParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		refreshParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		refreshIndicator.setLayoutParams(refreshParams);
	}

	protected void initBottomView() {
		View bottomViewtmp = null;
		// A bottom layout id of 0 means no bottom bar. Any other value is inflated and pinned to
		// the parent's bottom.
		if (getBottomContentView() != 0) {
			bottomViewtmp = rootinflater.inflate(getBottomContentView(), null);
			bottomViewtmp.setId(getBottomContentView());
			RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) ProjectApplication.mainActivity.getResources()
							.getDimension(R.dimen.sys_action_bar_height));	// 底部view的高度动态设置
			bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomViewtmp.setLayoutParams(bottomLp);
		}
		if (bottomViewtmp != null) {
			relativeLayout.addView(bottomViewtmp);
			// The bottom padding is the bar height plus one pixel, so the end of the content is
			// not hidden under the bar. For example, a 144 px bar gives 145 px of padding.
			contentView.setPadding(
					0,
					0,
					0,
					(int) ProjectApplication.mainActivity.getResources()
							.getDimension(R.dimen.sys_action_bar_height) + 1);
		}
	}

	/**
	 * Assigned at the start of onCreateView, so the init methods and their overrides may use it
	 * only from there on.
	 */
	protected LayoutInflater rootinflater;

	/**
	 * 放在onActivityCreate前调用 内容布局
	 * 
	 * @return
	 */
	abstract public int getContentView();

	/**
	 * 放在onActivityCreate前调用 界面底部布局
	 * 
	 * @return
	 */
	abstract public int getBottomContentView();

	// 初始化页面布局相关信息，务必在onActivityCreate时调用
	abstract protected void initLayoutInfo();

	/**
	 * 在注册点击事件时 调用
	 */
	protected abstract void initClickListener();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These lookups need the header layout to contain these ids. A custom getHeaderView
		// without them makes the setOnClickListener calls below throw.
		backTextViewImg = (CircleImageView) findViewById(R.id.back_btn_img);
		backTextView = (ClickedDrableButton) findViewById(R.id.back_btn);
		rightTextView = (ClickedDrableButton) findViewById(R.id.right_btn);
		headerL = (RelativeLayout) findViewById(R.id.normal_headerL);
		headerTextView = (TextView) findViewById(R.id.normal_header_title);
		backTextViewImg.setOnClickListener(this);
		backTextView.setOnClickListener(this);
		// Title and right-button clicks are wired only if onTitleClickInterface was set before
		// this callback. Setting it later wires nothing.
		if (onTitleClickInterface != null) {
			rightTextView.setOnClickListener(this);
			headerTextView.setOnClickListener(this);
		}
		// Runs before commTask is created, so subclass code in initLayoutInfo sees null on the
		// first creation, or the task from the previous view.
		initLayoutInfo();
		// Replaces the indicator assigned in initRefreshIndicator with the view found by id. If
		// the id is absent, the next line throws.
		refreshIndicator = (HARefreshIndicator) findViewById(R.id.refresh_indicator);
		refreshIndicator.setLoadingText("正在加载...");
		setReloadAble();
		// A fresh task is made for each view creation. Its index ties the indicator and the
		// observer to this instance, and canceler = this lets onDestroyView cancel it.
		commTask = new HAHttpTask();
		commTask.index = uniquid;
		commTask.canceler = this;
		refreshIndicator.observerHttpTask(commTask.index);
		// 添加观察者开始
		HAHttpTaskObserver.getInstance().addTaskObserver(this, commTask.index,
				31,
				new HAHttpTaskObserver.HAHttpTaskBlock() {

					@Override
					public void block(HAHttpTask task) {
						// Statuses 1 and 8 hide the bottom view and 4 shows it, with 8 also
						// logging; other statuses leave it unchanged. The observer is registered
						// with this as owner, so removeTaskObserver(this) in onDestroyView drops
						// it.
						switch (task.status) {

						case 1:
							showBottomView(false);
							break;
						case 8:
							showBottomView(false);
							DLog.i(TAG, "failed!");
							break;
						case 4:
							showBottomView(true);
							break;
						}
					}
				});
		// Both plugin hooks are empty here; subclasses override them to act on commTask's requests
		// and responses.
		commTask.addPrePlugin(this);
		commTask.addPostPlugin(this);
		// initClickListener runs last, after the header views and commTask exist.
		if (isInitClickEvent) {
			initClickListener();
		}

	}

	/**
	 * 發生錯誤時提示，可能是無網絡
	 */
	public void showHint(int text, int showTime, View.OnClickListener listener) {
		// Every showHint overload does nothing when hintView is null. The int overloads resolve a
		// string resource first.
		if (hintView != null) {
			hintView.show(getString(text), showTime, listener);
		}
	}

	public void showHint(String text, int showTime, View.OnClickListener listener) {
		if (hintView != null) {
			hintView.show(text, showTime, listener);
		}
	}

	public void showHint(String text, int showTime) {
		if (hintView != null) {
			hintView.show(text, showTime, null);
		}
	}

	public void showHint(int text, int showTime) {
		if (hintView != null) {
			hintView.show(getString(text), showTime, null);
		}
	}

	// 用于换肤
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Clears the support Fragment's private child-manager field through reflection. If the
			// field is missing or inaccessible, the exception is rethrown unchecked and the detach
			// crashes.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onChangeSkin(int skinId) {
		// The skinId argument is not read; all colours come from UIHelper. The views touched here
		// must already be bound by onActivityCreated.
		relativeLayout.setBackgroundResource(UIHelper.getDefaultBgColor());
		headerL.setBackgroundResource(UIHelper.getTitleBackground());
		headerTextView.setTextColor(UIHelper.getTitleHeaderTextColor());
		getRightTextView().setTextColor(UIHelper.getTitleHeaderTextColor());
		getRightTextView().setTouch_alpha(UIHelper.getTouchAlpha());
		backTextView.setTextColor(UIHelper.getTitleHeaderTextColor());
		backTextView.setTouch_alpha(UIHelper.getTouchAlpha());
		backTextViewImg.setAlpha(UIHelper.getTouchAlpha());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The key is BASE_LISTENER plus this fragment's tag, so tag "home" gives
		// "baseListenerhome" and a null tag gives "baseListenernull". onPause and onDestroy remove
		// with the same key, so fragments that share a tag share one key.
		if (isRegisterTouch) {
			((MainFragmentActivity) getActivity())
					.registerMyOnTouchListener(
							BASE_LISTENER + getTag(),
							new MyListener());
		}
		CommTool.hideSoftInput(relativeLayout);// 隐藏键盘
		// Added here and removed in onPause.
		Skinable.getInstance().addListener(this);
		// Runs right after addListener, so the stored skin id goes out while this fragment is
		// registered.
		Skinable.getInstance().notifySkinChange(
				AccountStorage.getInstance().skinId);

	}

	@Override
	public void onPause() {
		super.onPause();
		((MainFragmentActivity) getActivity())
				.removeMyOnTouchListener(BASE_LISTENER + getTag());
		Skinable.getInstance().removeListener(this);
	}

	@Override
	public void onClick(View v) {
		// The title and right-button cases call onTitleClickInterface directly. Their listeners
		// are attached only when it was non-null in onActivityCreated.
		int id = v.getId();
		switch (id) {
		case R.id.back_btn_img:
		case R.id.back_btn:
			backClick();
			break;
		case R.id.normal_header_title:
			onTitleClickInterface.onHeaderClick();
			break;
		case R.id.right_btn:
			onTitleClickInterface.onRightClick();
			break;
		default:
			break;
		}
	}

	// ------------------------- BaseFragment的处理
	public void openFragmentWithNoAnim(String tagName, Fragment from, Fragment to) {
		openFragmentWithNoAnim(tagName, from, to, true);
	}

	public void openFragmentWithNoAnim(String tagName, Fragment from,
			Fragment to, boolean isHide) {
		FragmentTransaction ft = fm.beginTransaction();
		// Adds into the main activity's mainframeLayout. addToBackStack(null) lets backClick's pop
		// undo this add and show from again.
		ft.add(R.id.mainframeLayout, to, tagName).addToBackStack(null);
		if (isHide)
			ft.hide(from);
		// commitAllowingStateLoss lets the commit run even after state has been saved, though the
		// change is then not kept on restore.
		ft.show(to).commitAllowingStateLoss();
	}

	public void BaseOpen(String tagName, Fragment from, Fragment to) {
		BaseOpen(false, tagName, from, to);
	}

	/**
	 * 打开新的fragment并设置切换动画
	 * 
	 * @param isUp 为true时使用上下方向的动画，否则使用左右方向的动画
	 */
	public void BaseOpen(boolean isUp, String tagName, Fragment from,
			Fragment to) {
		FragmentTransaction ft = fm.beginTransaction();
		if (isUp) {
			// The four animations are enter, exit, pop-enter and pop-exit. isUp slides vertically;
			// otherwise the slide is horizontal.
			ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out,
					R.anim.push_down_in, R.anim.push_down_out);
		} else {
			ft.setCustomAnimations(R.anim.push_right_in,
					R.anim.push_left_out, R.anim.pop_left_in,
					R.anim.pop_right_out);
		}
		ft.add(R.id.mainframeLayout, to, tagName).addToBackStack(null);
		// A null from just adds to without hiding anything.
		if (from != null)
			ft.hide(from);
		ft.show(to).commitAllowingStateLoss();
	}

	public void BaseOpen(boolean isUp, String tagName, Fragment to) {
		BaseOpen(isUp, tagName, this, to);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels every task whose canceler is this fragment, commTask included, before the
		// observers are removed.
		ProjectApplication.httpTaskExecutor.cancelTaskByCanceler(this);
		ProjectApplication.httpTaskExecutor.removeTaskAttachObject(this);
		HAHttpTaskObserver.getInstance().removeTaskObserver(this);
		DLog.i(TAG, "onDestroyView");
		unRegisterConnectStateReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((MainFragmentActivity) getActivity())
				.removeMyOnTouchListener(BASE_LISTENER + getTag());
		Skinable.getInstance().removeListener(this);
	}

	public void openLoginPage() {
		// The login page opens with the vertical animation and hides this fragment.
		Fragment fragment = UserLoginFragment.newInstanse();
		BaseOpen(true, UserLoginFragment.TAG, this, fragment);
	}

	protected final boolean isUserLogin() {
		// Side effect: when the user is not logged in, the login page is pushed before false is
		// returned.
		boolean isLogin = CommTool.isUserLogin();
		if (!isLogin)
			openLoginPage();
		return isLogin;
	}

	@Override
	public void reload() {// 子类需要实现列表的清空
		// Needs commTask from onActivityCreated. The same task object is run again on each reload,
		// and clearing list data is left to subclasses.
		refreshIndicator.observerHttpTask(commTask.index);
		ProjectApplication.httpTaskExecutor.executeTask(commTask);
	}

	public class MyListener implements MainBaseFragmentActivity.MyOnTouchListener {

		@Override
		public void onTouch(MotionEvent event) {
			//添加速度处理，用于判断左右滑动
			float velocityX;
			float velocityY;
			acquireVelocityTracker(event);
			final VelocityTracker verTracker = mVelocityTracker;
			int action = event.getAction();
			switch (action) {
			/**
			 * 该动作为按下事件，记录按下坐标 ！启示,获取按下指针ID
			 */
			case MotionEvent.ACTION_DOWN:
				// A new gesture resets the distances, records the down point and keeps the first
				// pointer's id for the velocity reads.
				isMove = true;
				xDistance = yDistance = 0f;
				xLast = event.getX();
				yLast = event.getY();
				mPointerId = event.getPointerId(0);
				break;
			/**
			 * 根据X，Y坐标点的偏移量来来判断当前用户主要意图是左右滑动还是上下滑动
			 * 若为左右滑动，则根据偏移量的正负来判断滑动的方向
			 */
			case MotionEvent.ACTION_MOVE:
				if (!isMove)
					break;
				//获取1000毫秒/每像素倍数速度值
				verTracker.computeCurrentVelocity(1000, mMaxVelocity);
				//设置获取X轴方向速度值
				velocityX = verTracker.getXVelocity(mPointerId);
				//设置获取Y轴方向速度值
				velocityY = verTracker.getYVelocity(mPointerId);
				recodeInfo(velocityX, velocityY);
				/**
				 * X轴方向的事件信息记录
				 */
				// 记录移动后X坐标值
				final float curX = event.getX();
				final float curY = event.getY();
				// 获取X坐标偏移量
				xDistance = Math.abs(curX - xLast);
				// Distances run from the down point and are overwritten on every MOVE, so
				// ACTION_UP compares the last MOVE's distances.
				yDistance = Math.abs(curY - yLast);
				/**
				 * 水平速度为负值，则表明手势方向为从右边到左边，速度足够大时回调左滑监听
				 */
				if (velocityX < -2000 && onTouchMoveLeftListener != null) {
					// Reached when horizontal velocity is below -2000, meaning leftward faster
					// than 2000 px per second under the 1000 ms unit above. Resetting the anchor
					// and isMove stops it firing again in this gesture.
					isMove = false;
					xDistance = yDistance = 0f;
					xLast = event.getX();
					yLast = event.getY();
					onTouchMoveLeftListener.onTouch(event);
				}
				break;
			/**
			 * 该动作为用户离开动作，在此的任务是释放速度处理器。
			 */
			case MotionEvent.ACTION_UP:
				// The tracker is released first; the next ACTION_DOWN obtains a new one through
				// acquireVelocityTracker.
				releaseVelocityTracker();
				final float tmpX = event.getX();
				final float tmpY = event.getY();
				// A left swipe by distance: with SCREEN_WIDTH 1080 the horizontal distance must
				// exceed 540 (integer division) and beat the vertical distance. When it fires,
				// xDistance is reset to 0, so the right-swipe check below cannot also pass.
				if (tmpX < xLast
						&& xDistance > yDistance
						&& xDistance > foConst.SCREEN_WIDTH / 2
						&& onTouchMoveLeftListener != null) {
					isMove = false;
					// 重置初始数据
					xDistance = yDistance = 0f;
					xLast = event.getX();
					yLast = event.getY();
					onTouchMoveLeftListener.onTouch(event);
				}
				// 向右滑动距离超过一半退出当前界面
				if (tmpX > xLast && xDistance > yDistance
						&& xDistance > foConst.SCREEN_WIDTH / 2) {
					// A right swipe: a touch down at x=100 with the last move at 700 on a
					// 1080-wide screen gives 600 > 540, so backClick pops this fragment even with
					// no left listener set.
					isMove = false;
					// 重置初始数据
					xDistance = yDistance = 0f;
					xLast = event.getX();
					yLast = event.getY();
					backClick();
				}
				break;
			/**
			 * 该动作为事件被拦截，并交由上层控件处理，在此释放速度处理器，作用同上。
			 */
			case MotionEvent.ACTION_CANCEL:
				// Cancel ends tracking and blocks MOVE handling until the next ACTION_DOWN.
				releaseVelocityTracker();
				isMove = false;
				break;
			}

		}

	}

	/**
	 * 在onTouchEvent中track速度数据，实质是对mVelocityTracker的创建和赋值
	 */
	private void acquireVelocityTracker(final MotionEvent event) {
		// Obtained once per gesture and fed every event, including the DOWN that starts it.
		if (null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 释放VelocityTracker，一般在UP或CANCEL事件作释放工作
	 */
	private void releaseVelocityTracker() {
		if (null != mVelocityTracker) {
			// recycle hands the tracker back, so the field is nulled and the next gesture obtains
			// a new one.
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void recodeInfo(final float velocityX, final float velocityY) {
		@SuppressWarnings("unused")
		final String info = String.format(sFormatStr, velocityX, velocityY);

	}

	public interface CustomWebviewInterface {
		public void onUrlClick(String url);
	}

	public interface OnTitleClickInterface {
		public void onRightClick();

		public void onHeaderClick();
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskRequest request) {

	}

	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskResponse response) {

	}

	/**
	 * 根据特殊情况可以用此方法
	 * 
	 * @param id
	 */
	public void goToClick(int id) {
	}

	/**
	 * Compared against msg.what in handler below.
	 */
	protected int GOTO_CLICK = 76167;

	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that
	 * constructs the fragment. A GOTO_CLICK message must carry an Integer in obj, and goToClick
	 * does nothing unless overridden.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == GOTO_CLICK) {
				goToClick((Integer) msg.obj);
			}
		}
	};

	// 监听网络状态改变
	private class ConnectStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "STATE" extra reads as 0 and is handled like a lost connection; any
			// positive value hides the hint.
			int state = intent.getIntExtra("STATE", 0);
			if (state <= 0) {
				showHint("网络出错啦，请点击检查网络设置 >", 2000, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = null;
						// 判断手机系统的版本 即API大于10 就是3.0或以上版本
						if (Build.VERSION.SDK_INT > 10) {
							// SDK levels above 10 open the general settings screen. Older levels
							// target the wireless settings component directly.
							intent = new Intent(
									android.provider.Settings.ACTION_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						// Started from the main activity, not from this fragment's context.
						ProjectApplication.mainActivity.startActivity(intent);
					}
				});
			} else {
				if (hintView != null) {
					hintView.hide();
				}
			}
		}
	}

	/**
	 * 用于对webview内部url跳转的处理
	 * 
	 */
	public class CustomWebviewClient extends WebViewClient {
		private WebView webView;

		/**
		 * Keeps its own WebView to hide and show, separate from the view passed to each callback.
		 */
		public CustomWebviewClient(WebView webView) {
			this.webView = webView;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DLog.i(TAG, Uri.parse(url).getHost() + " ");
			boolean isHandled = false;
			if (url.startsWith(KLMH_SCHEME)) {
				isHandled = true;
				if (getCustomWebviewInterface() != null)
					getCustomWebviewInterface().onUrlClick(url);
			}
			return isHandled;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// While a page loads, the WebView stays hidden and disabled behind the indicator.
			// Resetting isError lets a retry show the page again.
			if (refreshIndicator != null) {
				refreshIndicator.setLoadingText("正在加载...");
				refreshIndicator.startLoading();
				webView.setVisibility(View.GONE);
				webView.setEnabled(false);
			}
			isError = false;
			super.onPageStarted(view, url, favicon);
		}

		private boolean isError = false;

		@Override
		public void onPageFinished(WebView view, String url) {
			// Skipped after onReceivedError in the same load, which leaves the page hidden and the
			// failure shown. The LinearLayout params suit a WebView whose parent is a
			// LinearLayout.
			if (refreshIndicator != null && !isError) {
				refreshIndicator.stopLoading();
				webView.setVisibility(View.VISIBLE);
				webView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				webView.setEnabled(true);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Shows the indicator's failure state; setting isError keeps onPageFinished from
			// revealing the page afterwards.
			refreshIndicator.showFailed();
			webView.setVisibility(View.GONE);
			webView.setEnabled(false);
			isError = true;
		}

	}

	/**
	 * One receiver per fragment instance, registered on the main activity in onCreateView and
	 * removed in onDestroyView.
	 */
	private ConnectStateReceiver connectStateReceiver = new ConnectStateReceiver();

	private void registerConnectStateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts with the action "CONNECTION_CHANGE" are received; the sender supplies
		// the state in the "STATE" extra read by onReceive.
		intentFilter.addAction("CONNECTION_CHANGE");
		ProjectApplication.mainActivity.registerReceiver(connectStateReceiver,
				intentFilter);
	}

	private void unRegisterConnectStateReceiver() {
		try {
			// unregisterReceiver throws when the receiver is not registered, and that exception is
			// discarded here.
			ProjectApplication.mainActivity
					.unregisterReceiver(connectStateReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Prefix of the touch-listener key built in onResume, onPause and onDestroy.
	 */
	private static final String BASE_LISTENER = "baseListener";

}
