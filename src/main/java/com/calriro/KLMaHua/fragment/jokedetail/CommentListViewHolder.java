/*
 * Binds one comment row in the joke detail list, showing the avatar, name, linkified content and
 * an up-vote button whose count and pressed state come from the model and a shared-preferences
 * flag keyed by comment_id. A vote tap animates and raises the count locally. It then queues an
 * HTTP task in which this holder builds the signed request as pre-plugin and records the accepted
 * vote as post-plugin. Avatar taps open the author's space. Content or row taps register
 * notification observers on the host and open JokeCommentFragment with a quoting reply string. The
 * row also recolours itself on skin changes.
 */
package com.calriro.KLMaHua.fragment.jokedetail;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.CommonAnimateUtil;
import com.belrovio.util.DLog;
import com.belrovio.util.SharePreferenceUtils;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.KLMaHua.fragment.jokedetail.adapter.JokeDetailAdapter;
import com.calriro.KLMaHua.fragment.user.space.UserSpaceFragment;
import com.calriro.customview.CircleImageView;
import com.calriro.customview.KlmhPressButton;
import com.calriro.customview.MyTextView;
import com.calriro.customview.MyViewPager;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.calriro.util.Skinable;
import com.pelviren.HoneyAntExt.HAUtil.HANotificationCenter;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.pelviren.honeyant.MVC.HAListItemViewHolder;
import com.pelviren.honeyant.MVC.HAModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are reused, so onModelToUI rebinds every widget and resets the vote throttle each time a
 * model is shown.
 */
public class CommentListViewHolder extends HAListItemViewHolder implements Skinable.SkinableListener, View.OnClickListener,HAHttpTaskPrePlugin,HAHttpTaskPostPlugin
{
	private View rootView;
	
	private CircleImageView avatar;
	
	private TextView titleLabel;
	
	private TextView textLabel;
	
	private KlmhPressButton goodBtn;// 顶
	
	private String TAG = getClass().getName();
	private RelativeLayout joke_comment_content;

	private RelativeLayout title_layout;
	
	/**
	 * Time in milliseconds of the last accepted vote tap, compared against a 10000 ms window in
	 * onClick.
	 */
	private long lastClick;
	
	public static final int OBJ_TYPE_JOKE = 1;
	
	public static final int OBJ_TYPE_TOPIC = 2;
	
	@Override
	public int getResId()
	{
		return R.layout.klmh_joke_detail_comment_item;
	}

	public View getView()
	{
		return rootView;
	}

	@Override
	public void init(View view)
	{
		this.rootView = view;
		
		joke_comment_content = (RelativeLayout) view.findViewById(R.id.joke_comment_content);
		title_layout = (RelativeLayout) view.findViewById(R.id.title_layout);
		avatar = (CircleImageView) view.findViewById(R.id.avatar_id_comm);
		titleLabel = (TextView) view.findViewById(R.id.title_label_comm);
		textLabel = (TextView) view.findViewById(R.id.text_label_comm);
		goodBtn = (KlmhPressButton) view.findViewById(R.id.good_click_id);
		// Every interactive view, the root included, sends clicks to onClick, where the view id
		// picks the action and any id without its own case falls to the reply path.
		goodBtn.setOnClickListener(this);
		avatar.setOnClickListener(this);
		// Registering with Skinable lets onChangeSkin repaint the row when the theme switches.
		Skinable.getInstance().addListener(this);
		joke_comment_content.setOnClickListener(this);
		title_layout.setOnClickListener(this);
		view.setOnClickListener(this);
	}
	

	public void refreshUI(HAModel model)
	{
		this.onModelToUI(model);

	}
	
