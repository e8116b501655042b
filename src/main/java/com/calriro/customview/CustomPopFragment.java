/*
 * Shows a bottom pop-up fragment in one of three modes, chosen by the type string given to
 * newInstance: a share sheet with a report button, a "by" panel and a "ds" panel. onCreateView
 * inflates the layout for the mode, and onActivityCreated wires its views, starts the slide-in
 * animations and registers the fragment for skin changes and back presses. One HAHttpTask, with
 * this fragment as both its pre- and post-plugin, carries every network action. The flag set
 * before each execution, together with the mode, decides which request is built and how its reply
 * is shown. ShareSDK results are re-posted through UIHandler to handleMessage, which records a
 * successful share with the server and closes the pop through closeThis.
 */
package com.calriro.customview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.activity.MainBaseFragmentActivity;
import com.calriro.KLMaHua.activity.MainFragmentActivity;
import com.calriro.KLMaHua.fragment.joke.JokeListViewHolder;
import com.calriro.customview.sharesdk.ShareAdapter;
import com.calriro.customview.sharesdk.ShareModel;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.calriro.project.foConst;
import com.calriro.util.Skinable;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 底部弹出动画效果
 *
 */
public class CustomPopFragment extends Fragment implements MainBaseFragmentActivity.BackSelectInterface,Handler.Callback,View.OnClickListener, Skinable.SkinableListener
,HAHttpTaskPostPlugin,HAHttpTaskPrePlugin,PlatformActionListener{
    /**
     * Argument key under which newInstance stores the mode; onCreate reads it back into pop_type.
     */
    public final static String POPKEY="key";
    public final static String POP_SHARE="share";
    public final static String POP_BY="by";
    public final static String POP_DS="ds";
    public final static String POP_REPORT="report_joke";
    public static String TAG=CustomPopFragment.class.getName();
    private LinearLayout popLayout;
    private LinearLayout popContentLayout;
    /**
     * Taken from ProjectApplication.mainActivity in onCreate rather than from getActivity(); used
     * for toasts, the grid adapter and ShareSDK lookups.
     */
    private FragmentActivity context;
    /**
     * Any value other than POP_SHARE or POP_BY inflates the ds layout, but only POP_DS gets the ds
     * views wired in onActivityCreated.
     */
    private String pop_type;
    /**
     * In share mode this is the share_icon button, and its click sends a report request.
     */
    private ClickedDrableButton reportBtn;
    private Button byBtn;
    private Button dsBtn;
    private View rootView;
    private String sharePre="分享一个#快乐麻花#笑话：";
    private String shareContent="点击查看搞笑图片:";
    /**
     * Platform of the last share started by shareInfo; replaced on each such share.
     */
    public Platform platform = null; 

	private Button btn_cancel;
	private String COMMENT_SHARE="comment_share";
	/**
	 * One task serves every request; its flag is overwritten before each execution, so it
	 * describes only the latest kind of request.
	 */
	public HAHttpTask haHttpTask=new HAHttpTask();
	//分享类型 (人人\微信\朋友圈\QQ_SHARE)
	private String share_type=Wechat.NAME;
	private int joke_id;
	private JokeListViewHolder holder;
	/**
	 * Status 2 makes the ds panel show the amount already given instead of the choices.
	 */
	private int maryStatus;
	private int maryScore;
	private String by_mb_str;
	private int maryaneScore;
	private TextView byTextContent;
	private TextView pop_ds_str;
	private TextView pop_ds_info;
	private RadioGroup rg;
	/**
	 * Read by the pre-plugin to find the selected radio button and its amount tag.
	 */
	private int radioCheckedId;
	private boolean disableSSO;
	
	//第三方登录时禁止第三方sso方式登录
   public void disableSSOWhenAuthorize(){
	   // Only shareInfo reads this flag, and nothing here resets it to false.
	   disableSSO=true;
   }
	
   public  String getBy_mb_str() {
	   return by_mb_str;
   }
   public  void setBy_mb_str(String by_mb_str) {
	   this.by_mb_str = by_mb_str;
   }
   public int getJoke_id() {
		return joke_id;
	}
	public void setJoke_id(int joke_id) {
		this.joke_id = joke_id;
	}
	
	
	public JokeListViewHolder getHolder() {
		return holder;
	}
	public void setHolder(JokeListViewHolder holder) {
		this.holder = holder;
	}
	
	public int getMaryStatus() {
		return maryStatus;
	}
	public void setMaryStatus(int maryStatus) {
		this.maryStatus = maryStatus;
	}
	public int getMaryScore() {
		return maryScore;
	}
	public void setMaryScore(int maryScore) {
		this.maryScore = maryScore;
	}
	
	
	
	public int getMaryaneScore() {
		return maryaneScore;
	}
	public void setMaryaneScore(int maryaneScore) {
		this.maryaneScore = maryaneScore;
	}
	/**
	 * The mode travels in the fragment arguments, which Android restores if it recreates the
	 * fragment.
	 */
	static  public CustomPopFragment newInstance(String type){
		CustomPopFragment pop= new CustomPopFragment();
		Bundle bundle=new Bundle();
		bundle.putString(POPKEY, type);
		pop.setArguments(bundle);
		return pop;
	}
    /**
     * Searches only the inflated root; rootView is null until onCreateView runs, so earlier calls
     * throw NullPointerException.
     */
    public View findViewById(int id){
    	return rootView.findViewById(id);
    }
      
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	context=ProjectApplication.mainActivity;
    	pop_type=getArguments().getString(POPKEY);
    	// Registering as both plugins means onHttpTaskPrePluginExecute builds, and
    	// onHttpTaskPostPluginExecute parses, every request this task runs.
    	haHttpTask.canceler=this;
    	haHttpTask.addPostPlugin(this);
    	haHttpTask.addPrePlugin(this);
    }
    
    

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		// Each branch wires only views present in the layout that onCreateView inflated for the
		// same mode.
		if(POP_SHARE.equals(pop_type)){
			reportBtn=(ClickedDrableButton)findViewById(R.id.share_icon);
			reportBtn.setOnClickListener(this);
			
			GridView gridView = (GridView)findViewById(R.id.share_gridview);
	        ShareAdapter grida=new ShareAdapter(context);
	        gridView.setAdapter(grida);
	        // Grid taps go to share(position), which needs initShareParams to have been called.
	        gridView.setOnItemClickListener(new ShareItemClickListener());
		}else if(POP_BY.equals(pop_type)){
			byBtn=(Button)findViewById(R.id.by_btn);
			byBtn.setOnClickListener(this);
			//点击时dismiss pop
	        findViewById(R.id.pop_layout_1).setOnClickListener(this);
	        // %s is filled from by_mb_str, so setBy_mb_str should be called before the fragment is
	        // shown; a null value prints as "null".
	        String byTmp="<p>包养我吧！只需 <font color='#fe7f69'>%s</font> 麻币哦！</p>";
	        ((TextView)findViewById(R.id.pop_by_str)).setText(Html.fromHtml(String.format(byTmp, this.getBy_mb_str())));
		}else if(POP_DS.equals(pop_type)){//打赏
			//绑定打赏的数据
			String[] dsArr=foConst.SCORE_JOKE_MARYANE;
			// Six amounts are expected, one per radio button; otherwise only a toast shows, the
			// buttons keep no tag, and the later request sends no maryane_score.
			if(dsArr==null || dsArr.length!=6){//长度为6 每个打赏的金额一个
				ToastUtil.show(context,"麻币数据加载失败，可能是网络错误，请先连接网络！");
			}else{
				((RadioButton)findViewById(R.id.ds_05)).setText(dsArr[0]+"麻币");
				((RadioButton)findViewById(R.id.ds_05)).setTag(dsArr[0]);
				((RadioButton)findViewById(R.id.ds_10)).setText(dsArr[1]+"麻币");
				((RadioButton)findViewById(R.id.ds_10)).setTag(dsArr[1]);
				((RadioButton)findViewById(R.id.ds_20)).setText(dsArr[2]+"麻币");
				((RadioButton)findViewById(R.id.ds_20)).setTag(dsArr[2]);
				((RadioButton)findViewById(R.id.ds_30)).setText(dsArr[3]+"麻币");
				((RadioButton)findViewById(R.id.ds_30)).setTag(dsArr[3]);
				((RadioButton)findViewById(R.id.ds_40)).setText(dsArr[4]+"麻币");
				((RadioButton)findViewById(R.id.ds_40)).setTag(dsArr[4]);
				((RadioButton)findViewById(R.id.ds_50)).setText(dsArr[5]+"麻币");
				((RadioButton)findViewById(R.id.ds_50)).setTag(dsArr[5]);
			}
			// The confirm button and the title are wired even when the amounts failed to load.
			dsBtn=(Button)findViewById(R.id.ds_btn);
			dsBtn.setOnClickListener(this);
			pop_ds_str=(TextView)findViewById(R.id.pop_ds_str);
	        String dsTitle="大爷们赏了 <font color='#ff845b'>%s</font> 麻币";
	        DLog.i(TAG, "String.format(dsTitle, getMaryScore()))-->"+String.format(dsTitle, getMaryScore()));
	        // The total comes from maryScore; for example, 15 is placed inside the highlighted
	        // span.
	        pop_ds_str.setText(Html.fromHtml(String.format(dsTitle, getMaryScore())));
			rg=(RadioGroup)findViewById(R.id.radioGroup);
			// Already given: the choices and the button row hide, the given amount shows, and
			// continue_look closes the pop through onClick.
			if(getMaryStatus()==2){//已打赏时显示打赏结果
				rg.setVisibility(View.GONE);
				pop_ds_info=(TextView)findViewById(R.id.pop_ds_info);
				pop_ds_info.setVisibility(View.VISIBLE);
				String dsContent="您给TA打赏了   %s 麻币";
				pop_ds_info.setText(Html.fromHtml(String.format(dsContent,getMaryaneScore())));
				findViewById(R.id.pop_btn_layout).setVisibility(View.GONE);
				findViewById(R.id.already_ds_id).setVisibility(View.VISIBLE);
				findViewById(R.id.continue_look).setOnClickListener(this);
			}
			findViewById(R.id.pop_layout_1).setOnClickListener(this);
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					DLog.i(TAG, "checkedId-->"+checkedId);
					radioCheckedId=checkedId;
					
				}
			});
			// Seeded with the button checked by the layout, so a confirm without any change still
			// sends that choice; the value is -1 when none is checked.
			radioCheckedId=rg.getCheckedRadioButtonId();
		}
		//整个布局点击，关闭pop
		popLayout=(LinearLayout)findViewById(R.id.pop_layout);
		// The outer backdrop closes the pop when tapped (see onClick).
		popLayout.setOnClickListener(this);
		// The backdrop fades in while the content slides up, as started below.
		popLayout.startAnimation(AnimationUtils.loadAnimation(ProjectApplication.mainActivity, R.anim.fade_in));
		popContentLayout=(LinearLayout)findViewById(R.id.pop_layout_content);
		// pop_layout_content has no case in onClick, so taps inside the content do nothing and do
		// not close the pop.
		popContentLayout.setOnClickListener(this);
		
		popContentLayout.startAnimation(AnimationUtils.loadAnimation(ProjectApplication.mainActivity, R.anim.push_up_in));
		
		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		// Removed again in onDestroy; the back-press hook that follows is cleared in closeThis, so
		// presses go to backClick only while the pop is open.
		Skinable.getInstance().addListener(this);
		((MainFragmentActivity)ProjectApplication.mainActivity).setBackSelectInterface(this);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any type other than share or by, including a null one, falls through to the ds layout.
		if(POP_SHARE.equals(pop_type)){
			rootView=inflater.inflate(R.layout.share_layout, container, false);
		}else if(POP_BY.equals(pop_type)){
			rootView=inflater.inflate(R.layout.klmh_by_layout, container, false);
		}else{
			rootView=inflater.inflate(R.layout.klmh_ds_layout, container, false);
		}
		return rootView;
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops onChangeSkin from reaching the views of a destroyed fragment.
		Skinable.getInstance().removeListener(this);
	}



	@Override
	public void onPause() {
		super.onPause();
	}
    
	@Override
	public void onStop() {
		super.onStop();		
	}
	/**
	 * Does nothing until initShareParams has stored params. The default content is prefix, title,
	 * label and site URL, or prefix, text and site URL when type is 1. Positions 0 to 5 replace it
	 * with text for their platform, while 6 (SMS) and 7 (copy) use the default.
	 */
	private void share(int position){
		if(shareParams!=null){
			int type=(Integer)shareParams.get("type", Integer.class);
			String content  = sharePre+" "+shareParams.getTitle()+" "+shareContent+" "+shareParams.getSiteUrl();
			if(type==1){
				content  = sharePre+" "+shareParams.getText()+" "+shareParams.getSiteUrl();
			}
			
			
			switch(position){
			case 0://朋友圈
				content = shareParams.getText();
				shareInfo(WechatMoments.NAME,content);
				break;
			case 1://qq_share
				content = shareParams.getText();
				shareInfo(QQ.NAME,content);
				break;
			case 2://微博分享
				// Weibo gets a fixed attribution, the title and the text; shareInfo later appends
				// the URL.
				content = "转自@快乐麻花网  "+shareParams.getTitle()+" "+shareParams.getText();
				shareInfo(SinaWeibo.NAME,content);
				break;
			case 3://微信好友
				content = shareParams.getText();
				shareInfo(Wechat.NAME,content);
				break;
			case 4://qzone
				content = shareParams.getText();
				shareInfo(QZone.NAME,content);
				break;
			case 5:
				content =shareParams.getTitle()+" "+shareParams.getText();
				shareInfo(Renren.NAME,content);
				break;
			case 6:
				MobclickAgent.onEvent(ProjectApplication.mainActivity, "klmh_new_menu_share_message");
				shortMessage(content);
				break;
			case 7:
				CommTool.copy(content, context);
				MobclickAgent.onEvent(ProjectApplication.mainActivity, "klmh_new_menu_share_copy");
				// Reuses the success path: action -1 with a null platform makes handleMessage show
				// the clipboard toast instead of recording a share.
				onComplete(null, -1, null);
				break;
			default:
				// Any stored account is removed first so authorization starts over, with SSO
				// turned off, and these params are shared directly.
				Platform plat = ShareSDK.getPlatform(context, getPlatform(position));
				if(plat.isValid()){
					//取消用户授权
					plat.removeAccount();
				}
				plat.SSOSetting(false);
				
				plat.setPlatformActionListener(this);
				plat.share(shareParams);
			
				
				break;
			
			}
			
		}
	}
	private Platform.ShareParams shareParams;
	
	/**
	 * A null model leaves the previous params in place. "<br>" and "<br/>" become newlines, and
	 * the content type and big image URL travel as custom fields that share and shareInfo read.
	 */
	public void initShareParams(ShareModel shareModel) {
		if(shareModel!=null){
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(shareModel.getTitle());
			String content=shareModel.getText().replace("<br>", "\n").replaceAll("<br/>", "\n");
			sp.setText(content);
			sp.setUrl(shareModel.getUrl());
			sp.setImageUrl(shareModel.getImageUrl());
			sp.setSiteUrl(shareModel.getUrl());
			sp.setSite("快乐麻花");
			sp.set("type", shareModel.getType());
			sp.set("bigimageurl", shareModel.getBigImageUrl());
			shareParams=sp;
		}
	}
	/**
	 * Maps grid positions to ShareSDK platform names in the same order as the switch in share;
	 * other positions give an empty string.
	 */
	private String getPlatform(int position) {
		String platform="";
		switch(position){
    	case 0:
    		platform=WechatMoments.NAME;
    		break;
    	case 1://qq_share
    		platform=QQ.NAME;
    		break;
    	case 2://微博分享
    		platform=SinaWeibo.NAME;
    		break;
    	case 3:
    		platform=Wechat.NAME;
    		break;
    	case 4:
    		platform=QZone.NAME;
    		break;
    	case 5:
    		platform=Renren.NAME;
    		break;
    	case 6:
    		platform=ShortMessage.NAME;
    		break;
    	case 7:
    		platform="copy";
    		break;
    	}
		return platform;
	}
	
    private class ShareItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			share(position);
			
		}
		
	}
    /**
     * Builds fresh params for each platform from the stored shareParams, with content being the
     * text that share chose.
     */
    private void shareInfo(String platform,String content){
		Platform.ShareParams sp = new Platform.ShareParams();
		// Renren gets no text here; its content goes into the comment field further down.
		if(!platform.equals(Renren.NAME)){//人人不设置text
			sp.setText(content);
		}
		
		String title=shareParams.getTitle();
		// A 40-character title becomes its first 26 characters plus "...", 29 in all; titles of 30
		// or fewer stay whole.
		if(title.length()>30){
			title=title.substring(0,26)+"...";
		}
		// Weibo gets neither a title nor a title link.
		if(!platform.equals(SinaWeibo.NAME)){
			//新浪微博 不设置分享title
			sp.setTitle(title);
			sp.setTitleUrl(shareParams.getUrl()); // 标题的超链接
		}
		if(platform.equals(Wechat.NAME)||platform.equals(WechatMoments.NAME)){
			sp.setShareType(Platform.SHARE_WEBPAGE);
			if(platform.equals(WechatMoments.NAME)){
				// Moments shows the title and the text together in the title field.
				sp.setTitle(shareParams.getTitle()+"\n"+shareParams.getText());
			}
			// When the stored text is empty, the title is used as the text.
			if(shareParams.getText()==null || "".equals(shareParams.getText())){
				sp.setText(shareParams.getTitle());
			}
			sp.setImageUrl(shareParams.getImageUrl());
			sp.setUrl(shareParams.getUrl());
			if(platform.equals(Wechat.NAME)){
				MobclickAgent.onEvent(ProjectApplication.mainActivity, "klmh_new_menu_share_wechar");
			}else{
				MobclickAgent.onEvent(ProjectApplication.mainActivity, "klmh_new_menu_share_wecharMoment");
			}
		}else if(platform.equals(Renren.NAME)){
			// Over 100 characters, the content is cut to 97 plus "...", exactly 100; a
			// 150-character content ends up at 100.
			sp.setComment(content.length()>100?content.substring(0,97)+"...":content);//内容限制在100个字符之内
			sp.setUrl(shareParams.getUrl());
			sp.setImageUrl(shareParams.getImageUrl());
			com.belrovio.util.DLog.i(TAG, "renren share--> "+shareParams.getImageUrl());
			MobclickAgent.onEvent(ProjectApplication.mainActivity, "klmh_new_menu_share_renren");
		}else if(platform.equals(SinaWeibo.NAME)){
			// Text was set above because Weibo is not Renren. A 130-character text becomes its
			// first 100 characters, "..." and the URL; shorter text gets the URL appended with no
			// space.
			if(sp.getText().length()>100){//超过100字截断，后面接上链接
				sp.setText(sp.getText().substring(0,100)+"..."+shareParams.getUrl());
			
			}else{
				sp.setText(sp.getText()+shareParams.getUrl());
				
			}
			// No image was set yet for Weibo, so the big image is the only one attached, and only
			// when present.
			String bigStr=shareParams.get("bigimageurl", String.class);//有大图时分享大图
			if(bigStr!=null&&!"".equals(bigStr)){
				sp.setImageUrl(bigStr);
			}
			MobclickAgent.onEvent(ProjectApplication.mainActivity, "klmh_new_menu_share_weibo");
		}else if(platform.equals(QQ.NAME)||platform.equals(QZone.NAME)){
			com.belrovio.util.DLog.i(CustomPopFragment.class.getName(), "shareParams.getImageUrl()-->"+shareParams.getImageUrl());
			sp.setImageUrl(shareParams.getImageUrl());
			// Blank content falls back to the shortened title.
			if(content==null||"".equals(content.trim())){
				sp.setText(title);//没有内容时用标题作为text
			}
			sp.setSite(shareParams.getSite());
			sp.setSiteUrl(shareParams.getUrl());
			if(platform.equals(QZone.NAME)){
				MobclickAgent.onEvent(ProjectApplication.mainActivity, "klmh_new_menu_share_qzone");
			}else{
				MobclickAgent.onEvent(ProjectApplication.mainActivity, "klmh_new_menu_share_qq");
			}
		}
		
		this.platform = ShareSDK.getPlatform(context, platform);
		// SSO follows disableSSO; the listener routes results to onComplete, onError and onCancel.
		this.platform.SSOSetting(disableSSO);//是否禁止SSO方式
		
		this.platform.setPlatformActionListener(this);
		this.platform.share(sp);
	}
    /**
     * 调用系统发送短信
     */
    private void shortMessage(String msg){
    	CommTool.sendSmsWithDefault(context, msg);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pop_layout:
		case R.id.pop_layout_1:
		case R.id.btn_cancel:
		case R.id.continue_look:
			// Listeners are removed before the exit animation, so further taps on these views
			// cannot start closeThis again.
			if(findViewById(R.id.continue_look)!=null){
				findViewById(R.id.continue_look).setOnClickListener(null);
			}
			if(findViewById(R.id.pop_layout_1)!=null){
				findViewById(R.id.pop_layout_1).setOnClickListener(null);
			}
			if(findViewById(R.id.pop_layout)!=null){
				findViewById(R.id.pop_layout).setOnClickListener(null);//点击图像布局，直接关闭pop
			}
			closeThis();
			break;
		case R.id.by_btn:
			// holder is added as another post plugin so it also receives the reply; the pre-plugin
			// picks the URL by mode, not by this flag.
			haHttpTask.flag="pop_by";
			haHttpTask.addPostPlugin(holder);
			ProjectApplication.httpTaskExecutor.executeTask(haHttpTask);
			break;
		case R.id.ds_btn:
			haHttpTask.flag="pop_ds";
			haHttpTask.addPostPlugin(holder);
			ProjectApplication.httpTaskExecutor.executeTask(haHttpTask);
			break;
		case R.id.share_icon:
			// In share mode the pre-plugin turns this into a feedback request that reports the
			// item.
			haHttpTask.flag="report_joke";
			MobclickAgent.onEvent(ProjectApplication.mainActivity, "klmh_new_menu_report");
			ProjectApplication.httpTaskExecutor.executeTask(haHttpTask);
			break;
		}
	}
	
    /**
     * Clears the back-press hook first, then slides the content down, fading the backdrop as that
     * starts. At the end it pops the back stack only when it has entries; errors are logged, not
     * thrown.
     */
    public void closeThis(){
    	try{
    		((MainFragmentActivity)ProjectApplication.mainActivity).setBackSelectInterface(null);
    		Animation an=AnimationUtils.loadAnimation(ProjectApplication.mainActivity, R.anim.push_down_out);
    		an.setAnimationListener(new Animation.AnimationListener() {
    			
    			@Override
    			public void onAnimationStart(Animation animation) {
    				popLayout.startAnimation(AnimationUtils.loadAnimation(ProjectApplication.mainActivity, R.anim.fade_out));
    			}
    			
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    				
    			}
    			
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				try{
    					int count = ProjectApplication.mainActivity.getSupportFragmentManager().getBackStackEntryCount();
    	        	    if(count>0){
    	        	         ProjectApplication.mainActivity.getSupportFragmentManager().popBackStack();
    	        	    }
    				}catch(Exception e){
    					e.printStackTrace();
    					com.belrovio.util.DLog.e(TAG, e);
    				}
    				
    			}
    		});
    		popContentLayout.startAnimation(an);
    	}catch(Exception e){
		   e.printStackTrace();
		   com.belrovio.util.DLog.e(TAG, e);
	   }
	}
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    }
    
	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskRequest request) {
		// Every request is a POST. COMMENT_SHARE is checked first, so a share record is built in
		// any mode, and otherwise the mode picks the URL. Params are signed with the current
		// user's token and secret through generateXsign.
		HashMap<String,String> params=new HashMap<String, String>();
		request.method=1;//POST
		if(COMMENT_SHARE.equals(task.flag)){
			request.url=ProjectConst.PATH_COMMENT_SHARE;
			params.put("type", share_type);
			params.put("obj_id", ""+getJoke_id());
			params.put("obj_type", "1");
		}else if(POP_SHARE.equals(pop_type)){
			request.url=ProjectConst.PATH_COMMENT_FEEDBACK;
			params.put("content","笑话举报");
			params.put("qq","");
			params.put("type","3");
			params.put("obj_id",""+getJoke_id());
			params.put("obj_type","1");
		}else if(POP_BY.equals(pop_type)){
			request.url=ProjectConst.PATH_JOKE_KEPT;
			params.put("joke_id", ""+getJoke_id());
		}else if(POP_DS.equals(pop_type)){
			request.url=ProjectConst.PATH_JOKE_MARYANE;
			params.put("joke_id", ""+getJoke_id());
			int radioButtonId=this.radioCheckedId;
			// The selected button's tag carries the amount string set in onActivityCreated.
			RadioButton rb=(RadioButton)findViewById(radioButtonId);
			if(rb!=null&&rb.getTag()!=null){
				params.put("maryane_score",""+rb.getTag().toString());
			}
		}
		request.params=CommTool.generateXsign(request.url,params, ProjectApplication.getCurrentUser().getToken(),ProjectApplication.getCurrentUser().getToken_secret());
		
		
	}
	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskResponse response) {
		// Non-200 replies are ignored; parse errors are only logged.
		if(response.statusCode==200){
			String requestData=new String(task.response.data);
			try{
				JSONObject responseJson=new JSONObject(requestData);
				// A share record reply shows the server message whatever its code.
				if(COMMENT_SHARE.equals(task.flag)){//分享统计结果
					ToastUtil.show(context, responseJson.getString("message"));
				}else{
					int code=responseJson.getInt("code");
					// A code above 0 closes the pop; only the report shows the thanks toast, since
					// the "pop_ds" and "pop_by" flags are excluded. Other codes show the server
					// message and leave the pop open.
					if(code>0){
						closeThis();
						if(!task.flag.equals("pop_ds")&&!task.flag.equals("pop_by")){//打赏和包养不显示举报成功提示
							ToastUtil.show(context, "举报成功，谢谢您的参与！");
						}
					}else{
						ToastUtil.show(context, responseJson.getString("message"));
					}
				}
				
			}catch(Exception ex){
				com.belrovio.util.DLog.e(TAG, ex);
			}
		}
	}		
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// arg1 tells handleMessage the outcome (1 complete, 2 error, 3 cancel); arg2 is the action
		// and obj the platform.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Platform plat = (Platform) msg.obj;
		// "-1" is the marker sent by the copy case, where plat is null.
		String text = String.valueOf(msg.arg2);
		switch (msg.arg1) {
			case 1: {
				// 成功
				if(text.equals("-1")){//复制到剪切板
					ToastUtil.show(context, "内容已复制到剪切板！");
				}else{
				// A real share is recorded with the server through commentShare.
				commentShare(plat.getName());
				}
				closeThis();

			}
			break;
			// Error and cancel only show a toast and leave the pop open, while success and any
			// other code close it.
			default:
				closeThis();
			break;
			case 2: {
				//微信未安装，请先安装微信

				if( Wechat.NAME.equals(plat.getName())||
						WechatMoments.NAME.equals(plat.getName())){
					ToastUtil.show(context, "微信未安装，请先安装微信!");
				}else{
				// 失败
				ToastUtil.show(context, "分享失败！");
				}
			}
			break;
			case 3: {
				// 取消
				ToastUtil.show(context, "分享取消！");
			}
			break;
		}
		return false;
	}


	@Override
	public void onChangeSkin(int index) {
		
		// Index 0 applies the light colours and any other index the dark ones, each branch keyed
		// on the mode because each layout holds different views.
		if(index==0){
			if(POP_SHARE.equals(pop_type)){
				popContentLayout.setBackgroundResource(R.color.white);
				((TextView)findViewById(R.id.share_title)).setTextColor(this.getResources().getColor(R.color.color_list_title));
				reportBtn.setTextColor(this.getResources().getColor(R.color.color_list_title));
				reportBtn.setTouch_color(this.getResources().getColor(R.color.color_list_title));
				reportBtn.setAlpha(1f);
				btn_cancel.setBackgroundResource(R.drawable.sys_button_cancel);
				btn_cancel.setTextColor(this.getResources().getColor(R.color.color_list_title));
			}else if(POP_BY.equals(pop_type)){
				findViewById(R.id.pop_by_bg_layout).setBackgroundResource(R.color.white);
				((TextView)findViewById(R.id.pop_by_str)).setTextColor(this.getResources().getColor(R.color.color_list_title));
				((ImageView)findViewById(R.id.imageView1)).setImageResource(R.drawable.by_pic);
			}else{
				findViewById(R.id.pop_ds_bg_layout).setBackgroundResource(R.color.white);
				pop_ds_str.setTextColor(this.getResources().getColor(R.color.color_list_title));
				((ImageView)findViewById(R.id.imageView1)).setImageResource(R.drawable.ds_pic);
			}
			
		}else{
			if(POP_SHARE.equals(pop_type)){
				popContentLayout.setBackgroundResource(R.color.pop_share_bg_color);
				((TextView)findViewById(R.id.share_title)).setTextColor(this.getResources().getColor(R.color.color_list_title_black));
				reportBtn.setTextColor(this.getResources().getColor(R.color.color_list_title_black));
				reportBtn.setTouch_color(this.getResources().getColor(R.color.color_list_title_black));
				reportBtn.setAlpha(0.5f);
				btn_cancel.setBackgroundResource(R.drawable.sys_button_cancel_black);
				btn_cancel.setTextColor(this.getResources().getColor(R.color.color_list_title_black));
			}else if(POP_BY.equals(pop_type)){
				findViewById(R.id.pop_by_bg_layout).setBackgroundResource(R.color.pop_ds_by_bg_color);
				((TextView)findViewById(R.id.pop_by_str)).setTextColor(this.getResources().getColor(R.color.color_list_title_black));
				((ImageView)findViewById(R.id.imageView1)).setImageResource(R.drawable.by_pic_dark);
			}else{
				findViewById(R.id.pop_ds_bg_layout).setBackgroundResource(R.color.pop_ds_by_bg_color);
				pop_ds_str.setTextColor(this.getResources().getColor(R.color.color_list_title_black));
				((ImageView)findViewById(R.id.imageView1)).setImageResource(R.drawable.ds_pic_dark);
			}
			
		}
		
	
	}
	/**
	 * QQ, QZone and Weibo names become the server's share types, and any other name is sent
	 * unchanged. The reply reaches the post plugin, which shows its message.
	 */
	private void commentShare(String type) {
		haHttpTask.flag=COMMENT_SHARE;
		if(QQ.NAME.equals(type)){
			share_type="qq_share";
		}else if(QZone.NAME.equals(type)){
			share_type="qzone";
		}else if(SinaWeibo.NAME.equals(type)){
			share_type="weibo";
		}else{
			share_type=type;
		}
		ProjectApplication.httpTaskExecutor.executeTask(haHttpTask);
	}
	@Override
	public void backClick() {
		closeThis();
	}
	
}
