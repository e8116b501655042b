/*
 * Shows the jokes that can be downloaded for one day, and a summary of what is already stored in
 * the local database. onActivityCreated moves the selected date back one day and caps the calendar
 * at that date. It then sets up the model from JokeDownloadModel.getInstance() with that date as
 * yyyyMMdd and type "day", binds it to the pull-to-refresh list and starts the request. Each
 * button step and each time the fragment is shown again calls queryDownload, which clears the
 * model's rows and asks again for the current date. A receiver registered on the main activity
 * redraws the summary when a download reports state 4 or 0.
 */
package com.calriro.KLMaHua.fragment.jokedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovio.util.DateUtil;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragmentNoScroll;
import com.calriro.KLMaHua.fragment.guide.detail.ChannelDownloadFragment;
import com.calriro.customview.CustomProgressDialog;
import com.calriro.customview.UIHelper;
import com.calriro.project.ProjectApplication;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullHttpListView;
import com.pelviren.honeyant.MVC.HAModel;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * Acts as the listener for list row buttons, for title clicks and for calendar day changes, so all
 * three route back into this fragment.
 */
public class JokeDownloadFragment extends AbsFragmentNoScroll implements JokeDownloadModel.DownloadListItemViewListener, AbsFragment.OnTitleClickInterface, CalendarView.OnDateChangeListener {
	public static final String TAG = JokeDownloadFragment.class.getName();
	
	private JokeDownloadModel listModel;
	/**
	 * The day whose jokes are listed. Only the left and right buttons move it. Picking a day in
	 * the calendar changes calendar_text but neither this value nor the query.
	 */
	private Calendar calendarDate = Calendar.getInstance();
	private TextView calendar_text;
	private Button button_left;
	private Button button_right;
	private CalendarView calendarView;
	private ListView listView;
	private HAPullHttpListView httpListView;
	private TextView downinfoText;
	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView, both on
	 * ProjectApplication.mainActivity, so the two calls must keep using the same context.
	 */
	private DownloadStateReceiver downloadStateReceiver = new DownloadStateReceiver();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public static JokeDownloadFragment newInstance() {
		JokeDownloadFragment pf = new JokeDownloadFragment();
		return pf;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setOnTitleClickInterface(this);
		super.onActivityCreated(savedInstanceState);
		
		getRightTextView().setText(R.string.yxz);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getRightTextView().getLayoutParams();
		// LayoutParams margins are in pixels, so this gap is 20 px whatever the screen density.
		lp.rightMargin = 20;
		getRightTextView().setLayoutParams(lp);
		setCustomTitle(R.string.xhxz);
		
		// Start on yesterday, which is also used as the calendar's maximum, so the list never asks
		// for today or a later day.
		calendarDate.add(Calendar.DAY_OF_YEAR, -1);
		// Calendar.MONTH is zero-based, hence the +1: a MONTH value of 0 is shown as 1月.
		calendar_text.setText(String.format("%s年%s月%s日", calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH)+1, calendarDate.get(Calendar.DAY_OF_MONTH)));
		// The maximum keeps the current time of day, and the right button compares calendarDate
		// against it in milliseconds.
		calendarView.setMaxDate(calendarDate.getTimeInMillis());
		calendarView.setDate(calendarDate.getTimeInMillis());
		
		downinfoText = (TextView)findViewById(R.id.downinfoText);
		
		httpListView = (HAPullHttpListView)findViewById(R.id.detail_pullhttplistview);
		listView = (ListView)httpListView.findViewById(R.id.detail_listview);
		listModel = JokeDownloadModel.getInstance();
		listModel.setFragmentManager(getSupportFragmentManager());
		listModel.setDate(DateUtil.getStrFromDate(calendarDate.getTime(), "yyyyMMdd"));
		listModel.setType("day");
		// The model must have its date and type set before bind and executeRequest, because the
		// request is built from them.
		httpListView.bind(listView, listModel, JokeDownloadViewHolder.class.getName(), getActivity(), null, this);
		httpListView.executeRequest();
		
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("RESUMING_DOWN");
		ProjectApplication.mainActivity.registerReceiver(downloadStateReceiver, intentFilter);
		
		showDetailInfo();
		
