/*
 * Shows a feedback screen whose title-bar buttons open the sliding menu or post the typed message.
 * A submitted message and optional contact field go to the shared HTTP provider as a parameter
 * map. The fragment also listens for new-version check and download tasks through the shared
 * request observer, and on its first resume it starts a silent version check. Its listeners,
 * observers and connection-change receiver are registered in onCreateView and released in
 * onDestroyView, so the two must stay paired. Skin changes restyle the input panel.
 */
package com.calriro.KLMaHua.contactus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.foConst;
import com.fo.export.util.StringUtils;
import com.calriro.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.activity.DragFragment;
import com.calriro.KLMaHua.checknewversion.CheckNewVersionModel;
import com.calriro.ProjectApplication;
import com.calriro.customviews.HintView;
import com.calriro.customviews.Skinable;
import com.calriro.customviews.klmhFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ContactUsFragment extends klmhFragment implements View.OnClickListener, DataObserver.DataRequestObserver
, Skinable.SkinableListener {

	/**
	 * Root of the inflated layout, kept so onChangeSkin can look up the content panel later.
	 */
	private View contentView;
	private HintView hintView;
	/**
	 * Separate hint area used only for download progress, so it never hides or replaces
	 * version-check messages in hintView.
	 */
	private HintView downloadNewVersionHintView;

	private EditText editText;
	private EditText fieldText;

	/**
	 * Created with the fragment but registered only in onCreateView; onDestroyView unregisters it.
	 */
	private ConnectStateReceiver connectStateReceiver = new ConnectStateReceiver();

	/**
	 * The null check covers calls that arrive before onCreateView has found the hint view.
	 */
	@Override
	public void showHint(String content, int hidetime, android.view.View.OnClickListener click) {
		if (hintView != null) {
			hintView.show(content, hidetime, click);
		}
	}

	public static ContactUsFragment newInstance() {
		ContactUsFragment fragment = new ContactUsFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.contactus_fragment, container, false);

		Button btnLeft = (Button)contentView.findViewById(R.id.titlebar_leftbutton);
		btnLeft.setOnClickListener(this);
		TextView textLeft = (TextView)contentView.findViewById(R.id.titlebar_lefttext);
		textLeft.setText("菜单");

		Button btnRight = (Button)contentView.findViewById(R.id.titlebar_rightbutton);
		btnRight.setOnClickListener(this);
		TextView textRight = (TextView)contentView.findViewById(R.id.titlebar_righttext);
		textRight.setText("提交");

		TextView text = (TextView)contentView.findViewById(R.id.titlebar_centertext);
		text.setText("反馈意见");

		hintView = (HintView)contentView.findViewById(R.id.hintview);
		downloadNewVersionHintView = (HintView)contentView.findViewById(R.id.newversionhintview);

		editText = (EditText)contentView.findViewById(R.id.edit_text);
		fieldText = (EditText)contentView.findViewById(R.id.field_text);

		// The fragment observes both identifiers, so tasks started elsewhere with these
		// identifiers also reach its callbacks.
		DataObserver.getInstance().addRequestObserver(this, "check_newversion");
		DataObserver.getInstance().addRequestObserver(this, "download_newversion");

		registerConnectStateReceiver();

		Skinable.getInstance().addListener(this);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the request is sent, so only the first resume that sees it
		// set starts a check, even if the fragment is rebuilt.
		if (AccountStorage.getInstance().runFirst) {
			AccountStorage.getInstance().runFirst = false;
			HttpDataTask httpTask = new HttpDataTask();
			httpTask.canceler = this;
			httpTask.identify = "check_newversion";
			// The result callbacks show progress and result messages only when requestType is 3.
			// This automatic check uses 2, so it stays silent unless a newer version with the
			// prompt flag set comes back.
			httpTask.requestType = 2;
			// The same model instance builds the request and parses the reply, using the named
			// methods.
			httpTask.builder = CheckNewVersionModel.getInstance();
			httpTask.builderSelector = "buildHttpRequestTask";
			httpTask.parser = CheckNewVersionModel.getInstance();
			httpTask.parserSelector = "parseHttpRequestTask";

			ProjectApplication.Project_HttpProvider.request(httpTask);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Undoes every registration made in onCreateView. Canceling the tasks tagged with this
	 * fragment as canceler keeps late replies from reaching views that are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Skinable.getInstance().removeListener(this);
		ProjectApplication.Project_HttpProvider.cancelTaskByCanceler(this);
		DataObserver.getInstance().removeRequestObserver(this);
		unRegisterConnectStateReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Hides the keyboard before the menu slides in. getParentFragment is cast to
			// DragFragment, so this fragment must be hosted inside one.
			case R.id.titlebar_leftbutton:
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				DragFragment dragFragment = (DragFragment) getParentFragment();
				dragFragment.slidingMenu.showMenu(true);
				MobclickAgent.onEvent(getActivity(), "menu_click", "联系我们");
				break;
			case R.id.titlebar_rightbutton:
				InputMethodManager imm2 = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				// Trimmed text decides emptiness, so a message of only spaces is rejected with a
				// hint and nothing is sent.
				String content = editText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					hintView.show("留言内容不能为空", 2, null);
					break;
				} else {
					String qqNumber = fieldText.getText().toString().trim();
					// When the connectivity check fails, nothing is queued and the typed text is
					// kept so the user can retry.
					if (HttpDataTask.isOnline()) {
						HttpDataTask dataTask = new HttpDataTask();
						dataTask.canceler = this;
						dataTask.requestUrl = "http://s.feedback.example/search/app2/";
						dataTask.httpMethod = 1;
						HashMap<String, String> valueParams = new HashMap<String, String>();
						valueParams.put("action", "12");
						// The message and version string are URL-encoded before going into the
						// map. The optional contact field and the device fields are added without
						// encoding.
						valueParams.put("word", StringUtils.encodeUrl(content));
						valueParams.put("ver", StringUtils.encodeUrl("Android" + foConst.VERSION_NAME));
						if (!TextUtils.isEmpty(qqNumber)) {
							valueParams.put("qq", qqNumber);
						}
						valueParams.put("client", "Android");
						valueParams.put("model", android.os.Build.MODEL);
						valueParams.put("systemver", android.os.Build.VERSION.RELEASE);

						// Maps the network type code to a label: 1 gives "wifi", 2 "wap", 3 "net".
						// Any other value, for example 0, sends an empty netstatus.
						int netStatus = HttpDataTask.getAPNType();
						String netStatusStr = "";
						if (netStatus == 1) {
							netStatusStr = "wifi";
						} else if (netStatus == 3) {
							netStatusStr = "net";
						} else if (netStatus == 2) {
							netStatusStr = "wap";
						}
						valueParams.put("netstatus", netStatusStr);
						dataTask.params = valueParams;
						ProjectApplication.Project_HttpProvider.request(dataTask);
						// The fields are cleared and the sent hint is shown as soon as the task is
						// handed to the provider, without waiting for a reply.
						editText.setText("");
						fieldText.setText("");
						hintView.show("留言发送成功", 2, null);
					} else {
						hintView.show("哎呀，网络飞常不好，提交失败啦！", 2, null);
					}
				}
				// The submit event is logged for every tap that gets past the empty check, whether
				// or not the device was online.
				MobclickAgent.onEvent(getActivity(), "contact_submit");
				break;
			default:
				break;
		}
	}

	/**
	 * A hide time of 0 is passed for progress messages. They stay up until the success, failure or
	 * cancel callback hides them.
	 */
	@Override
	public void onRequestAdded(DataTask task) {
		if (task.identify.equals("check_newversion")) {
			if (task.requestType == 3) {
				hintView.show("正在检查新版本", 0, null);
			}
		} else if (task.identify.equals("download_newversion")) {
			downloadNewVersionHintView.show("正在下载新版麻花", 0, null);
		}
	}

	@Override
	public void onRequestStart(DataTask task) {

	}

	@Override
	public void onRequestSuccess(DataTask task) {
		if (task.identify.equals("check_newversion")) {
			hintView.hide();
			// For a manual check (type 3), a reply whose ret is not 1 ends the check here.
			// Otherwise a non-empty version string is compared with the running version.
			if (task.requestType == 3 && CheckNewVersionModel.getInstance().ret != 1) {
				hintView.show("未获取到新版本信息", 2, null);
			} else if (!TextUtils.isEmpty(CheckNewVersionModel.getInstance().version)) {
				// A positive comparison means the server version is newer. The tappable update
				// hint appears only when the model's prompt flag is set.
				if (StringUtils.compareVersion(CheckNewVersionModel.getInstance().version, foConst.VERSION_NAME) > 0) {
					if (CheckNewVersionModel.getInstance().prompt) {
						hintView.show("亲，有更拽的新版了，点这里更新", 5, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CheckNewVersionModel.getInstance().gotoDownload();
							}
						});
					}
				} else if (task.requestType == 3) {
					// Only a manual check tells the user they are already up to date. The silent
					// startup check shows nothing in that case.
					hintView.show("亲，你现在已经是最新版了", 5, null);
				}
			}
		} else if (task.identify.equals("download_newversion")) {
			downloadNewVersionHintView.hide();
		}
	}

	/**
	 * A failed startup check just hides any hint. Only a manual check shows the retry message.
	 */
	@Override
	public void onRequestFailed(DataTask task) {
		if (task.identify.equals("check_newversion")) {
			hintView.hide();
			if (task.requestType == 3) {
				hintView.show("亲，网络出错啦，请重试", 2, null);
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

	/**
	 * Skin 0 uses the light drawables and colours, and skin 1 the dark ones. Any other id leaves
	 * the views unchanged.
	 */
	@Override
	public void onChangeSkin(int skinId) {
		switch (skinId) {
			case 0:
				((RelativeLayout)contentView.findViewById(R.id.content_layout)).setBackgroundResource(R.drawable.round_rect_white);
				// changing the background resets padding, so keep it and put it back
				int txt0PadLeft = editText.getPaddingLeft();
				int txt0PadTop = editText.getPaddingTop();
				int txt0PadRight = editText.getPaddingRight();
				int txt0PadBottom = editText.getPaddingBottom();

				// Both input fields are given editText's saved padding, so they end up padded
				// alike even if their layouts differ.
				editText.setBackgroundResource(R.drawable.round_rect_gray);
				fieldText.setBackgroundResource(R.drawable.round_rect_gray);

				editText.setPadding(txt0PadLeft, txt0PadTop, txt0PadRight, txt0PadBottom);
				fieldText.setPadding(txt0PadLeft, txt0PadTop, txt0PadRight, txt0PadBottom);

				editText.setTextColor(getActivity().getResources().getColor(R.color.edit_text_color));
				fieldText.setTextColor(getActivity().getResources().getColor(R.color.edit_text_color));
				break;
			case 1:
				((RelativeLayout)contentView.findViewById(R.id.content_layout)).setBackgroundResource(R.drawable.dark_round_rect_white);

				int txt1PadLeft = editText.getPaddingLeft();
				int txt1PadTop = editText.getPaddingTop();
				int txt1PadRight = editText.getPaddingRight();
				int txt1PadBottom = editText.getPaddingBottom();

				editText.setBackgroundResource(R.drawable.dark_round_rect_gray);
				fieldText.setBackgroundResource(R.drawable.dark_round_rect_gray);

				editText.setPadding(txt1PadLeft, txt1PadTop, txt1PadRight, txt1PadBottom);
				fieldText.setPadding(txt1PadLeft, txt1PadTop, txt1PadRight, txt1PadBottom);

				editText.setTextColor(getActivity().getResources().getColor(R.color.dark_edit_text_color));
				fieldText.setTextColor(getActivity().getResources().getColor(R.color.dark_edit_text_color));
				break;
			default:
				break;
		}
	}

	private void registerConnectStateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Listens for the custom connection-change broadcast rather than a system action, so only
		// senders that use this action string reach the receiver.
		intentFilter.addAction("CONNECTION_CHANGE");
		getActivity().registerReceiver(connectStateReceiver, intentFilter);
	}

	private void unRegisterConnectStateReceiver() {
		getActivity().unregisterReceiver(connectStateReceiver);
	}

	/**
	 * Inner class, so it can show messages through the fragment's hintView.
	 */
	private class ConnectStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing STATE extra reads as 0, which also counts as a lost connection and shows
			// the network error hint.
			int errorType = intent.getIntExtra("STATE", 0);
			if (errorType <= 0) {
				hintView.show("亲，网络出错啦，请检查网络设置", 2, null);
			}
		}
	}
}