	@Override
	protected void onModelToUI(HAModel model)
	{
		// The stored model is what onClick, clickGood and the request builder read as the bound
		// comment.
		this.model = model;
		
		JokeListModel.CommentsModel cm = (JokeListModel.CommentsModel) model;
		lastClick = 0;
		ImageLoader.getInstance().displayImage(cm.avatar, avatar, ProjectApplication.user_options);
		
		titleLabel.setText(cm.nick_name);
		
		// The tag object is cast to FragmentActivity here, so the holder must be tagged with its
		// hosting activity before binding.
		textLabel.setText(CommTool.getSpannableText("MHU", (FragmentActivity)tag, (MyTextView)textLabel, cm.content,JokeDetailMainFragment.TAG));

		 //设置评论内容可点击
		textLabel.setMovementMethod(LinkMovementMethod.getInstance());
		//处理评论内容点击事件
		if(cm != null && cm.content != null && cm.content.indexOf("MHU") < 0){
			textLabel.setOnClickListener(this);
		}else{
			textLabel.setOnClickListener(null);
		}
		String upNum = cm.up_num+"";
		// Counts above 10000 are shown in units of ten thousand with one decimal, e.g. 12345
		// becomes 1.2345 and shows as 1.2, while exactly 10000 stays 10000.
		DecimalFormat df = new DecimalFormat("#.0");
		if(cm.up_num > 10000){
			upNum = df.format(cm.up_num/10000.0);
		}
		goodBtn.getLeftTextView().setText(upNum);
		
		// The up flag is written only after the server accepts a vote, so a comment already voted
		// on starts pressed and highlighted.
		if("up".equals(SharePreferenceUtils.getSharePreferencesValue(cm.comment_id))){
			goodBtn.pressed();
			goodBtn.getLeftTextView().setTextColor(getContext().getResources().getColor(R.color.sys_default_color));
		}else{
			goodBtn.reset();
			goodBtn.getLeftTextView().setTextColor(getContext().getResources().getColor(R.color.color_bad));
			goodBtn.setOnClickListener(this);
		}
		
	}
	

	/**
	 * Raises a numeric label by one and highlights it. If the text is not a plain integer, such as
	 * the shortened 1.2 form, the parse exception is swallowed and text and colour stay unchanged.
	 */
	private void TextViewPlusOne(TextView v)
	{
		try
		{
			v.setText("" + (Integer.valueOf(v.getText().toString()) + 1));
			v.setTextColor(getContext().getResources().getColor(R.color.sys_default_color));
		}
		catch (Exception e)
		{
			
		}
	}

