/*
 * Shows a popup reply editor over the detail screen, fading in a dim layer and sliding up a panel
 * whose input is prefilled with commentStr, and takes over back presses while open. setCommentStr
 * and setNotificationId must be called before attaching, since onActivityCreated reads the text
 * and the id prefixes the notifications posted. Cancelling, tapping outside or sending posts the
 * current text on _comm_back, and sending also posts _comm_send. closeThis animates the panel out,
 * then pops the back stack.
 */
package com.calriro.KLMaHua.fragment.jokedetail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.activity.MainBaseFragmentActivity;
import com.calriro.KLMaHua.activity.MainFragmentActivity;
import com.calriro.KLMaHua.fragment.absfragment.ParentAbsFragment;
import com.calriro.KLMaHua.fragment.user.UserLoginFragment;
import com.calriro.project.ProjectApplication;
import com.calriro.util.Skinable;
import com.pelviren.HoneyAntExt.HAUtil.HANotificationCenter;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;

public class JokeCommentFragment extends ParentAbsFragment implements
		MainBaseFragmentActivity.BackSelectInterface, Handler.Callback, View.OnClickListener,
		Skinable.SkinableListener, HAHttpTaskPostPlugin, HAHttpTaskPrePlugin {
	public static String TAG = JokeCommentFragment.class.getName();
	private View rootView;
	private RelativeLayout popLayout;
	private TextView commentTextView;
	private RelativeLayout popContentLayout;
	private TextView cus_detail_cancel,cus_joke_detail_send;
	private String commentStr;
	private String notificationId;
	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getCommentStr() {
		return commentStr;
	}

	public void setCommentStr(String commentStr) {
		this.commentStr = commentStr;
	}
	public static JokeCommentFragment newInstance() {
		return new JokeCommentFragment();
	}
	/**
	 * Searches the inflated layout, so it works only after onCreateView.
	 */
	@Override
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		popLayout = (RelativeLayout) findViewById(R.id.cus_pop_layout);
		popContentLayout = (RelativeLayout) findViewById(R.id.cus_pop_layout_content);
		
		commentTextView =(TextView) findViewById(R.id.cus_detail_content);
		// Without a preset string the input keeps the layout's own text.
		if(getCommentStr() !=null)
		commentTextView.setText(getCommentStr());
		cus_detail_cancel = (TextView) findViewById(R.id.cus_detail_cancel);
		cus_joke_detail_send = (TextView) findViewById(R.id.cus_joke_detail_send);
		cus_detail_cancel.setOnClickListener(this);
		cus_joke_detail_send.setOnClickListener(this);
		
		popLayout.startAnimation(AnimationUtils.loadAnimation(ProjectApplication.mContext,
				R.anim.fade_in));
		popContentLayout.startAnimation(AnimationUtils.loadAnimation(
				ProjectApplication.mContext, R.anim.push_up_in));
		// The panel also takes clicks, so taps inside it are consumed and do not reach the dim
		// layer, which closes the popup.
		popLayout.setOnClickListener(this);
		popContentLayout.setOnClickListener(this);
		//获取系统输入框
		InputMethodManager imm = (InputMethodManager) ProjectApplication.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		//控制系统输入框弹出
		imm.showSoftInput(commentTextView, InputMethodManager.SHOW_IMPLICIT);
		//监听皮肤更改事件
		Skinable.getInstance().addListener(this);
		
		//设置返回按钮的接口为本身
		((MainFragmentActivity) getActivity())
				.setBackSelectInterface(this);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no container applies the root's XML layout parameters.
		rootView = inflater.inflate(
				R.layout.klmh_joke_custom_detail_comment, null);
		return rootView;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Tapping the dim layer or cancel still hands the current text to the host's _comm_back
		// observer.
		case R.id.cus_pop_layout:
		case R.id.cus_detail_cancel:
			closeThis();
			HANotificationCenter.getInstance().postNotification(getNotificationId()+"_comm_back", commentTextView.getText());
			break;
		case R.id.cus_joke_detail_send:
			boolean isLogin = CommTool.isUserLogin();
			if(isLogin){
				// The text is posted before _comm_send so the host holds it when asked to send;
				// with no id set the names begin with "null".
				HANotificationCenter.getInstance().postNotification(getNotificationId()+"_comm_back", commentTextView.getText());
				HANotificationCenter.getInstance().postNotification(getNotificationId()+"_comm_send", "");
				closeThis();
			}else{
				// A logged-out user gets the login screen on top while the popup stays open with
				// its text.
				Fragment fragment = UserLoginFragment.newInstanse();
				BaseOpen(true, UserLoginFragment.TAG, null, fragment);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onStart()
	{
		super.onStart();
		Skinable.getInstance().addListener(this);
	}
	@Override
	public void onStop()
	{
		super.onStop();
		// The skin listener is added in onActivityCreated and onStart, and removed here.
		Skinable.getInstance().removeListener(this);
	}
	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {
		
	}

	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
		
	}
	@Override
	public void onChangeSkin(int skinId) {
		// Only skin ids 0 and 1 restyle the panel; other ids leave it as it is.
		switch (skinId)
		{
		case 0:
			popContentLayout.setBackgroundResource(R.color.white);
			((TextView) findViewById(R.id.cus_detail_title)).setTextColor(getResources().getColor(R.color.color_list_title));
			commentTextView.setBackgroundResource(R.drawable.sys_comment_content_edit_text_style);
			commentTextView.setHintTextColor(getResources().getColor(R.color.sys_default_text_color));
			commentTextView.setTextColor(getResources().getColor(R.color.sys_edit_color));
			
			break;
		case 1:
			popContentLayout.setBackgroundResource(R.color.pop_share_bg_color);
			((TextView) findViewById(R.id.cus_detail_title)).setTextColor(getResources().getColor(R.color.color_list_title_black));
			commentTextView.setBackgroundResource(R.drawable.sys_comment_content_edit_text_style_black);
			commentTextView.setHintTextColor(getResources().getColor(R.color.sys_default_text_color_black));
			commentTextView.setTextColor(getResources().getColor(R.color.sys_edit_color_black));
			
			break;
		default:
			break;

		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		
		// Returning false reports the message as not handled.
		return false;
	}
	@Override
	public void backClick() {
		closeThis();
	}
	/**
	 * Clears the back-press hook first so this fragment stops receiving back presses, then slides
	 * the panel down while fading the dim layer; errors are logged rather than thrown.
	 */
	public void closeThis() {
		try {
			((MainFragmentActivity) getActivity())
					.setBackSelectInterface(null);
			Animation an = AnimationUtils.loadAnimation(
					ProjectApplication.mContext, R.anim.push_down_out);
			an.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					popLayout.startAnimation(AnimationUtils.loadAnimation(
							ProjectApplication.mContext, R.anim.fade_out));
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					int count;
					try {
						count = ProjectApplication.mainActivity
								.getSupportFragmentManager()
								.getBackStackEntryCount();

						// The back stack is popped only after the slide ends and only if it is
						// non-empty, removing the entry added when the popup was opened.
						if (count > 0) {
							ProjectApplication.mainActivity
									.getSupportFragmentManager()
									.popBackStack();
						}
					} catch (Exception e) {
						e.printStackTrace();
						DLog.e(TAG, e);
					}
				}
			});
			popContentLayout.startAnimation(an);
		} catch (Exception e) {
			e.printStackTrace();
			DLog.e(TAG, e);
		}
	}
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		
		
	}
	

}
