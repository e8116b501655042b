/*
 * Shows one joke with its comment list below it and lets the user post a comment. A newInstance
 * factory puts the id, type, page and optional list position into the arguments. onCreate reads
 * them into a JokeDetailModel. onActivityCreated then takes one of two paths: with a ready
 * JokesModel it binds the list at once; otherwise it runs commTask, and the response is parsed
 * into a JokesModel and bound the same way. commTask serves both the detail fetch and comment
 * posting, and actionType picks which request its pre and post hooks handle, so actionType must be
 * set before each executeTask call.
 */
package com.calriro.KLMaHua.fragment.jokedetail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragmentNoScroll;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.KLMaHua.fragment.joke.JokeListViewHolder;
import com.calriro.KLMaHua.fragment.jokedetail.adapter.JokeDetailAdapter;
import com.calriro.customview.CustomProgressDialog;
import com.calriro.customview.UIHelper;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.HoneyAntExt.HAUtil.HANotificationCenter;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.MVC.HAModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeDetailFragment extends AbsFragmentNoScroll implements JokeListViewHolder.HATestListViewHolderListener {
    public static final String TAG = JokeDetailFragment.class.getName();
    private static final String OBJ_ID = "obj_id";
    private static final String OBJ_TYPE = "obj_type";
    private static final String PAGE = "page";
    public int obj_id;
    public int obj_type;
    public int page;
    public int pre_obj_id;
    public int next_obj_id;
    /**
     * When set before onActivityCreated, the detail is shown from this model and no detail request
     * is sent. It is kept in this field only, not in the arguments Bundle.
     */
    private JokeListModel.JokesModel argJokesModel;
    /**
     * Chooses the request that the shared commTask builds and parses. It starts as LOAD and is put
     * back to LOAD after every COMMENT response, whatever the outcome.
     */
    private ActionType actionType = ActionType.LOAD;
    private JokeDetailHttpListView httpListView;
    private ListView listView;
    private Button joke_detail_comment;
    private Button detail_comment;
    private JokeDetailModel listModel;
    /**
     * Read from the "curr_p" argument; getInt gives 0 when the key is absent.
     */
    private int currentPosition = 0;
    /**
     * Checked only once, in onActivityCreated, so it must be set before that runs.
     */
    private boolean isHideHeader = false;
    /**
     * Read in onResume's delayed task, so a change takes effect on the next resume.
     */
    private boolean isFocusComment = false;
    /**
     * Delays the detail request from onActivityCreated (400 ms) and from reload (500 ms).
     */
    Handler postHandle = new Handler();

    public void setFocusComment(boolean isFocusComment) {
        this.isFocusComment = isFocusComment;
    }

    public ListView getListView() {
        return listView;
    }

    public void setArgJokesModel(JokeListModel.JokesModel argJokesModel) {
        this.argJokesModel = argJokesModel;
    }


    public boolean isHideHeader() {
        return isHideHeader;
    }

    public void setHideHeader(boolean hideHeader) {
        isHideHeader = hideHeader;
    }

    public JokeDetailAdapter getJokeDetailAdapter() {
        return jokeDetailAdapter;
    }

    public void setJokeDetailAdapter(JokeDetailAdapter jokeDetailAdapter) {
        this.jokeDetailAdapter = jokeDetailAdapter;
    }

    private JokeDetailAdapter jokeDetailAdapter;

    /**
     * Fixes obj_type and page at 1. A curr_p of -1 leaves "curr_p" out of the Bundle, so onCreate
     * reads 0 for it.
     */
    public static JokeDetailFragment newInstance(int obj_id, int curr_p) {
        DLog.i(TAG, "obj_id-->" + obj_id);
        JokeDetailFragment fragment = new JokeDetailFragment();
        Bundle args = new Bundle();
        args.putInt(OBJ_ID, obj_id);
        args.putInt(OBJ_TYPE, 1);
        args.putInt(PAGE, 1);
        if (curr_p != -1)
            args.putInt("curr_p", curr_p);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as passing -1, so the current position defaults to 0.
     */
    public static JokeDetailFragment newInstance(int obj_id) {

        return newInstance(obj_id, -1);
    }

    /**
     * Lets the caller choose the type and page; no "curr_p" is stored, so currentPosition stays 0.
     */
    public static JokeDetailFragment newInstance(int obj_id, int obj_type, int page) {
        JokeDetailFragment fragment = new JokeDetailFragment();
        Bundle args = new Bundle();
        args.putInt(OBJ_ID, obj_id);
        args.putInt(OBJ_TYPE, obj_type);
        args.putInt(PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * model must be a JokeListModel.JokesModel or the cast throws ClassCastException. The id comes
     * from jokeInfoModel.joke_id, and the model itself is handed over through setArgJokesModel so
     * that no detail fetch is needed.
     */
    public static JokeDetailFragment newInstance(HAModel model, int curr_p) {
        JokeDetailFragment fragment = new JokeDetailFragment();
        JokeListModel.JokesModel jokesModel = (JokeListModel.JokesModel) model;
        Bundle args = new Bundle();
        args.putInt(OBJ_ID, jokesModel.jokeInfoModel.joke_id);
        args.putInt(OBJ_TYPE, 1);
        args.putInt(PAGE, 1);
        if (curr_p != -1)
            args.putInt("curr_p", curr_p);
        fragment.setArguments(args);
        fragment.setArgJokesModel(jokesModel);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            obj_id = getArguments().getInt(OBJ_ID);
            obj_type = getArguments().getInt(OBJ_TYPE);
            page = getArguments().getInt(PAGE);
            currentPosition = getArguments().getInt("curr_p");
        }
        DLog.i("joke_id", "joke_id--> " + obj_id);
        // Without arguments, obj_id, obj_type and page all stay 0 and the model is built with
        // those zeros.
        listModel = new JokeDetailModel(obj_id, obj_type, page);
    }

    @Override
    //在这个方法里处理你的业务逻辑，setCustomTitle等
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both flags are set before super.onActivityCreated, so they are already in place when the
        // base setup runs.
        this.isInitClickEvent = false;
        setReloadAble(true);
        super.onActivityCreated(savedInstanceState);
        //设置title
        setCustomTitle(R.string.joke_detail_title);

        httpListView = (JokeDetailHttpListView) findViewById(R.id.detail_pullhttplistview);
        listView = (ListView) httpListView.findViewById(R.id.detail_listview);

        // A passed-in model wins. Otherwise a nonzero obj_id triggers a LOAD request after 400 ms.
        // With obj_id 0 and no model, nothing is loaded.
        if (argJokesModel != null) {
            loadDetailJoke(argJokesModel);
        } else if (obj_id != 0) {
            postHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshIndicator.setLoadingText("正在加载...");
                    ProjectApplication.httpTaskExecutor.executeTask(commTask);
                }
            }, 400);
        }
        if (isHideHeader) {
            hideHeaderView();
        }
        // The buttons are dereferenced here, so initLayoutInfo must have found them first.
        joke_detail_comment.setOnClickListener(this);
        detail_comment.setOnClickListener(this);


    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh Handler is used on every resume. After 1000 ms it focuses the comment field and
        // asks the main activity's InputMethodManager to show the keyboard, but only if
        // isFocusComment is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFocusComment) {
                    detail_comment.requestFocus();
                    InputMethodManager imm = (InputMethodManager) ProjectApplication.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(detail_comment, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 1000);
    }

    @Override
    //在这个方法里去调用你的布局
    public int getContentView() {
        return R.layout.klmh_joke_detail;
    }

    @Override
    public int getBottomContentView() {
        return R.layout.klmh_joke_detail_comment;
    }


    @Override
    //在这个方法里初始化布局
    protected void initLayoutInfo() {
        // These two buttons are used by onActivityCreated, onResume, onChangeSkin and the response
        // handling, and each of those would throw NullPointerException if they were still null.
        joke_detail_comment = (Button) findViewById(R.id.joke_detail_comment);
        detail_comment = (Button) findViewById(R.id.detail_comment);
    }

    @Override
    //在这个方法里初始化点击事件
    protected void initClickListener() {
        joke_detail_comment.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpListView != null) {
            httpListView.destroyListModel();
            httpListView.destroyListView();
        }
    }

    /**
     * LOAD fetches the joke detail; COMMENT submits the text from detail_comment.
     */
    public enum ActionType {
        LOAD, // 加载数据

        COMMENT, // 发表评论

    }

    @Override
    public void onClick(View view) {
        // The send button posts straight away when the user is logged in. The input button instead
        // opens JokeCommentFragment and waits for its notifications.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.joke_detail_comment:
                if (isUserLogin()) { // 已经登录
                    actionType = ActionType.COMMENT;
                    refreshIndicator.setLoadingText("正在努力提交...");
                    ProjectApplication.httpTaskExecutor.executeTask(commTask);
                }
                break;
            case R.id.detail_comment:
                // 添加评论的releverNotification
                HANotificationCenter.getInstance().addNotificationObserver(obj_id + "_comm_send", this, "notificationCommentSend", null);
    
                HANotificationCenter.getInstance().addNotificationObserver(obj_id + "_comm_back", this, "notificationCommentSetStr", null);
    
                JokeCommentFragment frag = JokeCommentFragment.newInstance();
                // Gives the comment fragment the same obj_id prefix that the observers above use,
                // so its notifications reach this fragment.
                frag.setNotificationId(obj_id + "");
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.mainframeLayout, frag, JokeCommentFragment.TAG).addToBackStack(null);
                // commitAllowingStateLoss commits even after the activity has saved its state, but
                // the transaction can then be lost if the state is restored.
                ft.show(frag).commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on "<obj_id>_comm_send". The pre hook reads the content from detail_comment, so that
     * text has to be filled in, normally through "_comm_back", before this fires.
     */
    public void notificationCommentSend(Object obj, Object userInfo) {
        if (isUserLogin()) { // 已经登录
            CommTool.hideSoftInput(ProjectApplication.mainActivity);
            actionType = ActionType.COMMENT;
            refreshIndicator.setLoadingText("正在努力提交...");
            ProjectApplication.httpTaskExecutor.executeTask(commTask);
        }
    }

    /**
     * Runs on "<obj_id>_comm_back" and copies the trimmed text into the input button. A null obj
     * hides the keyboard but leaves the text as it was.
     */
    public void notificationCommentSetStr(Object obj, Object userInfo) {
        CommTool.hideSoftInput(ProjectApplication.mainActivity);
        if (obj != null) {
            detail_comment.setText(obj.toString().trim());
        }
    }

    /**
     * Only one of the two branches runs, since actionType has a single value. LOAD sends joke_id
     * with method 0 and signs it with the user's token and token_secret when a token exists, or
     * with the token-free signature otherwise. COMMENT sends obj_id, obj_type and the trimmed
     * input with method 1, and signs it only when a token exists; without a token the plain
     * parameters are sent.
     */
    @Override
    public void onHttpTaskPrePluginExecute(final HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {
        //初始化请求参数
        if (actionType == ActionType.LOAD) {
            request.url = ProjectConst.PATH_JOKE_SHOW;
            request.method = 0;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("joke_id", obj_id + "");
            if (ProjectApplication.getCurrentUser().getToken() != null) {
                params = CommTool.generateGetXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
            } else {
                params = CommTool.generateGetXsign(request.url, params);
            }
            request.params = params;
        }
        if (actionType == ActionType.COMMENT) {
            request.url = ProjectConst.PATH_JOKE_ADDCOMMENT;
            request.method = 1;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("obj_id", obj_id + "");
            params.put("obj_type", obj_type + "");
            params.put("content", detail_comment.getText().toString().trim());
            if (ProjectApplication.getCurrentUser().getToken() != null) {
                params = CommTool.generateXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
            }
            request.params = params;
        }
    }

    @Override
    public void onHttpTaskPostPluginExecute(final HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
        //解析返回
        if (actionType == ActionType.LOAD) {
            if (response.statusCode == 200 && response.data != null) {
                final String requestData = new String(task.response.data);
                analysisResponse(task, requestData);
            } else {
                ToastUtil.show(ProjectApplication.mContext, R.string.network_exception_str);
            }
        }
        if (actionType == ActionType.COMMENT) {
            if (response.statusCode == 200) {
                String requestData = new String(task.response.data);
                DLog.i(TAG, "requestData-->" + requestData);
                try {
                    JSONObject requestJson = new JSONObject(requestData);
                    int code = requestJson.optInt("code");
                    // A positive code means success; otherwise the server's "message" is shown as
                    // a toast.
                    if (code > 0) {
                        // 发送成功
                        JSONObject dataJson = requestJson.optJSONObject("data");
                        if (dataJson != null) {
                            JokeListModel.CommentsModel commentsModel = new JokeListModel.CommentsModel();
                            commentsModel.comment_id = dataJson.optString("comment_id");
                            commentsModel.content = dataJson.optString("content");
                            commentsModel.up_num = 0;
                            commentsModel.obj_id = obj_id;
                            commentsModel.obj_type = obj_type;
                            JSONObject userObj = dataJson.optJSONObject("userInfo");
                            // A missing "userInfo" object makes userObj null. The
                            // NullPointerException that follows is caught by the general catch
                            // below, so the comment is not inserted.
                            commentsModel.user_id = userObj.optInt("user_id");
                            commentsModel.nick_name = userObj.optString("nick_name");
                            commentsModel.avatar = userObj.optString("avatar");
                            // Index 0 puts the new comment first, ahead of the comments already
                            // loaded.
                            listModel.modelList.add(0, commentsModel);
                            httpListView.reloadData();
                            // bind adds the refresh header and then the detail header, so
                            // positions 0 and 1 are headers and position 1 is the detail header.
                            listView.smoothScrollToPosition(1);
                            detail_comment.setText("");
                            // The list now has at least one comment, so the empty-state view is
                            // hidden and the divider is shown.
                            listView.findViewById(R.id.no_comment_view).setVisibility(View.GONE);
                            ((View) listView.findViewById(R.id.item_split_view)).setVisibility(View.VISIBLE);

                            hideSoftInput();

                            CustomProgressDialog.createDialog(getActivity()).setMessage("评论成功！").setImageView(R.drawable.checkin_ok).showDelay(1500);

                            // Lets other screens observing "<obj_id>_comment" refresh, for example
                            // "42_comment".
                            HANotificationCenter.getInstance().postNotification(obj_id + "_comment", null);
                        }
                    } else {
                        ToastUtil.show(ProjectApplication.mContext, requestJson.optString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Putting actionType back to LOAD here means reload and later fetches of commTask
            // request the detail again, even after a failed post.
            actionType = ActionType.LOAD;
        }
    }

    /**
     * Nothing is bound unless code > 0 and "data" is present. "godComments" is read with
     * getJSONArray, which throws JSONException when it is missing; that is caught, so the screen
     * is left unbound. The other sections use optJSONObject and may pass null into their
     * parseJson. Each parsed section is attached to one JokesModel, which then goes to
     * loadDetailJoke.
     */
    private void analysisResponse(final HAHttpTask task, String requestData) {
        try {
            JSONObject requestJson = new JSONObject(requestData);
            int code = requestJson.optInt("code");
            if (code > 0) {
                JSONObject dataJson = requestJson.optJSONObject("data");
                if (dataJson != null) {
                    JokeListModel.JokesModel jokesModel = new JokeListModel.JokesModel();
                    JSONObject jokeInfo = dataJson.optJSONObject("jokeInfo");
                    JokeListModel.JokeInfoModel jokeInfoModel = new JokeListModel.JokeInfoModel();
                    jokeInfoModel.parseJson(jokeInfo);
                    jokesModel.jokeInfoModel = jokeInfoModel;
                    JSONArray godArray = dataJson.getJSONArray("godComments");
                    int len = godArray.length();
                    for (int i = 0; i < len; i++) {
                        JokeListModel.CommentsModel godCommentsModel = new JokeListModel.CommentsModel();
                        godCommentsModel.parseJson(godArray.optJSONObject(i));
                        jokesModel.godCommentsModels.add(godCommentsModel);
                    }
                    jokeInfo = dataJson.optJSONObject("numInfo");
                    JokeListModel.NumberInfo numberInfo = new JokeListModel.NumberInfo();
                    numberInfo.parseJson(jokeInfo);
                    jokesModel.numberInfo = numberInfo;

                    jokeInfo = dataJson.optJSONObject("maryaneInfo");
                    JokeListModel.MaryaneInfo maryaneInfo = new JokeListModel.MaryaneInfo();
                    maryaneInfo.parseJson(jokeInfo);
                    jokesModel.maryaneInfo = maryaneInfo;

                    jokeInfo = dataJson.optJSONObject("keptInfo");
                    JokeListModel.KeptInfo keptInfo = new JokeListModel.KeptInfo();
                    keptInfo.parseJson(jokeInfo);
                    jokesModel.keptInfo = keptInfo;

                    jokeInfo = dataJson.optJSONObject("commentInfo");
                    JokeListModel.CommentInfo commentInfo = new JokeListModel.CommentInfo();
                    commentInfo.parseJson(jokeInfo);
                    jokesModel.commentInfo = commentInfo;

                    jokeInfo = dataJson.optJSONObject("nearJokeInfo");
                    JokeListModel.NearJokeInfo nearJokeInfo = new JokeListModel.NearJokeInfo();
                    nearJokeInfo.parseJson(jokeInfo);
                    jokesModel.nearJokeInfo = nearJokeInfo;

                    loadDetailJoke(jokesModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDetailJoke(JokeListModel.JokesModel jokesModel) {
        ((JokeDetailModel) listModel).requestDirection = 1;
        // The activity becomes the view-holder tag, which bind casts to FragmentActivity. This
        // fragment is both the item listener and the args passed to the detail header, and
        // jokesModel becomes the header's model.
        httpListView.bind(listView, listModel, CommentListViewHolder.class.getName(), getActivity(), this, jokesModel, this);
        refreshIndicator.setLoadingText("加载评论中...");
        httpListView.addRefreshIndicator(refreshIndicator);
        // Comments are requested 500 ms after binding, using the indicator just added.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                httpListView.executeRequest();
            }
        }, 500);

    }

    @Override
    public void onClickDetailButton(View view, JokeListModel.JokesModel model) {
        detail_comment.requestFocus();
    }

    @Override
    public void onChangeSkin(int currentSkin) {
        super.onChangeSkin(currentSkin);
        // 0 selects the default resources; any other value selects the _black variants and dims
        // the send button to half opacity.
        if (currentSkin == 0) {
            getBottomView().setBackgroundResource(R.color.color_comment_bg);
            detail_comment.setBackgroundResource(R.drawable.sys_comment_edit_text_style);
            detail_comment.setHintTextColor(getResources().getColor(R.color.sys_default_text_color));
            detail_comment.setTextColor(getResources().getColor(R.color.sys_edit_color));
            joke_detail_comment.setAlpha(1);
        } else {
            getBottomView().setBackgroundResource(R.color.color_comment_bg_black);
            detail_comment.setBackgroundResource(R.drawable.sys_comment_edit_text_style_black);
            detail_comment.setHintTextColor(getResources().getColor(R.color.sys_default_text_color_black));
            detail_comment.setTextColor(getResources().getColor(R.color.sys_comment_edit_color_black));
            joke_detail_comment.setAlpha(0.5f);
        }


        // listView is assigned in onActivityCreated, so this needs that to have run first.
        listView.setDivider(UIHelper.getListDevider());
        listView.setDividerHeight(1);
    }

    @Override
    public void reload() {
        httpListView.addRefreshIndicator(refreshIndicator);
        if (argJokesModel != null) {
            httpListView.executeRequest();
        } else if (obj_id != 0) {
            postHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProjectApplication.httpTaskExecutor.executeTask(commTask);
                }
            }, 500);
        }
    }
}
