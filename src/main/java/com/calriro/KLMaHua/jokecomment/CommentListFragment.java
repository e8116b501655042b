/*
 * Shows the comments of one joke and lets the user post a new one. The comments live in a
 * CommentListModel that is first filled from its local store and then through ListViewWrapper
 * requests, whose LVW callbacks switch the title-bar spinner and show hint messages. Posting goes
 * through the shared HTTP provider with identify "send_comment". DataObserver callbacks for that
 * identify add the comment to the list when the request is added and later report success or
 * failure. Scroll callbacks track how far the user has read, so the list can return there after
 * each load.
 */
package com.calriro.KLMaHua.jokecomment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.httplistviewwrapper.ListViewWrapper;
import com.fo.export.util.StringUtils;
import com.fo.realize.ListViewRefreshFooter;
import com.fo.realize.ListViewRefreshHeader;
import com.calriro.KLMaHua.R;
import com.calriro.ProjectApplication;
import com.calriro.customviews.HintView;
import com.calriro.customviews.Skinable;
import com.calriro.customviews.klmhFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CommentListFragment extends klmhFragment 
							implements View.OnClickListener, 
											ListViewWrapper.LVWDataRequestObserver,
											DataObserver.DataRequestObserver,
											AbsListView.OnScrollListener,
											Skinable.SkinableListener
{
	/**
	 * Values for fromType. In this code they only choose which analytics event names are sent when
	 * the screen opens and closes.
	 */
	public final static int COMMENT_FROM_NEW = 0, COMMENT_FROM_HOT = 1;
	
	private View 	contentView;
	private ListViewWrapper listViewWrapper;
	private ListView	 		listView;
	private ProgressBar 			progressBar;
	private ImageView				progressImage;
	private HintView			hintView;
	
	private EditText editText;
	private Button btnSend;
	
	private int		fromType;		// from new or hot
	private long	jokeId;
	
	private CommentListModel listModel;
	
	/**
	 * Count of comment rows down to the bottom of the visible area, updated on every scroll;
	 * removeReadComment only ever uses it to move listModel.curIndex forward.
	 */
	private int curIndex;
	
	/**
	 * The values are stored in the fragment's argument Bundle, so onCreate can read them back even
	 * after the fragment is recreated.
	 */
	public static CommentListFragment newInstance(int fromType, long jokeId) {
		CommentListFragment fragment = new CommentListFragment();
	    Bundle args = new Bundle();
	    args.putInt("fromType", fromType);
	    args.putLong("jokeId", jokeId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fromType = this.getArguments().getInt("fromType");
		jokeId = this.getArguments().getLong("jokeId");

		// The model is built in onCreate rather than onCreateView, so its items outlive a
		// recreated view. loadSqlliteData fills modelItemList before the view decides whether a
		// network load is needed.
		listModel = new CommentListModel();
		listModel.jokeId = jokeId;
		listModel.loadSqlliteData();
		
		MobclickAgent.onEvent(getActivity(), fromType == COMMENT_FROM_NEW ? "new_comment_open" : "hot_comment_open");
	}													

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		contentView = inflater.inflate(R.layout.commentlist_fragment, container, false);
		
		Button btnLeft = (Button)contentView.findViewById(R.id.titlebar_leftbutton);
		btnLeft.setOnClickListener(this);
		TextView textView = (TextView)contentView.findViewById(R.id.titlebar_lefttext);
		textView.setText("返回");

		Button btnRight = (Button)contentView.findViewById(R.id.titlebar_rightbutton);
		btnRight.setVisibility(View.GONE);
		textView = (TextView)contentView.findViewById(R.id.titlebar_righttext);
		textView.setVisibility(View.GONE);

		textView = (TextView)contentView.findViewById(R.id.titlebar_centertext);
		textView.setText("评论列表");
		RelativeLayout centerLayout = (RelativeLayout)contentView.findViewById(R.id.titlebar_centerlayout);
		centerLayout.setOnClickListener(this);
		
		progressBar = (ProgressBar)contentView.findViewById(R.id.titlebar_progress);
		progressImage = (ImageView)contentView.findViewById(R.id.titlebar_progress_image);
		progressImage.setVisibility(View.VISIBLE);
		
		hintView = (HintView)contentView.findViewById(R.id.hintview);

		editText = (EditText)contentView.findViewById(R.id.edit_text);
		btnSend = (Button)contentView.findViewById(R.id.send_button);
		btnSend.setOnClickListener(this);
		
		listView = (ListView)contentView.findViewById(R.id.listview);
		listView.setOnScrollListener(this);
		
		listViewWrapper = (ListViewWrapper)contentView.findViewById(R.id.listviewwrapper);
		
		ListViewRefreshHeader refreshHeader = (ListViewRefreshHeader)inflater.inflate(R.layout.listviewwrapper_refreshheader, null);
		ListViewRefreshFooter refreshFootr = (ListViewRefreshFooter)inflater.inflate(R.layout.listviewwrapper_refreshfooter, null);

		listViewWrapper.bind(listView, listModel, CommentListItemViewHolder.class.getName(), null, null, refreshHeader, refreshFootr, null);	
		listViewWrapper.setLVWDataObserver(this);
		
		// If the model is still empty after the local load, a type 2 request is sent, and its
		// success is reported like a refresh. Otherwise the cached items are shown without any
		// request.
		if(listModel.modelItemList.size() <= 0){
			listViewWrapper.requestData(2);
		}
		else{
			listViewWrapper.notifyDataSetChanged();
		}
		
		// Registers for tasks identified as "send_comment", which the send button creates.
		// onDestroyView removes this observer and the skin listener, so a destroyed view receives
		// no further callbacks.
		DataObserver.getInstance().addRequestObserver(this, "send_comment");
		
		Skinable.getInstance().addListener(this);
		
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
		DataObserver.getInstance().removeRequestObserver(this);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.titlebar_leftbutton:
		{
			// The keyboard is hidden before the back stack is popped, so it does not stay open
			// over the previous screen.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			
			this.getActivity().getSupportFragmentManager().popBackStack();
			MobclickAgent.onEvent(getActivity(), fromType == COMMENT_FROM_NEW ? "new_comment_close" : "hot_comment_close");
		}
		break;

		case R.id.titlebar_centerlayout:
		{
			// Tapping the title asks for a type 0 request, the type whose success messages count
			// new comments.
			listViewWrapper.requestData(0);
		}
		break;
		
		case R.id.send_button:
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			
			// The trimmed text is both checked and sent. Whitespace-only input gets a hint and no
			// request, and an offline device is turned away the same way.
			String content = editText.getText().toString().trim();
			if(TextUtils.isEmpty(content))
			{
				hintView.show("评论内容不能为空", 2, null);
				return;
			}
			if(!HttpDataTask.isOnline())
			{
				hintView.show("没网络啦，评论失败！", 2, null);
				return;
			}
			
			btnSend.setEnabled(false);
			
			HttpDataTask task = new HttpDataTask();
	        task.canceler = this;
	        task.requestUrl = "http://s.jokeapp.example/search/app2/";
	        task.identify = "send_comment";
	        task.httpMethod = 1;
	        
	        // The server gets the URL-encoded content. userInfo keeps the raw text and the joke
	        // id, which onRequestAdded reads back to build the local comment row.
	        HashMap<String, String> valueParams = new HashMap<String, String>();
	        valueParams.put("action", "6");
	        valueParams.put("id", ""+jokeId);
	        valueParams.put("content", StringUtils.encodeUrl(content));
	        task.params = valueParams;
	        
	        HashMap<String, String> userInfo = new HashMap<String, String>();
	        userInfo.put("id", ""+jokeId);
	        userInfo.put("content", content);
	        task.userInfo = userInfo;
	        
	        ProjectApplication.Project_HttpProvider.request(task);
	        
	        // The input is cleared and success is shown in onRequestSuccess once the server
	        // responds.
	        
	        btnSend.setEnabled(true);
		}
		break;
		};
	}
	
	/**
	 * Replaces the static title image with the spinner while a list request runs; the success,
	 * failed and canceled callbacks each switch them back. Only type 0 requests show the fetching
	 * hint.
	 */
	@Override
	public void onLVWRequestAdded(HttpDataTask task) {		
		progressImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		hintView.hide();
		if(task.requestType == 0)
			hintView.show("正在获取新评论", 0, null);
	}
	
	@Override
	public void onLVWRequestStart(HttpDataTask task) {
		
	}

	@Override
	public void onLVWRequestSuccess(HttpDataTask task) {
		progressImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		hintView.hide();
		
		// Scrolls back to the furthest read position before updating it from curIndex, so the user
		// keeps their place after the list changes.
		moveToNewComment();
		removeReadComment();
		
		// Any ret other than 1 counts as a failed load. Otherwise the message depends on
		// refreshTotal and the request type; for example, refreshTotal 5 and total 40 on a type 0
		// request report 5 new comments out of 40.
		if(listModel.ret != 1)
		{
			hintView.show("未获取到评论列表", 2, null);
		}
		else
		{
			if(listModel.refreshTotal > 0)
			{
				if(task.requestType == 0)
					hintView.show(String.format("刷到%d条新评论，共%d条评论", listModel.refreshTotal, listModel.total), 2, null);
				else if(task.requestType == 1)
					hintView.show(String.format("又显示了%d条评论话，共%d条评论", listModel.refreshTotal, listModel.total), 2, null);
			}
			else
			{
				// Type 2, the initial load, shares the no-new-comments message with a refresh. A
				// type 1 request that adds nothing means the end of the list.
				if(task.requestType == 0 || task.requestType == 2)
					hintView.show(String.format("亲，没有新评论，一会儿再刷吧", listModel.refreshTotal, listModel.total), 2, null);
				else if(task.requestType == 1)
					hintView.show(String.format("亲，这已经是最后一条啦，刷新试试吧", listModel.refreshTotal, listModel.total), 2, null);
			}
		}
	}
	
	@Override
	public void onLVWRequestFailed(HttpDataTask task) {
		progressImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		hintView.hide();
		hintView.show("获取评论失败", 2, null);
	}
	
	@Override
	public void onLVWRequestCanceled(HttpDataTask task) {
		progressImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		hintView.hide();
		hintView.show(String.format("亲，网络出错啦，请重试", listModel.refreshTotal, listModel.total), 2, null);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The read position is committed to the model only when scrolling stops; onScroll itself
		// only updates the local count.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			removeReadComment();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Header and footer rows are subtracted so only comment rows count; for example, first 5,
		// visible 4, one header and one footer give 7.
		curIndex = firstVisibleItem + visibleItemCount 
									- listView.getHeaderViewsCount()
									- listView.getFooterViewsCount();
	}

	@Override
	public void onRequestAdded(DataTask task) {
		// Runs in the request-added callback, before any success or failure, so the posted comment
		// shows at once. A task for another joke id leaves the list untouched.
		if(task.identify.equals("send_comment"))
		{
			HashMap<String, String> userInfo  = (HashMap<String, String>)task.userInfo;
			long jid = Long.parseLong(userInfo.get("id"));
			if(listModel.jokeId == jid)
			{
				int count = listModel.modelItemList.size();
				// Every existing comment moves down one storey so the new one can take storey 1 at
				// the top.
				for(int i=0; i<count; i++)
				{
					CommentListModel.CommentListModelItem item = (CommentListModel.CommentListModelItem)listModel.modelItemList.get(i);
					item.storey++;
				}
				
				CommentListModel.CommentListModelItem item = new CommentListModel.CommentListModelItem();
				item.storey = 1;
				item.name = "我的评论";
				item.content = userInfo.get("content");
				listModel.modelItemList.add(0, item);
				
				// pos marks each row's place: 3 for a lone row, otherwise 0 for the first row, 2
				// for the last and 1 for those between. Two old comments plus the new one get 0, 1
				// and 2.
				count++;
				if(count == 1)
				{		
					((CommentListModel.CommentListModelItem)listModel.modelItemList.get(0)).pos = 3;
				}
				else
				{
					for(int i=0; i<count; i++)
					{
						item = (CommentListModel.CommentListModelItem)listModel.modelItemList.get(i);
						if(i == 0)
							item.pos = 0;
						else if(i == count-1)
							item.pos = 2;
						else
							item.pos = 1;
					}
				}
				
				listViewWrapper.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRequestStart(DataTask task) {
		
	}

	@Override
	public void onRequestSuccess(DataTask task) {
		// The input is cleared only here, so a failed or canceled send leaves the text in place
		// for another try.
		editText.setText("");
		hintView.show("发表评论成功", 2, null);
	}

	@Override
	public void onRequestFailed(DataTask task) {
		hintView.show("评论失败", 2, null);
	}

	@Override
	public void onRequestCanceled(DataTask task) {
		hintView.show("评论失败", 2, null);
	}
	
	public void removeReadComment() {
		// Keeps listModel.curIndex as the largest position reached, so scrolling back up never
		// lowers it.
		if(curIndex > listModel.curIndex)
			listModel.curIndex = curIndex;
	}
	
	public void moveToNewComment() {
		// Selects the row after the last read one, shifted by the header rows; with curIndex 7 and
		// one header the list moves to position 9.
		listView.setSelection(listModel.curIndex + 1 + listView.getHeaderViewsCount());
		listView.invalidate();
	}

	@Override
	public void onChangeSkin(int skinId) {
		// Every skin id falls through to the default branch, so a skin change alters nothing on
		// this screen.
		switch(skinId)
		{
		default:
			break;
		};
	}

}
