/*
 * Hosts the main screen: a ViewPager of joke-list tabs with a tab strip and an underline
 * indicator, a header with avatar and refresh buttons, and a bottom bar with publish and audit
 * buttons. onCreate builds the adapter and animations, and onActivityCreated binds the adapter to
 * the activity's pager, wires listeners, registers for skin changes and starts the new-message
 * timer. A LOAD_FINISH_ACTION broadcast reveals the hidden indicators on the first successful load
 * and restarts the timer when the hot or latest lists finish. A handler runnable shows the hint on
 * tabs 0 and 1, and otherwise leaves a pending flag for later. The fragment also acts as pre/post
 * plugin for loading the user profile, and a nested static class performs a version check.
 */
package com.calriro.KLMaHua.fragment.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.DensityUtil;
import com.belrovio.util.SharePreferenceUtils;
import com.belrovio.util.StringUtils;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.checknewversion.CheckNewVersionFragment;
import com.calriro.KLMaHua.fragment.absfragment.MainAbsFragment;
import com.calriro.KLMaHua.fragment.absfragment.ParentAbsFragment;
import com.calriro.KLMaHua.fragment.joke.JokePullListViewFragment;
import com.calriro.KLMaHua.fragment.main.adapter.MainFragmentAdapter;
import com.calriro.KLMaHua.user.User;
import com.calriro.KLMaHua.user.UserUtil;
import com.calriro.customview.CircleImageView;
import com.calriro.customview.ImageTextButton;
import com.calriro.customview.KlmhMainMsgView;
import com.calriro.customview.UIHelper;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.calriro.project.foConst;
import com.calriro.util.Skinable;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullHttpListView;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.pelviren.honeyant.MVC.HAHttpListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.calriro.customview.TabPageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends MainAbsFragment implements View.OnClickListener, Skinable.SkinableListener,
        HAHttpTaskPrePlugin, HAHttpTaskPostPlugin {
    /**
     * Used as the log tag throughout, and passed with the other fragments' TAGs when opening them.
     */
    public static String TAG = MainFragment.class.getName();

    /**
     * Created in onCreate on the child fragment manager, so the tab fragments are nested inside
     * this fragment.
     */
    MainFragmentAdapter mAdapter;
    /**
     * Looked up from the main activity's view tree rather than from rootView, so that activity
     * must already contain R.id.pager.
     */
    ViewPager mPager;
    /**
     * Registered on the main activity in onStart and unregistered there in onStop. onDestroy and
     * onDetach also try to unregister it, each inside its own try.
     */
    private LoadFinishStateReceiver loadFinishStateReceiver = new LoadFinishStateReceiver();
    
    /**
     * Pending-hint flag: the runnable sets it when it fires while the fragment is stopped or off
     * tabs 0 and 1. onPageSelected and onResume consume it.
     */
    private boolean isShowMess = false;
    /**
     * True between onStop and onStart; the runnable reads it to decide whether to show the hint
     * now or defer it.
     */
    private boolean isStop = false;
    
    /**
     * The receiver reads LOAD_FINISH_STATUS as a boolean that defaults to false, and
     * LOAD_FINISH_EXTRA as the URL of the list that finished loading.
     */
    public static final String LOAD_FINISH_ACTION = "main_load_finish";
    public static final String LOAD_FINISH_EXTRA = "load_extra";
    public static final String LOAD_FINISH_STATUS = "load_status";

    private LinearLayout vv = null;
    private LinearLayout indicatorLayout = null;
    private int indicatorLayoutHeight = 0;
    private int topMargin = 0;
    private int topMarginTmp = 0;
    private LinearLayout rl = null;
    private RelativeLayout headerL = null;
    /**
     * Defaults to true and is changed only through setScroll.
     */
    private boolean isScroll = true;
    /**
     * Written only by onPageSelected. It selects the list fragment for refresh and reselect, and
     * gates the hint to tabs 0 and 1.
     */
    private int currentIndex = 0;

    public LinearLayout getIndicatorLayout() {
      return indicatorLayout;
    }

    /**
     * 是否展示顶部
     * @return
     */
    public boolean isScroll() {
      return isScroll;
    }

    public void setScroll(boolean isScroll) {
      this.isScroll = isScroll;
    }

    /**
     * Takes no arguments; all setup happens in the lifecycle callbacks.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DLog.i(TAG, "onAttach");
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the hint runnable and its reposts run on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DLog.i(TAG, "onCreate");
        
        mAdapter = new MainFragmentAdapter(getChildFragmentManager());
        
        // Loaded once and reused. onScroll restarts down_fade_out and down_fade_in on the bottom
        // bar and replaces their listener each time.
        down_fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_fadeout);
        down_fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_fadein);
        
        up_fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.main_up_fadeout);
        up_fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.main_up_fadein);

        page_up_fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.page_main_up_fadeout);
        page_up_fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.page_main_up_fadein);
    }

    /**
     * Filled by initLayoutHeight: width and widthTmp start equal at 120dp in pixels, and height is
     * 60dp.
     */
    private int width, height, widthTmp;
    

    /**
     * Converts the fixed dp sizes to pixels, so it needs getActivity() to be non-null;
     * onActivityCreated calls it before the pager is set up.
     */
    private void initLayoutHeight() {
        headerHeight = DensityUtil.dip2px(getActivity(), 60);
        indectorHeight = DensityUtil.dip2px(getActivity(), 60);
        DLog.e(TAG, "headerHeight-->" + headerHeight + " indectorHeight-->" + indectorHeight);
        // Pager height is what remains after the header and indicator. If dip2px returns 120 for
        // 60dp, a 1280px screen gives 1280 - 120 - 120 = 1040.
        mPagerHeight = foConst.SCREEN_HEIGHT - (int) headerHeight - indectorHeight;
        width = widthTmp = DensityUtil.dip2px(getActivity(), 120);
        height = DensityUtil.dip2px(getActivity(), 60);
    }

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        // rootView is kept so onChangeSkin can recolor the background.
        rootView = inflater.inflate(R.layout.klmh_activity_main, container, false);
        return rootView;
    }

    /**
     * Routes the avatar (R.id.home) and the refresh button into onClick.
     */
    public void initOnClickAction() {
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.refresh).setOnClickListener(this);
    }

    private TabPageIndicator indicator;
    private UnderlinePageIndicator mIndicator;
    private ImageView avatarImage;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DLog.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // refreshHome later casts this view to CircleImageView, so R.id.home must have that type
        // in the layout.
        avatarImage = (ImageView) findViewById(R.id.home);
        // onClick's msg_content and close_btn cases handle the hint's clicks.
        klmh_new_message_id = ((KlmhMainMsgView)findViewById(R.id.klmh_new_message_id));
        klmh_new_message_id.setMsgOnClickListener(this);
        // Runs before the click wiring; it either starts a profile request or draws the avatar,
        // depending on the stored user.
        refreshHome();
        initOnClickAction();
        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
        indicatorLayoutHeight = DensityUtil.dip2px(getActivity(), 44);
        rl = (LinearLayout) findViewById(R.id.main_bottomLayout);
        headerL = (RelativeLayout) findViewById(R.id.main_headerL);
        headerText = (TextView) findViewById(R.id.klmh_view);
        
        // The pager comes from the activity, so this fragment configures a view it does not
        // inflate.
        mPager = (ViewPager) ProjectApplication.mainActivity.findViewById(R.id.pager);
        
        publishBtn = (ImageTextButton)findViewById(R.id.main_publish_id);
        auditBtn = (ImageTextButton)findViewById(R.id.main_audit_id);
        
        publishBtn.setOnClickListener(this);
        auditBtn.setOnClickListener(this);
        
        // These casts require headerL and rl to be direct children of a RelativeLayout; any other
        // parent throws ClassCastException here.
        headerParams = (RelativeLayout.LayoutParams) headerL.getLayoutParams();
        bottomParams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        
        mAdapter.setHintView(hintView);
        
        initLayoutHeight();
        mPager.setAdapter(mAdapter);
        
        // onPageSelected handles five positions (0–4). A limit of 4 pages on each side keeps all
        // of them created, whichever tab is selected.
        mPager.setOffscreenPageLimit(4);
        
        // The indicators are not bound to mPager here. LoadFinishStateReceiver binds them when the
        // first successful load arrives while the tab strip is GONE.
        indicator = (TabPageIndicator) getView().findViewById(R.id.tbindicator);
        mIndicator = (UnderlinePageIndicator)getView().findViewById(R.id.indicator);
        // With fading off, the underline stays drawn instead of fading out when the pager is idle.
        mIndicator.setFades(false);
        
        // Tapping the already-selected tab scrolls that list to the top. It uses currentIndex,
        // which onPageSelected has already set to the same position.
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            
            @Override
            public void onTabReselected(int position) {
                // The cast requires every adapter page to be a JokePullListViewFragment. A null
                // list or ListView makes the tap a no-op.
                HAPullHttpListView httpListView = ((JokePullListViewFragment) mAdapter.getItem(currentIndex))
                        .getHttpListView();
                if (httpListView != null && httpListView.getListView() != null) {
                    httpListView.getListView().setSelection(0);
                }
            }
        });
        // Only mIndicator gets the page-change listener. onPageSelected therefore forwards the
        // position to the tab strip at the end so both indicators stay in step.
        final PageIndicator indicatorfinal = indicator;
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Tabs 0 and 1 show a deferred hint, if one is pending, and restart the 15-minute
                // countdown. Tabs 2 to 4 stop the hint and hide it. Every tab sends its own
                // analytics event.
                currentIndex=position;
                switch (currentIndex) {
                case 0:
                    if(isShowMess) {
                        klmh_new_message_id.show();
                        resetMsgHandle();
                        isShowMess = false;
                    }
                    MobclickAgent.onEvent(getActivity(), "klmh_new_menu_hot");
                    break;
                case 1:
                    if(isShowMess) {
                        klmh_new_message_id.show();
                        resetMsgHandle();
                        isShowMess = false;
                    }
                    MobclickAgent.onEvent(getActivity(), "klmh_new_menu_new");
                    break;
                case 2:
                    // On the media tabs the hint is never shown: its runnable is removed and the
                    // view hidden. The fragment's own timer keeps running and will set isShowMess
                    // when it fires.
                    klmh_new_message_id.removeRunnable();
                    klmh_new_message_id.setVisibility(View.GONE);
                    MobclickAgent.onEvent(getActivity(), "klmh_new_menu_pic");
                    break;
                case 3:
                    klmh_new_message_id.removeRunnable();
                    klmh_new_message_id.setVisibility(View.GONE);
                    MobclickAgent.onEvent(getActivity(), "klmh_new_menu_text");
                    break;
                case 4:
                    klmh_new_message_id.removeRunnable();
                    klmh_new_message_id.setVisibility(View.GONE);
                    MobclickAgent.onEvent(getActivity(), "klmh_new_menu_gif");
                    break;

                default:
                    break;
                }
                // Keeps the tab strip in step with the underline indicator, whose listener this
                // is.
                indicatorfinal.setCurrentItem(position);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        /* Indictor over */
        gesture = new GestureDetector(getActivity(), new MyGesterListener());
        // Skin changes from then on arrive in onChangeSkin.
        Skinable.getInstance().addListener(this);
        // Starts the first countdown, so the hint can appear 15 minutes after the screen is set
        // up.
        resetMsgHandle();
    }

    /**
     * Handles LOAD_FINISH_ACTION broadcasts. The indicator work needs a true status, while the
     * timer reset depends only on the URL.
     */
    private class LoadFinishStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean state = intent.getBooleanExtra(LOAD_FINISH_STATUS, false);
            String url = intent.getStringExtra(LOAD_FINISH_EXTRA);
            // The GONE check makes the reveal happen once. Later successful loads find the strip
            // VISIBLE and skip binding. The tab background is chosen from the stored skin: 0 is
            // the default colors, any other id the black set.
            if (state && indicator != null && indicator.getVisibility() == View.GONE) {
                indicator.setViewPager(mPager);
                indicator.setVisibility(View.VISIBLE);
                
                mIndicator.setViewPager(mPager);
                mIndicator.setVisibility(View.VISIBLE);
                
                if (AccountStorage.getInstance().skinId == 0) {
                    indicator.setChildBackgroundRes(R.color.sys_tab_bg_color);
                } else {
                    indicator.setChildBackgroundRes(R.color.sys_tab_bg_color_black);
                }
            }
            
            //最热和最新加载完成，就加载消息提示
            if(ProjectConst.PATH_JOKE_HOTNEW.equals(url) || ProjectConst.PATH_JOKE_LATEST.equals(url)) {
                // Each finished hot or latest load pushes the hint back a full 15 minutes, even
                // when the load failed.
                resetMsgHandle();
            }

        }
    }
    
    /**
     * Adds nothing to the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
    
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LOAD_FINISH_ACTION);
        // Registered on the main activity, so the broadcast must be sent through a context that
        // reaches that registration.
        ProjectApplication.mainActivity.registerReceiver(loadFinishStateReceiver, intentFilter);
        // Lets the runnable show the hint again once the fragment is started.
        isStop = false;
    }
    
    /**
     * 开始亮显，隐藏提示框
     */
    @Override
    public void onResume() {
        super.onResume();
        regOnTouch();
        // When the stored hot-list timeout flag is true, the pager jumps back to the first tab.
        boolean timeOut = SharePreferenceUtils.getSharePreferencesBoolValue(ProjectConst.PATH_JOKE_HOT+"_timeout");
        if(timeOut) {
            mPager.setCurrentItem(0);
        }
        DLog.i(TAG, "0521__onresume_"+TAG);
        klmh_new_message_id.setVisibility(View.GONE);
        //当当前是最热这个或是最新模块,并且是可以展示消息提示的情况
        if(isShowMess && (currentIndex==0 || currentIndex==1)) {
            // removeCallbacks before postDelayed keeps at most one runnable queued, so the next
            // hint is a full 900000 ms (15 minutes) away.
            isShowMess = false;
            handler.removeCallbacks(runnable);
            klmh_new_message_id.show();
            handler.postDelayed(runnable,timedelay);
        }
    }

    /**
     * Stopping does not cancel the runnable. If it fires while stopped it only sets isShowMess and
     * does not repost, so the cycle resumes through onResume, tab selection or resetMsgHandle.
     */
    @Override
    public void onStop() {
        super.onStop();
        unRegOnTouch();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is swallowed here and in onDestroy and onDetach.
        try {
            ProjectApplication.mainActivity.unregisterReceiver(loadFinishStateReceiver);
        } catch (Exception e) {
           
        }
        isStop = true;
    }

    /**
     * The view argument is ignored; this just reloads the current tab's list.
     */
    public void refresh(View v) {
      refreshList();
    }
    
    /**
     * Reloads the list of the selected tab. If the fragment has no list view or ListView yet,
     * nothing happens.
     */
    public void refreshList(){
      HAPullHttpListView httpListView = ((JokePullListViewFragment) mAdapter.getItem(currentIndex))
              .getHttpListView();

      if (httpListView != null && httpListView.getListView() != null) {
          httpListView.setPullDownStatus(4);
          httpListView.getListView().setSelection(0);
          // The callback is replaced on every call. After the request finishes it restores the
          // refresh button and hides the progress bar that onClick showed.
          httpListView.setAfterExecuteInter(new HAHttpListView.AfterExecuteInter() {
              @Override
              public void afterExecute(HAHttpTask task) {
                  findViewById(R.id.refresh).setVisibility(View.VISIBLE);
                  findViewById(R.id.refresh_progress_bar).setVisibility(View.GONE);
              }
          });
          httpListView.executeRequest();
      }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Publish and audit require a non-null, non-empty nick name; otherwise the login page opens.
     * Home logs an event and calls showHome.
     */
    @Override
    public void onClick(View v) {
        Fragment fragment = null;
        switch (v.getId()) {
        case R.id.main_publish_id://发布
            if(ProjectApplication.getCurrentUser().getNick_name() == null || "".equals(ProjectApplication.getCurrentUser().getNick_name())){
                openLoginPage();
            } else {
                fragment = PublishFragment.newInstance();
                BaseOpen(true, PublishFragment.TAG, this, fragment);
            }
            break;
        case R.id.main_audit_id://审核
            if(ProjectApplication.getCurrentUser().getNick_name() == null || "".equals(ProjectApplication.getCurrentUser().getNick_name())){
                openLoginPage();
            } else {
                fragment = AuditFragment.newInstance();
                BaseOpen(true, AuditFragment.TAG, this, fragment);
            }
            break;
        case R.id.home:
            MobclickAgent.onEvent(getActivity(), "klmh_new_home");
            showHome(v);

            break;
        case R.id.refresh:

            // The button is hidden and the spinner shown until refreshList's after-execute
            // callback swaps them back.
            v.setVisibility(View.GONE);
            findViewById(R.id.refresh_progress_bar).setVisibility(View.VISIBLE);

            refresh(v);
            break;
        case R.id.msg_content://点击消息提示信息
            // There is no break here, so tapping the hint text reloads the list and then falls
            // into close_btn, which hides the hint and restarts the 15-minute countdown.
            refreshList();
        case R.id.close_btn://点击关闭消息提示
            klmh_new_message_id.hide();
            resetMsgHandle();
            break;
        }
    }

    private ImageTextButton publishBtn,auditBtn;
    private TextView headerText;

    /**
     * skinId 0 selects the default colors and any other id selects the black variants. The refresh
     * button's alpha is set the same way for both.
     */
    @Override
    public void onChangeSkin(int skinId) {
        if (skinId == 0) {
            rootView.setBackgroundResource(R.color.sys_default_bg_color);
            headerL.setBackgroundResource(R.color.sys_default_color);
            // The header text color is set only while the fragment is added; the other views are
            // recolored regardless.
            if (isAdded()) {
                headerText.setTextColor(ProjectApplication.mContext.getResources().getColor(R.color.white));
            }
            indicator.setChildBackgroundRes(R.color.sys_tab_bg_color);
            indicator.setChildTextColor(R.drawable.sys_tab_selector_tabtext);
            
            mIndicator.setBackgroundResource(R.color.sys_tab_bg_color);
            
            //获取底部的按钮背景图
            publishBtn.setBackgroundResource(R.drawable.sys_button_drawable);
            publishBtn.setTextColorRes(R.color.white);
            publishBtn.setImgResource(R.drawable.sys_main_publish_bg);
            
            auditBtn.setBackgroundResource(R.drawable.sys_button_drawable);
            auditBtn.setTextColorRes(R.color.white);
            auditBtn.setImgResource(R.drawable.sys_main_audit_bg);
            
            // The split view and the home avatar are looked up by id inside a try; an exception is
            // printed and the rest of the skin change continues. In the black skin the avatar is
            // dimmed to half alpha.
            try {
                findViewById(R.id.main_bottom_split_view).setBackgroundResource(R.color.main_bottom_split);
                findViewById(R.id.home).setAlpha(1.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rootView.setBackgroundResource(R.color.sys_default_bg_color_black);
            headerL.setBackgroundResource(R.color.sys_default_color_black);
            if (isAdded()) {
                headerText.setTextColor(ProjectApplication.mContext.getResources().getColor(
                        R.color.sys_default_text_color_black));
            }
            indicator.setChildBackgroundRes(R.color.sys_tab_bg_color_black);
            indicator.setChildTextColor(R.drawable.sys_tab_selector_tabtext_black);
            
            mIndicator.setBackgroundResource(R.color.sys_tab_bg_color_black);
            
            //获取底部的按钮背景图
            publishBtn.setBackgroundResource(R.drawable.sys_button_drawable_black);
            publishBtn.setTextColorRes(R.color.sys_default_text_color_black);
            publishBtn.setImgResource(R.drawable.sys_main_publish_bg_black);
            
            auditBtn.setBackgroundResource(R.drawable.sys_button_drawable_black);
            auditBtn.setTextColorRes(R.color.sys_default_text_color_black);
            auditBtn.setImgResource(R.drawable.sys_main_audit_bg_black);
            
            
            try {
                findViewById(R.id.main_bottom_split_view).setBackgroundResource(R.color.main_bottom_split_black);
                findViewById(R.id.home).setAlpha(0.5f);
            } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        findViewById(R.id.refresh).setAlpha(UIHelper.getTouchAlpha());
    }

    /**
     * Chooses among three states. A null nick name with a token starts a profile request, a
     * non-empty nick name shows the user's avatar, and anything else shows the default home icon.
     * For example, nick "" with any token is not null, so the first branch is skipped and the
     * default icon appears.
     */
    @SuppressWarnings("deprecation")
    private void refreshHome() {
        if (ProjectApplication.getCurrentUser().getNick_name() == null
                && ProjectApplication.getCurrentUser().getToken() != null) {
            HAHttpTask task = new HAHttpTask();
            task.canceler = this;
            task.flag = "queryUser";
            task.addPostPlugin(this);
            task.addPrePlugin(this);
            // This fragment is both pre and post plugin, so the request is filled in by
            // onHttpTaskPrePluginExecute and the reply handled by onHttpTaskPostPluginExecute.
            ProjectApplication.httpTaskExecutor.executeTask(task);
        } else if (ProjectApplication.getCurrentUser().getNick_name() != null
                && !"".equals(ProjectApplication.getCurrentUser().getNick_name())) {
            ((CircleImageView) avatarImage).setShow(true);
            ImageLoader.getInstance().displayImage(ProjectApplication.getCurrentUser().getAvatar(),
                    avatarImage, ProjectApplication.user_options);
        } else {
            ((CircleImageView) avatarImage).setShow(false);
            ((CircleImageView) avatarImage).setImageResource(R.drawable.sys_title_home_drawable);
        }
    }
    
    /**
     * When a show/hide transaction makes the fragment visible again, the avatar is redrawn so it
     * reflects login or logout.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshHome();
        }
    }

    /**
     * Parses the reply body as JSON. A code of 0 or more counts as success, and the fields under
     * "data" are copied into the current user, which is then stored and redrawn.
     */
    @Override
    public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
        try {
            // Decodes the bytes with the platform default charset before parsing; malformed JSON
            // ends up in the JSONException handler.
            String responseData = new String(response.data);
            JSONObject responseJson = new JSONObject(responseData);
            if (responseJson != null) {
                int code = responseJson.optInt("code");
                if (code >= 0) {
                    responseJson = responseJson.optJSONObject("data");
                    if (responseJson != null) {
                        DLog.i(TAG, responseJson.toString());
                        User user = ProjectApplication.getCurrentUser();
                        // optString returns "" and optInt returns 0 for missing keys. After this
                        // update the nick name is never null, so the following refreshHome cannot
                        // start another query.
                        user.setNick_name(responseJson.optString("nick_name"));
                        user.setAvatar(responseJson.optString("avatar"));
                        user.setScore(responseJson.optInt("score"));
                        user.setTotalJokeNum(responseJson.optInt("totalJokeNum"));
                        user.setLevel(responseJson.optInt("level"));
                        user.setTotalAuditNum(responseJson.optInt("totalAuditNum"));
                        user.setFeedMessageCount(responseJson.optInt("feedMessageCount"));
                        user.setAtMessageCount(responseJson.optInt("atMessageCount"));
                        // The user is saved both through UserUtil and in ProjectApplication, so
                        // later reads of getCurrentUser see the new values.
                        UserUtil.setUser(user);
                        ProjectApplication.setUser(user);
                        refreshHome();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in the profile request: it signs an empty parameter map with the user's token and
     * secret.
     */
    @Override
    public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {
        HashMap<String, String> params = new HashMap<String, String>();
        request.url = ProjectConst.PATH_JOKE_USER_HOME;
        request.method = 0;
        // Without a token the request keeps its default params; refreshHome only sends this
        // request when a token exists.
        if (ProjectApplication.getCurrentUser().getToken() != null) {
            request.params = CommTool.generateGetXsign(
                    request.url,
                    params,
                    ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
        }
    }

    /**
     * Removing the runnable stops a queued hint from touching views after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        try {
            // This attempt uses the application context, not the main activity; the exception is
            // ignored.
            ProjectApplication.mContext.unregisterReceiver(loadFinishStateReceiver);
        } catch (Exception e) {
           
        }
    }

    /**
     * Repeats the guarded unregister attempt.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            ProjectApplication.mContext.unregisterReceiver(loadFinishStateReceiver);
        } catch (Exception e) {
           
        }
    }

    private RelativeLayout.LayoutParams pp, headerParams, bottomParams;
    private Animation down_fade_out, down_fade_in,up_fade_out,up_fade_in,page_up_fade_out,page_up_fade_in;

    /**
     * Applies the final visibility only when the animation ends, so a fading-out view stays
     * visible during the fade and becomes GONE afterwards.
     */
    public class MyListener implements Animation.AnimationListener {
        private View view;
        private int visible;

        public MyListener(View v, int vis) {
            this.view = v;
            this.visible = vis;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            this.view.setVisibility(visible);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    };

    private float headerHeight = 0;

    private int mPagerHeight = 0;
    private int indectorHeight = 0;
    private int marginTmp = 0;

    /**
     * Displacement from the start of the gesture to the current event. It is kept in fields so a
     * later event with a null start reuses the last values.
     */
    private float lenY = 0;
    private float lenX = 0;

    /**
     * Only onScroll has visible effects: it hides or shows the bottom bar, and every callback
     * returns false so touches are not consumed.
     */
    public class MyGesterListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * Splits at half the range: above half goes fully open, otherwise fully closed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 松手时吸附到完全展开或完全收起
            if (marginTmp > topMarginTmp / 2) {
                marginTmp = topMarginTmp;
            } else {
                marginTmp = 0;
                int marginOffset = -indectorHeight;
            }

            DLog.i("UP", "UPmarginTmp--> " + marginTmp);
            float ff = (float) marginTmp / (float) topMarginTmp;
            int wTmp = Float.valueOf(width * ff).intValue();

            if (wTmp >= widthTmp) {
                int maxWidth = widthTmp;
            }
            DLog.d("isScroll", "isScroll : " + isScroll);
            
            if (isScroll) {
            }

            return false;
        }
        

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float paramFloat1, float distanceY) {

            // The start event can be null, so the distances are updated only when both events
            // exist.
            if (e1 != null && e2 != null) {

                lenY = e2.getY() - e1.getY();
                lenX = e2.getX() - e1.getX();
            }

            int margTop = Float.valueOf(lenY).intValue();

            // The drag offset is added to topMargin and clamped to 0..topMarginTmp; for example, a
            // sum of -30 becomes 0.
            marginTmp = topMargin + margTop;
            marginTmp = marginTmp <= 0 ? 0 : marginTmp;

            if (marginTmp <= 0) {
                marginTmp = 0;
            } else if (marginTmp >= topMarginTmp) {
                marginTmp = topMarginTmp;
            }

            float ff = (float) marginTmp / (float) topMarginTmp;
            int wTmp = Float.valueOf(width * ff).intValue();

            if (wTmp >= widthTmp) {
                int maxWidth = widthTmp;
            }

            int indectorMargin = -margTop;
            if (indectorMargin < -indectorHeight) {
                indectorMargin = -indectorHeight;
            }

            DLog.d("isScroll", "isScroll : " + isScroll);

            if (isScroll) {
            }

            DLog.i(TAG, "paramFloat2paramFloat2paramFloat2-->" + distanceY + "  lenY--->" + lenY);

            // distanceY is the previous Y minus the current Y. Starting at y=500 and moving from
            // 430 to 420 gives lenY=-80 and distanceY=10, so an upward drag hides the bar. lenX is
            // signed, so a leftward drag passes the 80px test at any length.
            if (e1 != null && e2 != null && lenX < 80 && lenY < 0 && distanceY > 0) {
                if (rl.isShown()) {
                    rl.startAnimation(down_fade_out);
                    // The listener is attached right after startAnimation, before the first frame
                    // is drawn, so it is in place when the animation ends. The isShown check
                    // starts each fade only once per direction.
                    down_fade_out.setAnimationListener(new MyListener(rl, View.GONE));
                }
            }

            // The mirror case: a downward drag still moving down (lenY > 0, distanceY < 0) brings
            // the hidden bar back.
            if (e1 != null && e2 != null && lenX < 80 && lenY > 0 && distanceY < 0) {
                if (!rl.isShown()) {
                    rl.startAnimation(down_fade_in);
                    down_fade_in.setAnimationListener(new MyListener(rl, View.VISIBLE));
                }
            }
            
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

    }

    /**
     * Static, so it holds no reference to a MainFragment. It checks for a newer app version and,
     * if one exists, opens CheckNewVersionFragment.
     */
    public static class DownloadAppHttpTask implements HAHttpTaskPrePlugin,
            HAHttpTaskPostPlugin {
        @Override
        public void onHttpTaskPrePluginExecute(final HAHttpTask task,
                                               final HAHttpTask.HAHttpTaskRequest request) {
            // The request carries the channel name as version_type and is signed with the current
            // user's token and secret, even when these are null.
            request.url = ProjectConst.PATH_COMMON_VERSION;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("version_type", foConst.CHANNEL_NAME);
            request.method = 0;

            request.params = CommTool.generateGetXsign(request.url,
                    params,
                    ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
        }

        @Override
        public void onHttpTaskPostPluginExecute(final HAHttpTask task,
                                                final HAHttpTask.HAHttpTaskResponse response) {
            // Only HTTP 200 is parsed. Here only a positive code counts as success, unlike the
            // profile reply, which accepts 0.
            if (response.statusCode == 200) {
                String requestData = new String(task.response.data);
                try {
                    JSONObject requestJson = new JSONObject(requestData);
                    int code = requestJson.optInt("code");

                    if (code <= 0) {

                    } else {
                        requestJson = requestJson.optJSONObject("data");
                        // The dialog opens only when compareVersion returns more than zero for the
                        // server's version against foConst.VERSION_NAME; equal versions return 0
                        // and do nothing.
                        if (StringUtils.compareVersion(requestJson.optString("version"), foConst.VERSION_NAME) > 0) {

                            final String content = requestJson.optString("info");
                            final String title = requestJson.optString("name");
                            final String url = requestJson.optString("package_url");

                            Fragment to = CheckNewVersionFragment.newInstance(title, content, url);
                            // Uses the shared fragment manager in ParentAbsFragment. Adding with
                            // addToBackStack lets the back key close the dialog, and
                            // commitAllowingStateLoss avoids an exception if state was already
                            // saved when the reply arrives.
                            FragmentTransaction ft = ParentAbsFragment.fm.beginTransaction();
                            ft.add(R.id.mainframeLayout, to).addToBackStack(null);
                            ft.show(to).commitAllowingStateLoss();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds and queues a task whose request and reply are both handled by this object; the
         * flag is the class name.
         */
        public void executeUpdate() {
            HAHttpTask task = new HAHttpTask();
            task.canceler = this;
            task.flag = this.getClass().getName();
            task.addPostPlugin(this);
            task.addPrePlugin(this);
            ProjectApplication.httpTaskExecutor.executeTask(task);
        }
    }

    /**
     * 900000 ms, which is 15 minutes between hints.
     */
    private long timedelay = 900000;
    /**
     * When started and on tab 0 or 1, it shows the hint and schedules itself again. Otherwise it
     * sets isShowMess and stops, leaving onPageSelected or onResume to show the hint and restart
     * the cycle.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            //判断当前是否活着，必须是最热或是最新
            if(!isStop && (currentIndex == 0 || currentIndex == 1)) {
                isShowMess = false;
                klmh_new_message_id.show();
                handler.postDelayed(this, timedelay);
            } else {
                //当当前不在最热或是最新的情况下不展示，等待跳转的时候再展示
                isShowMess = true;
            }
        }
    };
    private KlmhMainMsgView klmh_new_message_id;
    /**
     * Restarts the countdown from now; removing the queued runnable first keeps a single pending
     * instance, so repeated calls never stack hints.
     */
    public void resetMsgHandle(){
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,timedelay);
    }
    
}
