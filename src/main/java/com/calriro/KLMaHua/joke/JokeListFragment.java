/*
 * Shows one paged joke list, either newest or most popular and either mixed or text-only, as
 * chosen by the two creation arguments. onCreate builds the matching model and fills it from local
 * storage, and onCreateView binds it to the list wrapper. A refresh first sends a "max_joke_page"
 * request through requestMaxPage, with the model as builder and parser. onRequestSuccess then
 * either asks the wrapper to load a page (type 0 new, type 1 more) or stops, and the onLVWRequest
 * callbacks update the spinner, hints and footer. Scroll callbacks record the furthest row seen
 * into the model, and isCancel stops delayed runnables once the view is gone.
 */
package com.calriro.KLMaHua.joke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.foConst;
import com.fo.export.httplistviewwrapper.ListViewWrapper;
import com.fo.export.model.ModelItem;
import com.fo.export.util.DLog;
import com.fo.export.util.ImageCache;
import com.fo.export.util.StringUtils;
import com.fo.realize.ListViewRefreshFooter;
import com.fo.realize.ListViewRefreshHeader;
import com.calriro.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.checknewversion.CheckNewVersionModel;
import com.calriro.KLMaHua.imagedetail.ImageDetailFragment;
import com.calriro.KLMaHua.joke.hotjoke.HotJokeMixModel;
import com.calriro.KLMaHua.joke.hotjoke.HotJokeTextModel;
import com.calriro.KLMaHua.joke.newjoke.NewJokeMixModel;
import com.calriro.KLMaHua.joke.newjoke.NewJokeTextModel;
import com.calriro.KLMaHua.jokecomment.CommentListFragment;
import com.calriro.ProjectApplication;
import com.calriro.customviews.HintView;
import com.calriro.customviews.Skinable;
import com.calriro.customviews.klmhFragment;
import com.calriro.receiver.OneKeyShareCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Registered both with the list wrapper (onLVW callbacks) and with the shared DataObserver
 * (onRequest callbacks keyed by task identify), so the same refresh can report through either path
 * depending on which object sent the request.
 */
public class JokeListFragment extends klmhFragment implements ListViewWrapper.LVWDataRequestObserver, JokeListItemViewHolder.JokeListItemViewListener, DataObserver.DataRequestObserver, AbsListView.OnScrollListener, ListViewWrapper.LVWTrigerRefreshListener, View.OnClickListener, ListViewWrapper.LVWDataSetChangeObserver, Skinable.SkinableListener{
	
	/**
	 * Does nothing until onCreateView has found hintView, so calls made before the view exists are
	 * dropped.
	 */
	@Override
	public void showHint(String content, int showtime, View.OnClickListener clickListener){
		if(hintView!=null) hintView.show(content, showtime, clickListener);
	}
	
	private View contentView;
	private ListView listView;
	ListViewRefreshFooter refreshFootr;
	private ImageView progressImage;
	private ProgressBar progressBar;
	private HintView hintView;
	private HintView downloadNewVersionHintView;
	
	private JokeListModel listModel;
	
	private ListViewWrapper listViewWrapper;
	
	/**
	 * Value 1 selects the newest list; any other value selects the popular list.
	 */
	private int jokeAction;
	/**
	 * Value 1 selects the mixed model; any other value selects the text model.
	 */
	private int jokeType;
	
	/**
	 * Model index of the last visible row, kept by onScroll and copied into listModel.curIndex
	 * only when it moves forward.
	 */
	private int curIndex;//当前已访问到的位置
	
	/**
	 * False while a view exists and true after onDestroyView; every delayed runnable checks it
	 * before touching the list or sending requests.
	 */
	private boolean isCancel;
	//网络状态广播接收类
	private ConnectStateReceiver connectStateReceiver = new ConnectStateReceiver();
	
