/*
 * Email-and-password login screen, built on UserAuthLoginFragment, which also offers third-party
 * login views. A click on the login button builds an HAHttpTask with this fragment as both pre and
 * post plugin, registers an observer for its status, and hands it to the shared executor.
 * preTaskPost fills the request from the two input fields, and afterTaskPost parses the JSON
 * reply. On success it stores a new User in ProjectApplication, binds the push channel, shows a
 * toast and closes the screen. Error codes become hint messages instead.
 */
package com.calriro.KLMaHua.fragment.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.MD5;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.activity.MainFragmentActivity;
import com.calriro.KLMaHua.user.User;
import com.calriro.customview.ClearEditText;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆fragment
 *
 */
public class UserLoginFragment extends UserAuthLoginFragment{
    /**
     * Used as the log tag and passed to initTask so the base class can identify this screen's
     * tasks.
     */
    public static String TAG = UserLoginFragment.class.getName();

    private Button loginBtn;
    private TextView wxLogin;
    private TextView qqLogin;
    private TextView wbLogin;

    private EditText userName;
    private EditText passwd;

    /**
     * Created with the fragment, so it posts to the Looper of the creating thread; all delayed
     * scroll and focus runnables below go through it.
     */
    Handler handler = new Handler();

    /**
     * Takes no arguments; everything the login needs is typed into the fields at run time.
     */
    public static UserLoginFragment newInstanse() {
        UserLoginFragment fragment = new UserLoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DLog.i(TAG, "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs an analytics event each time the fragment's activity is created, including after
        // recreation.
        MobclickAgent.onEvent(getActivity(), "klmh_new_menu_login");
        setCustomTitle(R.string.user_login);
        setBackTextRes(R.drawable.sys_title_close_drawable);
        initTask(TAG);

        // Relies on initLayoutInfo having already bound userName; a null field here would throw
        // before the listener is set.
        userName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch schedules, 200 ms later, a scroll of the content ScrollView to its
                // bottom and a refocus of the name field; getContentScrollView must return a
                // ScrollView or the cast fails.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrollView)getContentScrollView()).fullScroll(ScrollView.FOCUS_DOWN);
                        userName.requestFocus();
                    }
                }, 200);
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally.
                return false;
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.user_login_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Registering this fragment as pre and post plugin is what routes the request
                // building to preTaskPost and the reply to afterTaskPost.
                HAHttpTask task = new HAHttpTask();
                task.canceler = this;
                //绑定请求参数
                task.addPrePlugin(this);
                //绑定返回数据解析
                task.addPostPlugin(this);
                // The observer below is registered under this same flag, which is how it receives
                // this task's status changes.
                task.flag = "user_login_event";

                refreshIndicator.setLoadingText("麻花登录中...");
                // The indicator watches task state by this index, so the index set here and the
                // one passed to observerHttpTask must match.
                task.index = 493925;
                //设置异步任务状态改变进行刷新
                refreshIndicator.observerHttpTask(task.index);
                /**
                 * 登录任务异步事件回调
                 */
                HAHttpTaskObserver.getInstance().addTaskObserver(this, task.flag, 31, new HAHttpTaskObserver.HAHttpTaskBlock() {
                    @Override
                    public void block(HAHttpTask task) {
                        switch (task.status) {
                            case 8:
                                showHint(R.string.network_exception_str, 2);
                                break;
                            default:
                                break;
                        }
                    }
                });
                //提交任务执行登录
                ProjectApplication.httpTaskExecutor.executeTask(task);
                break;
        }
        // Runs after the switch for every click, so the three third-party views, which have no
        // case here, are handled only by the superclass.
        super.onClick(v);
    }

    @Override
    public void onChangeSkin(int skinId) {
        super.onChangeSkin(skinId);
        switch (skinId) {
            case 0:
                userName.setBackgroundResource(R.color.sys_edit_bg_color);
                userName.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color));
                userName.setTextColor(getResources().getColor(R.color.color_avatar_name));

                passwd.setBackgroundResource(R.color.sys_edit_bg_color);
                passwd.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color));
                passwd.setTextColor(getResources().getColor(R.color.color_avatar_name));

                loginBtn.setAlpha(1.0f);

                // These two labels are not kept in fields, so they are looked up again on every
                // skin change.
                TextView invite_way = (TextView) findViewById(R.id.textView1);
                invite_way.setTextColor(this.getResources().getColor(R.color.sys_default_text_color));

                invite_way = (TextView) findViewById(R.id.login_top_textview);
                invite_way.setTextColor(this.getResources().getColor(R.color.sys_default_text_color));

                wxLogin.setAlpha(1.0f);
                qqLogin.setAlpha(1.0f);
                wbLogin.setAlpha(1.0f);
                break;
            case 1:
                userName.setBackgroundResource(R.color.sys_edit_bg_color_black);
                userName.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color_black));
                userName.setTextColor(getResources().getColor(R.color.sys_edit_color_black));

                passwd.setBackgroundResource(R.color.sys_edit_bg_color_black);
                passwd.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color_black));
                passwd.setTextColor(getResources().getColor(R.color.sys_edit_color_black));

                loginBtn.setAlpha(0.5f);

                TextView invite_way1 = (TextView) findViewById(R.id.textView1);
                invite_way1.setTextColor(this.getResources().getColor(R.color.sys_default_text_color_black));

                invite_way1 = (TextView) findViewById(R.id.login_top_textview);
                invite_way1.setTextColor(this.getResources().getColor(R.color.sys_default_text_color_black));

                wxLogin.setAlpha(0.5f);
                qqLogin.setAlpha(0.5f);
                wbLogin.setAlpha(0.5f);
            default:
                break;
        }
    }

    @Override
    protected void initLayoutInfo() {
        // Every field here is dereferenced later by onActivityCreated, onClick and onChangeSkin,
        // so this lookup must happen first.
        loginBtn = (Button) findViewById(R.id.btn_login);
        wxLogin = (TextView) findViewById(R.id.wx_id);
        qqLogin = (TextView) findViewById(R.id.qq_id);
        wbLogin = (TextView) findViewById(R.id.wb_id);
        userName = (EditText) findViewById(R.id.user_id);
        passwd = (EditText) findViewById(R.id.passwd_id);
    }

    @Override
    protected void initClickListener() {
        // Only these four views route to onClick; the text fields get no click listener.
        loginBtn.setOnClickListener(this);
        wxLogin.setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        wbLogin.setOnClickListener(this);
    }

    /**
     * When the name field gains focus, the listener first removes itself so the later requestFocus
     * cannot fire it again. It then scrolls to the bottom on the next loop pass, refocuses after
     * 200 ms and only then reinstalls a fresh listener.
     */
    public class UserFocus implements View.OnFocusChangeListener{

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus == true) {
                userName.setOnFocusChangeListener(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrollView)getContentScrollView()).fullScroll(ScrollView.FOCUS_DOWN);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                userName.requestFocus();
                                userName.setOnFocusChangeListener(new UserFocus());
                            }
                        }, 200);
                    }
                });
            }
        }
    }

    @Override
    public void afterThirdLogin() {
        DLog.i(TAG, "afterThirdLogin");
        backClick();
    }

    @Override
    public void afterTaskPost(String requestData) {

        try {
            JSONObject responseJson = new JSONObject(requestData);
            int code = responseJson.optInt("code");
            responseJson = responseJson.optJSONObject("data");
            if(code > 0){
                User user = new User();

                int userid = responseJson.optInt("user_id");
                String token = responseJson.optString("token");
                String token_secret = responseJson.optString("token_secret");

                user.setUser_id(userid);
                user.setToken(token);
                user.setToken_secret(token_secret);

                //保存登录用户信息
                ProjectApplication.setUser(user);

                // Binds the channel_id held by AccountStorage once a user is stored.
                MainFragmentActivity.BaiduBindTask baiduTask = new MainFragmentActivity.BaiduBindTask();
                baiduTask.bind(AccountStorage.getInstance().channel_id);

                ToastUtil.show(getActivity(), R.string.login_success_str);
                // Closes only after the toast has been queued, so the success message still shows.
                backClick();
            }else if(code == -1001){
                showHint(R.string.code_1001, 2);
                ((ClearEditText)userName).setShakeAnimation();//邮箱动画
            }else if(code == -1002){
                showHint(R.string.code_1002, 2);
                ((ClearEditText)userName).setShakeAnimation();//邮箱动画
            }else if(code == -1003){
                showHint(R.string.code_1003, 2);
            }
            else if(code == -1004){
                showHint(R.string.code_1004, 2);
            }
            else if(code == -1005){
                showHint(R.string.code_1005, 2);
            }
            else if(code == -1006){
                showHint(R.string.code_1006, 2);
            }
            else if(code == -1007){
                showHint(R.string.code_1007, 2);
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON gets the same hint as a failed network task.
            e.printStackTrace();
            showHint(R.string.network_exception_str, 2);
        }
    }

    @Override
    public void preTaskPost(HAHttpTask.HAHttpTaskRequest request) {
        // Method 1 and the xauth URL are fixed here; the final params map is whatever
        // CommTool.generateXsign returns for the URL and the plain fields.
        request.url = ProjectConst.JOKE_XAUTH;
        request.method = 1;
        HashMap<String, String> params = new HashMap<String, String>();
        // These locals shadow the fields; values are read fresh from the views when the task runs,
        // not when the button was pressed.
        String userName = ((EditText)findViewById(R.id.user_id)).getText().toString();
        String passwd = ((EditText)findViewById(R.id.passwd_id)).getText().toString();
        params.put("email", userName);
        // Only the MD5 digest of the password is sent; an empty password is still hashed and
        // submitted.
        params.put("password", MD5.GetMD5Code(passwd));

        //客户端API请求签名
        request.params = CommTool.generateXsign(request.url, params);
    }
}