		// The guide overlay is shown once: the flag is cleared and saved right away, so later
		// openings skip it.
		if (AccountStorage.getInstance().isShowDownloadJokeGuide) {
			FragmentManager fm = ProjectApplication.mainActivity.getSupportFragmentManager();
			
			ChannelDownloadFragment downloadFragment = ChannelDownloadFragment.newInstance();
			fm.beginTransaction().add(R.id.mainframeLayout, downloadFragment).show(downloadFragment).commitAllowingStateLoss();
			
			AccountStorage.getInstance().isShowDownloadJokeGuide = false;
			AccountStorage.getInstance().save(getActivity());
		}
	}
	
	@Override
	public int getContentView() {
		return R.layout.klmh_joke_download_layout;
	}
	@Override
	public void onRightClick() {
		JokeAlreadyDownloadFragment fragment = JokeAlreadyDownloadFragment.newInstance();
		fragment.setListener(this);
		MobclickAgent.onEvent(getActivity(),"klmh_new_menu_joke_download_already_down");
		this.BaseOpen(JokeAlreadyDownloadFragment.TAG, this, fragment);
	}
	@Override
	public void onHeaderClick() {
	}
	
	@SuppressWarnings("deprecation")
	public void onChangeSkin(int skin) {
		super.onChangeSkin(skin);
		// Skin 0 uses the white and light color set; any other value uses the black variants.
		if (skin == 0) {
        	listView.setBackgroundResource(R.color.white);
        	listView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_comment_stroke)));
        	listView.setDividerHeight(1);
        	
        	downinfoText.setTextColor(getResources().getColor(R.color.color_avatar_name));
        	((TextView)findViewById(R.id.textView2)).setTextColor(getResources().getColor(R.color.color_avatar_name));
        	((RelativeLayout)findViewById(R.id.calendar_relative_layout)).setBackgroundResource(R.color.color_comment_bg);
        	calendar_text.setBackgroundResource(R.color.sys_default_bg_color);
        	findViewById(R.id.title_content).setBackgroundResource(R.color.white);
        }
        else {
        	listView.setBackgroundResource(R.color.transparent);
        	listView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_comment_stroke_black)));
    		listView.setDividerHeight(1);
        	
        	downinfoText.setTextColor(getResources().getColor(R.color.color_avatar_name_black));
        	((TextView)findViewById(R.id.textView2)).setTextColor(getResources().getColor(R.color.color_avatar_name_black));
        	((RelativeLayout)findViewById(R.id.calendar_relative_layout)).setBackgroundResource(R.color.sys_default_color_black);
        	calendar_text.setBackgroundResource(R.color.sys_edit_bg_color_black);
        	findViewById(R.id.title_content).setBackgroundResource(R.color.transparent);
        }
		// Button alpha is set the same way for every skin.
		button_right.setAlpha(UIHelper.getTouchAlpha());
		button_left.setAlpha(UIHelper.getTouchAlpha());
	}
	@Override
	protected void initLayoutInfo() {
		calendarView = (CalendarView)findViewById(R.id.calendarView);
		calendar_text = (TextView)findViewById(R.id.calendar_text);
		button_left = (Button)findViewById(R.id.button_left);
		button_right = (Button)findViewById(R.id.button_right);
	}
	@Override
	protected void initClickListener() {
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
		calendarView.setOnDateChangeListener(this);
	}
	
	@Override
	public int getBottomContentView() {
		return 0;
	}
	
	/**
	 * Clearing modelList first stops the previous day's rows from mixing with the new day's
	 * results. The list is then bound again with the updated date, given the inherited refresh
	 * indicator, and sent a new request.
	 */
	private void queryDownload() {
		listModel.modelList.clear();
		listModel.setDate(DateUtil.getStrFromDate(calendarDate.getTime(), "yyyyMMdd"));
		httpListView.bind(listView, listModel, JokeDownloadViewHolder.class.getName(), getActivity(), null, this);
		httpListView.addRefreshIndicator(refreshIndicator);
		httpListView.executeRequest();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.button_right:
				// Advance only while still before the maximum. When calendarDate already equals
				// yesterday's maximum, the click disables the right button instead of moving
				// forward. Moving back enables it again.
				if (calendarDate.getTimeInMillis() < calendarView.getMaxDate()) {
					//加1
					calendarDate.add(Calendar.DAY_OF_YEAR, 1);
					calendarView.setDate(calendarDate.getTimeInMillis());
					button_left.setEnabled(true);
					//查询当前日期
					queryDownload();
				}
				else {
					button_right.setEnabled(false);
				}
				break;
			case R.id.button_left:
				// Mirror of the right button, bounded by the calendar's minimum date.
				if (calendarDate.getTimeInMillis() > calendarView.getMinDate()) {
					calendarDate.add(Calendar.DAY_OF_YEAR, -1);
					calendarView.setDate(calendarDate.getTimeInMillis());
					button_right.setEnabled(true);
					
					//查询当前日期
					queryDownload();
				}
				else {
					button_left.setEnabled(false);
				}
				break;
			default:
				break;
		}
	}
	@Override
	public void onSelectedDayChange(CalendarView view, int year, int month,
			int dayOfMonth) {
		// Changes only the label. The month is zero-based here as well.
		calendar_text.setText(String.format("%s年%s月%s日", year, month+1, dayOfMonth));
	}
	
	/**
	 * Filled by getJokeCount. If the query returns no row they keep their earlier values.
	 */
	public int dateCount;
	public int jokeSize;
	public int jokeCount;
	private void showDetailInfo() {
		getJokeCount();
		resetHeaderView();
	}
	
	public void getJokeCount() {
		// Covers only tasks in State 4 or 5, the same states onClickOperate treats as finished.
		// The query counts distinct days, adds up bytes and adds up joke totals.
		String sql = String.format("SELECT COUNT(DISTINCT Date) AS DateCount, SUM(Size) AS JokeSize, SUM(Total) AS JokeCount FROM %s WHERE State=%d OR State=%d", "DownloadTaskTable", 4, 5);
		Cursor cursor = ProjectApplication.Project_SQLLiteProvider.executeQuery(sql);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				dateCount = cursor.getInt(cursor.getColumnIndex("DateCount"));
				jokeSize = cursor.getInt(cursor.getColumnIndex("JokeSize"));
				jokeCount = cursor.getInt(cursor.getColumnIndex("JokeCount"));
			}
			cursor.close();
		}
	}
	private void resetHeaderView() {
		// Integer division turns bytes into whole megabytes and drops the remainder. For example,
		// 157,286,400 bytes gives 150, which shows no warning; reaching 151 does.
		int jokeS = jokeSize / 1024 / 1024;
        if (jokeS > 150) {  //超过150M就弹出提示
    		CustomProgressDialog.createDialog(getActivity())
    				.setMessage(getString(R.string.cache_big_str))
    				.setImageView(R.drawable.warn_dialog)
    				.showDelay(3000L);
        }
		
		downinfoText.setText(String.format("已下载%d天，%d条笑话，占用%dM缓存。", dateCount, jokeCount, jokeS));
	}
	
	
	@Override
	public void onClickDelete(HAModel modelItem) {
		// The list only hands over JokeDownloadInfo rows, so the cast assumes that item type.
		JokeDownloadModel.JokeDownloadInfo downloadInfo = (JokeDownloadModel.JokeDownloadInfo)modelItem;
		MobclickAgent.onEvent(getActivity(),"klmh_new_menu_joke_download_delete");
		//删除
		downloadInfo.removeJokeInfo();
	}
	@Override
	public void onClickOperate(HAModel modelItem) {
		JokeDownloadModel.JokeDownloadInfo downloadInfo = (JokeDownloadModel.JokeDownloadInfo)modelItem;
		//下载
		if (downloadInfo.state == 0) { //开始下载
			downloadInfo.downloadJokeInfo();
			MobclickAgent.onEvent(getActivity(),"klmh_new_menu_joke_download_start");
		} else if (downloadInfo.state == 4 || downloadInfo.state == 5) { //完成  使用笑话查看界面播放
			downloadInfo.openJokeInfo();
			MobclickAgent.onEvent(getActivity(),"klmh_new_menu_joke_download_look");
		} else if (downloadInfo.state == 2) { //下载中  点击 则 暂停 （暂停下载）
			downloadInfo.pauseDownload();
			MobclickAgent.onEvent(getActivity(),"klmh_new_menu_joke_download_pause");
		} else if (downloadInfo.state == 3) { //暂停 点击就开始下载
			downloadInfo.downloadJokeInfo();
			MobclickAgent.onEvent(getActivity(),"klmh_new_menu_joke_download_continue");
		} else if (downloadInfo.state == 8) {
			// 暂时不要这种状态
		}
	}
	/*** fragment相关切换 ***/
	@Override
	public void BaseOpen(boolean isUp, String tagName, Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// isUp picks vertical slide animations; otherwise horizontal ones are used. Both sets also
		// cover the pop back.
		if (isUp) {
			ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out, R.anim.push_down_in, R.anim.push_down_out);
		}
		else {
			ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.pop_left_in, R.anim.pop_right_out);
		}
		// The new fragment goes on the back stack, so Back removes it and reveals the fragment
		// hidden below.
		ft.add(R.id.mainframeLayout, fragment).addToBackStack(null);
		// Whichever fragment is visible gets hidden: this one, found by its TAG, or, if it is
		// already hidden, the already-downloaded list. This depends on both having been added
		// under those tags.
		Fragment tmpFragment = getSupportFragmentManager().findFragmentByTag(JokeDownloadFragment.TAG);
		if (tmpFragment.isHidden()) {
			tmpFragment = getSupportFragmentManager().findFragmentByTag(JokeAlreadyDownloadFragment.TAG);
		}
		ft.hide(tmpFragment).show(fragment).commitAllowingStateLoss();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible again, the current date is queried again so the
		// rows show fresh download states.
		if (!hidden) {
			queryDownload();
		}
	}
	
	public void onDestroyView() {
		super.onDestroyView();
		httpListView.destroyListView();
		// unregisterReceiver throws if the receiver is not registered, so a failure here is caught
		// and logged instead of crashing teardown.
		try {
			ProjectApplication.mainActivity.unregisterReceiver(downloadStateReceiver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 用于广播接受的类
	 */
	private class DownloadStateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// A missing STATE extra defaults to 0, so such a broadcast also refreshes the summary,
			// the same as a state 4 broadcast.
			int state = intent.getIntExtra("STATE", 0);
			if (state == 4 || state == 0) {
				showDetailInfo();
			}
		}
	}
}