	@Override
	public void onClick(View view)
	{
		// The cast assumes the row was bound before any click arrives.
		JokeListModel.CommentsModel cm = (JokeListModel.CommentsModel) model;
		
		switch (view.getId())
		{
		case R.id.avatar_id_comm:
			BaseOpen(UserSpaceFragment.TAG, UserSpaceFragment.newInstance(cm.user_id));
			
			break;
		case R.id.good_click_id:
			
			// Taps within 10000 ms of the last accepted one are dropped. The timestamp is updated
			// even when the user is logged out or has already voted, which starts a new window.
			if(System.currentTimeMillis() - lastClick > 10000){
				lastClick = System.currentTimeMillis();
				if(CommTool.isUserLogin()&& !"up".equals(SharePreferenceUtils.getSharePreferencesValue(cm.comment_id))){
					MobclickAgent.onEvent(getContext(), "klmh_new_menu_joke_detail_comment");
					// The animation and local count rise start before the request is queued, so
					// the display changes without waiting for the server.
					clickGood();
					HAHttpTask task = new HAHttpTask();
					// This holder serves as canceler and as both plugins, filling in the request
					// before sending and handling the reply afterwards.
					task.canceler = this;
					task.addPrePlugin(this);
					task.addPostPlugin(this);
					// The comment voted on; the row may be bound to another one when the reply comes.
					task.userInfo = cm;
					
					ProjectApplication.httpTaskExecutor.executeTask(task);
				}
			}
			break;
		case R.id.text_label_comm:
		default:
			// The reply input is found through the detail pager when the main activity has one,
			// otherwise through the host fragment passed as args.
			MyViewPager mPager = (MyViewPager)ProjectApplication.mainActivity.findViewById(R.id.detail_pager);
			if(mPager != null){
				Object args = getArgs();
				if(args != null){
					// Observers are keyed by comment_id, so the JokeCommentFragment opened below
					// with the same id posts its _comm_send and _comm_back notifications to the
					// named methods on this host.
					HANotificationCenter.getInstance().addNotificationObserver(cm.comment_id + "_comm_send", args, "notificationCommentSend", null);
					HANotificationCenter.getInstance().addNotificationObserver(cm.comment_id + "_comm_back", args, "notificationCommentSetStr", null);
				}
				JokeDetailAdapter detailAdapter = (JokeDetailAdapter) mPager.getAdapter();
				// The input comes from the adapter page at the current position, so the reply
				// targets the joke being shown.
				int curr_pos = detailAdapter.getCurrent_position();
				TextView commeView = (TextView)detailAdapter.getItem(curr_pos).getView().findViewById(R.id.detail_comment);
				
				// 获取输入框焦点
				commeView.requestFocus();
				//获取系统输入框
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				//控制系统输入框弹出
				imm.showSoftInput(commeView, InputMethodManager.SHOW_IMPLICIT);
				// The reply quotes the author and the shown text, e.g. nick_name abc and text hi
				// give "//@abc hi".
				String commentStr = "//@"+cm.nick_name+" "+textLabel.getText();
				//设置输入框中的内容
				commeView.setText(commentStr);
				 // The popup gets the same text and id and is added over mainframeLayout on the
				 // back stack so its closeThis can pop it; commitAllowingStateLoss lets the commit
				 // proceed even after state is saved.
				 JokeCommentFragment frag = JokeCommentFragment.newInstance();
				 frag.setCommentStr(commentStr);
				 frag.setNotificationId(cm.comment_id);
				 FragmentTransaction ft = ProjectApplication.mainActivity
							.getSupportFragmentManager().beginTransaction();

			 		ft.add(R.id.mainframeLayout,frag, JokeCommentFragment.TAG).addToBackStack(null);

					ft.show(frag).commitAllowingStateLoss();
			}else{
				// Without a pager, args must be a JokeDetailFragment; when args is null a content
				// tap does nothing.
				Object args = getArgs();
				if(args != null){
					HANotificationCenter.getInstance().addNotificationObserver(cm.comment_id + "_comm_send", args, "notificationCommentSend", null);
					HANotificationCenter.getInstance().addNotificationObserver(cm.comment_id + "_comm_back", args, "notificationCommentSetStr", null);
					JokeDetailFragment jokefrg = (JokeDetailFragment) args;
					
					TextView commeView = (TextView)jokefrg.findViewById(R.id.detail_comment);
					//获取输入框焦点
					commeView.requestFocus();
					//获取系统输入框
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					//控制系统输入框弹出
					imm.showSoftInput(commeView, InputMethodManager.SHOW_IMPLICIT);
					String commentStr = "//@"+cm.nick_name+" "+textLabel.getText();
					//设置输入框中的内容
					commeView.setText(commentStr);
					
					JokeCommentFragment frag = JokeCommentFragment.newInstance();
					 frag.setCommentStr(commentStr);
					 frag.setNotificationId(cm.comment_id);
					FragmentTransaction ft = ProjectApplication.mainActivity
							.getSupportFragmentManager().beginTransaction();
						
				 		ft.add(R.id.mainframeLayout,frag, JokeCommentFragment.TAG).addToBackStack(null);

						ft.show(frag).commitAllowingStateLoss();
				}
				}
			
			break;
		}

	}
	/**
	 * Adds the fragment over mainframeLayout with slide animations and a back-stack entry, hiding
	 * the detail main fragment when visible, otherwise the plain detail fragment if present.
	 */
	private void BaseOpen(String tagName, Fragment fragment)
	{
		FragmentManager fmManager = ((FragmentActivity) tag).getSupportFragmentManager();
		FragmentTransaction ft = fmManager.beginTransaction();
		ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
				R.anim.pop_left_in, R.anim.pop_right_out);
		ft.add(R.id.mainframeLayout, fragment).addToBackStack(null);
		
