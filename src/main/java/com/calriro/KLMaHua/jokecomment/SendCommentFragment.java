/*
 * Screen for writing and posting a comment on one joke. The joke id comes in through fragment
 * arguments. Submit trims the text, checks it is not empty and that the device is online, then
 * queues a POST. It clears the input and shows success right away, without waiting for a reply.
 * After 800 ms it pops itself off the back stack. onDestroyView sets isCancel and isStop so that
 * the delayed pop does nothing once the view is gone. It also detaches the skin listener and any
 * request observers.
 */
package com.calriro.KLMaHua.jokecomment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.util.StringUtils;
import com.calriro.KLMaHua.R;
import com.calriro.ProjectApplication;
import com.calriro.customviews.HintView;
import com.calriro.customviews.Skinable;
import com.calriro.customviews.klmhFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SendCommentFragment extends klmhFragment implements View.OnClickListener, Skinable.SkinableListener {
    private Button btnLeft;
    private Button btnRight;
    private EditText editText;
    private long jokeId;
    private View contentView;
    private HintView hintView;
    private boolean isCancel;
    private boolean isStop;

    /**
     * The id goes into the arguments Bundle so a re-created fragment can read it back in onCreate;
     * building the fragment any other way leaves getArguments() null.
     */
    public static SendCommentFragment newInstance(long jokeId) {
        SendCommentFragment fragment = new SendCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("jokeId", jokeId);
        fragment.setArguments(bundle);
        return fragment;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        jokeId = getArguments().getLong("jokeId");
        // Records an analytics event each time this screen is created.
        MobclickAgent.onEvent(getActivity(), "comment_add");
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.sendcomment_fragment, container, false);
        btnLeft = (Button) contentView.findViewById(R.id.titlebar_leftbutton);
        btnLeft.setOnClickListener(this);
        ((TextView)contentView.findViewById(R.id.titlebar_lefttext)).setText("返回");
	    btnRight = (Button) contentView.findViewById(R.id.titlebar_rightbutton);
	    btnRight.setOnClickListener(this);
        ((TextView)contentView.findViewById(R.id.titlebar_righttext)).setText("提交");
        ((TextView)contentView.findViewById(R.id.titlebar_centertext)).setText("发表评论");
        hintView = (HintView)contentView.findViewById(R.id.hintview);
	    editText = (EditText)contentView.findViewById(R.id.edit_text);
        Skinable.getInstance().addListener(this);
        // Both flags are cleared for each new view, so a delayed pop can act again after the view
        // is rebuilt.
        isCancel = false;
        isStop = false;
        return contentView;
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
        isCancel = true;
        // Drops requests still pending for this fragment; the comment send is left to finish.
        ProjectApplication.Project_HttpProvider.cancelTaskByCanceler(this);
        // Stops result callbacks reaching a fragment whose views are gone.
        DataObserver.getInstance().removeRequestObserver(this);
        hintView.hide();
        isStop = true;
    }
    
	@Override
	public void onClick(View view) {
		switch(view.getId()){
	    	case R.id.titlebar_leftbutton:
                InputMethodManager imr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                getActivity().getSupportFragmentManager().popBackStack();
	    		break;
	    	case R.id.titlebar_rightbutton:
                InputMethodManager imr2 = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imr2.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    hintView.show("评论内容不能为空", 2, null);
                    return;
                }
                // With no connection nothing is sent, and the typed text stays for another try.
                boolean isOnline = HttpDataTask.isOnline();
                if (isOnline) {
                    // Both buttons stay off from here on, so the comment cannot be sent twice and
                    // the page cannot be left before the delayed pop.
                    btnLeft.setEnabled(false);
                    btnRight.setEnabled(false);
                    HttpDataTask task = new HttpDataTask();
                    // A null canceler keeps the send out of cancelTaskByCanceler(this) in
                    // onDestroyView.
                    task.canceler = null;
                    task.requestUrl = "http://s.jokesite.example/search/app2/";
                    task.identify = "send_comment";
                    task.httpMethod = 1;
                    HashMap<String,String> params = new HashMap<String, String>();
                    params.put("action", "6");
                    params.put("id", "" + jokeId);
                    // Only the posted copy is URL-encoded. userInfo keeps the plain text and the
                    // id alongside the task.
                    params.put("content", StringUtils.encodeUrl(content));
                    task.params = params;
                    HashMap<String,String> userInfo = new HashMap<String, String>();
                    userInfo.put("id", "" + jokeId);
                    userInfo.put("content", content);
                    task.userInfo = userInfo;
                    ProjectApplication.Project_HttpProvider.request(task);
                    editText.setText("");
                    // Success is shown as soon as the request is queued; the server's answer is
                    // never checked here.
                    hintView.show("发表评论成功", 2, null);
                    // The Handler posts on the thread that creates it, which is the UI thread
                    // during onClick.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Either flag means onDestroyView has run, when getActivity() may be
                            // null and popping would be wrong.
                            if (isCancel || isStop) {
                                return;
                            }
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }, 800);
                }
                else {
                    hintView.show("没网络啦，评论失败！", 2, null);
                }
	    		break;
        }
	}

    @Override
    public void onChangeSkin(int skin) {
        switch (skin) {
            case 0:
                ((RelativeLayout) contentView.findViewById(R.id.content_layout)).setBackgroundResource(R.drawable.round_rect_white);
                // Padding is saved before the background is swapped, because setting a drawable
                // background can replace a view's padding with the drawable's own. Skin ids other
                // than 0 and 1 change nothing.
                int paddingLeft = editText.getPaddingLeft();
                int paddingTop = editText.getPaddingTop();
                int paddingRight = editText.getPaddingRight();
                int paddingBottom = editText.getPaddingBottom();
                editText.setBackgroundResource(R.drawable.round_rect_gray);
                editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                editText.setTextColor(getActivity().getResources().getColor(R.color.edit_text_color));
                break;
            case 1:
                ((RelativeLayout) contentView.findViewById(R.id.content_layout)).setBackgroundResource(R.drawable.dark_round_rect_white);
                paddingLeft = editText.getPaddingLeft();
                paddingTop = editText.getPaddingTop();
                paddingRight = editText.getPaddingRight();
                paddingBottom = editText.getPaddingBottom();
                editText.setBackgroundResource(R.drawable.dark_round_rect_gray);
                editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                editText.setTextColor(getActivity().getResources().getColor(R.color.dark_edit_text_color));
                break;
        }
    }
}