	/**
	 * Passing the values through the arguments Bundle lets the framework restore them when it
	 * recreates the fragment; onCreate reads them without a null check, so instances must come
	 * from here.
	 */
	public static JokeListFragment newInstance(int jokeAction, int jokeType){
		JokeListFragment fragment = new JokeListFragment();
		Bundle args = new Bundle();
		args.putInt("jokeAction", jokeAction);
		args.putInt("jokeType", jokeType);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		jokeAction = getArguments().getInt("jokeAction");
		jokeType = getArguments().getInt("jokeType");
		super.onCreate(savedInstanceState);
		// Example: jokeAction 1 and jokeType 2 gives NewJokeTextModel; jokeAction 0 and jokeType 1
		// gives HotJokeMixModel.
		if(jokeAction==1){
			if(jokeType==1){
				listModel = new NewJokeMixModel();
			}else{
				listModel = new NewJokeTextModel();
			}
		}else{
			if(jokeType==1){
				listModel = new HotJokeMixModel();
			}else{
				listModel = new HotJokeTextModel();
			}
		}
		// Both stored loads run before onCreateView binds the model, so the list can show rows
		// before any network reply.
		listModel.loadSqlLitePageRange();
		listModel.loadSqlLiteJokeData();
		
		// Registered for the fragment's whole life, not per view, and removed in onDestroy.
		DataObserver.getInstance().addRequestObserver(this, "send_comment");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.jokelist_fragment, container, false);
		// Cleared here so the delayed runnables posted for this new view are allowed to run.
		isCancel = false;
		Button prevButton = (Button) contentView.findViewById(R.id.titlebar_leftbutton);
		prevButton.setVisibility(View.GONE);
		TextView prevTextView = (TextView) contentView.findViewById(R.id.titlebar_lefttext);
		prevTextView.setVisibility(View.GONE);
		
		
		Button rightButton = (Button) contentView.findViewById(R.id.titlebar_rightbutton);
		rightButton.setVisibility(View.GONE);
		TextView rightTextView = (TextView) contentView.findViewById(R.id.titlebar_righttext);
		rightTextView.setVisibility(View.GONE);
		
		TextView titleText = (TextView)contentView.findViewById(R.id.titlebar_centertext);
		titleText.setText((jokeAction==1) ? "最新笑话" : "热门笑话");
		RelativeLayout titleBarCenterLayout = (RelativeLayout)contentView.findViewById(R.id.titlebar_centerlayout);
		titleBarCenterLayout.setOnClickListener(this);
		
		progressBar = (ProgressBar)contentView.findViewById(R.id.titlebar_progress);
		progressImage = (ImageView)contentView.findViewById(R.id.titlebar_progress_image);
		progressImage.setVisibility(View.VISIBLE);
		
		hintView = (HintView)contentView.findViewById(R.id.hintview);
		downloadNewVersionHintView = (HintView)contentView.findViewById(R.id.newversionhintview);
		
		this.listView = (ListView) contentView.findViewById(R.id.listview);
		listView.setOnScrollListener(this);
		
		listViewWrapper = (ListViewWrapper) contentView.findViewById(R.id.listviewwrapper);
		ListViewRefreshHeader refreshHeader = (ListViewRefreshHeader)inflater.inflate(R.layout.listviewwrapper_refreshheader, null);
		refreshFootr = (ListViewRefreshFooter)inflater.inflate(R.layout.listviewwrapper_refreshfooter, null);
		// The wrapper gets the model as its data source and the row holder class by name, plus the
		// inflated header and footer it will attach.
		listViewWrapper.bind(listView, listModel, JokeListItemViewHolder.class.getName(), null, this, refreshHeader, refreshFootr, null);
		listViewWrapper.setLVWDataObserver(this);
		listViewWrapper.setLVWDataSetChangeObserver(this);
		listViewWrapper.setTrigerRefreshListener(this);
		listViewWrapper.notifyDataSetChanged();
		// Runs after notifyDataSetChanged so the adapter already has rows when the selection jumps
		// past the stored read position.
		moveToNewJoke();
		// Each page holds 20 jokes. Example: curPageNo 5 and newJokeRangeStart 2 gives (5-2)*20 =
		// 60 unseen new jokes in the footer text.
		if(listModel.curPageNo<=listModel.newJokeRangeStart) 
			refreshFootr.setNormalText("上拉再显示20条笑话");
		else refreshFootr.setNormalText("下面还有" + (listModel.curPageNo-listModel.newJokeRangeStart)*20 + "条新笑话没看喔，上拉再显示20条");
		refreshFootr.setExpandText("松开即可再显示20条笑话");
		// State 0 puts the footer back to the normal text just set.
		refreshFootr.setPullState(0, listViewWrapper);
		