		Fragment tmpFragment = fmManager.findFragmentByTag(JokeDetailMainFragment.TAG);
		if (tmpFragment  != null&& tmpFragment.isHidden() == false)
		{
			ft.hide(tmpFragment );
		}
		else
		{
			tmpFragment = fmManager
					.findFragmentByTag(JokeDetailFragment.TAG);
			if (tmpFragment != null)
			{
				ft.hide(tmpFragment);
			}
		}

		ft.show(fragment).commitAllowingStateLoss();
	}
	/**
	 * cm is captured now, so the increment lands on the comment voted on even if the row is
	 * rebound before the animation ends.
	 */
	private void clickGood(){
		final JokeListModel.CommentsModel cm = (JokeListModel.CommentsModel) model;
		
		CommonAnimateUtil.startCommAnimation(goodBtn.getImgView(), new CommonAnimateUtil.CommonAnimateInterface()
		{
			
			@Override
			public void onAnimationStart(Animation animation)
			{

				
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				
				// When the animation ends, the label and model count rise by one, the plus sign
				// fades upward and the button stays pressed.
				TextViewPlusOne(goodBtn.getLeftTextView());
				
				cm.up_num = cm.up_num+1;
				
				goodBtn.getPlusView().startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up_fadeout));
				
				goodBtn.pressed();
			}
		});
	}

	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response)
	{
		// Only a 200 reply with a positive code marks the comment as voted. Otherwise a server
		// message or network toast is shown, or a parse error is logged, and with no flag stored
		// another tap can send again after the window.
		if (response.statusCode == 200)
		{
			String str_result = new String(task.response.data);
			try
			{
				JSONObject responseJson = new JSONObject(str_result);
				DLog.i(TAG, responseJson.toString());
				if (responseJson.optInt("code") > 0)
				{
					// onModelToUI and onClick read this flag back by the same comment_id.
					JokeListModel.CommentsModel cm = (JokeListModel.CommentsModel) task.userInfo;
					SharePreferenceUtils.setSharePreferencesValue(cm.comment_id, "up");
				}else{
					ToastUtil.show(getContext(), responseJson.optString("message"));
				}
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}else{
			ToastUtil.show(getContext(), R.string.network_exception_str);
		}
		
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request)
	{
		// The ids are signed by generateXsign with the current user's token and secret, so a
		// logged-in user is required, which onClick checks before queuing.
		JokeListModel.CommentsModel commentsModel = (JokeListModel.CommentsModel) model;
		request.url = ProjectConst.PATH_JOKE_UPCOMMENT;
		request.method = 1;
		HashMap<String, String> params = new HashMap<String, String>();
		
		
		params.put("obj_id", commentsModel.obj_id + "");
		params.put("obj_type", commentsModel.obj_type+ "");
		params.put("comment_id", commentsModel.comment_id + "");
		
		params = CommTool.generateXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
		
		request.params = params;
	}

	@Override
	public void onChangeSkin(int skinId)
	{
		// Skin 0 gives the light palette and any other id the dark one, where the vote button is
		// also dimmed to half opacity; text colours are skipped while no context exists.
		if (skinId == 0)
		{
			rootView.setBackgroundResource(R.color.white);
			if(getContext() != null){
				titleLabel.setTextColor(getContext().getResources().getColor(R.color.color_avatar_name));
				textLabel.setTextColor(getContext().getResources().getColor(R.color.color_list_title));
			}
			goodBtn.setAlpha(1.0f);
		}
		else
		{
			rootView.setBackgroundResource(R.color.sys_default_color_black);
			if(getContext() != null){
				titleLabel.setTextColor(getContext().getResources().getColor(R.color.color_avatar_name_black));
				textLabel.setTextColor(getContext().getResources().getColor(R.color.color_list_title_black));
			}
			goodBtn.setAlpha(0.5f);
		}

	}
}
