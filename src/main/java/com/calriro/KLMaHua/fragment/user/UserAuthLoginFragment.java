/*
 * Base for login screens that adds third-party sign-in through ShareSDK on top of a subclass's own
 * login request. A button click picks a platform and a login type. authorize then either reuses a
 * stored user id or starts authorization, and the SDK callbacks post messages that handleMessage
 * processes through UIHandler. On MSG_LOGIN the shared commTask runs with isThirdLogin set, so the
 * request hooks build a connect-token POST instead of calling preTaskPost. The response then
 * either opens nickname setup or stores the new user and calls afterThirdLogin; with the flag
 * cleared, the hooks delegate to preTaskPost and afterTaskPost.
 */
package com.calriro.KLMaHua.fragment.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.KLMaHua.user.User;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserAuthLoginFragment extends AbsFragment implements
        Handler.Callback, PlatformActionListener {
    private String TAG = this.getClass().getName();
    public static final int MSG_USERID_FOUND = 1;
    public static final int MSG_LOGIN = 2;
    public static final int MSG_AUTH_CANCEL = 3;
    public static final int MSG_AUTH_ERROR = 4;
    public static final int MSG_AUTH_COMPLETE = 5;
    /**
     * Platform list filled in onActivityCreated; onClick indexes into it at fixed positions, so it
     * depends on the order the SDK returns and must be filled before any click.
     */
    public Platform[] tmp;
    public Platform plat;
    /**
     * Set by onClick before authorization; later sent as connect_type and appended to the task
     * flag in initTask.
     */
    public int login_type;
    /**
     * 是否有第三方登陆账号过来  true-有   false-没有
     */
    public boolean isThirdLogin = false;
    /**
     * Copied from the platform database in handleMessage, sent as connect_id and passed on to
     * nickname setup.
     */
    public String thirdUserId;
    public String thirdUserName;

    public UserAuthLoginFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tmp = ShareSDK.getPlatformList();
    }

    @Override
    public int getBottomContentView() {
        return 0;
    }

    /**
     * 注册请求任务观察者，请求失败时提示网络异常
     */
    protected void initTask(String _flag) {
        // The flag includes login_type as it is at call time, e.g. flag "login" with login_type 3
        // gives "login3".
        commTask.flag = _flag+login_type;
        HAHttpTaskObserver.getInstance().addTaskObserver(this,
                commTask.flag,
                31, new HAHttpTaskObserver.HAHttpTaskBlock() {
                    @Override
                    public void block(HAHttpTask task) {
                        switch (task.status) {
                            // 请求失败
                            case 8:
                                showHint(R.string.network_exception_str, 2);
                                break;
                        }
                    };
                });
    }

    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.wx_id: {
                // Each button fixes a login type (4, 3 or 2) together with a platform position in
                // tmp; the two must stay matched, because login_type is sent to the server as
                // connect_type.
                login_type = 4;
                Platform plat = tmp[3];
                authorize(plat);
                break;
            }
            case R.id.qq_id: {
                login_type = 3;
                Platform plat = tmp[6];
                authorize(plat);
                break;
            }
            case R.id.wb_id: {
                login_type = 2;
                Platform plat = tmp[0];
                authorize(plat);
                break;
            }
        }
        // Base-class click handling still runs after the platform branch.
        super.onClick(_view);
    }

    public void authorize(Platform plat) {
        // A platform that already holds a valid authorization with a non-empty user id skips the
        // authorize round trip and logs in directly.
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                login(plat, userId, null);
                return;
            }
        }
        // This fragment receives onComplete, onError and onCancel, and SSO is turned off before
        // authorize starts.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.authorize();
    }

    public void login(Platform plat, String userId, HashMap<String, Object> userInfo) {

        // Only the platform travels in the message; handleMessage reads the user id and name back
        // from its database when the message is handled.
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int action,
            HashMap<String, Object> res) {
        // The success message is queued before the login message, so its toast is handled first.
        UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
        // 输出授权用户信息
        DLog.i(TAG, "------User Name ---------" + platform.getDb().getUserName());
        DLog.i(TAG, "------User ID ---------" + platform.getDb().getUserId());
        login(platform, platform.getDb().getUserId(), res);

    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Only failures during authorization or user-info fetching post the error message; any
        // other action just prints the stack trace.
        if (action == Platform.ACTION_USER_INFOR || action == Platform.ACTION_AUTHORIZING) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);

        }
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR || action == Platform.ACTION_AUTHORIZING) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                DLog.i(TAG, "MSG_USERID_FOUND---------------");
            }
                break;
            case MSG_LOGIN: {
                // 第三方平台登录
                isThirdLogin = true;
                Platform p = (Platform) msg.obj;
                thirdUserId = p.getDb().getUserId();
                thirdUserName = p.getDb().getUserName();
                // commTask runs with isThirdLogin already set, so its pre-execute hook builds the
                // connect-token request.
                ProjectApplication.httpTaskExecutor.executeTask(commTask);
            }
                break;
            case MSG_AUTH_CANCEL: {
                // getActivity() is null once the fragment is detached, so the toast is skipped
                // then.
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), "授权取消！");
                }
                DLog.i(TAG, "-------MSG_AUTH_CANCEL--------");

            }
                break;
            case MSG_AUTH_ERROR: {
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), "授权错误！");
                }
                DLog.i(TAG, "-------MSG_AUTH_ERROR--------");

            }
                break;
            case MSG_AUTH_COMPLETE: {
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), "授权成功！");
                }
                DLog.i(TAG, "--------MSG_AUTH_COMPLETE-------");

            }
                break;
        }

        return false;
    }

    @Override
    public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (isThirdLogin) {
            request.url = ProjectConst.JOKE_XAUTH_CONNECTTOKEN;
            // POST
            request.method = 1;
            params.put("connect_id", thirdUserId);
            params.put("connect_type", login_type + "");
            // Signed with an empty token and secret, since this request carries no user
            // credentials.
            request.params = CommTool.generateXsign(request.url, params, "", "");
        } else {
            // 子类实现
            preTaskPost(request);
        }
    }

    /**
     * 请求前逻辑，该函数再onHttpTaskPrePluginExecute被调用时回调
     *
     * @param request HAHttpTaskRequest
     */
    public abstract void preTaskPost(HAHttpTask.HAHttpTaskRequest request);

    @Override
    public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
        String requestData;
        if (isThirdLogin) {
            // Cleared first so every exit, including the early return and both catches, hands the
            // next commTask run to the subclass hooks.
            isThirdLogin = false;
            if (response.statusCode == HttpStatus.SC_OK) {
                requestData = new String(task.response.data);
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(requestData);
                    if (responseJson == null) {
                        return;
                    }

                    // Code -1008 sends the user to UserNickSetFragment with the third-party id,
                    // login type and name instead of logging in.
                    if (responseJson.optInt("code") == -1008) {
                        BaseOpen(UserNickSetFragment.TAG, this, UserNickSetFragment.newInstanse(thirdUserId, login_type, thirdUserName));
                    } else {
                        responseJson = responseJson.optJSONObject("data");
                        String token = responseJson.optString("token");
                        String token_secret = responseJson.optString("token_secret");
                        int user_id = responseJson.optInt("user_id");
                        isThirdLogin = false;
                        User user = new User();
                        user.setUser_id(user_id);
                        user.setToken(token);
                        user.setToken_secret(token_secret);
                        // The user is stored globally before afterThirdLogin, so subclasses can
                        // read it there.
                        ProjectApplication.setUser(user);
                        afterThirdLogin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showHint("数据加载异常！", 2);
                } catch (Exception e) {
                    e.printStackTrace();
                    showHint("数据加载异常！", 2);
                }
            } else {
                showHint("数据加载异常！", 2);
            }
        } else {
            // Non-third-party responses reach the subclass only on HTTP 200; any other status
            // shows the generic error hint.
            if (response.statusCode == HttpStatus.SC_OK) {
                requestData = new String(task.response.data);
                // 子类实现
                afterTaskPost(requestData);
            } else {
                showHint("数据加载异常！", 2);
            }
        }
    }

    /**
     * 请求后逻辑，该函数在onHttpTaskPostPluginExecute中调用
     *
     * @param requestData 返回的json，根据实际情况
     */
    public abstract void afterTaskPost(String requestData);

    /**
     * 第三方登陆之后的回调
     */
    public abstract void afterThirdLogin();
}
