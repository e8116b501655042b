/*
 * Lists the jokes recorded in DownloadTaskTable with State 4 or 5, read through the app's SQLite
 * provider and shown in a pull-to-refresh list. onActivityCreated builds the list and registers a
 * receiver for "RESUMING_DOWN" broadcasts on the main activity; onDestroyView unregisters it.
 * Whenever a broadcast carries STATE 4 or 0, the table is queried again and the list is rebound.
 * Skin changes switch the list background and divider colour.
 */
package com.calriro.KLMaHua.fragment.jokedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.belrovio.util.DLog;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragmentNoScroll;
import com.calriro.project.ProjectApplication;
import com.calriro.util.Skinable;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullHttpListView;
import com.pelviren.honeyant.MVC.HAModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description : 已下载的
 */
public class JokeAlreadyDownloadFragment extends AbsFragmentNoScroll implements AbsFragment.OnTitleClickInterface{
	public static final String TAG = JokeAlreadyDownloadFragment.class
			.getName();

	private HAPullHttpListView httpListView;

	private DownloadStateReceiver downloadStateReceiver = new DownloadStateReceiver();

	/**
	 * Passed to bind as the row listener at the time of binding, so setListener must be called
	 * before onActivityCreated, or before a rebind, to take effect.
	 */
	private JokeDownloadModel.DownloadListItemViewListener listener;
	private JokeDownloadModel listModel;

	public JokeDownloadModel.DownloadListItemViewListener getListener() {
		return listener;
	}

	public void setListener(JokeDownloadModel.DownloadListItemViewListener listener) {
		this.listener = listener;
	}


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static JokeAlreadyDownloadFragment newInstance(){
		JokeAlreadyDownloadFragment jdf = new JokeAlreadyDownloadFragment();
		return jdf;
	}
	
	private ListView listView;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setCustomTitle(R.string.wdxz);
		
		// Views are looked up here rather than in onCreateView, so listView stays null until this
		// runs.
		httpListView = (HAPullHttpListView) findViewById(R.id.detail_pullhttplistview);
		listView = (ListView) httpListView.findViewById(R.id.detail_listview);
		listModel = new JokeDownloadModel();
		listModel.modelList = getDownloadJoke();
		httpListView.bind(listView, listModel,
				JokeDownloadViewHolder.class.getName(), getActivity(),
				null, listener);
		// Registered after listView is assigned, because onChangeSkin dereferences it.
		Skinable.getInstance().addListener(this);

		IntentFilter intentFilter =new IntentFilter();
		intentFilter.addAction("RESUMING_DOWN");
		ProjectApplication.mainActivity.registerReceiver(downloadStateReceiver, intentFilter );
	}
	
	/**
	 * @Description : 获取已经下载好的jokes
	 */
	public ArrayList<HAModel> getDownloadJoke(){
		ArrayList<HAModel> models = new ArrayList<HAModel>();
		// Rows sort by State ascending, then newest first. The first four characters of Date are
		// taken as a year and characters 6–7 as a month. Within the same year and month, a longer
		// Date string comes first, so a two-digit day sorts ahead of a one-digit day before the
		// plain text comparison. FolderName ascending breaks any remaining tie.
		String sql = String.format(
				"SELECT * FROM %s WHERE State=%d OR State=%d  ORDER BY State ASC, CAST(SUBSTR(Date,1,4) AS mediumint) DESC, CAST(SUBSTR(Date,6,2) AS mediumint) DESC, LENGTH(Date) DESC, Date DESC, FolderName ASC",
				"DownloadTaskTable",
				4,
				5);
		List<HashMap<String, String>> rmaps = 
				ProjectApplication.Project_SQLLiteProvider.rawQueryMap(sql);
		int len = rmaps.size();
		for (int i = 0; i < len; i++) {
			JokeDownloadModel.JokeDownloadInfo info = new JokeDownloadModel.JokeDownloadInfo();
			// Each row map becomes one JokeDownloadInfo, keeping the query order.
			info.parseData(rmaps.get(i));
			models.add(info);
		}
		return models;
	}

	@Override
	public int getContentView() {
		return R.layout.klmh_joke_download_already_layout;
	}
	
	@Override
	protected void initLayoutInfo() {
		
	}

	@Override
	protected void initClickListener() {
		
	}

	@Override
	public int getBottomContentView() {
		return 0;
	}

	@Override
	public void onRightClick() {

	}

	@Override
	public void onHeaderClick() {

	}

	@Override
	public void onChangeSkin(int skinId) {
		super.onChangeSkin(skinId);
		// Skin 0 gets a white background with the light divider; any other id gets a transparent
		// background with the dark divider.
		if (skinId == 0) {
			listView.setBackgroundResource(R.color.white);
			listView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_comment_stroke)));
			listView.setDividerHeight(1);
		} else {
			listView.setBackgroundResource(R.color.transparent);
			listView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_comment_stroke_black)));
			listView.setDividerHeight(1);
		}
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		try{
			// unregisterReceiver throws if the receiver is not registered; the catch keeps that
			// from crashing the teardown.
			ProjectApplication.mainActivity.unregisterReceiver( downloadStateReceiver );
		}catch( Exception e ){
			e.printStackTrace();
		}
	}

	private  class DownloadStateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			int state = intent.getIntExtra( "STATE", 0 );
			DLog.i(TAG, "state-->"+state);
			// Only STATE 4 or 0 triggers a reload; a missing extra defaults to 0 and so also
			// reloads.
			if( 4 == state
					||  0 == state){
				listModel.modelList.clear();

				listModel.modelList = getDownloadJoke();
				// The whole list is rebound with a fresh query rather than updated row by row.
				httpListView.bind(listView, listModel,
						JokeDownloadViewHolder.class.getName(), getActivity(),
						null, listener);
			}
		}
	}
}
