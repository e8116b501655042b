/*
 * Shows the user's account page. With a login token it fills a profile panel from the shared
 * current user; without one it shows the login choices. It also routes taps on its menu rows to
 * other fragments. afterOnResume is the single refresh path, called on resume, on becoming visible
 * again, after logout and after third-party login. Profile data comes from a signed request built
 * in preTaskPost, and afterTaskPost copies the reply into the shared user, stamps
 * foConst.USER_FORCE_REFRESH_TIME and redraws. A checkbox switches the stored skin id between 0
 * and 1, and onChangeSkin repaints the views for either id.
 */
package com.calriro.KLMaHua.fragment.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.jokedownload.JokeDownloadFragment;
import com.calriro.KLMaHua.fragment.main.AuditFragment;
import com.calriro.KLMaHua.fragment.main.PublishFragment;
import com.calriro.KLMaHua.fragment.market.MarketMainFragment;
import com.calriro.KLMaHua.fragment.mygift.MarketGiftListViewFragment;
import com.calriro.KLMaHua.user.User;
import com.calriro.KLMaHua.user.UserUtil;
import com.calriro.customview.CircleImageView;
import com.calriro.customview.ImageTextButton;
import com.calriro.customview.UIHelper;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.calriro.project.foConst;
import com.calriro.util.Skinable;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the view-binding, click, skin and request hooks declared by UserAuthLoginFragment; the
 * request is built in preTaskPost and its reply handled in afterTaskPost.
 */
public class UserCenterFragment extends UserAuthLoginFragment {

    /**
     * Log tag, and the name passed to initTask and used as the key when other pages open from
     * here.
     */
    public static String TAG = UserCenterFragment.class.getName();
    /**
     * Login option views; skin changes only alter their alpha, and their clicks all go to onClick.
     */
    private TextView wxLogin,qqLogin,wbLogin,mhLogin;
    /**
     * mutiLinearLayout holds the login choices and userInfoLayout the profile; hideUserInfo and
     * the drawing branch of showUserInfo each leave exactly one of the two visible.
     */
    private LinearLayout mutiLinearLayout;
    private RelativeLayout userInfoLayout;
    private CircleImageView avatar_id;
    private TextView avataName;
    private ImageView imgLevel;
    /**
     * Profile labels: score, level with a 级 suffix, joke total and audit total, in that order, all
     * filled by showUserInfo.
     */
    private TextView uc_mb_num,uc_dj,uc_tg_num,uc_sg;
    /**
     * Unread badges for feed and at messages, hidden when their count is not positive or when the
     * matching row is opened.
     */
    private TextView meg_hint,at_meg_hint;
    private ImageTextButton publish_btn,audit_btn;
    private Button checkin_btn,task_btn,message_btn;
    private Button m_at,m_publish_bnt,m_data,m_gift,m_download,m_market,m_light_night_set,m_feedback,m_set;
    private CheckBox lightNightCheckBox;
    /**
     * Read once when the fragment is constructed, true meaning skin id 0. Only the light/night row
     * click updates it afterwards; the checkbox listener does not.
     */
    private boolean isDay = AccountStorage.getInstance().skinId == 0;

