/*
 * Shows the comments saved offline for one joke and lets the user post a new one. The list model
 * reads its cache file in onCreate, before the view exists, and the ListViewWrapper binds to that
 * model in onCreateView. Sending builds an HTTP task tagged "send_comment" and hands it to the
 * shared provider. The fragment is registered as a request observer for that tag, so it inserts
 * the comment locally when the request starts and reports the outcome through the HintView when it
 * ends. The observer and the skin listener are added in onCreateView and removed in onDestroyView,
 * so they follow the view's lifetime.
 */
package com.calriro.KLMaHua.jokecomment.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.httplistviewwrapper.ListViewWrapper;
import com.fo.export.util.StringUtils;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.jokecomment.CommentListItemViewHolder;
import com.calriro.KLMaHua.jokecomment.CommentListModel;
import com.calriro.ProjectApplication;
import com.calriro.customviews.HintView;
import com.calriro.customviews.Skinable;
import com.calriro.customviews.klmhFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DownloadCommentListFragment extends klmhFragment implements View.OnClickListener, DataObserver.DataRequestObserver, Skinable.SkinableListener {

	private String folderPath;
	private long jokeId;
	
	private View contentView;
	private HintView hintView;
	private EditText editText;
	private Button btnSend;
	private ListView listView;
	private ListViewWrapper listViewWrapper;
	private DownloadCommentListModel listModel;
	
	/**
	 * Arguments must come through this factory: onCreate reads both keys from getArguments(), so a
	 * fragment built with the bare constructor has no Bundle to read.
	 */
	public static DownloadCommentListFragment newInstance(String folderPath, long jokeId) {
		DownloadCommentListFragment fragment = new DownloadCommentListFragment();
		Bundle args = new Bundle();
		args.putString("folderPath", folderPath);
		args.putLong("jokeId", jokeId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 获得参数
		folderPath = getArguments().getString("folderPath");
		jokeId = getArguments().getLong("jokeId");
		
		// The model carries the folder and the id because loadCacheFile builds the cache file path
		// from them. It runs here so the list already holds items when onCreateView binds it.
		listModel = new DownloadCommentListModel();
		listModel.folderPath = folderPath;
		listModel.jokeId = jokeId;
		listModel.loadCacheFile();
		
		MobclickAgent.onEvent(getActivity(), "offline_comment_open");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.download_commentlist_fragment, container, false);
		
		Button btnLeft = (Button)contentView.findViewById(R.id.titlebar_leftbutton);
		btnLeft.setOnClickListener(this);
		TextView text = (TextView)contentView.findViewById(R.id.titlebar_lefttext);
		text.setText("返回");
		Button btnRight = (Button)contentView.findViewById(R.id.titlebar_rightbutton);
		btnRight.setVisibility(View.GONE);
		TextView rightText = (TextView)contentView.findViewById(R.id.titlebar_righttext);
		rightText.setVisibility(View.GONE);
		TextView centerText = (TextView)contentView.findViewById(R.id.titlebar_centertext);
		centerText.setText("评论列表");
		
		hintView = (HintView)contentView.findViewById(R.id.hintview);
		editText = (EditText)contentView.findViewById(R.id.edit_text);
		btnSend = (Button)contentView.findViewById(R.id.send_button);
		btnSend.setOnClickListener(this);
		listView = (ListView)contentView.findViewById(R.id.listview);
		listViewWrapper = (ListViewWrapper)contentView.findViewById(R.id.listviewwrapper);
		// Rows are built from the named CommentListItemViewHolder class. The notifyDataSetChanged
		// call right after draws the items loaded in onCreate.
		listViewWrapper.bind(listView, listModel, CommentListItemViewHolder.class.getName(), null, null, null, null, null);
		listViewWrapper.notifyDataSetChanged();

		// Listener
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
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.send_button:
			// The keyboard is hidden before validation, so it closes in the empty, offline and
			// send cases alike.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

			String content = editText.getText().toString().trim();
			if(TextUtils.isEmpty(content)) {
				hintView.show("评论内容不能为空", 2, null);
			}
			else if(HttpDataTask.isOnline() == false) {
				hintView.show("没网络啦，评论失败！", 2, null);
			}
			else {
				btnSend.setEnabled(false);
				// 请求
				HttpDataTask task = new HttpDataTask();
				task.canceler = this;
				task.requestUrl = "http://s.jokeapp.example/search/app2/";
				task.identify = "send_comment";
				task.httpMethod = 1;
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
				
				// The button is enabled again as soon as request() returns, not when the request
				// finishes.
				btnSend.setEnabled(true);
			}
			break;
		case R.id.titlebar_leftbutton:
			InputMethodManager imm1 = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			
			// Popping the back stack returns to the previous fragment in the activity's stack.
			getActivity().getSupportFragmentManager().popBackStack();
			
			MobclickAgent.onEvent(getActivity(), "offline_comment_close");
			break;
		}
	}

	public void onRequestAdded(DataTask task) {}

	/**
	 * The comment is added to the list when the request starts, before any reply. Existing floors
	 * shift up by one, and the new item takes floor 1 at the top. Then pos is recomputed for every
	 * row: 0 for the first, 2 for the last, 1 for those between, and 3 for a lone row. Example:
	 * floors 1 and 2 become 2 and 3, the new item is 1, and a count of 3 gives pos 0, 1, 2.
	 */
	public void onRequestStart(DataTask task) {
		if(task.identify.equals("send_comment")) {
			HashMap<String, String> userInfo = (HashMap<String, String>)task.userInfo;
			long jid = Long.parseLong(userInfo.get("id"));
			// A comment is inserted only when it belongs to the joke this list shows. The id is
			// parsed back from the string stored in userInfo.
			if(listModel.jokeId == jid) {
				int count = listModel.modelItemList.size();
				for(int i=0; i<count; ++i) {
					CommentListModel.CommentListModelItem item = (CommentListModel.CommentListModelItem)listModel.modelItemList.get(i);
					item.storey++;
				}
				CommentListModel.CommentListModelItem item = new CommentListModel.CommentListModelItem();
				item.storey = 1;
				item.name = "我的评论";
				item.content = userInfo.get("content");
				listModel.modelItemList.add(0, item);
				count++;
				if(count == 1) {
					((CommentListModel.CommentListModelItem)listModel.modelItemList.get(0)).pos = 3;
				}
				else {
					for(int i=0; i<count; ++i) {
						CommentListModel.CommentListModelItem v = (CommentListModel.CommentListModelItem)listModel.modelItemList.get(i);
						if(i == 0) v.pos = 0;
						else if(i == count-1) v.pos = 2;
						else v.pos = 1;
					}
				}
				listViewWrapper.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Only success clears the input. Failure and cancel just show a hint, leaving the typed text
	 * and the item that onRequestStart already inserted.
	 */
	public void onRequestSuccess(DataTask task) {
		editText.setText("");
		hintView.show("发表评论成功", 2, null);
	}

	public void onRequestFailed(DataTask task) {
		hintView.show("评论失败", 2, null);
	}
	
	public void onRequestCanceled(DataTask task) {
		hintView.show("评论失败", 2, null);
	}

	public void onChangeSkin(int skinId) {
		switch(skinId) {
		}
	}
}
