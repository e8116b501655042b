/*
 * Shows one user's space as a list of jokes. newInstance puts the user id into the arguments, and
 * onCreate reads it back and creates a UserSpaceModel. onActivityCreated wires the back button,
 * hides the header and starts loading. Loading runs the inherited commTask through the shared data
 * provider. This fragment fills in that task's request and parses its response. The first page and
 * the next-page marker go into the model, which is then bound to the list, and the model requests
 * any later pages itself. Tapping an item opens a JokeDetailFragment over this one.
 */
package com.calriro.KLMaHua.fragment.user.space;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.SharePreferenceUtils;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragmentNoScroll;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.KLMaHua.fragment.joke.JokeListViewHolder;
import com.calriro.KLMaHua.fragment.jokedetail.JokeDetailFragment;
import com.calriro.customview.ClickedDrableButton;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.MVC.HAHttpListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户空间界面
 */
public class UserSpaceFragment extends AbsFragmentNoScroll implements JokeListViewHolder.HATestListViewHolderListener {

    public final static String TAG = UserSpaceFragment.class.getName();

    /**
     * 初始化这个Fragment所需的数据 Bundle key
     */
    private static final String USER_ID = "user_id";

    /**
     * Created in onCreate for user_id. analysisResponse replaces its list with the first page and
     * sets its nextPage, so the model's own requests continue from page two onward.
     */
    private UserSpaceModel listModel;


    private ClickedDrableButton back_btn;



    /**
     * Read from the arguments in onCreate; sent as the "user_id" request parameter and passed to
     * parseJson.
     */
    public int user_id;



    /**
     * Use this rather than the constructor: onCreate calls getArguments().getInt, so a fragment
     * created without this bundle has no arguments and fails there.
     */
    public  static UserSpaceFragment newInstance(int user_id){
        UserSpaceFragment fragment = new UserSpaceFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(USER_ID, user_id);

        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user_id=getArguments().getInt(USER_ID);
        listModel=new UserSpaceModel(user_id);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        this.setReloadAble(true);
        super.onActivityCreated(savedInstanceState);

        MobclickAgent.onEvent(getActivity(), "klmh_new_userspace");//点击进入数据分析

        back_btn = (ClickedDrableButton) findViewById(R.id.my_back_btn);
        // onClick below routes this button's id to backClick.
        back_btn.setOnClickListener(this);

        hideHeaderView();
        loadUserSpace();
    }

    @Override
    protected void initLayoutInfo() {

    }

    @Override
    protected void initClickListener() {

    }

    @Override
    public int getContentView() {
        return R.layout.klmh_user_space;
    }

    @Override
    public int getBottomContentView() {
        return 0;
    }


    /**
     * super.onClick runs first so the base class still sees every click; only the back button is
     * handled here and other ids fall through.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_back_btn:
                backClick();
                break;

            default:
                break;
        }
    }

    /**
     * Looked up in loadUserSpace and used by analysisResponse for binding, so both stay null until
     * the first load.
     */
    private UserSpaceHttpListView httpListView;
    private ListView listView;

    private void loadUserSpace() {
        httpListView = (UserSpaceHttpListView) findViewById(R.id.detail_pullhttplistview);
        listView = (ListView) httpListView.findViewById(R.id.detail_listview);
        // The refresh indicator follows the task by its index, so it reflects this request's
        // progress.
        refreshIndicator.observerHttpTask(commTask.index);
        // The Handler is bound to the calling thread's looper, so the task starts 300 ms later on
        // that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HAHttpListView.LVWHttpDataProvider.getInstance().executeTask(commTask);
            }
        }, 300);
    }

    @Override
    public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {
        // Only user_id is sent, with no page parameter, so this request always fetches the first
        // page. The parameters are signed with the current user's token and token secret.
        request.url = ProjectConst.PATH_JOKE_USER_SPACE;
        request.method = 0;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + user_id);
        request.params = CommTool.generateGetXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(),
                ProjectApplication.getCurrentUser().getToken_secret());
    }

    /**
     * Does nothing unless "code" is positive; optInt gives 0 when the key is absent. Null or
     * malformed data lands in one of the catch blocks, leaving the list as it was.
     */
    private void analysisResponse(HAHttpTask task, String data) {
        JSONObject object = null;
        String requestData = data;
        try {
            object = new JSONObject(requestData);
            DLog.i("listItem", requestData);
            if (object != null) {
                int code = object.optInt("code");
                if (code > 0) {
                    object = object.optJSONObject("data");
                    JokeListModel.UserSpace jimail = new JokeListModel.UserSpace();
                    jimail.parseJson(object, user_id);
                    listModel.modelList = jimail.jokeList;
                    // The page is kept as a string, e.g. next page 2 becomes "2" and 0 becomes
                    // "0", which the model's canPullUp treats as no further page.
                    listModel.nextPage = "" + jimail.nextPage;
                    // Binding happens on every successful parse, so a reload rebinds the list with
                    // the replaced first page instead of appending.
                    httpListView.bind(listView, listModel, JokeListViewHolder.class.getName(),
                            getActivity(), this, jimail, new boolean[]{false, false, true});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
        String requestData = null;
        // The status comes from the response argument but the body from task.response. A non-200
        // reply, or a 200 with no body, falls back to the string cached under the request URL.
        if (response.statusCode == 200 && task.response.data != null) {
            requestData = new String(task.response.data);
        } else {
            requestData = SharePreferenceUtils.getSharePreferencesValue(task.request.url);
        }

        analysisResponse(task, requestData);
    }

    @Override
    public void onClickDetailButton(View view, JokeListModel.JokesModel model) {
        JokeDetailFragment fragment = JokeDetailFragment.newInstance(model, 0);
        if (view.getId() == R.id.comment_click_id) {
            fragment.setFocusComment(true);
        }
        FragmentTransaction trsc = ProjectApplication.mainActivity.getSupportFragmentManager().beginTransaction();
        // isUp is fixed false here, so the push-right / pop-right animation set is the one used.
        boolean isUp = false;
        if (isUp) {
            trsc.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out, R.anim.push_down_in, R.anim.push_down_out);
        } else {
            trsc.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
                    R.anim.pop_left_in, R.anim.pop_right_out);
        }
        // The detail is added over this fragment and pushed on the back stack, so Back removes it
        // and shows this fragment again. commitAllowingStateLoss lets the commit go through even
        // after state has been saved.
        trsc.add(R.id.mainframeLayout, fragment).addToBackStack(null);
        trsc.show(fragment).hide(this).commitAllowingStateLoss();

    }

	   @Override
    public void reload() {
        loadUserSpace();
    }
}