    /**
     * Takes no arguments; everything shown is read later from ProjectApplication and
     * AccountStorage.
     */
    public static UserCenterFragment newInstance() {
        UserCenterFragment fragment = new UserCenterFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DLog.i(TAG, "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before super.onActivityCreated so the flag is already in place while the parent's
        // setup runs.
        setRegisterTouch(false);
        super.onActivityCreated(savedInstanceState);
        setCustomTitle("我的");
        // The starting state is applied before the listener is attached, so restoring it neither
        // saves nor broadcasts a skin change.
        lightNightCheckBox.setChecked(!this.isDay);
        lightNightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means night, skin id 1; unchecked stores 0. The id is saved before
                // notifySkinChange, so the stored value already matches when the change is
                // broadcast.
                if(isChecked){
                    AccountStorage.getInstance().skinId = 1;
                }else{
                    AccountStorage.getInstance().skinId = 0;
                }
                AccountStorage.getInstance().save(ProjectApplication.mContext);
                Skinable.getInstance().notifySkinChange(AccountStorage.getInstance().skinId);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, before onResume, whose refresh may execute commTask.
        initTask(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume, unhide, logout and third-party login all refresh through afterOnResume, so they
        // share one decision path.
        afterOnResume();
    }

    /**
     * Sends the profile request only when a token exists; the reply arrives in afterTaskPost.
     * Without a token nothing is sent and the view stays as it was.
     */
    private void loadUserInfo() {
        if (ProjectApplication.getCurrentUser().getToken() != null) {
            ProjectApplication.httpTaskExecutor.executeTask(commTask);
        }
    }

    /**
     * 刷新页面信息
     */
    public void afterOnResume() {
        // Decision order: no token shows the login choices; a token with a null or empty nickname
        // fetches the profile first; otherwise showUserInfo draws the cached user, and may itself
        // decide to fetch again.
        if (ProjectApplication.getCurrentUser().getToken() != null) {
            if (ProjectApplication.getCurrentUser().getNick_name() == null || "".equals(ProjectApplication.getCurrentUser().getNick_name())) {
                loadUserInfo();
            } else {
                showUserInfo();
            }
        } else {
            hideUserInfo();
        }
        // Focus moves to the login layout and the inherited refresh indicator is hidden on every
        // branch, even when a request has just been sent.
        mutiLinearLayout.requestFocus();
        refreshIndicator.hide();
    }

    public void showUserInfo() {
        // Cached data is drawn only within the refresh interval. For example, with an interval of
        // 60000 ms and a last refresh 70000 ms ago, 70000 > 60000, so loadUserInfo runs and the
        // panel is drawn only after the reply. With no token, loadUserInfo sends nothing and the
        // panel is not drawn.
        if (System.currentTimeMillis() - foConst.USER_FORCE_REFRESH_TIME > foConst.USER_FORCE_REFRESH_TIME_INTERVAL) {
            loadUserInfo();
        } else {
            userInfoLayout.setVisibility(View.VISIBLE);
            mutiLinearLayout.setVisibility(View.GONE);
            User user = ProjectApplication.getCurrentUser();
            ImageLoader.getInstance().displayImage(user.getAvatar(), avatar_id);
            avataName.setText(user.getNick_name());
            imgLevel = (ImageView) findViewById(R.id.imgLevel);
            // Numbers are joined to a string first, because TextView.setText with a bare int
            // treats it as a resource id.
            uc_mb_num.setText("" + user.getScore());
            uc_dj.setText(user.getLevel() + "级");
            uc_tg_num.setText(user.getTotalJokeNum() + "篇");
            uc_sg.setText(user.getTotalAuditNum() + "篇");
            String levelStr;
            // Level icons go by tens: level 25 gives level_2 and 130 gives level_13. Any level
            // below 10, negatives included, uses level_0, so -15 does not become level_-1.
            if (user.getLevel() < 10) {
                levelStr = "level_0";
            } else {
                levelStr = "level_" + user.getLevel() / 10;
            }
            imgLevel.setImageResource(CommTool.getRID(levelStr, "drawable", getActivity()));

            //======================消息提醒================================
            if (user.getFeedMessageCount() > 0) {
                // A badge shows only for a positive count; zero or a negative count takes the else
                // branch and hides it. The at badge below follows the same rule.
                meg_hint.setVisibility(View.VISIBLE);
                meg_hint.setText("" + user.getFeedMessageCount());
            } else {
                meg_hint.setVisibility(View.GONE);
            }
            if (user.getAtMessageCount() > 0) {
                at_meg_hint.setVisibility(View.VISIBLE);
                at_meg_hint.setText("" + user.getAtMessageCount());
            } else {
                at_meg_hint.setVisibility(View.GONE);
            }

        }
    }

    public void hideUserInfo() {
        // Shows the login choices and hides the profile, the reverse of the drawing branch of
        // showUserInfo.
        userInfoLayout.setVisibility(View.GONE);
        mutiLinearLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public int getContentView() {
        return R.layout.user_center_layout;
    }


    @Override
    public void onClick(View v) {
        // Routes a tap by view id. Most targets are gated by isUserLogin, while publish, audit and
        // gift instead need a non-empty nickname and open the login page otherwise; download,
        // market, feedback, settings and the light/night row have no check.
        switch (v.getId()) {
            case R.id.m_data:
            // The avatar and the profile row open the same page.
            case R.id.avatar_id:
                if (isUserLogin()){
                    // Each analytics event is logged only after the login check passes, so refused
                    // taps are not counted.
                    MobclickAgent.onEvent(getActivity(),"klmh_new_menu_user_info");
                    BaseOpen(UserInfoFragment.TAG, this, UserInfoFragment.newInstance());
                }
                break;
            case R.id.exit_btn:
                // afterOnResume re-reads the current user right after logout, so the page matches
                // whatever state logout leaves.
                UserUtil.logout(getActivity());
                afterOnResume();
                break;
            case R.id.mh_id:
                this.openLoginPage();
                break;
            case R.id.publish_id:
                // Here a stored nickname counts as logged in; without one the tap opens the login
                // page.
                if (ProjectApplication.getCurrentUser().getNick_name() != null && !"".equals(ProjectApplication.getCurrentUser().getNick_name())) {
                    Fragment fragment = PublishFragment.newInstance();
                    BaseOpen(true, PublishFragment.TAG, this, fragment);
                } else {
                    openLoginPage();
                }
                break;
            case R.id.audit_id:
                if (ProjectApplication.getCurrentUser().getNick_name() != null && !"".equals(ProjectApplication.getCurrentUser().getNick_name())) {
                    Fragment fragment = AuditFragment.newInstance();
                    BaseOpen(true, AuditFragment.TAG, this, fragment);
                } else {
                    openLoginPage();
                }
                break;
            case R.id.checkin_id:
                if (isUserLogin()){
                    BaseOpen(CheckInFragment.TAG,this,CheckInFragment.newInstance());
                }
                break;
            case R.id.task_id:
                if (isUserLogin()){
                    MobclickAgent.onEvent(getActivity(),"klmh_new_menu_today_task");
                    // The task, message and at rows all open MessageFragment, differing only in
                    // the title string and the request path.
                    BaseOpen(MessageFragment.TAG, this, MessageFragment.newInstance(R.string.jrrw, ProjectConst.PATH_JOKE_MY_TASK));
                }
                break;
            case R.id.message_id:
                if (isUserLogin()) {
                    MobclickAgent.onEvent(getActivity(),"klmh_new_menu_my_message");
                    User user = ProjectApplication.getCurrentUser();
                    // The feed count is zeroed in the shared user and its badge hidden before the
                    // list opens, so a later redraw from cache also shows no badge until a profile
                    // fetch sets the count again.
                    user.setFeedMessageCount(0);
                    ProjectApplication.setUser(user);
                    meg_hint.setVisibility(View.GONE);
                    BaseOpen(MessageFragment.TAG, this, MessageFragment.newInstance(R.string.wdxx, ProjectConst.PATH_JOKE_MY_FEED));
                }
                break;
            case R.id.m_publish_bnt:
                if (isUserLogin()){
                    User user = ProjectApplication.getCurrentUser();
                    // Opening the joke list zeroes totalAuditNum in the shared user; that value is
                    // what uc_sg shows on the next redraw from cache.
                    user.setTotalAuditNum(0);
                    ProjectApplication.setUser(user);
                    BaseOpen(MyJokeFragment.TAG,this,MyJokeFragment.newInstance());
                }
                break;
            case R.id.at_id:
                if (isUserLogin()){
                    MobclickAgent.onEvent(getActivity(),"klmh_new_menu_at");
                    User user = ProjectApplication.getCurrentUser();
                    // Same pattern as the message row: the at count is zeroed and stored, and its
                    // badge hidden, before the list opens.
                    user.setAtMessageCount(0);
                    ProjectApplication.setUser(user);
                    at_meg_hint.setVisibility(View.GONE);
                    BaseOpen(MessageFragment.TAG, this, MessageFragment.newInstance(R.string.wdpl, ProjectConst.PATH_JOKE_MY_AT));
                }
                break;
            case R.id.m_gift:
                if (ProjectApplication.getCurrentUser().getNick_name() != null && !"".equals(ProjectApplication.getCurrentUser().getNick_name())) {
                    BaseOpen(MarketGiftListViewFragment.TAG, this, MarketGiftListViewFragment.newInstance());
                } else {
                    openLoginPage();
                }
                break;
            case R.id.m_download:
                MobclickAgent.onEvent(getActivity(),"klmh_new_menu_joke_download");
                BaseOpen(JokeDownloadFragment.TAG, this, JokeDownloadFragment.newInstance());
                break;
            case R.id.m_market:
                BaseOpen(MarketMainFragment.TAG, this, MarketMainFragment.newInstance());
                break;
            case R.id.m_light_night_set:
                // Clicking the row toggles the checkbox. For example, if it is checked, isDay
                // becomes true and setChecked(false) fires the listener, which stores skinId 0
                // and notifies the skin change.
                isDay = lightNightCheckBox.isChecked();
                lightNightCheckBox.setChecked(!isDay);
                break;
            case R.id.m_feedback:
                BaseOpen(AdviceFragment.TAG, this, AdviceFragment.newInstance());
                break;
            case R.id.m_set:
                // Opens under the literal tag userSet rather than a TAG constant; control then
                // runs into default, which only breaks.
                BaseOpen("userSet", this, UserSetFragment.newInstanse());
            default:
                break;
        }
        // Runs after every case, including ids that have no case here, such as wx_id, qq_id and
        // wb_id.
        super.onClick(v);
    }

    @Override
    public void onChangeSkin(int skinId) {
        // Skin 0 uses the light resources at full opacity. Skin 1 uses the _black resources and
        // sets the checkbox, login options and publish/audit block to half opacity. Any other id
        // skips both cases but still gets the avatar alpha, the padding and the parent call.
        switch (skinId) {
            case 0:
                findViewById(R.id.login_top_layout).setBackgroundResource(R.color.white);
                findViewById(R.id.center_pub_audit_layout).setBackgroundResource(R.color.white);
                avataName.setTextColor(getResources().getColor(R.color.color_list_title));
                ((TextView)findViewById(R.id.textView2)).setTextColor(getResources().getColor(R.color.color_list_title));
                ((TextView)findViewById(R.id.textView6)).setTextColor(getResources().getColor(R.color.color_list_title));
                uc_dj.setTextColor(getResources().getColor(R.color.color_list_title));
                ((TextView)findViewById(R.id.textView3)).setTextColor(getResources().getColor(R.color.color_list_title));
                uc_tg_num.setTextColor(getResources().getColor(R.color.color_list_title));
                ((TextView)findViewById(R.id.textView7)).setTextColor(getResources().getColor(R.color.color_list_title));
                uc_sg.setTextColor(getResources().getColor(R.color.color_list_title));
                getView().setBackgroundResource(R.color.sys_default_bg_color);
                checkin_btn.setBackgroundResource(R.drawable.sys_user_center_button);
                checkin_btn.setTextColor(getResources().getColor(R.color.color_list_title));
                task_btn.setBackgroundResource(R.drawable.sys_user_center_button);
                task_btn.setTextColor(getResources().getColor(R.color.color_list_title));
                message_btn.setBackgroundResource(R.drawable.sys_user_center_button);
                message_btn.setTextColor(getResources().getColor(R.color.color_list_title));
                m_publish_bnt.setBackgroundResource(R.drawable.sys_user_center_button);
                m_publish_bnt.setTextColor(getResources().getColor(R.color.color_list_title));
                m_data.setBackgroundResource(R.drawable.sys_user_center_button);
                m_data.setTextColor(getResources().getColor(R.color.color_list_title));
                m_gift.setBackgroundResource(R.drawable.sys_user_center_button);
                m_gift.setTextColor(getResources().getColor(R.color.color_list_title));
                m_download.setBackgroundResource(R.drawable.sys_user_center_button);
                m_download.setTextColor(getResources().getColor(R.color.color_list_title));
                m_market.setBackgroundResource(R.drawable.sys_user_center_button);
                m_market.setTextColor(getResources().getColor(R.color.color_list_title));
                m_light_night_set.setBackgroundResource(R.drawable.sys_user_center_button);
                m_light_night_set.setTextColor(getResources().getColor(R.color.color_list_title));
                m_feedback.setBackgroundResource(R.drawable.sys_user_center_button);
                m_feedback.setTextColor(getResources().getColor(R.color.color_list_title));
                m_at.setBackgroundResource(R.drawable.sys_user_center_button);
                m_at.setTextColor(getResources().getColor(R.color.color_list_title));

                m_set.setBackgroundResource(R.drawable.sys_user_center_button);
                m_set.setTextColor(getResources().getColor(R.color.color_list_title));

                publish_btn.setBackgroundResource(R.drawable.user_center_pub_audit_bg);
                audit_btn.setBackgroundResource(R.drawable.user_center_pub_audit_bg);
                findViewById(R.id.center_publish_top).setBackgroundResource(R.color.color_action_bottom);
                findViewById(R.id.center_publish_bottom).setBackgroundResource(R.color.color_action_bottom);
                findViewById(R.id.center_publish_split).setBackgroundResource(R.color.color_action_bottom);

                findViewById(R.id.task_bottom_view).setBackgroundResource(R.color.color_action_top);
                findViewById(R.id.gift_bottom_view).setBackgroundResource(R.color.color_action_top);
                findViewById(R.id.m_set_bottom_view).setBackgroundResource(R.color.color_action_top);

                // Full opacity here undoes the 0.5 alpha that skin 1 sets on the same views.
                lightNightCheckBox.setAlpha(1f);

                mhLogin.setAlpha(1f);
                wxLogin.setAlpha(1f);
                qqLogin.setAlpha(1f);
                wbLogin.setAlpha(1f);
                findViewById(R.id.center_pub_audit_layout).setAlpha(1f);

                break;
            case 1:
                // The night page mixes two colors: sys_default_bg_color_black for the top area and
                // page, and sys_default_color_black for the publish/audit block.
                findViewById(R.id.login_top_layout).setBackgroundResource(R.color.sys_default_bg_color_black);
                findViewById(R.id.center_pub_audit_layout).setBackgroundResource(R.color.sys_default_color_black);
                avataName.setTextColor(getResources().getColor(R.color.color_list_title_black));
                ((TextView)findViewById(R.id.textView2)).setTextColor(getResources().getColor(R.color.color_list_title_black));
                ((TextView)findViewById(R.id.textView6)).setTextColor(getResources().getColor(R.color.color_list_title_black));
                uc_dj.setTextColor(getResources().getColor(R.color.color_list_title_black));
                ((TextView)findViewById(R.id.textView3)).setTextColor(getResources().getColor(R.color.color_list_title_black));
                uc_tg_num.setTextColor(getResources().getColor(R.color.color_list_title_black));
                ((TextView)findViewById(R.id.textView7)).setTextColor(getResources().getColor(R.color.color_list_title_black));
                uc_sg.setTextColor(getResources().getColor(R.color.color_list_title_black));
                getView().setBackgroundResource(R.color.sys_default_bg_color_black);
                checkin_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
                checkin_btn.setTextColor(getResources().getColor(R.color.color_list_title_black));
                task_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
                task_btn.setTextColor(getResources().getColor(R.color.color_list_title_black));
                message_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
                message_btn.setTextColor(getResources().getColor(R.color.color_list_title_black));
                m_publish_bnt.setBackgroundResource(R.drawable.sys_user_center_button_black);
                m_publish_bnt.setTextColor(getResources().getColor(R.color.color_list_title_black));
                m_data.setBackgroundResource(R.drawable.sys_user_center_button_black);
                m_data.setTextColor(getResources().getColor(R.color.color_list_title_black));
                m_gift.setBackgroundResource(R.drawable.sys_user_center_button_black);
                m_gift.setTextColor(getResources().getColor(R.color.color_list_title_black));
                m_download.setBackgroundResource(R.drawable.sys_user_center_button_black);
                m_download.setTextColor(getResources().getColor(R.color.color_list_title_black));
                m_market.setBackgroundResource(R.drawable.sys_user_center_button_black);
                m_market.setTextColor(getResources().getColor(R.color.color_list_title_black));
                m_light_night_set.setBackgroundResource(R.drawable.sys_user_center_button_black);
                m_light_night_set.setTextColor(getResources().getColor(R.color.color_list_title_black));
                m_feedback.setBackgroundResource(R.drawable.sys_user_center_button_black);
                m_feedback.setTextColor(getResources().getColor(R.color.color_list_title_black));
                m_at.setBackgroundResource(R.drawable.sys_user_center_button_black);
                m_at.setTextColor(getResources().getColor(R.color.color_list_title_black));

                m_set.setBackgroundResource(R.drawable.sys_user_center_button_black);
                m_set.setTextColor(getResources().getColor(R.color.color_list_title_black));

                publish_btn.setBackgroundResource(R.drawable.sys_button_drawable_black);
                audit_btn.setBackgroundResource(R.drawable.sys_button_drawable_black);
                findViewById(R.id.center_publish_top).setBackgroundResource(R.color.color_action_top_black);
                findViewById(R.id.center_publish_bottom).setBackgroundResource(R.color.color_action_top_black);
                findViewById(R.id.center_publish_split).setBackgroundResource(R.color.color_action_top_black);

                findViewById(R.id.task_bottom_view).setBackgroundResource(R.color.color_action_top_black);
                findViewById(R.id.gift_bottom_view).setBackgroundResource(R.color.color_action_top_black);
                findViewById(R.id.m_set_bottom_view).setBackgroundResource(R.color.color_action_top_black);

                lightNightCheckBox.setAlpha(0.5f);

                mhLogin.setAlpha(0.5f);
                wxLogin.setAlpha(0.5f);
                qqLogin.setAlpha(0.5f);
                wbLogin.setAlpha(0.5f);
                findViewById(R.id.center_pub_audit_layout).setAlpha(0.5f);
                break;
        }
        // Applied for every skin id, after the per-skin alphas.
        avatar_id.setAlpha(UIHelper.getTouchAlpha());
        // Padding is set again after the backgrounds change, because setting a background drawable
        // that carries its own padding replaces the view's padding. Left padding uses
        // button_padding, right uses button_right_padding, and top and bottom are 0.
        int rightPadding = (int)getResources().getDimension(R.dimen.button_right_padding);
        int leftPadding = (int)getResources().getDimension(R.dimen.button_padding);
        checkin_btn.setPadding(leftPadding,0,rightPadding,0);
        task_btn.setPadding(leftPadding,0,rightPadding,0);
        message_btn.setPadding(leftPadding,0,rightPadding,0);
        m_publish_bnt.setPadding(leftPadding,0,rightPadding,0);
        m_data.setPadding(leftPadding,0,rightPadding,0);
        m_gift.setPadding(leftPadding,0,rightPadding,0);
        m_download.setPadding(leftPadding,0,rightPadding,0);
        m_market.setPadding(leftPadding,0,rightPadding,0);
        m_light_night_set.setPadding(leftPadding,0,rightPadding,0);
        m_feedback.setPadding(leftPadding,0,rightPadding,0);
        m_at.setPadding(leftPadding,0,rightPadding,0);
        m_set.setPadding(leftPadding,0,rightPadding,0);

        // The parent runs last, after these views are styled.
        super.onChangeSkin(skinId);
    }

    @Override
    protected void initLayoutInfo() {
        // Binds every view field; the other methods use these fields, which stay null until this
        // runs. imgLevel is looked up again each time showUserInfo draws.
        mhLogin = (TextView) findViewById(R.id.mh_id);
        wxLogin = (TextView) findViewById(R.id.wx_id);
        qqLogin = (TextView) findViewById(R.id.qq_id);
        wbLogin = (TextView) findViewById(R.id.wb_id);
        mutiLinearLayout = (LinearLayout) findViewById(R.id.muti_user_login_layout);
        userInfoLayout = (RelativeLayout) findViewById(R.id.user_info_layout);
        avatar_id = (CircleImageView) findViewById(R.id.avatar_id);
        avataName = (TextView) findViewById(R.id.avatar_name);
        imgLevel = (ImageView) findViewById(R.id.imgLevel);
        uc_mb_num = (TextView) findViewById(R.id.uc_mb_num);
        uc_dj = (TextView) findViewById(R.id.uc_dj);
        uc_tg_num = (TextView) findViewById(R.id.uc_tg_num);
        uc_sg = (TextView) findViewById(R.id.uc_sg);
        meg_hint = (TextView) findViewById(R.id.meg_hint);
        at_meg_hint = (TextView) findViewById(R.id.at_meg_hint);
        publish_btn = (ImageTextButton) findViewById(R.id.publish_id);
        audit_btn = (ImageTextButton) findViewById(R.id.audit_id);
        checkin_btn = (Button) findViewById(R.id.checkin_id);
        task_btn = (Button) findViewById(R.id.task_id);
        message_btn = (Button) findViewById(R.id.message_id);
        m_at = (Button) findViewById(R.id.at_id);
        m_publish_bnt = (Button) findViewById(R.id.m_publish_bnt);
        m_data = (Button) findViewById(R.id.m_data);
        m_gift = (Button) findViewById(R.id.m_gift);
        m_download = (Button) findViewById(R.id.m_download);
        m_market = (Button) findViewById(R.id.m_market);
        m_light_night_set = (Button) findViewById(R.id.m_light_night_set);
        m_feedback = (Button) findViewById(R.id.m_feedback);
        m_set = (Button) findViewById(R.id.m_set);
        lightNightCheckBox = (CheckBox)findViewById(R.id.m_light_night_checkbox);
    }

    @Override
    protected void initClickListener() {
        // This fragment's onClick serves all nineteen views; the login option views are registered
        // too, so their ids reach super.onClick.
        mhLogin.setOnClickListener(this);
        wxLogin.setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        wbLogin.setOnClickListener(this);
        avatar_id.setOnClickListener(this);
        publish_btn.setOnClickListener(this);
        audit_btn.setOnClickListener(this);
        checkin_btn.setOnClickListener(this);
        task_btn.setOnClickListener(this);
        message_btn.setOnClickListener(this);
        m_at.setOnClickListener(this);
        m_publish_bnt.setOnClickListener(this);
        m_data.setOnClickListener(this);
        m_gift.setOnClickListener(this);
        m_download.setOnClickListener(this);
        m_market.setOnClickListener(this);
        m_light_night_set.setOnClickListener(this);
        m_set.setOnClickListener(this);
        m_feedback.setOnClickListener(this);
    }

    @Override
    public void afterThirdLogin() {
        // Redraws from the newly stored user before confirming the login with a toast.
        afterOnResume();
        ToastUtil.show(getActivity(), R.string.login_success_str);
    }

    @Override
    public void afterTaskPost(String responseString) {
        // Handles the profile reply: a negative code shows the server's message, otherwise the
        // fields of the data object overwrite the shared user.
        DLog.i(TAG,"UserCenter-->"+responseString);
        try {
            JSONObject jsonObj = new JSONObject(responseString);
            if (jsonObj != null) {
                // optInt returns 0 when code is missing, so a reply without it is treated as
                // success.
                int code = jsonObj.optInt("code");
                if (code < 0) {
                    ToastUtil.show(getActivity(), jsonObj.optString("message"));

                } else {
                    // A reply with no data object ends here with no redraw and no toast.
                    jsonObj = jsonObj.optJSONObject("data");
                    if (jsonObj != null) {
                        DLog.i(TAG, jsonObj.toString());
                        User user = ProjectApplication.getCurrentUser();
                        // Missing keys become defaults: optString gives an empty string and optInt
                        // gives 0. An empty nick_name means the next afterOnResume fetches again
                        // instead of drawing.
                        user.setNick_name(jsonObj.optString("nick_name"));
                        user.setAvatar(jsonObj.optString("avatar"));
                        user.setScore(jsonObj.optInt("score"));
                        user.setTotalJokeNum(jsonObj.optInt("totalJokeNum"));
                        user.setLevel(jsonObj.optInt("level"));
                        user.setTotalAuditNum(jsonObj.optInt("totalAuditNum"));
                        user.setFeedMessageCount(jsonObj.optInt("feedMessageCount"));
                        user.setAtMessageCount(jsonObj.optInt("atMessageCount"));
                        // The user is stored through both UserUtil and ProjectApplication, so
                        // later getCurrentUser() calls see the new values.
                        UserUtil.setUser(user);
                        ProjectApplication.setUser(user);
                        // The time is stamped before showUserInfo, so its interval check fails and
                        // the panel is drawn instead of another request being sent, as long as the
                        // interval is not negative.
                        foConst.USER_FORCE_REFRESH_TIME = System.currentTimeMillis();
                        showUserInfo();
                    }
                }
            }
        } catch (JSONException e) {
            // Parse failures are only printed; the page keeps showing whatever it showed before.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void preTaskPost(HAHttpTask.HAHttpTaskRequest req) {
        // The request adds no parameters of its own; the empty map is what gets signed with the
        // user's token and token secret.
        HashMap<String, String> params = new HashMap<>();
        req.url = ProjectConst.PATH_JOKE_USER_HOME;
        req.method = 0;
        // Without a token, req.params is left untouched and only the url and method are set.
        if (ProjectApplication.getCurrentUser().getToken() != null) {
            req.params = CommTool.generateGetXsign(req.url, params, ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment refreshes it the same way a resume does; hiding it does
        // nothing more.
        if (!hidden) {
            afterOnResume();
        }
    }
}
