/*
 * Binds one joke, or a native ad, into a reusable list row and handles every tap on it.
 * onModelToUI first resets all child views through initAllControl, then fills the header, text,
 * counters, reward labels, publish-status messages, god comments and a picture or GIF, depending
 * on the flags set by init and setDetailJoke. A vote goes through upOrDown: after an animation it
 * stores the choice in shared preferences and sends it over HTTP, with this holder acting as pre
 * and post plugin. At the same moment onClick posts a notification keyed by joke id, which every
 * row registered for that joke handles in notificationPress. GIF download progress, comment
 * counts, skin changes and font changes also reach the row through notification-center or listener
 * callbacks registered here.
 */
package com.calriro.KLMaHua.fragment.joke;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovio.util.CommTool;
import com.belrovio.util.CommonAnimateUtil;
import com.belrovio.util.DLog;
import com.belrovio.util.GifDiskLruCache;
import com.belrovio.util.SharePreferenceUtils;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.jokedetail.CommentListViewHolder;
import com.calriro.KLMaHua.fragment.jokedetail.JokeDetailFragment;
import com.calriro.KLMaHua.fragment.jokedetail.JokeDetailMainFragment;
import com.calriro.KLMaHua.fragment.jokedetail.adapter.JokeDetailAdapter;
import com.calriro.KLMaHua.fragment.jokedetail.photo.JokeDetailPhotoView;
import com.calriro.KLMaHua.fragment.main.MainFragment;
import com.calriro.KLMaHua.fragment.user.MyJokeFragment;
import com.calriro.KLMaHua.fragment.user.UserLoginFragment;
import com.calriro.KLMaHua.fragment.user.space.UserSpaceFragment;
import com.calriro.customview.CircleImageView;
import com.calriro.customview.CustomPopFragment;
import com.calriro.customview.CustomProgressDialog;
import com.calriro.customview.GifView;
import com.calriro.customview.HoloCircularProgressBar;
import com.calriro.customview.KlmhPressButton;
import com.calriro.customview.MyTextView;
import com.calriro.customview.MyViewPager;
import com.calriro.customview.StarImageView;
import com.calriro.customview.UIHelper;
import com.calriro.customview.sharesdk.ShareModel;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.calriro.project.foConst;
import com.calriro.util.FontChangeable;
import com.calriro.util.Skinable;
import com.pelviren.HoneyAntExt.HAUtil.HANotificationCenter;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.pelviren.honeyant.MVC.HAListItemViewHolder;
import com.pelviren.honeyant.MVC.HAModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qq.e.gdtnativead.GDTNativeAd;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The holder is its own click listener, skin listener, font listener and HTTP pre/post plugin.
 * Each of those callbacks therefore lands in this one object and reads whatever model is bound to
 * the row at that moment.
 */
