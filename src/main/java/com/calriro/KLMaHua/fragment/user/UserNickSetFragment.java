/*
 * Lets a user who arrived through a third-party connection choose a nickname. newInstanse packs
 * the connect id, connect type and suggested nickname into the arguments, and onCreate unpacks
 * them. The edit field is prefilled with the suggested nickname. Pressing the button sends a task
 * in which this fragment builds the signed request and parses the reply. A positive code stores
 * the returned User and closes the screen; codes -1106 to -1108 show hints.
 */
package com.calriro.KLMaHua.fragment.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belrovio.util.CommTool;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.KLMaHua.user.User;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置昵称fragment
 *
 */
public class UserNickSetFragment extends AbsFragment {
    public static String TAG = UserNickSetFragment.class.getName();

    private Button nick_set_btn;

    private EditText userName;

    /**
     * Filled from the fragment arguments in onCreate and sent unchanged with the nickname request.
     */
    private String connect_id;
    private int connect_type;
    private String nick_name;

    public static final String CONNECT_ID = "connect_id";
    public static final String CONNECT_TYPE = "connect_type";
    public static final String NICK_NAME = "nick_name";

    /**
     * The fragment must be created through this factory, because onCreate reads getArguments()
     * without a null check.
     */
    public static UserNickSetFragment newInstanse(String connect_id, int connect_type, String nick_name) {
        UserNickSetFragment fragment = new UserNickSetFragment();
        Bundle b = new Bundle();
        b.putString(CONNECT_ID, connect_id);
        b.putInt(CONNECT_TYPE, connect_type);
        b.putString(NICK_NAME, nick_name);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        connect_id = bundle.getString(CONNECT_ID);
        // getInt returns 0 if the key is absent.
        connect_type = bundle.getInt(CONNECT_TYPE);
        nick_name = bundle.getString(NICK_NAME);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCustomTitle(R.string.nick_name_set);
        setBackTextImg(R.drawable.close_btn);
    }

    @Override
    public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
        if(response.statusCode == 200){
            try {
                String requestData = new String(task.response.data);
                JSONObject responseJson = new JSONObject(requestData);
                int code = responseJson.optInt("code");
                responseJson = responseJson.optJSONObject("data");
                if(code > 0){
                    User user = new User();
                    int userid = responseJson.optInt("user_id");
                    String token = responseJson.optString("token");
                    String toten_secret = responseJson.optString("toten_secret");

                    user.setUser_id(userid);
                    user.setToken(token);
                    user.setToken_secret(toten_secret);

                    // Replaces whatever user was stored before with the one returned for this
                    // connection.
                    ProjectApplication.setUser(user);

                    backClick();
                }else if(code == -1106){
                    showHint(R.string.code_1106, 2);
                }
                else if(code == -1107){
                    showHint(R.string.code_1107, 2);
                }
                else if(code == -1108){
                    showHint(R.string.code_1108, 2);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showHint(R.string.network_exception_str, 2);
            }
        }else {
            Toast.makeText(getActivity(), R.string.network_exception_str, 1).show();
        }
    }

    @Override
    public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {

        // Sends connect_type as its decimal string, for example 2 becomes "2". The nickname is
        // whatever the field holds when the task runs. generateXsign turns the plain map into the
        // final signed parameters.
        request.url = ProjectConst.JOKE_XAUTH_USERINFO;
        request.method = 1;

        HashMap<String, String> params = new HashMap<String, String>();
        String nickName = userName.getText().toString();
        params.put("connect_id", connect_id);
        params.put("connect_type", connect_type + "");
        params.put("nick_name", nickName);
        //客户端API请求签名
        request.params = CommTool.generateXsign(request.url, params);
    }

    @Override
    public int getContentView() {
        return R.layout.user_nickset_layout;
    }

    @Override
    public int getBottomContentView() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The superclass sees the click first, before the request is built.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nick_set_btn:
                // Each click replaces the inherited commTask with a new task rather than reusing
                // the previous one.
                commTask = new HAHttpTask();
                commTask.canceler = this;
                //绑定请求参数
                commTask.addPrePlugin(this);
                //绑定返回数据解析
                commTask.addPostPlugin(this);
                commTask.flag = "user_nick_name_set_event";

                // Only status 8 reacts, with the network-error hint; other statuses are ignored.
                HAHttpTaskObserver.getInstance().addTaskObserver(this, commTask.flag, 31, new HAHttpTaskObserver.HAHttpTaskBlock() {
                    @Override
                    public void block(HAHttpTask task) {
                        switch (task.status){
                            case 8:
                                showHint(R.string.network_exception_str, 2);
                                break;
                            default:
                                break;
                        }
                    }
                });
                ProjectApplication.httpTaskExecutor.executeTask(commTask);
                break;
        }
    }

    @Override
    public void onChangeSkin(int skinId) {
        super.onChangeSkin(skinId);
    }

    @Override
    protected void initLayoutInfo() {
        nick_set_btn = (Button) findViewById(R.id.nick_set_btn);
        userName = (EditText) findViewById(R.id.nick_name_id);
        // Prefills the suggested nickname; a null value leaves the field empty.
        userName.setText(nick_name);
    }

    @Override
    protected void initClickListener() {
        // The button is the only view wired to onClick, so it is the only thing that can submit
        // the request.
        nick_set_btn.setOnClickListener(this);
    }
}
