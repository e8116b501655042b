/*
 * Settings screen where the user sets font size, joke push and GIF autoplay, clears image caches,
 * checks for a new version, opens help and agreement pages and logs out. initLayoutInfo binds the
 * views and initClickListener attaches the listeners, so both must run before any method that
 * touches the view fields. onActivityCreated then copies the AccountStorage singleton into the
 * controls; each later change is written back to that singleton and saved through the host
 * activity. The version check sets the shared commTask's index to CHECK_NEW_VERSION, and the two
 * HTTP plugin hooks use that index to build the request and to handle the reply.
 */
package com.calriro.KLMaHua.fragment.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovio.util.CommTool;
import com.belrovio.util.FileUtil;
import com.belrovio.util.GifDiskLruCache;
import com.belrovio.util.StringUtils;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.checknewversion.CheckNewVersionFragment;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.KLMaHua.user.UserUtil;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.calriro.project.foConst;
import com.calriro.util.FontChangeable;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//设置页面
public class UserSetFragment extends AbsFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Task index shared by checkNewVersion and both HTTP hooks; each hook acts only when
     * task.index equals it, so the request and the reply are matched by this value.
     */
    public static int CHECK_NEW_VERSION = 1;
    private Button font_btn;
    private Button joke_push_btn;
    private CheckBox joke_push_checkbox;
    private Button gif_auto_btn;
    private CheckBox gif_auto_checkbox;
    private RadioGroup font_size_radio_group;
    private Button clear_cache_btn;
    private TextView cache_size_view;
    private Button check_newversion_btn;
    private TextView version_code_view;
    private Button help_btn;
    private Button use_protocol_btn;
    private Button exit_btn;

    /**
     * Holds the runtime class name, so a subclass would report its own name here.
     */
    private String TAG = getClass().getName();

    /**
     * Takes no arguments and sets no state; every setting is read later from AccountStorage.
     */
    public static UserSetFragment newInstanse() {
        UserSetFragment mUserSetFragment = new UserSetFragment();
        return mUserSetFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fills the controls in a fixed order: title, font radio, the two checkboxes, version label,
     * cache size and logout visibility. The channel view gets this fragment as its click listener
     * so that onClick can show the channel toast.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCustomTitle(R.string.sz);

        setFontSizeState();

        setPushAndPlayState();

        version_code_view.setText(foConst.VERSION_NAME);
        cache_size_view.setText(this.getCacheSize());

        this.setExtBtnState();

        this.findViewById(R.id.channel_click_double).setOnClickListener(this);
    }

    /**
     * The logout button is shown only while CommTool.isUserLogin reports a logged-in user. Because
     * this runs only from onActivityCreated, a login made while the page is open is not reflected
     * until the page is rebuilt.
     */
    private void setExtBtnState() {
        if (CommTool.isUserLogin(false)) {
            exit_btn.setVisibility(View.VISIBLE);
        } else {
            exit_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the flags straight from the shared AccountStorage instance. setChecked fires a
     * checkbox's change listener when the state actually changes, so an attached
     * CheckChangeListener would save the same values again.
     */
    private void setPushAndPlayState() {
        joke_push_checkbox.setChecked(AccountStorage.getInstance().isPushJoke);
        gif_auto_checkbox.setChecked(AccountStorage.getInstance().isAutoPlay);
    }

    // font size: -1 small, 0 normal, 1 big
    private void setFontSizeState() {
        // Any stored value other than -1, 0 or 1 matches no case and leaves the radio group
        // unchecked.
        switch (AccountStorage.getInstance().fontSize) {
            case -1:
                font_size_radio_group.check(R.id.font_small);
                break;
            case 0:
                font_size_radio_group.check(R.id.font_normal);
                break;
            case 1:
                font_size_radio_group.check(R.id.font_big);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getContentView() {
        return R.layout.klmh_set_layout;
    }

    /**
     * Opens the login page through the base class's BaseOpen, passing true and this fragment as
     * the page it was opened from.
     */
    @Override
    public void openLoginPage() {
        Fragment userLoginFragment = UserLoginFragment.newInstanse();
        BaseOpen(true, UserLoginFragment.TAG, UserSetFragment.this, userLoginFragment);
    }

    @Override
    public void onClick(View v) {
        // Starts as false and is only meaningful in the two toggle cases, where it holds the
        // inverted checkbox state.
        boolean bool = false;
        switch (v.getId()) {
            case R.id.joke_push_btn:
                // The button row flips its checkbox. setChecked also fires the CheckChangeListener
                // attached in initClickListener, which stores the flag, saves it and registers or
                // unregisters push, so the save below repeats that work.
                bool = !joke_push_checkbox.isChecked();
                joke_push_checkbox.setChecked(bool);
                AccountStorage.getInstance().isPushJoke = bool;
                AccountStorage.getInstance().save(this.getActivity());
                break;
            case R.id.gif_auto_btn:
                // Same toggle as the push row, but the listener only stores and saves the autoplay
                // flag; it has no push side effect.
                bool = !gif_auto_checkbox.isChecked();
                gif_auto_checkbox.setChecked(bool);
                AccountStorage.getInstance().isAutoPlay = bool;
                AccountStorage.getInstance().save(this.getActivity());
                break;
            case R.id.clear_cache_btn:
                this.clearCache();
                break;
            case R.id.check_newversion_btn:
                this.checkNewVersion();
                break;
            case R.id.help_btn:
                this.BaseOpen(MessageFragment.TAG, this, MessageFragment.newInstance(R.string.help, ProjectConst.PATH_JOKE_ABOUT_HELP));
                break;
            case R.id.use_protocol_btn:
                this.BaseOpen(MessageFragment.TAG, this, MessageFragment.newInstance(R.string.user_protocol, ProjectConst.PATH_JOKE_ABOUT_USERAGEEMENT));
                break;
            // Logs out and then leaves the page, so the hidden or visible state of the logout
            // button never has to be refreshed here.
            case R.id.exit_btn:
                UserUtil.logout(this.getActivity());
                backClick();
                break;

            // Shows the build's channel id and name as a toast.
            case R.id.channel_click_double:
                ToastUtil.show(ProjectApplication.mContext,
                        "foConst.CHANNEL_ID:"+foConst.CHANNEL_ID+
                                ";foConst.CHANNEL_NAME:"+foConst.CHANNEL_NAME);
                break;
        }

        // Runs after the switch for every click, so the base class also sees the ids handled
        // above.
        super.onClick(v);
    }

    /**
     * Measures only ImageLoader's disk cache directory and formats the byte count for the label;
     * the GIF cache cleared in clearCache is not part of this figure.
     */
    public String getCacheSize() {
        long cacheSize = FileUtil.getFileSize(ImageLoader.getInstance().getDiskCache().getDirectory());
        return FileUtil.FormetFileSize(cacheSize);
    }

    /**
     * Nothing is deleted until the user confirms; cancel only dismisses the dialog.
     */
    public void clearCache() {
        AlertDialog alertDialog = new AlertDialog.Builder(this.getActivity())
                .setTitle("温馨提示")
                .setMessage("是否清除应用缓存?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the GIF disk cache, then ImageLoader's disk and memory caches.
                        // The label is re-read afterwards, so it shows whatever size remains in
                        // the ImageLoader directory.
                        GifDiskLruCache.getInstanse().clearCache();
                        ImageLoader.getInstance().clearDiskCache();
                        ImageLoader.getInstance().clearMemoryCache();
                        ToastUtil.show(UserSetFragment.this.getActivity(), R.string.clear_cache_str);

                        UserSetFragment.this.cache_size_view.setText(UserSetFragment.this.getCacheSize());
                    }
                })
                .create();

        alertDialog.show();
    }

    //check_newversion_btn
    public void checkNewVersion() {
        // The indicator is told to watch the same index that the task carries, so its loading text
        // follows this request. The request itself is built in onHttpTaskPrePluginExecute once the
        // executor runs the task.
        refreshIndicator.setLoadingText("正在检查新版本。。。");
        commTask.index = CHECK_NEW_VERSION;
        refreshIndicator.observerHttpTask(commTask.index);

        ProjectApplication.httpTaskExecutor.executeTask(commTask);
    }

    // skin: 0 normal, 1 night
    @Override
    public void onChangeSkin(int skinState) {
        // 0 selects the day colours at full opacity and 1 selects the dark colours with the
        // checkboxes, logout button and radio group at half opacity. Any other value skips both
        // branches and only the padding below is reapplied.
        switch (skinState) {
            case 0:
                font_btn.setBackgroundResource(R.drawable.sys_user_center_button);
                font_btn.setTextColor(this.getResources().getColor(R.color.color_list_title));

                joke_push_btn.setBackgroundResource(R.drawable.sys_user_center_button);
                joke_push_btn.setTextColor(this.getResources().getColor(R.color.color_list_title));

                gif_auto_btn.setBackgroundResource(R.drawable.sys_user_center_button);
                gif_auto_btn.setTextColor(this.getResources().getColor(R.color.color_list_title));

                clear_cache_btn.setBackgroundResource(R.drawable.sys_user_center_button);
                clear_cache_btn.setTextColor(this.getResources().getColor(R.color.color_list_title));

                check_newversion_btn.setBackgroundResource(R.drawable.sys_user_center_button);
                check_newversion_btn.setTextColor(this.getResources().getColor(R.color.color_list_title));

                help_btn.setBackgroundResource(R.drawable.sys_user_center_button);
                help_btn.setTextColor(this.getResources().getColor(R.color.color_list_title));

                use_protocol_btn.setBackgroundResource(R.drawable.sys_user_center_button);
                use_protocol_btn.setTextColor(this.getResources().getColor(R.color.color_list_title));

                cache_size_view.setTextColor(this.getResources().getColor(R.color.color_list_title));

                findViewById(R.id.new_version_bottom_view).setBackgroundResource(R.color.color_action_top);

                ((TextView) findViewById(R.id.version_c)).setTextColor(this.getResources().getColor(R.color.color_list_title));

                this.joke_push_checkbox.setAlpha(1.0f);
                this.gif_auto_checkbox.setAlpha(1.0f);
                this.exit_btn.setAlpha(1.0f);
                this.font_size_radio_group.setAlpha(1.0f);
                break;
            case 1:
                font_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
                font_btn.setTextColor(this.getResources().getColor(R.color.color_list_title_black));

                joke_push_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
                joke_push_btn.setTextColor(this.getResources().getColor(R.color.color_list_title_black));

                gif_auto_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
                gif_auto_btn.setTextColor(this.getResources().getColor(R.color.color_list_title_black));

                clear_cache_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
                clear_cache_btn.setTextColor(this.getResources().getColor(R.color.color_list_title_black));

                check_newversion_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
                check_newversion_btn.setTextColor(this.getResources().getColor(R.color.color_list_title_black));

                help_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
                help_btn.setTextColor(this.getResources().getColor(R.color.color_list_title_black));

                use_protocol_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
                use_protocol_btn.setTextColor(this.getResources().getColor(R.color.color_list_title_black));

                cache_size_view.setTextColor(this.getResources().getColor(R.color.color_list_title_black));

                findViewById(R.id.new_version_bottom_view).setBackgroundResource(R.color.color_action_top_black);

                ((TextView) findViewById(R.id.version_c)).setTextColor(this.getResources().getColor(R.color.color_list_title_black));

                this.joke_push_checkbox.setAlpha(0.5f);
                this.gif_auto_checkbox.setAlpha(0.5f);
                this.exit_btn.setAlpha(0.5f);
                this.font_size_radio_group.setAlpha(0.5f);
                break;
        }

        // A background drawable can replace a view's padding with its own, so the left and right
        // padding is set again on every button after each skin switch. The vertical padding is
        // forced to 0.
        int pRight = (int) this.getResources().getDimension(R.dimen.button_right_padding);
        int pLeft = (int) this.getResources().getDimension(R.dimen.button_padding);
        font_btn.setPadding(pLeft, 0, pRight, 0);

        joke_push_btn.setPadding(pLeft, 0, pRight, 0);

        gif_auto_btn.setPadding(pLeft, 0, pRight, 0);

        clear_cache_btn.setPadding(pLeft, 0, pRight, 0);

        check_newversion_btn.setPadding(pLeft, 0, pRight, 0);

        help_btn.setPadding(pLeft, 0, pRight, 0);

        use_protocol_btn.setPadding(pLeft, 0, pRight, 0);

        // Called last, after this page's own views have been restyled.
        super.onChangeSkin(skinState);
    }

    @Override
    protected void initLayoutInfo() {
        // Every field used by the other methods is assigned only here, and the casts assume the
        // layout from getContentView has these view types.
        font_btn = (Button) this.findViewById(R.id.font_btn);
        joke_push_btn = (Button) this.findViewById(R.id.joke_push_btn);
        joke_push_checkbox = (CheckBox) this.findViewById(R.id.joke_push_checkbox);
        gif_auto_btn = (Button) this.findViewById(R.id.gif_auto_btn);
        gif_auto_checkbox = (CheckBox) this.findViewById(R.id.gif_auto_checkbox);
        font_size_radio_group = (RadioGroup) this.findViewById(R.id.font_size_radio_group);

        clear_cache_btn = (Button) this.findViewById(R.id.clear_cache_btn);
        cache_size_view = (TextView) this.findViewById(R.id.cache_size_view);

        check_newversion_btn = (Button) this.findViewById(R.id.check_newversion_btn);
        version_code_view = (TextView) this.findViewById(R.id.version_code_view);

        help_btn = (Button) this.findViewById(R.id.help_btn);
        use_protocol_btn = (Button) this.findViewById(R.id.use_protocol_btn);

        exit_btn = (Button) this.findViewById(R.id.exit_btn);
    }

    @Override
    protected void initClickListener() {
        exit_btn.setOnClickListener(this);
        joke_push_btn.setOnClickListener(this);
        gif_auto_btn.setOnClickListener(this);
        clear_cache_btn.setOnClickListener(this);
        check_newversion_btn.setOnClickListener(this);
        help_btn.setOnClickListener(this);
        use_protocol_btn.setOnClickListener(this);
        font_size_radio_group.setOnCheckedChangeListener(this);

        // Each checkbox gets its own listener instance, and the listener tells the two apart by
        // view id.
        joke_push_checkbox.setOnCheckedChangeListener(new CheckChangeListener());
        gif_auto_checkbox.setOnCheckedChangeListener(new CheckChangeListener());
    }

    @Override
    public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {
        // Only the version-check task is filled in here; tasks with any other index pass through
        // unchanged.
        if (task.index == CHECK_NEW_VERSION) {
            request.url = ProjectConst.PATH_COMMON_VERSION;

            HashMap<String, String> params = new HashMap<>();
            // The server is asked about the build's channel name, so each channel can receive its
            // own version data.
            params.put("version_type", foConst.CHANNEL_NAME);

            // 0 = GET
            request.method = 0;
            // The GET parameters are signed with the current user's token and token secret, so
            // ProjectApplication.getCurrentUser must return a user object even when nobody is
            // logged in.
            request.params = CommTool.generateGetXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
        }
    }

    @Override
    public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
        // Any status other than 200 shows the network error toast, whatever the task index. The
        // body is decoded with the platform default charset.
        if (response.statusCode == 200) {
            String requestData = new String(task.response.data);

            if (task.index == CHECK_NEW_VERSION) {
                try {
                    JSONObject requestJson = new JSONObject(requestData);

                    int code = requestJson.optInt("code");

                    // A code of 0 or below, or a missing code (optInt gives 0), ends the check
                    // silently with no toast.
                    if (code > 0) {
                        // If "data" is absent, optJSONObject returns null and the next optString
                        // call throws a NullPointerException. The generic catch below prints it,
                        // so the user sees nothing.
                        requestJson = requestJson.optJSONObject("data");

                        // Versions are compared part by part, so "1.10" sorts above "1.9". Only a
                        // strictly greater server version opens the update page; an equal one
                        // shows the up-to-date toast.
                        if (StringUtils.compareVersion(requestJson.optString("version"), foConst.VERSION_NAME) > 0) {
                            // Missing "info", "package_url" or "name" keys become empty strings
                            // through optString rather than failing.
                            String content = requestJson.optString("info");

                            String url = requestJson.optString("package_url");

                            String titleStr = requestJson.optString("name");

                            // Opens the update page with the server's title, text and package URL,
                            // without a transition animation and passing false.
                            this.openFragmentWithNoAnim(CheckNewVersionFragment.TAG, this, CheckNewVersionFragment.newInstance(titleStr, content, url), false);
                        } else {
                            // Reached when the server version is equal to or lower than the local
                            // one, for example "1.2" against a local "1.2".
                            ToastUtil.show(this.getActivity(), "亲，当前是最新版本哦！", Toast.LENGTH_LONG);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtil.show(this.getActivity(), R.string.network_exception_str);
        }
    }

    @Override
    public int getBottomContentView() {
        // Returns 0 where the base class asks for a bottom layout resource.
        return 0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the radio id to -1, 0 or 1, the same values setFontSizeState reads back. Listeners
        // are notified before the value is stored, so anything reading AccountStorage during the
        // notification still sees the old size.
        switch (checkedId) {
            case R.id.font_small:
                FontChangeable.getInstance().notifySkinChange(-1);
                AccountStorage.getInstance().fontSize = -1;
                AccountStorage.getInstance().save(this.getActivity());
                break;
            case R.id.font_normal:
                FontChangeable.getInstance().notifySkinChange(0);
                AccountStorage.getInstance().fontSize = 0;
                AccountStorage.getInstance().save(this.getActivity());
                break;
            case R.id.font_big:
                FontChangeable.getInstance().notifySkinChange(1);
                AccountStorage.getInstance().fontSize = 1;
                AccountStorage.getInstance().save(this.getActivity());
                break;
        }
    }

    /**
     * A non-static inner class, so it can reach the fragment's activity through
     * UserSetFragment.this for saving and for the push calls.
     */
    public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.joke_push_checkbox:

                    // The flag is saved before the push registration call, so the stored setting
                    // changes even if registering or unregistering fails.
                    AccountStorage.getInstance().isPushJoke = isChecked;
                    AccountStorage.getInstance().save(UserSetFragment.this.getActivity());

                    // Checking registers this device with the XG push service and unchecking
                    // unregisters it, so the stored flag and the push registration change
                    // together.
                    if (isChecked == true) {
                        XGPushManager.registerPush(UserSetFragment.this.getActivity());
                    } else {
                        XGPushManager.unregisterPush(UserSetFragment.this.getActivity());
                    }

                    break;
                case R.id.gif_auto_checkbox:
                    // Only stores and saves the autoplay flag; nothing here changes playback of
                    // GIFs already on screen.
                    AccountStorage.getInstance().isAutoPlay = isChecked;
                    AccountStorage.getInstance().save(UserSetFragment.this.getActivity());
                    break;
            }
        }
    }
}