public class JokeListViewHolder extends HAListItemViewHolder implements
		FontChangeable.FontChangeableListener,Skinable.SkinableListener,View.OnClickListener,HAHttpTaskPrePlugin,HAHttpTaskPostPlugin{
	private View rootView;
	private RelativeLayout title_relative;
	private FragmentActivity fActivity;
	
	private MyTextView error_view;
	private TextView content_text;
	private CircleImageView avatar;
	private TextView text_label;
	private TextView titleLabel;
	private String TAG = this.getClass().getName();
	
	private ProgressBar imgProgressBar;
	private ImageView imageView;
	private GifView gifView;
	private RelativeLayout imgLayout;
	private ImageView playImg;
	private HoloCircularProgressBar circleProgress;
	
	private LinearLayout ds_by_layout;
	private TextView dsTextView;
	private TextView byTextView;
	private View dsbySplit;
	/**
	 * The model currently bound to the row. Image progress, GIF progress, load-failure and vote
	 * callbacks compare their URL or joke id against it, so results for a joke this recycled row
	 * no longer shows are ignored.
	 */
	private JokeListModel.JokesModel item;
	
	private KlmhPressButton good_textview;
	private KlmhPressButton bad_textview;
	private KlmhPressButton comment_textview;
	private KlmhPressButton share_textview;
	private LinearLayout comment_img_layout;
	private LinearLayout joke_comment_press_layout;
	
	private LinearLayout joke_success_msg_layout;
	private LinearLayout joke_msg_warn_layout;
	private LinearLayout joke_msg_error_layout;
	private TextView joke_success_msg_view;
	private TextView joke_msg_warn_view;
	
	private View item_split_view;
	private View comment_top_line;
	private View comment_bottom_line;
	
	/**
	 * Container for god comments. loadGodComment repoints this field at
	 * mh_god_comment_below_layout in detail mode, and the field keeps pointing there for later
	 * binds and resets.
	 */
	public LinearLayout mh_god_comment_layout;
	public LinearLayout mh_god_comment_below_layout;
	
	/**
	 * 广告模块
	 */
	public RelativeLayout klmh_item_ad_layout; 
	public Button klmh_ad_btn;
	public TextView klmh_ad_extend;
	
    /**
     * Created only in initGDTNativeAd, and loadAd relies on it, so initGDTNativeAd has to run
     * before any ad request.
     */
    private GDTNativeAd gdtnativead;
	private GDTNativeAdDataRef ad;
	
	private static final String ACTION_JOKE_UP = "up";
	private static final String ACTION_JOKE_DOWN = "down";
	/**
	 * The vote direction and the joke it applies to are written together in upOrDown's
	 * animation-end callback. onHttpTaskPrePluginExecute reads both afterwards to build the
	 * request.
	 */
	private String updowntype = ACTION_JOKE_UP;
	private JokeListModel.JokesModel voteItem;
	/**
	 * Prefix of the shared-preference key that remembers a vote per joke: joke 42 is stored under
	 * "joke_upordown42" with the value "up" or "down".
	 */
	private static final String JOKE_UPORDOWN = "joke_upordown";
	/**
	 * isAudit, isMyPublish and isUserSpace come from init's args array and pick which layout
	 * variant onModelToUI draws. isDetailJoke is set separately through setDetailJoke.
	 */
	private boolean isAudit = false;
	private boolean isMyPublish = false;
	private boolean isUserSpace = false;
	private boolean isDownload = false;
	
	
	public boolean isAudit() {
		return isAudit;
	}
	public void setAudit(boolean isAudit) {
		this.isAudit = isAudit;
	}
	public boolean isMyPublish() {
		return isMyPublish;
	}
	public void setMyPublish(boolean isMyPublish) {
		this.isMyPublish = isMyPublish;
	}
	private boolean isDetailJoke = false;
	
	public boolean isDetailJoke() {
		return isDetailJoke;
	}
	public void setDetailJoke(boolean isDetailJoke) {
		this.isDetailJoke = isDetailJoke;
	}
	
	@Override
	public int getResId() {
		return R.layout.klmh_pull_list_item;
	}
	@Override
	public void init(View view) {
		// The holder's tag must be the hosting FragmentActivity; every fragment transaction this
		// row opens (share, login, user space, photo view) goes through it.
		fActivity = (FragmentActivity)getTag();
		
		// Args are expected as a boolean array of audit flag, my-publish flag and, optionally,
		// user-space flag. An array of two leaves isUserSpace false, and any other args type
		// leaves all three flags unchanged.
		if (args != null && args instanceof boolean[]) {
			boolean[] barg = (boolean[])args;
			setAudit(barg[0]);
			setMyPublish(barg[1]);
			if (barg.length > 2) {
				isUserSpace = barg[2];
			}
		}
		
		rootView = view;
		title_relative = (RelativeLayout) view.findViewById(R.id.title_relative);
		avatar = (CircleImageView) view.findViewById(R.id.avatar_id);
		text_label = (TextView) view.findViewById(R.id.text_label);
		titleLabel = (TextView) view.findViewById(R.id.title_label);
		content_text = (TextView) view.findViewById(R.id.content_text);
		imgProgressBar = (ProgressBar)view.findViewById(R.id.img_progress);
		imageView = (ImageView) view.findViewById(R.id.image_url);
		gifView = (GifView) view.findViewById(R.id.gif_view);
		imgLayout = (RelativeLayout) view.findViewById(R.id.img_layout);
		playImg = (ImageView) view.findViewById(R.id.play_gif);
		
		circleProgress = (HoloCircularProgressBar) view.findViewById(R.id.circular_img);
		
		ds_by_layout = (LinearLayout) view.findViewById(R.id.ds_by_layout);
		comment_img_layout = (LinearLayout) view.findViewById(R.id.comment_img_layout);
		comment_top_line = view.findViewById(R.id.comment_top_line);
		comment_bottom_line = view.findViewById(R.id.comment_bottom_line);
		
		joke_comment_press_layout = (LinearLayout) view.findViewById(R.id.joke_comment_press_layout);
		
		dsTextView =(TextView) view.findViewById(R.id.ds);
		byTextView =(TextView) view.findViewById(R.id.by);
		item_split_view = rootView.findViewById(R.id.item_split_view);
		dsbySplit = (View) view.findViewById(R.id.ds_by_split);
		
		good_textview = (KlmhPressButton) view.findViewById(R.id.good_click_id);
		bad_textview = (KlmhPressButton) view.findViewById(R.id.bad_click_id);
		comment_textview = (KlmhPressButton) view.findViewById(R.id.comment_click_id);
		share_textview = (KlmhPressButton) view.findViewById(R.id.share_click_id);
		
		mh_god_comment_layout = (LinearLayout) view.findViewById(R.id.mh_god_comment_layout);
		
		klmh_item_ad_layout = (RelativeLayout) view.findViewById(R.id.klmh_item_ad_layout);
		klmh_ad_btn = (Button) view.findViewById(R.id.klmh_ad_btn);
		klmh_ad_extend = (TextView) view.findViewById(R.id.klmh_ad_extend);
		
		mh_god_comment_below_layout = (LinearLayout) view.findViewById(R.id.mh_god_comment_below_layout);
		
		joke_success_msg_layout = (LinearLayout) view.findViewById(R.id.joke_success_msg_layout);
		joke_success_msg_view = (TextView) view.findViewById(R.id.joke_success_msg_view);
		
		joke_msg_warn_layout = (LinearLayout) view.findViewById(R.id.joke_msg_warn_layout);
		joke_msg_warn_view = (TextView) view.findViewById(R.id.joke_msg_warn_view);
		
		joke_msg_error_layout = (LinearLayout) view.findViewById(R.id.joke_msg_error_layout);
		error_view = (MyTextView) view.findViewById(R.id.error_view);
		
		// 添加事件监听
		view.setOnClickListener(this);
		// Vote, comment and share buttons all route to onClick, which tells them apart by view id;
		// the whole row's own clicks fall through to the default case there.
		good_textview.setOnClickListener(this);
		bad_textview.setOnClickListener(this);
		comment_textview.setOnClickListener(this);
		share_textview.setOnClickListener(this);
		
		// Registers for global skin and font changes so onChangeSkin and onChangeFont can restyle
		// this row when the user switches theme or text size.
		Skinable.getInstance().addListener(this);
		FontChangeable.getInstance().addListener(this);
	}
	
	/**
	 * Builds one comment view per god comment, each with its own CommentListViewHolder that shares
	 * this row's tag and args, and appends it under the header view initAllControl placed in the
	 * container. It always returns true.
	 */
	private boolean loadGodComment(HAModel model){
		
		JokeListModel.JokesModel jk = (JokeListModel.JokesModel) model ;
		List<JokeListModel.CommentsModel> comments = jk.godCommentsModels;
		if(isDetailJoke){
			mh_god_comment_layout = mh_god_comment_below_layout;
		}
		// The container starts hidden from initAllControl and is only shown when there is at least
		// one comment, so an empty list leaves just the hidden header.
		if(comments.size()>0){
			mh_god_comment_layout.setVisibility(View.VISIBLE);
		}
		
		for (int i = 0, len = comments.size(); i < len; i++) {
			View view = ProjectApplication.mainActivity.getLayoutInflater().inflate(R.layout.klmh_joke_detail_comment_item, null);
			JokeListModel.CommentsModel gm = comments.get(i);
			CommentListViewHolder holder = new CommentListViewHolder();
			holder.setContext(getContext());
			holder.setTag(this.getTag());
			holder.setArgs(getArgs());
			holder.init(view);
			//传入每条评论自己的数据
			holder.refreshUI(gm);
			View v = holder.getView();
			// List rows drop the comment item's padding to fit the tighter list layout; detail
			// rows keep the inflated padding.
			if(!isDetailJoke){
				v.setPadding(0, 0, 0, 0);
			}
			mh_god_comment_layout.addView(v);
		}
		
		return true;
	}
	
    /**
     * Rows are recycled, so every view a previous joke may have shown is hidden or reset here
     * before onModelToUI draws the new one. Any branch that needs a view must therefore turn it on
     * again explicitly.
     */
    private void initAllControl(){
    	good_textview.reset();
    	bad_textview.reset();
    	//重用时刷新UI
    	title_relative.setVisibility(View.VISIBLE);
    	title_relative.setOnClickListener(null);
    	text_label.setVisibility(View.GONE);
    	content_text.setVisibility(View.GONE);
    	imgProgressBar.setVisibility(View.GONE);
    	imgProgressBar.setProgress(1);
    	imageView.setVisibility(View.GONE);
    	gifView.setVisibility(View.GONE);
    	// Clears the tags that GIF handling may have left on gifView, so data attached for an
    	// earlier joke cannot reach the newly bound one.
    	gifView.setTag(R.id.tag_img, null);
    	gifView.setTag(null);
    	gifView.setTag(R.id.tag_key, null);
    	imgLayout.setVisibility(View.GONE);
    	playImg.setVisibility(View.GONE);
    	circleProgress.setVisibility(View.GONE);
    	ds_by_layout.setVisibility(View.GONE);
    	item_split_view.setVisibility(View.GONE);
    	comment_img_layout.setVisibility(View.GONE);
    	joke_comment_press_layout.setVisibility(View.GONE);
    	joke_success_msg_layout.setVisibility(View.GONE);
    	joke_msg_warn_layout.setVisibility(View.GONE);
    	joke_msg_error_layout.setVisibility(View.GONE);
    	klmh_item_ad_layout.setVisibility(View.GONE);
    	klmh_ad_extend.setVisibility(View.GONE);

        //跟随笑话滚动，单独设置GOD
    	View god1 = ProjectApplication.mainActivity.getLayoutInflater()
    			.inflate(R.layout.klmh_joke_god_img, null);
    	// Each bind replaces the container's children with a freshly inflated header view, so god
    	// comments from an earlier joke never pile up. loadGodComment then appends after this
    	// header.
    	mh_god_comment_layout.removeAllViews();
		mh_god_comment_layout.addView(god1);
		mh_god_comment_layout.setVisibility(View.GONE);
    	//跟随笑话底部，单独设置GOD
		god1 =ProjectApplication.mainActivity.getLayoutInflater()
				.inflate(R.layout.klmh_joke_detail_god_img, null);
		mh_god_comment_below_layout.removeAllViews();
    	mh_god_comment_below_layout.addView(god1);
    	mh_god_comment_below_layout.setVisibility(View.GONE);
    }
    
	/**
	 * Public entry point that binds a model directly; used when a holder is driven by hand, as
	 * loadGodComment does for CommentListViewHolder.
	 */
	public void refreshUI(HAModel model) {
		onModelToUI(model);
	}

	@Override
	protected void onModelToUI(HAModel model) {
		this.model = model;
		item = (JokeListModel.JokesModel)this.model;
		// A model without jokeInfoModel leaves the row exactly as it was; nothing is reset or
		// drawn.
		if (item.jokeInfoModel != null) {
			
			initAllControl();
			
			String style = item.jokeInfoModel.style;
			// Audit rows hide avatar and nickname and show the title label instead. Non-ad rows in
			// every other list load the avatar and make the header open the author's space.
			if (isAudit()){
				//submit content
				avatar.setVisibility(View.GONE);
				titleLabel.setVisibility(View.GONE);
				text_label.setVisibility(View.VISIBLE);
			} else {
				if (!"ad".equals(style)) {
					ImageLoader.getInstance().displayImage(
							item.jokeInfoModel.avatar, avatar,
							ProjectApplication.user_options,
							animateFirstListener);
					titleLabel.setText(item.jokeInfoModel.nick_name);
					title_relative.setOnClickListener(this);
				}
			}

			// This block runs after the audit block, so it has the last word. My-publish and
			// user-space rows always lose the header and its click. Other rows reload avatar and
			// nickname, and get a header click only when they are neither audit nor ad rows.
			if (isMyPublish() || isUserSpace) {
				avatar.setVisibility(View.GONE);
				titleLabel.setVisibility(View.GONE);
				text_label.setVisibility(View.VISIBLE);
				title_relative.setOnClickListener(null);
			} else {
				ImageLoader.getInstance().displayImage(
						item.jokeInfoModel.avatar, avatar,
						ProjectApplication.user_options, animateFirstListener);
				titleLabel.setText(item.jokeInfoModel.nick_name);
				if (!isAudit() && !"ad".equals(style)) {
					title_relative.setOnClickListener(this);
				}
			}
			
			int type = item.jokeInfoModel.type;
			String bigImg = item.jokeInfoModel.bigImgUrl;
			// Choosing the body text: own-content lists put the title in text_label and show the
			// text only when it is not blank. Feed rows show the text for type 1; for other types
			// they show the title, or the text when the title is blank. For example, a type 2 joke
			// with title "Cat" and text "meow" shows "Cat".
			if ( isAudit() || isMyPublish() || isUserSpace) {
				text_label.setText(item.jokeInfoModel.title);
				if (item.jokeInfoModel.text != null
						&& !"".equals(item.jokeInfoModel.text.trim())) {
					content_text.setVisibility(View.VISIBLE);
					content_text.setText(Html.fromHtml(item.jokeInfoModel.text.trim()));
				}
			} else {
				content_text.setVisibility(View.VISIBLE);
				if (type == 1) {
					content_text.setText(Html.fromHtml(item.jokeInfoModel.text.trim()));
				} else {
					if (item.jokeInfoModel.title != null && !"".equals(item.jokeInfoModel.title.trim())) {
						content_text.setText(Html.fromHtml(item.jokeInfoModel.title));
					} else {
						content_text.setText(Html.fromHtml(item.jokeInfoModel.text.trim()));
					}
				}
			}
			
			// Counters, comment-count and vote observers are wired only when numberInfo exists and
			// the row is not an ad. The observers are registered by method-name strings, so
			// renaming notificationPress or addCommentCunt means updating these strings too.
			if (!isAudit()) {
				if (item.numberInfo!=null && !"ad".equals(style)) {
					comment_img_layout.setVisibility(View.VISIBLE);
					joke_comment_press_layout.setVisibility(View.VISIBLE);
					HANotificationCenter.getInstance().addNotificationObserver(""+item.jokeInfoModel.joke_id, this, "notificationPress", ""+item.jokeInfoModel.joke_id);
					good_textview.setText(""+item.numberInfo.total_up);
					bad_textview.setText(""+item.numberInfo.total_down);
					comment_textview.setText(""+item.numberInfo.total_comment);
					
					//添加评论增加
			        HANotificationCenter.getInstance().addNotificationObserver(item.jokeInfoModel.joke_id+"_comment", this, "addCommentCunt", null);
					
					// Restores this device's earlier vote on this joke: a stored "up" presses the
					// good button, "down" presses the bad one, and anything else resets both to
					// clickable and unpressed.
					String upordownTmp = SharePreferenceUtils.getSharePreferencesValue(JOKE_UPORDOWN + item.jokeInfoModel.joke_id);
					
					if (ACTION_JOKE_UP.equals(upordownTmp)) {
						pressUp();
					} else if (ACTION_JOKE_DOWN.equals(upordownTmp)) {
						pressDown();
					} else {
						resetGoodOrBad();
					}
				}
				
				// A maryaneInfo status of 0, or no info, hides the reward label. Status 1 shows
				// the label plus the score in the default colour, so a score of 20 renders as the
				// label followed by "(20)". Every other status shows the ds_already_str text.
				if (item.maryaneInfo != null && item.maryaneInfo.status != 0) {
					dsTextView.setOnClickListener(this);
					if (item.maryaneInfo.status == 1) {
						String dsText = getContext().getString(R.string.ds_str)+"<font color='"+getContext().getString(R.string.sys_default_color_str)+"'>("+item.maryaneInfo.score+")</font>";
						dsTextView.setText(Html.fromHtml(dsText));
					} else {
						getContext().getString(R.string.ds_already_str);
						dsTextView.setText(R.string.ds_already_str);
					}
					ds_by_layout.setVisibility(View.VISIBLE);
					dsTextView.setVisibility(View.VISIBLE);
					dsbySplit.setVisibility(View.VISIBLE);
				} else {
					dsTextView.setVisibility(View.GONE);
					dsbySplit.setVisibility(View.GONE);
					// With no reward label, the comment block is pushed down by a fixed 30 pixels
					// instead.
					RelativeLayout.LayoutParams img_lp = (RelativeLayout.LayoutParams) comment_img_layout.getLayoutParams();
					img_lp.topMargin = 30;
					comment_img_layout.setLayoutParams(img_lp);
				}
				
				
				// Keeper status 2 names the keeper. When kept_income_score exceeds score, the
				// difference is appended, so 150 and 100 append 50. Other non-zero statuses show
				// by_str. onClick later tells these two states apart by the label's text, not by
				// the status.
				if (item.keptInfo != null && item.keptInfo.status != 0) {
					if(item.keptInfo.status == 2){
						String temp = "<font color='#88cbea'>"+item.keptInfo.nick_name+"</font><font color='#999999'>包养了Ta</font>";
						if(item.keptInfo.kept_income_score - item.keptInfo.score > 0 ){
							temp = "<font color='#88cbea'>"+item.keptInfo.nick_name+"</font><font color='#999999'>包养了Ta,净赚 </font><font color='#ff7e69'>"+(item.keptInfo.kept_income_score - item.keptInfo.score)+"</font>";
						}
						byTextView.setText(Html.fromHtml(temp));
						byTextView.setOnClickListener(this);
					}else{
						byTextView.setText(R.string.by_str);
						byTextView.setOnClickListener(this);
					}	
					ds_by_layout.setVisibility(View.VISIBLE);
					byTextView.setVisibility(View.VISIBLE);
				} else {
					byTextView.setVisibility(View.GONE);
					dsbySplit.setVisibility(View.GONE);
						
				}
			} 
			
			// Own-publish rows switch on the status string. "2" shows the message in the success
			// layout along with live counters, but makes the vote buttons unclickable. "1" uses
			// the warning layout and "3" the error layout; any other status shows none of them.
			if (isMyPublish()) {
				if ("2".equals(item.jokeInfoModel.status)) {
					
					comment_img_layout.setVisibility(View.VISIBLE);
					joke_success_msg_layout.setVisibility(View.VISIBLE);
					joke_success_msg_view.setText(item.jokeInfoModel.message);
					
					joke_comment_press_layout.setVisibility(View.VISIBLE);
					HANotificationCenter.getInstance().addNotificationObserver(""+item.jokeInfoModel.joke_id, this, "notificationPress", ""+item.jokeInfoModel.joke_id);
					good_textview.setText(""+item.numberInfo.total_up);
					bad_textview.setText(""+item.numberInfo.total_down);
					comment_textview.setText(""+item.numberInfo.total_comment);
					
					//添加评论增加
			        HANotificationCenter.getInstance().addNotificationObserver(item.jokeInfoModel.joke_id+"_comment", this, "addCommentCunt", null);
			        
			    	good_textview.setClickable(false);
			    	bad_textview.setClickable(false);
				} else if ("1".equals(item.jokeInfoModel.status)) {
					comment_img_layout.setVisibility(View.VISIBLE);
					joke_msg_warn_layout.setVisibility(View.VISIBLE);
					joke_msg_warn_view.setText(item.jokeInfoModel.message);
				} else if ("3".equals(item.jokeInfoModel.status)) {
					comment_img_layout.setVisibility(View.VISIBLE);
					joke_msg_error_layout.setVisibility(View.VISIBLE);
					String errorStr  = item.jokeInfoModel.message;
					// Each "[CHECK_SIMILAR_IMG]" marker in the message is wrapped with the joke id
					// and a closing marker. getSpannableText, given the same marker name, turns
					// that into a span, and LinkMovementMethod makes it respond to taps.
					String lookStr = "[CHECK_SIMILAR_IMG]"+item.jokeInfoModel.joke_id+"=相似图片[:CHECK_SIMILAR_IMG]";
					errorStr = errorStr.replace("[CHECK_SIMILAR_IMG]",lookStr);
					error_view.setText(CommTool.getSpannableText("CHECK_SIMILAR_IMG",(FragmentActivity)getTag() , error_view, errorStr, MyJokeFragment.TAG));
					error_view.setActivity((FragmentActivity)getTag());
					error_view.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			
			// The detail page shows either the formatted comment total or the no-comment view, and
			// shows the split line only when there are god comments. List rows hide both comment
			// views and always show the split line.
			if (isDetailJoke()) {
				if (item.godCommentsModels!=null && item.godCommentsModels.size()!=0) {
					item_split_view.setVisibility(View.VISIBLE);
				}
				if (item.commentInfo != null) {
					if (item.commentInfo.total != 0) {
						((TextView)rootView.findViewById(R.id.mh_comm_number)).setVisibility(View.VISIBLE);
						((TextView)rootView.findViewById(R.id.mh_comm_number)).setText(String.format(getContext().getString(R.string.joke_comment_str),item.commentInfo.total));
					} else {
						rootView.findViewById(R.id.no_comment_view).setVisibility(View.VISIBLE);
					}
				}
			} else {
				((TextView)rootView.findViewById(R.id.mh_comm_number)).setVisibility(View.GONE);
				rootView.findViewById(R.id.no_comment_view).setVisibility(View.GONE);
				item_split_view.setVisibility(View.VISIBLE);
			}
		
			
			//全局与详情都需加载god，但是布局不同，去掉上下margin
			boolean loadGod = false;
			if (!isAudit) {
				loadGod = loadGodComment(item);
			}
			
			if (!isMyPublish && !loadGod) {
				loadGodComment(item);
			}
			
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ds_by_layout.getLayoutParams();
			// Text jokes get the extra top margin only when the body is visible; otherwise the
			// ds_by_layout margin is left as it is. Every non-text style clears the margin to 0
			// and shows the image area.
			if ("text".equals(style)) {
				if (content_text.getVisibility() == View.VISIBLE) {
					rlp.topMargin = (int)getContext().getResources().getDimension(R.dimen.ds_by_text_padding_tmp);	
				} 
				ds_by_layout.setLayoutParams(rlp);
			} else {
				rlp.topMargin = 0;
				ds_by_layout.setLayoutParams(rlp);
				imgLayout.setVisibility(View.VISIBLE);
				// The image is sized to screen width minus 60 pixels, with height scaled to the
				// source aspect ratio. A 1080-pixel screen and a 500x300 source give 1020x612. A
				// zero source width falls back to the raw source height.
				ViewGroup.LayoutParams p = imageView.getLayoutParams();
				p.width = foConst.SCREEN_WIDTH - 60;
				if (item.jokeInfoModel.width!=0) {
					p.height = (int)((p.width * item.jokeInfoModel.height)/item.jokeInfoModel.width);	
				} else {
					p.height = item.jokeInfoModel.height;
				}
				imageView.setLayoutParams(p);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setAlpha(UIHelper.getTouchAlpha());
				
				// Type 2 is a still picture: the progress bar travels as the image view's tag, so
				// the progress and completion listeners can find it.
				if (type == 2) {
					//图片
					imageView.setVisibility(View.VISIBLE);
					imageView.setTag(imgProgressBar);
					imgProgressBar.setVisibility(View.VISIBLE);
					
					ImageLoader.getInstance().displayImage(item.jokeInfoModel.imgUrl, imageView,ProjectApplication.pic_options,new AnimateFirstDisplayListener(type),
							new ImageLoadingProgressListener(){
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									if (imageUri!=null && imageUri.equals(item.jokeInfoModel.imgUrl)) {
										// Percent is computed with integer division, so 512 of
										// 2048 bytes gives 25.
										int imgProgress = (current*100)/total;
										DLog.i(TAG,"imgProgress--> "+imgProgress);
										ProgressBar tmpProgressBar = (ProgressBar) view.getTag();
										if (tmpProgressBar != null)
											tmpProgressBar.setProgress(imgProgress);
									}
								}
							});
				} else if (type == 4) {
					//gif
					this.imgLp = p;
					imageView.setVisibility(View.VISIBLE);
					if (isDetailJoke()) {
						imageView.setOnClickListener(null);
					} else {
						imageView.setOnClickListener(this);
					}
					gifView.setOnClickListener(null);
					
					ImageLoader.getInstance().displayImage(item.jokeInfoModel.imgUrl, imageView,ProjectApplication.pic_options,new AnimateFirstDisplayListener(type));
					// With auto-play on, the GIF download starts at once. Either way the row
					// re-registers updateProgress under the GIF URL plus "_progress", clearing
					// that key first.
					if (AccountStorage.getInstance().isAutoPlay == true) {
						circleProgress.setVisibility(View.VISIBLE);
						HANotificationCenter.getInstance().removeNotificationByNotificationKey(bigImg+"_progress");
						HANotificationCenter.getInstance().addNotificationObserver(bigImg+"_progress", this, "updateProgress", null);
						GifDiskLruCache.getInstanse().ShowGifView(item);
					} else {
						HANotificationCenter.getInstance().removeNotificationByNotificationKey(bigImg+"_progress");
						HANotificationCenter.getInstance().addNotificationObserver(bigImg+"_progress", this, "updateProgress", null);
						// A downgif value of 1 is set by updateProgress while a download is
						// partway, so a list row bound again mid-download shows the progress ring
						// instead of the play button. Detail rows always show the play button,
						// which starts the download on tap.
						if (!isDetailJoke() && item!=null && item.jokeInfoModel!=null && item.jokeInfoModel.downgif == 1) {
							playImg.setVisibility(View.GONE);
							circleProgress.setVisibility(View.VISIBLE);
						} else {
							playImg.setVisibility(View.VISIBLE);
							playImg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									playImg.setVisibility(View.GONE);
									circleProgress.setVisibility(View.VISIBLE);
									GifDiskLruCache.getInstanse().ShowGifView(item);
								}
							});
						}
					}
					
				} 
				if ("ad".equals(style)) {
				} 
				Skinable.getInstance().addListener(this);
			}
		}
	}
	
	/**
	 * Requests a single ad from gdtnativead; any exception thrown while asking is swallowed, so a
	 * failed request leaves the row unchanged.
	 */
	protected void loadAd() {
        //本次拉取的广告数量
        final int mAdCount = 1;
        try {
           gdtnativead.loadAd(mAdCount);
        } catch (Exception e) {
        }
    }

	/**
	 * Creates the ad client whose callbacks drive the ad UI: a successful load keeps the first
	 * returned ad and draws it into this row, and a data change redraws the button only for that
	 * same ad.
	 */
	private void initGDTNativeAd() {
		 gdtnativead = new GDTNativeAd(ProjectApplication.mContext, foConst.APPID, foConst.I_POS_ID, new GDTNativeAd.GDTNativeAdListener() {

			@Override
			public void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> refs) {
				
				Toast.makeText(ProjectApplication.mContext, "GDTNativeAd refreshed size:::"+refs.size(), Toast.LENGTH_SHORT).show();
				
				if (refs!=null && refs.size()>0) {
					ad = refs.get(0);
					initAdUI();
				}
			}

			@Override
			public void onGDTNativeAdFail(int errorCode) {
				Toast.makeText(ProjectApplication.mContext, "GDTNativeAd load failed:::"+errorCode, Toast.LENGTH_SHORT).show();
			}
			 
			@Override
			public void onGDTNativeAdDataSetChanged(GDTNativeAdDataRef ref) {
				if (ref!=null && ad.equals(ref)) {
					updateAdUI();
				}
			}
			 
		 });
	}

	/**
	 * Reuses the joke views for the ad: its icon goes into the avatar, its title into the
	 * nickname, and its image into the picture view with the same progress-bar tag scheme. It
	 * reads item.jokeInfoModel.type, so a joke must already be bound to the row.
	 */
	private void initAdUI() {
		klmh_item_ad_layout.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(ad.getIconUrl(), avatar,ProjectApplication.user_options,animateFirstListener);
		titleLabel.setText(ad.getTitle());
	
		imageView.setVisibility(View.VISIBLE);
		imageView.setTag(imgProgressBar);
		imgProgressBar.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(ad.getImgUrl(), imageView,ProjectApplication.pic_options,new AnimateFirstDisplayListener(item.jokeInfoModel.type),
				new ImageLoadingProgressListener(){
					@Override
					public void onProgressUpdate(String imageUri,
							View view, int current, int total) {
						if (imageUri!=null && imageUri.equals(ad.getImgUrl())) {
							int imgProgress = (current*100)/total;
							DLog.i(TAG,"imgProgress--> "+imgProgress);
							ProgressBar tmpProgressBar = (ProgressBar) view.getTag();
							tmpProgressBar.setProgress(imgProgress);
						}
					}
				});
	
		 ((StarImageView)rootView.findViewById(R.id.starImageView)).setStarImg(ad.getAppScore());
		 // 更新广告状态信息
		 updateAdUI();
		 // 将广告和容器绑定
		 ad.onExposured(rootView);
		 
		 // The ad button reports clicks to the ad object; onClick's own klmh_ad_btn case does
		 // nothing because this listener replaces the holder as the button's listener.
		 klmh_ad_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ad.onClicked();
			}
		});
	}
	
	/**
	 * Non-app ads always get the same label. App ads map each known status code to a fixed label,
	 * with code 4 showing the download percent (for example "37%"). Unknown codes fall back to the
	 * non-app label.
	 */
	private void updateAdUI() {
        if (!ad.isApp()) {
            klmh_ad_btn.setText("查看");
        } else {
            switch (ad.getAppStatus()) {
                case 0:
                	klmh_ad_btn.setText("下载");
                    break;
                case 1:
                	klmh_ad_btn.setText("启动");
                    break;
                case 2:
                	klmh_ad_btn.setText("更新");
                    break;
                case 4:
                	klmh_ad_btn.setText(ad.getProgress()+"%");
                    break;
                case 8:
                	klmh_ad_btn.setText("安装");
                    break;
                case 16:
                	klmh_ad_btn.setText("下载失败，重新下载");
                    break;
                default:
                	klmh_ad_btn.setText("查看");
            }
        }
    }

	/**
	 * Receives GIF download progress through the notification center. It acts only on a GifModel
	 * whose gifurl matches the bound joke's bigImgUrl, so progress for a GIF this recycled row no
	 * longer shows is dropped.
	 */
	public void updateProgress(Object object ,Object userinfo) {
    	 if (object!=null && object instanceof GifDiskLruCache.GifModel) {
 			GifDiskLruCache.GifModel model = (GifDiskLruCache.GifModel) object;
 			if (model.gifurl!=null && model.gifurl.equals(item.jokeInfoModel.bigImgUrl)) {
 				float p = model.progressNum;
 				// A progressNum of 1.0 means complete: the ring is hidden and reset, the stream is
 				// decoded into a Movie, and 200 ms later gifView replaces the still image at the
 				// saved size. The model is released only after that swap, and downgif becomes 2.
 				if (p ==1.0) {
 					if (circleProgress!=null) {
 						circleProgress.setVisibility(View.GONE);
 						circleProgress.setProgress(0.0f);
 					}
 					Movie movie = Movie.decodeStream(model.inputStream);
 					gifView.setMovie(movie);
 					if (imageView!=null) {
 						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								gifView.setOnClickListener(JokeListViewHolder.this);
								gifView.setVisibility(View.VISIBLE);
								gifView.setLayoutParams(imgLp);
	 		 					imageView.setVisibility(View.GONE);
	 		 					model.destroy();
	 		 					
							}
						}, 200);
 					}
 					item.jokeInfoModel.downgif = 2;
 				} else {
 					item.jokeInfoModel.downgif = 1;
 					if (circleProgress!=null) {
 						circleProgress.setProgress(p);
 					}
 				}
 			}
 		}
     }
   
	/**
	 * Writes the given object's string form onto the ad button; the first argument must not be
	 * null.
	 */
	public void performAdStat(Object type ,Object userinfo) {
		klmh_ad_btn.setText(type.toString());
	}
	
	@Override
	public void onClick(View view) {
		// Reads the bound model at click time, so a tap always acts on the joke the row shows now.
		JokeListModel.JokesModel jokesModel = (JokeListModel.JokesModel) this.model;
		Fragment fragment;
		CustomPopFragment share;
		FragmentTransaction ft;
    	switch (view.getId()) {
    	case  R.id.klmh_ad_btn:
    		break;
    	// A vote does two separate things. It records an analytics event and starts the animated
    	// server call, and it immediately notifies every row registered under this joke id, which
    	// updates the buttons and counts through notificationPress.
    	case R.id.good_click_id:
    		mobclickStatic();
    		upOrDown(ACTION_JOKE_UP);
    		
    		if(jokesModel!=null && jokesModel.jokeInfoModel!=null){
    			HANotificationCenter.getInstance().postNotification(""+jokesModel.jokeInfoModel.joke_id, ACTION_JOKE_UP); //发通知
    		}
    		break;
    	case R.id.bad_click_id:
    		mobclickStatic();
    		upOrDown(ACTION_JOKE_DOWN);
    		if(jokesModel!=null && jokesModel.jokeInfoModel!=null){
    			HANotificationCenter.getInstance().postNotification(""+jokesModel.jokeInfoModel.joke_id, ACTION_JOKE_DOWN); //发通知
    		}
    		break;
    	case R.id.share_click_id:
    		// Builds the share payload from the bound joke: type 1 jokes use a fixed icon instead
    		// of a joke image, and "<br/>" tags are stripped from the text. The share page is then
    		// added on top of the main frame.
    		if(jokesModel!=null && jokesModel.jokeInfoModel !=null){
    			share = CustomPopFragment.newInstance("share");
    			int type = jokesModel.jokeInfoModel.type;
    			String imageurl = jokesModel.jokeInfoModel.imgUrl;
    			
    			if (type == 1) {
    				imageurl = "http://static.joke-share.example/public/img/icon_72.png";
    			}
    			
    			String text = jokesModel.jokeInfoModel.text;
    			String title = jokesModel.jokeInfoModel.title;
    			String url = "http://www.joke-share.example/xiaohua/share/"+jokesModel.jokeInfoModel.joke_id+".htm";
    			ShareModel model = new ShareModel();
    			model.setImageUrl(imageurl);
    			model.setText(text.replace("<br/>", ""));
    			model.setTitle(title);
    			model.setUrl(url);
    			model.setType(type);
    			model.setBigImageUrl(jokesModel.jokeInfoModel.bigImgUrl);
    			share.initShareParams(model);
    			share.setJoke_id(item.jokeInfoModel.joke_id);
    			
    			ft = fActivity.getSupportFragmentManager().beginTransaction();
    			ft.add(R.id.mainframeLayout, share, CustomPopFragment.TAG).addToBackStack(null);
    			ft.commitAllowingStateLoss();
    		}
    		break;
    	case R.id.comment_click_id:
    		// The row listener is told about the comment tap first. Then, on the detail page, the
    		// tap is forwarded to the detail screen's own comment button.
    		if (this.listener != null) {
				HATestListViewHolderListener listener = (HATestListViewHolderListener)this.listener;
				listener.onClickDetailButton(view, jokesModel);
			}
    		
    		if (isDetailJoke) {
    			//详情页中直接触发评论按钮
    	    	MyViewPager mPager = (MyViewPager) ProjectApplication.mainActivity.findViewById(R.id.detail_pager);
    			// When the detail pager exists, the comment button of the page at the adapter's
    			// current position is clicked. Otherwise args must be the JokeDetailFragment that
    			// hosts this row.
    			if (mPager != null) {
					JokeDetailAdapter adapter = (JokeDetailAdapter) mPager.getAdapter();
					int curr_pos = adapter.getCurrent_position();
					Button commeView = (Button) adapter.getItem(curr_pos).getView().findViewById(R.id.detail_comment);
					commeView.performClick();
				} else {
					Object args = getArgs();
					if (args != null) {
						JokeDetailFragment fg = (JokeDetailFragment)args;
						Button commeView = (Button) fg.findViewById(R.id.detail_comment);
						commeView.performClick();
					}
				}
    			
    		} 
    		
    		break;
    	case R.id.ds:
    		// Rewarding requires a logged-in user; otherwise the login page opens instead. The pop
    		// is added under the tag "pop_ds", the same string the post plugin compares with
    		// task.flag.
    		if (!CommTool.isUserLogin()) {
    			openLoginPage();
    			break;
    		}
    		share = CustomPopFragment.newInstance("ds");
    		share.setMaryStatus(jokesModel.maryaneInfo.status);
    		share.setMaryaneScore(jokesModel.maryaneInfo.maryaneScore);
    		share.setMaryScore(jokesModel.maryaneInfo.score);
    		share.setHolder(this);
			share.setJoke_id(jokesModel.jokeInfoModel.joke_id);
			ft = fActivity.getSupportFragmentManager().beginTransaction();
			ft.add(R.id.mainframeLayout, share, "pop_ds").addToBackStack(null);
			ft.commitAllowingStateLoss();
    		break;
    	case R.id.by:
    		// The label text decides the action. When it reads "包养", a logged-in user gets the
    		// "by" pop with the required score; any other text opens the keeper's user space.
    		if ("包养".equals(((TextView) view).getText().toString().trim())) {
    			if (!CommTool.isUserLogin()) {
        			openLoginPage();
        			break;
        		}
        		share = CustomPopFragment.newInstance("by");
        		share.setHolder(this);
    			share.setJoke_id(jokesModel.jokeInfoModel.joke_id);
    			share.setBy_mb_str(""+jokesModel.keptInfo.score);
    			ft = fActivity.getSupportFragmentManager().beginTransaction();
    			ft.add(R.id.mainframeLayout, share, "pop_by").addToBackStack(null);
    			ft.commitAllowingStateLoss();
    			
    			
			}else{
				String tagName = UserSpaceFragment.TAG;
				Fragment fg = UserSpaceFragment.newInstance(jokesModel.keptInfo.kept_user);
				BaseOpen(false, tagName, fg); 
			}
    		break;
    	case R.id.title_relative:
    		String tagName = UserSpaceFragment.TAG;
			// user_id is parsed with Integer.valueOf to open the author's space; the header
			// listener is only attached for non-audit, non-ad rows outside own-content lists.
			fragment = UserSpaceFragment.newInstance(Integer.valueOf(jokesModel.jokeInfoModel.user_id));
			BaseOpen(false, tagName, fragment);
    		break;
    	case R.id.gif_view:
    		// On the detail page a GIF tap opens the photo viewer on the big image. Elsewhere the
    		// case falls through to image_url and then to default, so list taps open the joke like
    		// a row tap.
    		if (isDetailJoke() && jokesModel!=null && jokesModel.jokeInfoModel!=null) {
    			fragment = JokeDetailPhotoView.newInstance(jokesModel.jokeInfoModel.bigImgUrl,jokesModel.jokeInfoModel.type,jokesModel.jokeInfoModel.bigImgUrl);
    			openPhotoView(fragment);
    			break;
    		}
    		//不打开大图时按下面的情况处理
    	case R.id.image_url:
    		// Still images open the photo viewer only on a non-audit detail page; every other case
    		// falls through to the row listener.
    		if (!isAudit() && isDetailJoke() && jokesModel!=null && jokesModel.jokeInfoModel!=null) {
    			fragment = JokeDetailPhotoView.newInstance(jokesModel.jokeInfoModel.imgUrl,jokesModel.jokeInfoModel.type,jokesModel.jokeInfoModel.bigImgUrl);
    			openPhotoView(fragment);
    			break;
    		}
    		//不打开大图时交给列表项点击处理
    	default:
    		// Row taps and any unhandled view are forwarded to the list listener, which must
    		// implement HATestListViewHolderListener for this cast to work.
    		if (this.listener != null) {
				HATestListViewHolderListener listener = (HATestListViewHolderListener)this.listener;
				listener.onClickDetailButton(view, jokesModel);
			}
    		break;
    	}
	}
	
	/**
	 * Observer for joke id plus "_comment". Only the detail row increments the model's total; list
	 * rows just redisplay total_comment, so they show a new value only if they share the model
	 * object that was incremented.
	 */
	public void addCommentCunt(Object param , Object userInfo){
		if(comment_textview != null){
			if (isDetailJoke) {
				item.numberInfo.total_comment = item.numberInfo.total_comment + 1 ;
			}
			comment_textview.setText(""+item.numberInfo.total_comment);
		}
	}
	
	/**
	 * userInfo is the joke id the row registered under. A recycled row is still registered under
	 * the jokes it showed before, and ignores their votes.
	 */
	public void notificationPress(Object obj ,Object userInfo) {
		// "up" presses good, adds one to its visible count, copies the count back into the model
		// and plays the fade-out "+1". For example, "12" becomes "13" and total_up becomes 13. Any
		// other value does the same for the bad button.
		if(obj!=null && userInfo.equals(""+item.jokeInfoModel.joke_id)){
			if(obj.toString().equals("up")){//点击了好笑
				pressUp();
				
				TextViewPlusOne(good_textview.getTextView());
				
				item.numberInfo.total_up = Integer.valueOf(good_textview.getTextView().getText().toString());
				
				good_textview.getPlusView().startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up_fadeout));
			}else{
				pressDown();
				
				TextViewPlusOne(bad_textview.getTextView());
				
				item.numberInfo.total_down = Integer.valueOf(bad_textview.getTextView().getText().toString());
				
				bad_textview.getPlusView().startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.up_fadeout));
			}
		}
	}
	
	/**
	 * Pressing one vote button always unpresses the other, so at most one of the two shows as
	 * chosen.
	 */
	private void pressUp(){
		good_textview.pressed();
		
		bad_textview.unpressed();
	}
	
	private void pressDown(){
		bad_textview.pressed();
		
		good_textview.unpressed();
	}
	
	/**
	 * Used when no vote is stored for the joke; listeners are reattached because initAllControl
	 * does not touch them and an own-publish bind may have made the buttons unclickable.
	 */
	private void resetGoodOrBad(){
		good_textview.setOnClickListener(this);
		bad_textview.setOnClickListener(this);
		good_textview.reset();
		bad_textview.reset();
	}
	
	/**
	 * Text that does not parse as an integer is left unchanged, because the exception is
	 * swallowed.
	 */
	private void TextViewPlusOne(TextView v){
		try {
			v.setText(""+(Integer.valueOf(v.getText().toString())+1));
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * The bound joke is captured now, so the vote still applies to the clicked joke even if the
	 * row is rebound before the animation ends.
	 */
	public void upOrDown(final String type){
		
		String typeFinal = type;
		final JokeListModel.JokesModel votedItem = item;
		CommonAnimateUtil.startCommAnimation(type.equals(ACTION_JOKE_UP) ? good_textview.getImgView() : bad_textview.getImgView(), new CommonAnimateUtil.CommonAnimateInterface() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// These fields have to be set before the task runs, because
				// onHttpTaskPrePluginExecute reads updowntype and voteItem when it builds the
				// request. The preference is saved before the network call, so the vote is
				// remembered even if the request fails.
				updowntype = typeFinal;
				voteItem = votedItem;
				SharePreferenceUtils.setSharePreferencesValue(JOKE_UPORDOWN + votedItem.jokeInfoModel.joke_id, updowntype);
				//提交服务器
				HAHttpTask task = new HAHttpTask();
				task.canceler = this;
				task.addPrePlugin(JokeListViewHolder.this);
				task.addPostPlugin(JokeListViewHolder.this);
				ProjectApplication.httpTaskExecutor.executeTask(task);
			}
		});
	}
	
	
	/**
	 * Handles HTTP responses for this holder. A non-200 status shows a network-error toast. A
	 * positive code runs the branch chosen by task.flag, which upOrDown does not set. A zero or
	 * negative code shows the server message.
	 */
	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskResponse response) {
		if (response.statusCode == 200) {
			String requestData = new String(task.response.data);
			DLog.i(TAG, "DS-->"+requestData);
			try {
				JSONObject responseJson = new JSONObject(requestData);
				int code = responseJson.optInt("code");
				String message = responseJson.optString("message");
				if (code > 0) {
					if ("pop_ds".equals(task.flag)) {
						// A successful reward marks the joke as rewarded and adds the returned
						// amount to its score, so a score of 50 plus a maryaneScore of 10 becomes
						// 60.
						int scoreTmp = responseJson.optJSONObject("data").optInt("maryaneScore");
						dsTextView.setText("已打赏");
						
						item.maryaneInfo.status = 2;
						item.maryaneInfo.maryaneScore = scoreTmp;
						item.maryaneInfo.score = item.maryaneInfo.score +scoreTmp;
						
						CustomProgressDialog.createDialog(getContext()).setMessage(message).setImageView(R.drawable.success_ds).showDelay(1500);;
					} else if("pop_by".equals(task.flag)){
						CustomProgressDialog.createDialog(getContext()).setMessage(message).setImageView(R.drawable.success_ds).showDelay(1500);;
						// After a successful "by" action the label names the current user, loses
						// its click, and the reward label and its splitter are hidden.
						String temp = "<font color='#88cbea'>"+ProjectApplication.getCurrentUser().getNick_name()+"</font><font color='#999999'>包养了Ta</font>";
						byTextView.setText(Html.fromHtml(temp));
						byTextView.setOnClickListener(null);
						dsTextView.setVisibility(View.GONE);
						dsbySplit.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.show(getContext(),responseJson.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			Toast.makeText(getContext(), R.string.network_exception_str, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskRequest request) {
		// Builds the vote request from the fields set in upOrDown. Parameters are signed by
		// generateXsign, which also receives the user's token and secret when a token exists.
		request.url = ProjectConst.JOKE_UPORDOWN;
		request.method = 1;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", updowntype);
		params.put("joke_id", ""+voteItem.jokeInfoModel.joke_id);
		params.put("joke_type", ""+voteItem.jokeInfoModel.type);
		if (ProjectApplication.getCurrentUser().getToken() == null) {
			params = CommTool.generateXsign(request.url, params);
		} else {
			params = CommTool.generateXsign(request.url, params,ProjectApplication.getCurrentUser().getToken(),ProjectApplication.getCurrentUser().getToken_secret());
		}
		request.params = params;
	}

	@Override
	public void onChangeSkin(int skinId) {
		// Skin 0 is the light theme and any other id is the dark theme. Besides backgrounds and
		// text colours, the vote, comment and share buttons are dimmed to half opacity in dark.
		if (skinId == 0) {
			rootView.setBackgroundResource(R.color.white);
			item_split_view.setBackgroundResource(R.color.sys_default_bg_color);
			((TextView)rootView.findViewById(R.id.mh_comm_number)).setBackgroundResource(R.color.sys_default_bg_color);
			joke_comment_press_layout.setBackgroundResource(R.drawable.klml_joke_comment_style);
			joke_msg_warn_layout.setBackgroundResource(R.drawable.klml_joke_comment_style);
			joke_msg_error_layout.setBackgroundResource(R.drawable.klml_joke_comment_style);
			comment_top_line.setBackgroundResource(R.color.color_comment_stroke);
			comment_bottom_line.setBackgroundResource(R.color.color_comment_bottom_stroke);
			
			if (getContext() != null) {
				content_text.setTextColor(getContext().getResources().getColor(R.color.color_list_title));
				titleLabel.setTextColor(getContext().getResources().getColor(R.color.color_avatar_name));
				text_label.setTextColor(getContext().getResources().getColor(R.color.color_list_title));
			}
			good_textview.setAlpha(1.0f);
			bad_textview.setAlpha(1.0f);
			comment_textview.setAlpha(1.0f);
			share_textview.setAlpha(1.0f);
		} else {
			rootView.setBackgroundResource(R.color.sys_default_color_black);
			item_split_view.setBackgroundResource(R.color.sys_default_bg_color_black);
			((TextView)rootView.findViewById(R.id.mh_comm_number)).setBackgroundResource(R.color.sys_default_bg_color_black);
			joke_comment_press_layout.setBackgroundResource(R.drawable.klml_joke_comment_style_black);
			joke_msg_warn_layout.setBackgroundResource(R.drawable.klml_joke_comment_style_black);
			joke_msg_error_layout.setBackgroundResource(R.drawable.klml_joke_comment_style_black);
			comment_top_line.setBackgroundResource(R.color.color_comment_stroke_black);
			comment_bottom_line.setBackgroundResource(R.color.color_comment_bottom_stroke_black);
			
			if (getContext() != null) {
				content_text.setTextColor(getContext().getResources().getColor(R.color.color_list_title_black));
				titleLabel.setTextColor(getContext().getResources().getColor(R.color.color_avatar_name_black));
				text_label.setTextColor(getContext().getResources().getColor(R.color.color_list_title_black));
			}
			good_textview.setAlpha(0.5f);
			bad_textview.setAlpha(0.5f);
			comment_textview.setAlpha(0.5f);
			share_textview.setAlpha(0.5f);
		}
	}
	
	/**
	 * Login slides up from the bottom, unlike user-space pages, which slide in from the right.
	 */
	public void openLoginPage(){
		Fragment fragment = UserLoginFragment.newInstanse();
		String tagName = UserLoginFragment.TAG;
		 BaseOpen(true, tagName, fragment);
	}
	
	/**
	 * Shorthand that always hides the page underneath.
	 */
	private void BaseOpen(boolean isUp,String tagName,Fragment fragment){
		BaseOpen(isUp,tagName,fragment,true);
	}
	
	private void BaseOpen(boolean isUp,String tagName,Fragment fragment,boolean isHide){
		FragmentManager fManager = fActivity.getSupportFragmentManager();
    	FragmentTransaction ft = fManager.beginTransaction();
    	if (isUp) {
        	ft.setCustomAnimations(R.anim.push_up_in,R.anim.push_up_out, R.anim.push_down_in, R.anim.push_down_out);
    	} else {
    		ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.pop_left_in, R.anim.pop_right_out);
    	}
    	ft.add(R.id.mainframeLayout, fragment).addToBackStack(null);
    	
    	// A fragment tagged MainFragment.TAG must exist. When it is hidden, the detail main
    	// fragment is taken as the page underneath instead, and that page is hidden only when
    	// isHide is true.
    	Fragment tmpFragment = fManager.findFragmentByTag(MainFragment.TAG);
    	if (tmpFragment.isHidden()) {
    		tmpFragment = fManager.findFragmentByTag(JokeDetailMainFragment.TAG);
		}
    	if (tmpFragment != null) {
    		if (isHide)
    			ft.hide(tmpFragment);
		} 
    	
    	ft.show(fragment).commitAllowingStateLoss();
	}
	
	/**
	 * The photo viewer fades in over the current page without hiding it.
	 */
	private void openPhotoView(Fragment fragment){
		FragmentManager fManager = fActivity.getSupportFragmentManager();
    	FragmentTransaction ft = fManager.beginTransaction();
    	ft.setCustomAnimations(R.anim.pv_fade_in,
				0,
				0,
				R.anim.pv_fade_out);
    	ft.add(R.id.mainframeLayout, fragment).addToBackStack(null);
    	ft.show(fragment).commitAllowingStateLoss();
	}

	@Override
	public void onChangeFont(int fontId) {
		// Font ids -1, 0 and 1 select small, normal and big body text; any other id leaves the
		// size unchanged. Only the body text is resized.
		if (content_text ==null || context == null) {
			return;
		}
		switch (fontId) {
		case -1:
			content_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
					.getDimension(R.dimen.sys_font_small));
			break;
		case 0:
			content_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
					.getDimension(R.dimen.sys_font_normal));
			break;
		case 1:
			content_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
					.getDimension(R.dimen.sys_font_big));
			break;
		}
	}
	
	/**
	 * 统计点击好笑或者烂
	 */
	public void mobclickStatic() {
		// Picks the analytics event from the list tab currently shown (the static CURRENT_TYPE);
		// an unmatched tab records nothing.
		if (JokePullListViewFragment.CURRENT_TYPE.equals(ProjectConst.PATH_JOKE_HOT)) {
			MobclickAgent.onEvent(getContext(), "klmh_new_menu_hot_vote");
		} else if (JokePullListViewFragment.CURRENT_TYPE.equals(ProjectConst.PATH_JOKE_LATEST)) {
			MobclickAgent.onEvent(getContext(), "klmh_new_menu_new_vote");
		} else if (JokePullListViewFragment.CURRENT_TYPE.equals(ProjectConst.PATH_JOKE_PIC)) {
			MobclickAgent.onEvent(getContext(), "klmh_new_menu_pic_vote");
		} else if (JokePullListViewFragment.CURRENT_TYPE.equals(ProjectConst.PATH_JOKE_TEXT)) {
			MobclickAgent.onEvent(getContext(), "klmh_new_menu_text_vote");
		} else if (JokePullListViewFragment.CURRENT_TYPE.equals(ProjectConst.PATH_JOKE_GIF)) {
			MobclickAgent.onEvent(getContext(), "klmh_new_menu_gif_vote");
		} 
	}
	
	/**
	 * Built with the no-argument constructor, so img_type stays 0 and avatar loads never attach an
	 * image click.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();	
	
	/**
	 * Set only while binding a GIF row and read in updateProgress's delayed swap to size gifView.
	 */
	private ViewGroup.LayoutParams imgLp;
	
	/**
	 * img_type is the joke type the load was started for: type 2 makes the loaded picture
	 * clickable, while GIF still images get their click handler during binding instead.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		private int img_type;
		
		public AnimateFirstDisplayListener() {
			super();
		}
		
		public AnimateFirstDisplayListener(int type) {
			super();
			this.img_type = type;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// On success the image switches to FIT_CENTER at full opacity, and the progress bar
			// found in the view's tag is hidden. A null bitmap changes nothing.
			if (loadedImage != null) {
				ImageView imageView = (ImageView)view;
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setAlpha(1.0f);
				if (img_type == 2) {
					imageView.setOnClickListener(JokeListViewHolder.this);
				}
				ProgressBar tmpProgressBar = (ProgressBar) view.getTag();
				if (tmpProgressBar != null)
					tmpProgressBar.setVisibility(View.GONE);
			} 
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			ImageView imageView = (ImageView)view;
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			// On failure the progress bar is hidden only when the failed URI is still the bound
			// joke's image, so a stale load cannot hide the bar of a newly bound row.
			if (imgProgressBar!=null && imageUri!=null && imageUri.equals(item.jokeInfoModel.imgUrl)) {
				imgProgressBar.setVisibility(View.GONE);
			}
			super.onLoadingFailed(imageUri, view, failReason);
		}

	}
	
	/**
	 * Callback the list host must implement; comment taps, fall-through image taps and row taps
	 * are all reported through onClickDetailButton with the bound joke.
	 */
	public interface HATestListViewHolderListener extends HAListItemViewHolder.HAListItemViewListener {
		void onClickDetailButton(View detailButton, JokeListModel.JokesModel jokesModel);
	}
	
}
