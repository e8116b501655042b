/*
 * Shows a month-by-month list of downloadable joke packs from the shared DownloadListModel
 * singleton, and lets the user start, pause, restart, open or delete each pack. onCreateView
 * builds the title bar and the list header, binds the ListViewWrapper to the model, registers two
 * broadcast receivers and the data and notification observers, and selects the current month.
 * onResume loads stored records and requests data after a delay. The wrapper callbacks switch the
 * progress indicator and lock or unlock month navigation while a request runs, and the
 * DataObserver callbacks report version-check results through the hint views. onDestroyView undoes
 * the registrations and sets isCancel so that pending delayed runnables do nothing.
 */
package com.calriro.KLMaHua.download;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.foConst;
import com.fo.export.httplistviewwrapper.ListViewWrapper;
import com.fo.export.model.ModelItem;
import com.fo.export.notification.foNotificationCenter;
import com.fo.export.util.StringUtils;
import com.calriro.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.activity.DragFragment;
import com.calriro.KLMaHua.checknewversion.CheckNewVersionModel;
import com.calriro.KLMaHua.download.DownloadListModel.DownloadListModelItem;
import com.calriro.KLMaHua.joke.downloadjoke.DownloadJokeListFragment;
import com.calriro.ProjectApplication;
import com.calriro.ProjectConst;
import com.calriro.customviews.HintView;
import com.calriro.customviews.Skinable;
import com.calriro.customviews.klmhFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