		//事件监听
		DataObserver.getInstance().addRequestObserver(this,"check_newversion");
		DataObserver.getInstance().addRequestObserver(this,"download_newversion");
		
		//注册接收后台网络状态广播
		registerConnectStateReceiver();
		
		//改变皮肤接口
		Skinable.getInstance().addListener(this);
		return contentView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// After a 500 ms delay, a type 2 refresh runs. That type stays quiet: a failure shows no
		// hint, and with no new pages it loads only when the list is empty.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isCancel==false){
					DLog.e("onResume", "request");
					requestMaxPage(true, 2);
				}
			}
		}, 500);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		
		Skinable.getInstance().removeListener(this);
		// Set before the receiver is unregistered so runnables already posted see it and skip
		// their work.
		isCancel=true;
		
		unRegisterConnectStateReceiver();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancels every HTTP task whose canceler is this fragment: max-page, vote and
		// version-check requests.
		ProjectApplication.Project_HttpProvider.cancelTaskByCanceler(this);
		DataObserver.getInstance().removeRequestObserver(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.titlebar_centerlayout:
				// A title-bar tap refreshes with type 4 and no pull-down animation.
				requestMaxPage(false, 4);
				break;
		}
	}
	
	@Override
	public void onLVWRequestAdded(HttpDataTask task) {
		// Swaps the static title image for the spinner; only a type 0 load shows the persistent
		// "fetching" hint (show time 0).
		progressImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		hintView.hide();
		if(task.requestType==0){
			hintView.show("正在获取新笑话", 0, null);
		}
		MobclickAgent.onEvent(getActivity(), "refresh_path", (jokeAction==1) ? "new" : "hot");
	}
	@Override
	public void onLVWRequestStart(HttpDataTask task) {
	}
	@Override
	public void onLVWRequestSuccess(HttpDataTask task) {
		progressImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		hintView.hide();
		if(listModel.ret!=1){
			hintView.show("未获取到笑话列表", 2, null);
		}else{
			// Example with range start 2, end 5: curPageNo 5 reports (5-2)*20 = 60 new jokes,
			// curPageNo 2 or less reports newMaxPageNo*20 in total, and 3 or 4 reports 20 more new
			// ones.
			if(listModel.refreshTotal>0){
				if(listModel.curPageNo==listModel.newJokeRangeEnd){
					hintView.show(String.format("刷到%d条新笑话，已显示20条", (listModel.newJokeRangeEnd-listModel.newJokeRangeStart)*20), 2, null);
				}else if(listModel.curPageNo<listModel.newJokeRangeStart+1){
					hintView.show(String.format("又显示了20条笑话，共%d条笑话", listModel.newMaxPageNo*20), 2, null);
				}else{
					hintView.show(String.format("又显示了20条新笑话"), 2, null);
				}
				// Reset so the delayed removeReadJoke stores only a position reported by onScroll
				// after this load.
				curIndex=0;
				// Loads of type 1 and 4 leave the scroll position alone; other types jump to the
				// first unread row.
				if(task.requestType!=1 && task.requestType!=4)
					moveToNewJoke();
				
				// Uses curPageNo-1. Example: curPageNo 5 and range start 2 gives (5-1-2)*20 = 40
				// in the footer.
				if(listModel.curPageNo-1<=listModel.newJokeRangeStart) 
					refreshFootr.setNormalText("上拉再显示20条笑话");
				else refreshFootr.setNormalText("下面还有" + (listModel.curPageNo-1-listModel.newJokeRangeStart)*20 + "条新笑话没看喔，上拉再显示20条");
				refreshFootr.setPullState(0, listViewWrapper);
				
				// Records the read position 100 ms later, and only if the view still exists.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(isCancel == false)
							removeReadJoke();
					}
				}, 100);
			}else{
				// No new rows: type 0 says the list has not changed, and types 1 and 4 say the end
				// is reached.
				if(task.requestType==0){
					if(jokeAction==1){
						hintView.show("亲，没有新笑话，一会儿再刷吧", 2, null);
					}else{
						hintView.show("亲，笑话排行榜没变化，一会儿再刷吧", 2, null);
					}
				}else if(task.requestType==1 || task.requestType==4){
					hintView.show("亲，这已经是最后一条啦，刷新试试吧", 2, null);
				}
			}
		}
		// Scheduled after every successful wrapper load, whatever the result; autoCheckNewVersion
		// itself sends at most once per run.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isCancel == false)
					autoCheckNewVersion();
			}
		}, 2000);
	}
	@Override
	public void onLVWRequestFailed(HttpDataTask task) {
		progressImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		hintView.hide();
		hintView.show("亲，网络出错啦，请重试", 2, null);
	}
	@Override
	public void onLVWRequestCanceled(HttpDataTask task) {
		progressImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		hintView.hide();
	}
	@Override
	public boolean onLVWNotififyDataSetChange(HttpDataTask task) {
		return false;
	}

	@Override
	public void onClickListItem(ModelItem modelItem) {
	}

	@Override
	public void onClickImage(ModelItem modelItem) {
		JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
		getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, 
				ImageDetailFragment.newInstance((jokeAction==1) ? 0 
						: 1, item.bigImageUrl)).addToBackStack(null).commitAllowingStateLoss();
		MobclickAgent.onEvent(getActivity(), jokeAction==1 ? "new_pic" : "hot_pic");
	}

	/**
	 * isEvaluation of 1 or more means the item was already voted on, and nothing happens. Returns
	 * true only when a vote request was sent. The model count is raised before the request, and
	 * the task has no identify or parser, so no callback here reacts to its reply. The analytics
	 * event is sent even when offline.
	 */
	@Override
	public boolean onClickGoodButton(ModelItem modelItem) {
		JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
		boolean flag = false;
		if(item.isEvaluation>=1){
			//已经赞或者贬过了，不再投票
		}else{
			if(HttpDataTask.isOnline()){
				listModel.raiseGood(item);
				HttpDataTask task = new HttpDataTask();
				task.canceler = this;
				task.requestUrl = String.format("http://s.jokeserver.example/search/app2/?action=4&id=%d", item.jokeId);
				ProjectApplication.Project_HttpProvider.request(task);
				flag = true;
			}else{
				hintView.show("没网络啦，投票失败", 2, null);
			}
			MobclickAgent.onEvent(getActivity(), (jokeAction==1) ? "new_vote" : "hot_vote", "good");
		}
		return flag;
	}

	/**
	 * Same flow as the good button, but with action 5 and raiseBad.
	 */
	@Override
	public boolean onClickBadButton(ModelItem modelItem) {
		JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
		boolean flag = false;
		if(item.isEvaluation>=1){
			//已经赞或者贬过了，不再投票
		}else{
			if(HttpDataTask.isOnline()){
				listModel.raiseBad(item);
				HttpDataTask task = new HttpDataTask();
				task.canceler = this;
				task.requestUrl = String.format("http://s.jokeserver.example/search/app2/?action=5&id=%d", item.jokeId);
				ProjectApplication.Project_HttpProvider.request(task);
				flag = true;
			}else{
				hintView.show("没网络啦，投票失败", 2, null);
			}
			MobclickAgent.onEvent(getActivity(), (jokeAction==1) ? "new_vote" : "hot_vote", "bad");
		}
		return flag;
	}

	/**
	 * The copy text uses the content, or the title when the content is empty. An empty
	 * thumbImageUrl leaves out the image URL and paths but must not be null. Two custom entries
	 * are added: one opens a system chooser with a recommendation text, and one copies copyText to
	 * the clipboard; both then close the share sheet. Always returns true.
	 */
	@Override
	public boolean onClickShareButton(ModelItem modelItem) {
		JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
		final String copyText = new StringBuilder("（快乐麻花）").append(TextUtils.isEmpty(item.content) ? item.title : item.content).toString();
		
		final OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getActivity().getString(R.string.app_name));
		// title标题
		oks.setTitle("（快乐麻花）" + item.title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.jokesite.example");
		// text是分享文本
		oks.setText("（快乐麻花）" + item.content);
		// imageUrl是图片的网络路径
		if(item.thumbImageUrl.length()>0) oks.setImageUrl(item.thumbImageUrl);
		oks.setVenueName("klmh");
		oks.setVenueDescription("快乐麻花");
		oks.setSilent(false);
		// imagePath是图片的本地路径
		if(item.thumbImageUrl.length()>0) oks.setImagePath(ImageCache.getInstance().getFilePath(item.thumbImageUrl));
		oks.setUrl("http://www.jokesite.example");
		if(item.thumbImageUrl.length()>0) oks.setFilePath(ImageCache.getInstance().getFilePath(item.thumbImageUrl));
		
		// 自定义推荐
		Bitmap recommandLogo = BitmapFactory.decodeResource(getResources(),R.drawable.recommend);
		View.OnClickListener recommandListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");
				share.putExtra(Intent.EXTRA_TEXT,"嗨，我正在使用快乐麻花客户端，快来试试吧！\r\nhttp://www.jokesite.example");
				// Needed for starting an activity from outside a plain activity call path; the
				// chooser wraps the send intent.
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				JokeListFragment.this.startActivity(Intent.createChooser(share, "推荐"));
				oks.finish();
			}
		};
		oks.setCustomerLogo(recommandLogo, "推荐", recommandListener);

		// 自定义复制
		Bitmap copyLogo = BitmapFactory.decodeResource(getResources(), R.drawable.copy);
		View.OnClickListener copyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(copyText);
				oks.finish();
			}
		};
		oks.setCustomerLogo(copyLogo, "复制", copyListener);

		oks.setCallback(new OneKeyShareCallback());
		oks.show(getActivity());
		return true;
	}

	/**
	 * Opens the comment list with 0 for the newest list and 1 for the popular list, plus the joke
	 * id, with slide animations. commitAllowingStateLoss lets it commit even after the state has
	 * been saved.
	 */
	@Override
	public void onClickCommentButton(ModelItem modelItem) {
		JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
		getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
				R.anim.right_in, R.anim.right_out, R.anim.right_in, R.anim.right_out)
	  			.add(R.id.fragment_content, CommentListFragment.newInstance((jokeAction==1) ? 0 : 1, item.jokeId))
	  			.addToBackStack(null).commitAllowingStateLoss();
	}

	/**
	 * Opens bigImageUrl with a VIEW intent, and the analytics label joins "new" or "hot" with
	 * imgWidth, for example "hot_320".
	 */
	@Override
	public void onClickDownloadButton(ModelItem modelItem) {
		JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
		Intent intent = new Intent();
		// 指定intent的方式
		intent.setAction("android.intent.action.VIEW");
		// 设置intent的data
		Uri content_url = Uri.parse(item.bigImageUrl);
		intent.setData(content_url);
		getActivity().startActivity(intent);
		MobclickAgent.onEvent(getActivity(), "ListAD_godownv_path", String.format("%s_%d", jokeAction==1 ? "new" : "hot", item.imgWidth));
	}

	@Override
	public boolean onDidTriggerPullDownRefresh() {
		requestMaxPage(true, 0);
		return true;
	}

	@Override
	public boolean onDidTriggerPullUpRefresh() {
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stores the reading position only once scrolling stops, not on every scroll frame.
		if(scrollState==SCROLL_STATE_IDLE){
			removeReadJoke();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 3, 4 visible rows and 1 header gives 3+4-1-1 = 5, the model index
		// of the last visible row.
		curIndex = firstVisibleItem+visibleItemCount-listView.getHeaderViewsCount()-1;
	}
	
	/**
	 * Only ever moves forward: a smaller or equal curIndex leaves the model and storage untouched.
	 */
	public void removeReadJoke(){
		if(curIndex>listModel.curIndex){
			listModel.curIndex = curIndex;
			listModel.moveSqlLiteJokeData(listModel.curIndex);
		}
	}
	
	public void moveToNewJoke(){
		// Example: curIndex 5 with 1 header selects list position 7, which is model index 6, the
		// row after the last one read.
		listView.setSelection(listModel.curIndex+listView.getHeaderViewsCount()+1);
		listView.invalidate();
	}
	
	/**
	 * 向服务器请求最大页数，请求类型
	 * */
	public synchronized void requestMaxPage(boolean isPulling, int requestType){
		if(listViewWrapper==null || listViewWrapper.isRefreshing() == false){
			HttpDataTask task = new HttpDataTask();
			task.requestType = requestType;
			task.canceler = this;
			task.identify = "max_joke_page";
			task.builder = listModel;
			task.builderSelector = "buildMaxPageRequestTask";
			task.parser = listModel;
			task.parserSelector = "parseMaxPageRequestTask";
			if(isPulling) listViewWrapper.setPulldownState(3);
			DataObserver.getInstance().addRequestObserver(this, task.index);
			ProjectApplication.Project_HttpProvider.request(task);
			listViewWrapper.setIsRefreshing(true);
		}
	}
	
	/**
	 * runFirst is shared app state and is cleared before sending, so only the first call per run
	 * makes a request. Type 2 keeps it quiet: the "checking" and "latest version" hints appear
	 * only for type 3.
	 */
	private void autoCheckNewVersion(){
		if(AccountStorage.getInstance().runFirst==true){
			AccountStorage.getInstance().runFirst = false;
			HttpDataTask httpTask = new HttpDataTask();
			httpTask.canceler = this;
			httpTask.identify = "check_newversion";
			httpTask.requestType = 2;
			httpTask.builder = CheckNewVersionModel.getInstance();
			httpTask.builderSelector = "buildHttpRequestTask";
			httpTask.parser = CheckNewVersionModel.getInstance();
			httpTask.parserSelector = "parseHttpRequestTask";
			ProjectApplication.Project_HttpProvider.request(httpTask);
		}
	}
	
	//实现管理数据请求的对象
	@Override
	public void onRequestAdded(DataTask task) {
		if(task.identify.equals("check_newversion")){
			if(task.requestType==3){
				hintView.show("正在检查新版本", 0, null);
			}
		}else if(task.identify.equals("download_newversion")){
			downloadNewVersionHintView.show("正在下载新版麻花", 0, null);
		}else if(task.identify.equals("send_comment")){
			//评论发出后增加对应笑话的评论数
			long jokeId = Long.parseLong((String)((HashMap)task.userInfo).get("id"));
			int count = listModel.modelItemList.size();
			for(int i=0;i<count;i++){
				JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)listModel.modelItemList.get(i);
				if(item.jokeId==jokeId){
					listModel.raiseComment(item);
					listViewWrapper.notifyDataSetChanged();
					break;
				}
			}
		}else if(task.identify.equals("max_joke_page")){
			progressImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			hintView.hide();
			// On this path the "fetching" hint appears for type 1, unlike onLVWRequestAdded, which
			// shows it for type 0.
			if(task.requestType==1){
				hintView.show("正在获取新笑话", 0, null);
			}
			MobclickAgent.onEvent(getActivity(), "refresh_path", (jokeAction==1) ? "new" : "hot");
		}
	}

	@Override
	public void onRequestStart(DataTask task) {
	}

	@Override
	public void onRequestSuccess(DataTask task) {
		if(task.identify.equals("check_newversion")){
			hintView.hide();
			// Type 3 reports a failed parse. In any other case, an update prompt needs a non-empty
			// server version that compares greater than foConst.VERSION_NAME, and the prompt flag
			// set.
			if(task.requestType==3 && CheckNewVersionModel.getInstance().ret!=1){
				hintView.show("未获取到新版本信息", 2, null);
			}else if(!TextUtils.isEmpty(CheckNewVersionModel.getInstance().version)){
				if(StringUtils.compareVersion(CheckNewVersionModel.getInstance().version, foConst.VERSION_NAME)>0){
					if(CheckNewVersionModel.getInstance().prompt){
						hintView.show("亲，有更拽的新版了，点这里更新", 5, new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								CheckNewVersionModel.getInstance().gotoDownload();
							}
						});
					}
				}else if(task.requestType==3){
					hintView.show("亲，你现在已经是最新版了", 5, null);
				}
			}
		}else if(task.identify.equals("download_newversion")){
			downloadNewVersionHintView.hide();
		}else if(task.identify.equals("max_joke_page")){
			progressImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			hintView.hide();
			// Clears the refreshing flag and pull state first, so requestMaxPage is allowed again
			// whatever this reply held.
			if(listViewWrapper.isRefreshing()) listViewWrapper.setIsRefreshing(false);
			if(listViewWrapper.getPulldownState()==3) listViewWrapper.setPulldownState(0);
			//没解析到数据
			if(listModel.ret!=1){
				if(task.requestType==0){
					hintView.show("未获取到笑话列表", 2, null);
				}
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(isCancel == false)
							autoCheckNewVersion();
					}
				}, 2000);
			}else{
				//解析到数据，但是数据没有更新
				if(listModel.newMaxPageNo<=0){
					if(task.requestType==0){
						if(jokeAction==1){
							hintView.show("亲，没有新笑话，一会儿再刷吧", 2, null);
						}else{
							hintView.show("亲，笑话排行榜没变化，一会儿再刷吧", 2, null);
						}
					}else if(task.requestType==4){
						if(listModel.getMorePageNo>=listModel.newJokeRangeStart && listModel.getMorePageNo<listModel.newJokeRangeEnd){
							listViewWrapper.requestData(1);
						}else{
							hintView.show("亲，没有新笑话，一会儿再刷吧", 2, null);
						}
					}else if(task.requestType==2){
						if(listModel.modelItemList.size()<=0)
							listViewWrapper.requestData(1);
					}
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(isCancel == false)
								autoCheckNewVersion();
						}
					}, 2000);
				}else{
					//解析到数据，且数据有更新
					listViewWrapper.requestData(0);
				}
			}
		}
	}

	@Override
	public void onRequestFailed(DataTask task) {
		if(task.identify.equals("check_newversion")){
			hintView.hide();
			if(task.requestType==3){
				hintView.show("亲，网络出错啦，请重试", 2, null);
			}
		}else if(task.identify.equals("download_newversion")){
			downloadNewVersionHintView.hide();
		}else if(task.identify.equals("max_joke_page")){
			progressImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			hintView.hide();
			// A type 2 failure from onResume shows no hint, so a failed background check stays
			// silent.
			if(task.requestType!=2) hintView.show("亲，网络出错啦，请重试", 2, null);
			if(listViewWrapper.isRefreshing()) listViewWrapper.setIsRefreshing(false);
			if(listViewWrapper.getPulldownState()==3) listViewWrapper.setPulldownState(0);
		}
	}

	@Override
	public void onRequestCanceled(DataTask task) {
		if(task.identify.equals("check_newversion")){
			hintView.hide();
		}else if(task.identify.equals("download_newversion")){
			downloadNewVersionHintView.hide();
		}else if(task.identify.equals("max_joke_page")){
			progressImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			hintView.hide();
			if(listViewWrapper.isRefreshing()) listViewWrapper.setIsRefreshing(false);
			if(listViewWrapper.getPulldownState()==3) listViewWrapper.setPulldownState(0);
		}
	}
	
	//皮肤改变接口
	@Override
	public void onChangeSkin(int skinId) {
		switch(skinId){
		}
		
	}
	
	
	//网络状态改变时收到广播
	private void registerConnectStateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CONNECTION_CHANGE");
		getActivity().registerReceiver(connectStateReceiver, intentFilter);
	}
	private void unRegisterConnectStateReceiver(){
		getActivity().unregisterReceiver(connectStateReceiver);
	}
	private class ConnectStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing STATE extra defaults to 0 and counts as no network; positive values show
			// nothing.
			final int state = intent.getIntExtra("STATE", 0);
			if (state <= 0) {
				//木有网络
				hintView.show("亲，网络出错啦，请检查网络设置", 2, null);
			}
		}
	}
}