// 下载列表界面
public class DownloadListFragment extends klmhFragment implements
		View.OnClickListener, ListViewWrapper.LVWDataRequestObserver,
		DownloadListItemViewHolder.DownloadListItemViewListener,
		DataObserver.DataRequestObserver, Skinable.SkinableListener {

	private View contentView;

	// title bar
	private Button btnRight;
	private TextView rightText;
	private RelativeLayout titleBarCenterLayout;
	private ProgressBar progressBar;
	private ImageView progressImage;

	// header view
	private View headerView;
	private RelativeLayout headerDateLayout;
	private TextView nettipText;
	private TextView downinfoText;

	private ImageView headerPreImage;
	private TextView headerDateText;
	private ImageView headerNextImage;

	private Button headerPreButton;
	private Button headerNextButton;
	/**
	 * Re-derives both navigation states from year, month, curYear and curMonth, so it is called
	 * after every month change and at the end of every request to undo the blanket disabling done
	 * in onLVWRequestAdded.
	 */
	private void enableMonthSelectButton() {
		// Next is disabled once the viewed month reaches the month captured in onCreateView; with
		// curMonth 3 of curYear, viewing month 3 of that year disables it, and viewing month 2
		// enables it.
		if (year >= curYear && month >= curMonth) {
			headerNextImage.setEnabled(false);
			headerNextButton.setEnabled(false);
		} else {
			headerNextImage.setEnabled(true);
			headerNextButton.setEnabled(true);
		}

		// 最早可查看 2011 年 6 月
		if (year <= 2011 && month <= 6) {
			headerPreImage.setEnabled(false);
			headerPreButton.setEnabled(false);
		} else {
			headerPreImage.setEnabled(true);
			headerPreButton.setEnabled(true);
		}
	}

	// list
	private ListView listView;

	// list view wrapper
	private ListViewWrapper listViewWrapper;

	// hint view
	private HintView hintView;
	/**
	 * A second hint view used only for the "download_newversion" task, so its progress message
	 * does not replace messages shown on hintView.
	 */
	private HintView downloadNewVersionHintView;

	/**
	 * Set true in onDestroyView and false in onCreateView; delayed runnables check it so they do
	 * not touch the model or views after the view is torn down.
	 */
	private boolean isCancel;
	@Override
	public void showHint(String msg, int msecond, View.OnClickListener listener) {
		// hintView is assigned only in onCreateView, so calls made before that, or when the layout
		// lacks the view, are ignored.
		if (hintView != null) {
			hintView.show(msg, msecond, listener);
		}
	}

	// receivers
	private DownloadStateReceiver downloadStateReceiver = new DownloadStateReceiver();
	/**
	 * Each receiver object lives as long as the fragment but is registered per view, in
	 * onCreateView, and unregistered in onDestroyView.
	 */
	private ConnectStateReceiver connectStateReceiver = new ConnectStateReceiver();
	
	// model
	private DownloadListModel listModel;

	// date
	private int year;
	/**
	 * The month being viewed, 1 to 12, together with year; onClick steps it and onMonthChange
	 * turns it into the model's request date.
	 */
	private int month;

	/**
	 * The month at view creation, used only as the upper bound for the Next button.
	 */
	private int curYear;
	private int curMonth;

	public static DownloadListFragment newInstance() {
		DownloadListFragment fragment = new DownloadListFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The model is a shared singleton, so the data it has already loaded is reused across
		// fragment instances until onDestroy calls destroy on it.
		listModel = DownloadListModel.getInstance();
	}

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup
	 container, Bundle savedInstanceState) {
	 contentView = inflater.inflate(R.layout.downloadlist_fragment, container,
	 false);
	 // 左边按钮
	 Button btnLeft = (Button)
	 contentView.findViewById(R.id.titlebar_leftbutton);
	 btnLeft.setOnClickListener(this);
	
	 TextView leftText = (TextView)
	 contentView.findViewById(R.id.titlebar_lefttext);
	 leftText.setText("菜单");
	
	 // 右边按钮
	 btnRight = (Button)
	 contentView.findViewById(R.id.titlebar_rightbutton);
	 btnRight.setOnClickListener(this);
	
	 rightText = (TextView)
	 contentView.findViewById(R.id.titlebar_righttext);
	 rightText.setText("我的下载");
	
	 // 中间
	 TextView centerText = (TextView)
	 contentView.findViewById(R.id.titlebar_centertext);
	 centerText.setText("下载笑话");
	
	 titleBarCenterLayout = (RelativeLayout)
	 contentView.findViewById(R.id.titlebar_centerlayout);
	 titleBarCenterLayout.setOnClickListener(this);
	
	 progressBar = (ProgressBar)
	 contentView.findViewById(R.id.titlebar_progress);
	 progressImage = (ImageView)
	 contentView.findViewById(R.id.titlebar_progress_image);
	
	 progressImage.setVisibility(View.VISIBLE);
	
	 // hintview
	 hintView = (HintView) contentView.findViewById(R.id.hintview);
	 // Cleared here so delayed work scheduled for a recreated view is not suppressed by the flag
	 // left by a previous onDestroyView.
	 isCancel = false;
	
	 downloadNewVersionHintView = (HintView)
	 contentView.findViewById(R.id.newversionhintview);
	
	 // header view
	 headerView =
	 inflater.inflate(R.layout.download_list_header, null);

	 nettipText = (TextView)
	 headerView.findViewById(R.id.nettip_text);
	 downinfoText = (TextView)
	 headerView.findViewById(R.id.downinfo_text);

	 headerDateLayout = (RelativeLayout)
	 headerView.findViewById(R.id.date_layout);
	 headerPreImage = (ImageView)
	 headerView.findViewById(R.id.pre_image);
	 headerDateText = (TextView)
	 headerView.findViewById(R.id.date_text);
	 headerNextImage = (ImageView)
	 headerView.findViewById(R.id.next_image);
	
	 headerPreImage.setOnClickListener(this);
	 headerNextImage.setOnClickListener(this);
	 headerPreButton = (Button)
	 headerView.findViewById(R.id.pre_button);
	 headerNextButton = (Button)
	 headerView.findViewById(R.id.next_button);
	 headerPreButton.setOnClickListener(this);
	 headerNextButton.setOnClickListener(this);
	
	 listView = (ListView) contentView.findViewById(R.id.listview);
	 listView.addHeaderView(headerView);
	
	 // list wrapper
	 listViewWrapper = (ListViewWrapper)
	 contentView.findViewById(R.id.listviewwrapper);
	 // Rows are built by the view holder named by its class name, and this fragment is passed as
	 // the item listener that receives onClickOperate and onClickDelete.
	 listViewWrapper.bind(listView, listModel,
	 DownloadListItemViewHolder.class.getName(),
	 null, this, null, null, null);
	
	 listViewWrapper.setLVWDataObserver(this);
	
	 // Shows whatever the model already holds before any network request is made.
	 listViewWrapper.notifyDataSetChanged();
	
	 // download receiver
	 IntentFilter intentFilter = new IntentFilter();
	 intentFilter.addAction("RESUMING_DOWN");
	 // Broadcasts with the "RESUMING_DOWN" action reach DownloadStateReceiver, which refreshes the
	 // header counts when STATE is 4.
	 getActivity().registerReceiver(downloadStateReceiver, intentFilter);
	
	 // Version-check and version-download task events arrive in the onRequest* callbacks, where
	 // they are told apart by task.identify.
	 DataObserver.getInstance().addRequestObserver(this,
	 "check_newversion");
	 DataObserver.getInstance().addRequestObserver(this,
	 "download_newversion");
	 DataObserver.getInstance().addRequestObserver(this,
	 "delete_download", 1, "onDeleteDownload");
	 // Delete notifications are dispatched by the method name string "onDeleteDownload", so that
	 // method's name and its (Object, Object) signature must stay in step with these two
	 // registrations.
	 foNotificationCenter.getInstance().addObserver("delete_download",
	 this, "onDeleteDownload", null);
	
	 // 下载时间
	 Calendar c = Calendar.getInstance();
	 year = c.get(Calendar.YEAR);
	 // Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 range that onClick and
	 // enableMonthSelectButton expect.
	 month = c.get(Calendar.MONTH) + 1;
	
	 curYear = year;
	 curMonth = month;
	 // The date is not zero-padded: year 2011 and month 6 give "2011-6". It must be set before the
	 // first loadRecord in onResume so that the current month is loaded.
	 listModel.requestDate = year + "-" + month;
	 headerDateText.setText(year + "年" + month + "月");
	
	 enableMonthSelectButton();
	
	 registerConnectStateReceiver();
	
	 resetHeaderView();
	 
	 Skinable.getInstance().addListener(this);
	 
	 return contentView;
	 }

	 @Override
	 public void onResume() {
		 super.onResume();

		 Handler handler = new Handler();
		 // Runs 500 ms after resuming on the main-thread Handler; the isCancel check covers the
		 // case where the view was destroyed in the meantime.
		 handler.postDelayed(new Runnable() {
			 @Override
			 public void run() {
				 if (!isCancel) {
					 listModel.loadRecord();
					 listViewWrapper.notifyDataSetChanged();
					 // Request type 0 shows no progress or result hints in the wrapper callbacks,
					 // which keep those hints for type 3.
					 listViewWrapper.requestData(0);
				 }
			 }
		 }, 500);
	 }

	 /**
	  * params must be an Integer download id. Every item with that id is removed from every month
	  * list, a month whose list becomes empty is dropped from the map, and then the counts, the
	  * header and the list are refreshed.
	  */
	 public void onDeleteDownload(Object params, Object userInfo) {
		 int downloadId = ((Integer)params).intValue();

		 HashMap<String, ArrayList<ModelItem>> monthDownloadMap = listModel.monthDownloadMap;
		 Set<String> keys = monthDownloadMap.keySet();
		 if (keys != null) {
			 // Loops over copies of the key set and of each list so that removing entries from the
			 // live map and lists during iteration does not throw ConcurrentModificationException.
			 CopyOnWriteArraySet<String> tempKeys = new CopyOnWriteArraySet<String>(keys);
			 for (String key : tempKeys) {
				 ArrayList<ModelItem> modelList = monthDownloadMap.get(key);
				 if (modelList != null) {
					 CopyOnWriteArrayList<ModelItem> tempArray = new CopyOnWriteArrayList<ModelItem>(modelList);
					 for (ModelItem modelItem : tempArray) {
						 // Assumes every item in the map is a DownloadListModelItem; any other
						 // type throws ClassCastException here.
						 DownloadListModelItem downloadItem = (DownloadListModelItem)modelItem;
						 // No break follows a match, so duplicate entries with the same id are all
						 // removed.
						 if (downloadItem.downloadId == downloadId) {
							 modelList.remove(downloadItem);
						 }
					 }

					 if (modelList.size() <= 0) {
						 monthDownloadMap.remove(key);
					 }
				 }
			 }
		 }

		 listModel.loadRecord();

		 listModel.getJokeCount();

		 resetHeaderView();

		 listViewWrapper.notifyDataSetChanged();

		 // If the deletion left the visible list empty, a silent refetch (type 0) is made for the
		 // current request date.
		 if (listModel.modelItemList.size() <= 0) {
			 listViewWrapper.requestData(0);
		 }
	 }

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Removes the observer added for "delete_download" in onCreateView so that notifications
		// no longer reach a destroyed view.
		foNotificationCenter.getInstance().removeRequestObserver(this);
		Skinable.getInstance().removeListener(this);

		// Set before cancelling, so any runnable still queued from onResume or onLVWRequestSuccess
		// sees the flag and skips its work.
		isCancel = true;
		// Cancels provider tasks whose canceler is this fragment, such as the version check built
		// in autoCheckNewVersion.
		ProjectApplication.Project_HttpProvider.cancelTaskByCanceler(this);

		DataObserver.getInstance().removeRequestObserver(this);

		unRegisterConnectStateReceiver();

		// Each unregister call matches a registerReceiver call in onCreateView; calling it without
		// the earlier registration would throw IllegalArgumentException.
		getActivity().unregisterReceiver(downloadStateReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the shared singleton's state only when the fragment itself is destroyed, not when
		// just its view is.
		listModel.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre_image:
		case R.id.pre_button:
			// Stepping back from month 1 gives 0, which wraps to month 12 of the previous year.
			month--;
			if (month <= 0) {
				year--;
				month = 12;
			}
			onMonthChange();
			break;
		case R.id.next_image:
		case R.id.next_button:
			// Stepping past month 12 gives 13, which wraps to month 1 of the next year.
			month++;
			if (month > 12) {
				year++;
				month = 1;
			}
			onMonthChange();
			break;
		case R.id.titlebar_leftbutton:
            ((DragFragment)getParentFragment()).slidingMenu.showMenu(true);
			MobclickAgent.onEvent(getActivity(), "menu_click", "下载笑话");
			break;
		case R.id.titlebar_rightbutton: {
			 FragmentTransaction trans = getActivity().getSupportFragmentManager()
		       .beginTransaction();
			 
			 // The fragment is added rather than replaced, so this list stays underneath and back
			 // navigation returns to it.
			 trans.setCustomAnimations(R.anim.right_in, R.anim.right_out, R.anim.right_in, R.anim.right_out).add(R.id.fragment_content, MyDownloadListFragment.newInstance()).addToBackStack(null);
			 
			 trans.commitAllowingStateLoss();
			}
			 break;
		case R.id.titlebar_centerlayout:
			listModel.loadRecord();
			listViewWrapper.notifyDataSetChanged();
			// Type 3 marks a user-started refresh, the only type for which the callbacks show
			// "fetching", "nothing found" and "network error" hints.
			listViewWrapper.requestData(3);
			break;

		}
	}

	// ===========================
	// list view wrapper delegate
	// ===========================
	@Override
	public void onLVWRequestAdded(HttpDataTask task) {
		// While a request runs, the static refresh image is swapped for the spinner; every end
		// callback swaps them back.
		progressImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		hintView.hide();
		if (task.requestType == 3) {
			hintView.show("正在获取笑话信息",
					0, null);
		}

		// Locks month navigation and the refresh tap so that requestDate cannot change while a
		// request is in flight; enableMonthSelectButton restores the correct state afterwards.
		headerPreImage.setEnabled(false);
		headerNextImage.setEnabled(false);

		headerPreButton.setEnabled(false);
		headerNextButton.setEnabled(false);

		titleBarCenterLayout.setEnabled(false);

		MobclickAgent.onEvent(getActivity(), "refresh_path", "offline");
	}

	@Override
	public void onLVWRequestStart(HttpDataTask task) {

	}

	@Override
	public void onLVWRequestSuccess(HttpDataTask task) {
		progressImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		hintView.hide();
		// refreshTotal <= 0 after a type 3 request means the fetch returned no entries for the
		// month, which is reported to the user.
		if (listModel.refreshTotal <= 0
				&& task.requestType == 3) {
			hintView.show("未获取到下载列表",
					2, null);
		}

		// Two seconds after each successful load, autoCheckNewVersion runs unless the view has
		// been destroyed by then.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isCancel) {
					autoCheckNewVersion();
				}
			}
		}, 2000);

		enableMonthSelectButton();

		titleBarCenterLayout.setEnabled(true);
	}

	@Override
	public void onLVWRequestFailed(HttpDataTask task) {
		progressImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		hintView.hide();
		if (task.requestType == 3) {
			hintView.show("亲，网络出错啦，请重试",
					2, null);
		}

		enableMonthSelectButton();

		titleBarCenterLayout.setEnabled(true);

	}

	@Override
	public void onLVWRequestCanceled(HttpDataTask task) {
		progressImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		hintView.hide();

		// A cancelled request shows no hint but still restores the controls; without this,
		// navigation would stay locked.
		enableMonthSelectButton();

		titleBarCenterLayout.setEnabled(true);
	}

	// ============================
	// data request observer delegate
	// ============================
	@Override
	public void onRequestAdded(DataTask task) {
		// task.identify tells the version check apart from the version download, since both report
		// to this single observer.
		if (task.identify.equals("check_newversion")) {
			hintView.hide();
			if (task.requestType == 3) {
				hintView.show("正在检查新版本",
						0, null);
			}
		} else if (task.identify.equals("download_newversion")) {
			// The download progress message stays on its own hint view until a success, failure or
			// cancel callback hides it.
			downloadNewVersionHintView.show("正在下载新版麻花",
					0, null);
		}
	}

	@Override
	public void onRequestStart(DataTask task) {

	}

	@Override
	public void onRequestSuccess(DataTask task) {
		if (task.identify.equals("check_newversion")) {

			hintView.hide();

			// For a user-started check (type 3), a ret other than 1 is treated as a failed lookup;
			// for the automatic type 2 check, the code falls through to the version comparison.
			if (task.requestType == 3
					&& CheckNewVersionModel.getInstance().ret != 1) {
				hintView.show("未获取到新版本信息",
						2, null);

			} else {
				// With no version string from the server there is nothing to compare, so no hint
				// is shown.
				if (TextUtils.isEmpty(CheckNewVersionModel.getInstance().version)) {
					return;
				}

				// A positive result means the server version is newer than the running one. The
				// update hint appears only when prompt is set, and tapping it calls gotoDownload.
				if (StringUtils.compareVersion(CheckNewVersionModel.getInstance().version, foConst.VERSION_NAME) > 0) {
					if (CheckNewVersionModel.getInstance().prompt) {
						// has new version
						hintView.show("亲，有更拽的新版了，点这里更新",
								5,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CheckNewVersionModel.getInstance()
												.gotoDownload();
									}
								});
					}

				} else if (task.requestType == 3) {
					// no new version
					hintView.show("亲，你现在已经是最新版了",
							5, null);
				}
			}
		} else if (task.identify.equals("download_newversion")) {
			downloadNewVersionHintView.hide();
		}
	}

	@Override
	public void onRequestFailed(DataTask task) {
		if (task.identify.equals("check_newversion")) {

			hintView.hide();
			if (task.requestType == 3) {
				hintView.show("亲，网络出错啦，请重试",
						2, null);
			}

		} else if (task.identify.equals("download_newversion")) {
			downloadNewVersionHintView.hide();
		}
	}

	@Override
	public void onRequestCanceled(DataTask task) {
		if (task.identify.equals("check_newversion")) {

			hintView.hide();

		} else if (task.identify.equals("download_newversion")) {
			downloadNewVersionHintView.hide();
		}
	}

	// ===========================
	// download list item view
	// ===========================
	@Override
	public void onClickListItem(ModelItem modelItem) {

	}

	@Override
	public void onClickOperate(ModelItem modelItem) {
		final DownloadListModelItem downloadItem = (DownloadListModelItem) modelItem;

		// Dispatches on the row's state: 0 starts, 1 and 2 pause, 3 and 6 restart, 4 and 5 open
		// the downloaded folder, and 8 reports a missing SD card. Any other state does nothing.
		if (downloadItem.state == 0) {
			// 开始下载
			downloadItem.startDownload();

			listViewWrapper.notifyDataSetChanged();

			// Starts made from state 0 are counted and persisted; from the second start onwards
			// resetHeaderView hides the network tip.
			AccountStorage.getInstance().downloadTime++;
			AccountStorage.getInstance().save(getActivity());

			if (AccountStorage.getInstance().downloadTime >= 2) {
				resetHeaderView();
			}

			MobclickAgent.onEvent(getActivity(), "offline_down_start");

		} else if (downloadItem.state == 1) {
			// 停止下载
			downloadItem.pauseDownload();

			listViewWrapper.notifyDataSetChanged();

			MobclickAgent.onEvent(getActivity(), "offline_down_pause");

		} else if (downloadItem.state == 2) {
			// 停止下载
			downloadItem.pauseDownload();

			listViewWrapper.notifyDataSetChanged();

			MobclickAgent.onEvent(getActivity(), "offline_down_pause");

		} else if (downloadItem.state == 3) {
			// 重新开始下载
			downloadItem.startDownload();

			listViewWrapper.notifyDataSetChanged();

			MobclickAgent.onEvent(getActivity(), "offline_down_restart");

		} else if (downloadItem.state == 4) {
			// The folder path is the joke folder for the MD5 of the title, followed by "/" and the
			// item's folderName; the same formula is used for state 5.
			String localfolderPath = ProjectConst
					.kPathJokeFolder(StringUtils.md5(downloadItem.title));
			String jokeFileFolder = localfolderPath + "/"
					+ downloadItem.folderName;

			final File file = new File(jokeFileFolder);
			// The joke list opens only if the folder exists on disk, while the "see" event and,
			// for state 4, the viewed flag are recorded either way.
			if (file.exists()) {
				FragmentTransaction trans = getActivity()
						.getSupportFragmentManager().beginTransaction();
				trans.setCustomAnimations(R.anim.right_in,
						R.anim.right_out, R.anim.right_in,
						R.anim.right_out)
						.add(R.id.fragment_content,
								DownloadJokeListFragment.newInstance(
										jokeFileFolder, downloadItem.folderName, downloadItem.fileName, downloadItem.date))
						.addToBackStack(null);
				trans.commitAllowingStateLoss();
			}

			MobclickAgent.onEvent(getActivity(), "offline_down_see");

			// Only state 4 calls setViewedStatus; state 5 opens the folder without calling it.
			downloadItem.setViewedStatus();

			listViewWrapper.notifyDataSetChanged();

		} else if (downloadItem.state == 5) {
			String localfolderPath = ProjectConst
					.kPathJokeFolder(StringUtils.md5(downloadItem.title));
			String jokeFileFolder = localfolderPath + "/"
					+ downloadItem.folderName;

			File file = new File(jokeFileFolder);
			if (file.exists()) {
				FragmentTransaction trans = getActivity()
						.getSupportFragmentManager().beginTransaction();
				trans.setCustomAnimations(R.anim.right_in,
						R.anim.right_out, R.anim.right_in,
						R.anim.right_out)
						.add(R.id.fragment_content,
								DownloadJokeListFragment.newInstance(
										jokeFileFolder, downloadItem.folderName, downloadItem.fileName, downloadItem.date))
						.addToBackStack(null);
				trans.commitAllowingStateLoss();
			}

			MobclickAgent.onEvent(getActivity(), "offline_down_see");

		} else if (downloadItem.state == 6) {
			downloadItem.startDownload();

			listViewWrapper.notifyDataSetChanged();

			MobclickAgent.onEvent(getActivity(), "offline_down_restart");

		} else if (downloadItem.state == 8) {
			// State 8 makes no download call and only shows a hint.
			hintView.show("亲，没找到SD卡，请检查",
					2, null);
		}
	}

	@Override
	public void onClickDelete(ModelItem modelItem) {
		final DownloadListModelItem downloadItem = (DownloadListModelItem) modelItem;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否删除");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The removal runs only on confirmation; the model is then expected to
						// raise "delete_download", which reaches onDeleteDownload.
						listModel.removeDownload(downloadItem);
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

		// Logged when the dialog is shown, whether or not the user confirms.
		MobclickAgent.onEvent(getActivity(), "offline_down_del");
	}

	// ========================
	// download state receiver
	// ========================
	private class DownloadStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing STATE extra reads as 0. Only 4, the value that onClickOperate treats as
			// downloaded, updates the counts and the header.
			int DownloadState = intent.getIntExtra("STATE", 0);
			if (DownloadState == 4) {
				listModel.getJokeCount();

				resetHeaderView();
			}
		}
	}

	private void resetHeaderView() {
		// The network tip is only ever hidden here, never shown again, once two or more downloads
		// have been started.
		if (AccountStorage.getInstance().downloadTime >= 2) {
			nettipText.setVisibility(View.GONE);
		}

		// Integer division truncates the byte count to whole MB: 3,145,727 bytes gives 3071, then
		// 2.
		downinfoText
				.setText(String
						.format("已下载%d天，%d条笑话，占用%dM缓存。", listModel.dateCount,
								listModel.jokeCount, listModel.jokeSize / 1024
										/ 1024));
	}

	// ========================
	// other method
	// ========================
	private void autoCheckNewVersion() {
		// runFirst is cleared in memory before the request, so later successful loads do not check
		// again; the flag is not saved here.
		if (AccountStorage.getInstance().runFirst) {
			AccountStorage.getInstance().runFirst = false;

			HttpDataTask httpTask = new HttpDataTask();
			httpTask.canceler = this;
			httpTask.identify = "check_newversion";
			// Type 2 marks an automatic check: onRequestAdded and onRequestFailed show nothing for
			// it, and "already latest" is not shown.
			httpTask.requestType = 2;

			httpTask.builder = CheckNewVersionModel.getInstance();
			httpTask.builderSelector = "buildHttpRequestTask";
			httpTask.parser = CheckNewVersionModel.getInstance();
			httpTask.parserSelector = "parseHttpRequestTask";

			// Setting the canceler to this lets onDestroyView cancel the check through
			// cancelTaskByCanceler.
			ProjectApplication.Project_HttpProvider.request(httpTask);
		}
	}
	
	// ===============================
    // Skinable Listener
    //=================================
	@Override
	public void onChangeSkin(int skinType) {
		// Skin types 0 and 1 each apply a full set of header drawables and colours; any other
		// value leaves the header unchanged.
		switch (skinType) {
		case 0:
			
			((ImageView)headerView.findViewById(R.id.tip_image)).setImageResource(R.drawable.download_top_tip);
			
			((TextView)headerView.findViewById(R.id.nettip_text)).setTextColor(getActivity().getResources().getColor(R.color.download_header_color));
			((TextView)headerView.findViewById(R.id.downinfo_text)).setTextColor(getActivity().getResources().getColor(R.color.download_header_color));
			((TextView)headerView.findViewById(R.id.deleteinfo_text)).setTextColor(getActivity().getResources().getColor(R.color.download_header_deleteinfo_color));
			
			headerDateLayout.setBackgroundResource(R.drawable.round_rect_white);
			headerPreImage.setBackgroundResource(R.drawable.download_pre_button_selector);
			headerDateText.setBackgroundResource(R.drawable.date_bg);
			headerDateText.setTextColor(getActivity().getResources().getColor(R.color.download_header_date_color));
			headerNextImage.setBackgroundResource(R.drawable.download_next_button_selector);
			
			break;
		case 1:
			
			((ImageView)headerView.findViewById(R.id.tip_image)).setImageResource(R.drawable.dark_download_top_tip);
			
			((TextView)headerView.findViewById(R.id.nettip_text)).setTextColor(getActivity().getResources().getColor(R.color.dark_download_header_color));
			((TextView)headerView.findViewById(R.id.downinfo_text)).setTextColor(getActivity().getResources().getColor(R.color.dark_download_header_color));
			((TextView)headerView.findViewById(R.id.deleteinfo_text)).setTextColor(getActivity().getResources().getColor(R.color.dark_download_header_deleteinfo_color));
			
			headerDateLayout.setBackgroundResource(R.drawable.dark_round_rect_white);
			headerPreImage.setBackgroundResource(R.drawable.dark_download_pre_button_selector);
			headerDateText.setBackgroundResource(R.drawable.dark_date_bg);
			headerDateText.setTextColor(getActivity().getResources().getColor(R.color.dark_download_header_date_color));
			headerNextImage.setBackgroundResource(R.drawable.dark_download_next_button_selector);
			
			break;
		}
	}
	
    //================================
    // Date
    //=================================
	private void onMonthChange() {
		// Updates the model's date and the header label before reloading, so loadRecord and the
		// type 3 request both use the new month.
		listModel.requestDate = year + "-" + month;
		headerDateText.setText(year + "年" + month + "月");

		listModel.loadRecord();
		listViewWrapper.notifyDataSetChanged();
		listViewWrapper.requestData(3);

		// Called after requestData, whose onLVWRequestAdded has disabled the buttons; the later
		// success, failure or cancel callback calls it again to restore them.
		enableMonthSelectButton();
	}

	// ===============
	// ConnectStateReceiver
	// ==============
	private void registerConnectStateReceiver() {
		// Listens for the "CONNECTION_CHANGE" action, paired with unRegisterConnectStateReceiver
		// in onDestroyView.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CONNECTION_CHANGE");
		getActivity().registerReceiver(connectStateReceiver, intentFilter);
	}

	private void unRegisterConnectStateReceiver() {
		getActivity().unregisterReceiver(connectStateReceiver);
	}

	private class ConnectStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra("STATE", 0);
			// Zero, a negative value or a missing STATE extra (read as 0) all show the
			// network-error hint; positive values are ignored.
			if (state <= 0) {
				hintView.show("亲，网络出错啦，请检查网络设置",
						2, null);
			}
		}
	}
}
