/*
 * Starts the app and keeps its main screen running: it sets up sharing, analytics and push
 * registration, stores the screen size in static fields, and puts a splash, a main and an optional
 * channel fragment into one container. Delayed tasks on one Handler then replace the splash with a
 * guide or the main screen, open a joke named by a push extra, start an update check and may show
 * a rating dialog. The activity is its own HTTP pre- and post-plugin for a remote config request,
 * copying the results into static fields and preferences, or reloading the stored values when the
 * request fails. A receiver, live from onStart to onStop, sends the request again on a connection
 * broadcast while no remote version is known, and BaiduBindTask sends the push channel id to the
 * bind or unbind endpoint.
 */
package com.calriro.KLMaHua.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.DensityUtil;
import com.belrovio.util.SharePreferenceUtils;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.guide.GuideMainFragment;
import com.calriro.KLMaHua.fragment.guide.detail.ChannelMainFragment;
import com.calriro.KLMaHua.fragment.jokedetail.JokeDetailFragment;
import com.calriro.KLMaHua.fragment.jokedownload.JokeDownloadModel;
import com.calriro.KLMaHua.fragment.main.MainFragment;
import com.calriro.KLMaHua.fragment.main.SplashFragment;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.calriro.project.foConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentActivity extends MainBaseFragmentActivity implements HAHttpTaskPrePlugin, HAHttpTaskPostPlugin {
	/**
	 * Built from the runtime class name and used as the log tag by the activity's own log calls.
	 */
	private String TAG = getClass().getName();
	/**
	 * A new instance is made on every onCreate, but it is added to the container only when
	 * isShowMainGide is set, and only that branch of the delayed runnable shows it.
	 */
	private ChannelMainFragment cmf = null;
	private FragmentManager fragmentManager;
	/**
	 * Used as both the SharedPreferences file name and the key inside it in createShortCut.
	 */
	public static String IS_FIRST_LAUNCH = "firstLaunch_new";

	/**
	 * Read by onHttpTaskPrePluginExecute both as the request URL and as input to the request
	 * signature.
	 */
	private String url = ProjectConst.PATH_COMMENT_CONFIG;

	/**
	 * Holds the splash fragment, which the delayed runnable detaches; onResume declares a local
	 * with the same name that hides this field.
	 */
	Fragment 	fragment;
	/**
	 * Replaced by onResume whenever the tagged main fragment is missing, detached or being
	 * removed.
	 */
	Fragment 	mainFragment;
	Animation 	fade_in;
	Animation 	fade_out;

	private AlertDialog customDialog;
	/**
	 * Every delayed runnable goes through this one handler, so removeCallbacksAndMessages(null) in
	 * onDestroy cancels all that are still pending.
	 */
	private Handler handler = new Handler();

	/**
	 * 7*24*60*60*1000 = 604,800,000 ms; an int holds it because it stays below 2,147,483,647.
	 */
	private static int evaluate_time=7*24*60*60*1000;//7天后再显示评价dialog
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and again in onResume, so the static points to the newest
		// instance.
		ProjectApplication.mainActivity = this;
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);

		ShareSDK.setConnTimeout(20000);
		ShareSDK.setReadTimeout(20000);
		// Runs on every launch, but it broadcasts only while its own first-launch flag is still
		// true.
		createShortCut();
		// Loads the account state before the push callback and the fragment setup read channel_id,
		// isShowMainGide and isFirstIn.
		AccountStorage.getInstance().load(this);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(false);
		DisplayMetrics dm = DensityUtil.getDisplayMetrics(this);
		foConst.SCREEN_WIDTH  = dm.widthPixels; // 宽度
		foConst.SCREEN_HEIGHT = dm.heightPixels; // 高度
		foConst.SCREEN_DENSITY = dm.density; // 密度
		XGPushConfig.enableDebug(this, false);
		// Registration is asynchronous. On success the token is saved as channel_id and then sent
		// through BaiduBindTask with the default status 2. On failure it is only logged.
		XGPushManager.registerPush(getApplicationContext(),new XGIOperateCallback() {
		    @Override
		    public void onSuccess(Object data, int flag) {
		    	DLog.w("TPush", "+++ register push sucess. token:" + data);
		    	AccountStorage.getInstance().channel_id = data.toString();
		    	AccountStorage.getInstance().save(getApplicationContext());

		    	BaiduBindTask baiduTask = new BaiduBindTask();
		    	baiduTask.bind(AccountStorage.getInstance().channel_id);
		    }
		    @Override
		    public void onFail(Object data, int errCode, String msg) {
		    	DLog.w("TPush", "+++ register push fail. token:" + data
		    			+ ", errCode:" + errCode + ",msg:" + msg);

		    }
		});

		fragmentManager = getSupportFragmentManager();
		// One transaction builds the first stack: splash shown, main hidden, channel hidden when
		// needed. Any restored fragment with the same tag is detached first, so a recreated
		// activity does not keep the old copies next to the new ones.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// splash
		fragment = SplashFragment.newInstance();
		Fragment fment = fragmentManager.findFragmentByTag(SplashFragment.TAG);
		if(fment != null) {
			ft.detach(fment);
		}
		ft.add(R.id.mainframeLayout, fragment, SplashFragment.TAG).show(fragment);
		// main
		fment = fragmentManager.findFragmentByTag(MainFragment.TAG);
		if(fment != null) {
			ft.detach(fment);
		}
		mainFragment = MainFragment.newInstance();
		ft.add(R.id.mainframeLayout, mainFragment, MainFragment.TAG).hide(mainFragment);
		// ChannelMainFragment
		cmf = ChannelMainFragment.newInstance();
		if (AccountStorage.getInstance().isShowMainGide) {
			ft.add(R.id.mainframeLayout, cmf, ChannelMainFragment.TAG).hide(cmf);
		} else {
			// When the guide flag is off, any restored channel fragment is detached and cmf is
			// never attached.
			Fragment ff = fragmentManager.findFragmentByTag(ChannelMainFragment.TAG);
			if(ff != null) {
				ft.detach(ff);
			}
		}
		// Unlike commit, this does not throw if the state was already saved.
		ft.commitAllowingStateLoss();
		// The config request runs at the same time as the splash.
		executeUpdateCommentConfig();
		MobclickAgent.onEventBegin(this, "klmh_new_app_begin_event");

		// Built now but committed 2000 ms later inside the runnable. Its animations are set here,
		// and one branch replaces them to remove the enter animation.
		final FragmentTransaction fft = fragmentManager.beginTransaction();
		fft.setCustomAnimations(R.anim.guide_push_up_in, R.anim.guide_push_up_out);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					// Three cases. On the first install the guide replaces the splash and
					// isFirstIn is saved as false, so later launches skip it. Next, while
					// isShowMainGide is set, main and channel are shown and the flag is cleared.
					// Otherwise main appears with no enter animation.
					if(AccountStorage.getInstance().isFirstIn) {
						MobclickAgent.onEvent(MainFragmentActivity.this, foConst.CHANNEL_ID);
						Fragment guideFragment = GuideMainFragment.newInstance();
						fft.detach(fragment).add(R.id.mainframeLayout, guideFragment, GuideMainFragment.TAG).commitAllowingStateLoss();
						AccountStorage.getInstance().isFirstIn = false;
						AccountStorage.getInstance().save(getApplicationContext());
					} else {
						if(AccountStorage.getInstance().isShowMainGide) {
							fft.detach(fragment).show(mainFragment).show(cmf).commitAllowingStateLoss();
							AccountStorage.getInstance().isShowMainGide = false;
							AccountStorage.getInstance().save(getApplicationContext());
						} else {
							fft.setCustomAnimations(R.anim.guide_push_animate_none, R.anim.guide_push_up_out);
							fft.detach(fragment).show(mainFragment).commitAllowingStateLoss();
						}
					}
					//处理推送动态接口
					if( getIntent().getExtras()!= null){
						// -1 is the default for a missing extra and means no joke to open.
						// onNewIntent updates getIntent, but this check runs only inside this
						// runnable posted from onCreate.
						final int jokeid = getIntent().getExtras().getInt("jokeid", -1);

						if (jokeid != -1) {
							// Runs a further 2000 ms later, so the detail opens about 4000 ms
							// after creation. It goes on the back stack, so Back pops it through
							// super.onKeyDown.
							final FragmentTransaction fttmp = fragmentManager.beginTransaction();
							handler.postDelayed(new Runnable() {
				    			@Override
				    			public void run() {
									JokeDetailFragment jdf = JokeDetailFragment.newInstance(jokeid, 1, 1);
									fttmp.add(R.id.mainframeLayout, jdf, JokeDetailFragment.TAG)
										.addToBackStack(null).show(jdf).commitAllowingStateLoss();
				    			}
				    		},2000);
						}
					}
				}catch (Exception e){}
			}
		},2000);
		// The update check starts 5000 ms after creation, after the splash has been swapped out.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new MainFragment.DownloadAppHttpTask().executeUpdate();
			}
		},5000);
		long evaluateTime = SharePreferenceUtils.getSharePreferencesLongValue("evaluate_app");
		// Example: a stamp stored 3 days ago gives a difference of 259,200,000 ms, below
		// 604,800,000, so nothing is scheduled. A stamp of 0 or one a week old schedules the
		// dialog 60,000 ms after creation.
		if(evaluateTime == 0 || System.currentTimeMillis()-evaluateTime>=evaluate_time){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					openEvaluateDialog();
				}
			}, 1 * 60 * 1000);
		}
	}

	@SuppressLint("InflateParams")
	public	void	openEvaluateDialog(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater qqPhoneInflater 		= LayoutInflater.from(this);
		View 		qqPhoneView 			= qqPhoneInflater.inflate(R.layout.klmh_evaluate_layout, null);
		Button cancel= (Button) qqPhoneView.findViewById(R.id.eva_shpj_id);
		Button ok = (Button) qqPhoneView.findViewById(R.id.eva_pj_id);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MainFragmentActivity.this, "evaluate_shpj");
				// Stores the current time, so the seven-day check offers the dialog again a week
				// from now.
				SharePreferenceUtils.setSharePreferencesValue("evaluate_app",System.currentTimeMillis());
				customDialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				try {
					MobclickAgent.onEvent(MainFragmentActivity.this, "evaluate_pj");
                    // Doubling the stamp makes the current time minus the stamp negative, so the
                    // seven-day condition fails and the 0 check does not match either.
                    SharePreferenceUtils.setSharePreferencesValue("evaluate_app",System.currentTimeMillis()*2);
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}catch (Exception e){
					ToastUtil.show(getApplicationContext(),"请先安装腾讯应用宝！");
					// Reached when no activity can handle the market URI. Storing 0 makes the next
					// launch schedule the dialog again.
					SharePreferenceUtils.setSharePreferencesValue("evaluate_app",0L);
				}
			}
		});
		// Skin 1 switches the view and both buttons to the dark resources.
		if (1==AccountStorage.getInstance().skinId)	{
			qqPhoneView.setBackgroundResource(R.color.sys_default_bg_color_black);
			cancel.setBackgroundResource(R.drawable.sys_button_cancel_black);
			cancel.setTextColor(getResources().getColor(R.color.sys_default_text_color_black));
			ok.setBackgroundResource(R.drawable.sys_button_cancel_black);
			ok.setTextColor(getResources().getColor(R.color.sys_default_text_color_black));
			qqPhoneView.findViewById(R.id.btn_top_view).setBackgroundResource(R.color.color_action_top_black);
			qqPhoneView.findViewById(R.id.btn_split_view).setBackgroundResource(R.color.color_action_top_black);
		}
		builder.setView(qqPhoneView);
		customDialog = builder.create();
		// The dialog can close only through its buttons, since each calls dismiss on customDialog.
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Makes later getIntent calls return this intent instead of the one that started the
		// activity.
		setIntent(intent);
	}

	public void delShortcut(){


		  // Uses the same name and the same launcher intent as createShortCut, so both broadcasts
		  // describe the same shortcut.
		  Intent intent = new Intent();
		  intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		  intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		  Intent i = new Intent();
		  i.setAction(Intent.ACTION_MAIN);
		  i.addCategory(Intent.CATEGORY_LAUNCHER);
		  i.setComponent(new ComponentName(this, MainFragmentActivity.class));
		  intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
		  sendBroadcast(intent);

	}
	/**
	 * create shotcut
	 */
	private void createShortCut() {
		SharedPreferences prefs = getSharedPreferences(IS_FIRST_LAUNCH, 0);
		// Defaults to true, so a fresh install removes any old shortcut and then asks the launcher
		// for a new one.
		if (prefs.getBoolean(IS_FIRST_LAUNCH, true)) {
			delShortcut();
			Intent intent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			intent.putExtra("duplicate", false); // 不允许重复创建

			// 名字
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));

			// 图标
			Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
					R.drawable.icon);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			// 设置关联程序
			Intent launchIntent = new Intent(this,
					MainFragmentActivity.class);

			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

			// 发送广播
			sendBroadcast(intent);

		}
		// Written as false after every call, whatever the branch; commit writes synchronously.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(IS_FIRST_LAUNCH, false);
		editor.commit();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		DLog.i(TAG, "onPause");
	}
	public void onStop() {
		super.onStop();
		// Pairs with registerConnectStateReceiver in onStart. The try/catch absorbs the exception
		// that unregisterReceiver throws for a receiver that is not registered.
		unRegisterConnectStateReceiver();
		// Ends the event begun once in onCreate, but this runs on every stop.
		MobclickAgent.onEventEnd(this, "klmh_new_app_end_event");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		ShareSDK.stopSDK(this);
	}

	public void onResume() {
		super.onResume();
		ProjectApplication.mainActivity = this;
		CommTool.dealFirstRefresh();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, foConst.CHANNEL_ID_OPEN_COUNT);
		DLog.i(TAG, TAG + "_onResume");



		try{
			// Reports to XG push that the activity started; any exception is only logged.
			XGPushClickedResult click = XGPushManager.onActivityStarted(this);
			Log.d("TPush","onResumeXGPushClickedResult:" + click);
		}catch(Exception ex){
			DLog.e(TAG, ex);
		}


		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				MainFragment.TAG);
		if (fragment != null) {
			DLog.i(TAG, "fragment-->" + fragment+"fragment.isDetached()-->"+fragment.isDetached()+
        				"fragment.isRemoving()-->"+fragment.isRemoving());
		}
		// If the main fragment is gone, detached or being removed, it is removed and a fresh one
		// is added already shown. The field is updated too, so later code uses the new instance.
		if(fragment == null || fragment.isDetached()|| fragment.isRemoving()) {
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if(fragment != null) {
				ft.remove(fragment);
			}
			mainFragment = MainFragment.newInstance();
			ft.add(R.id.mainframeLayout, mainFragment, MainFragment.TAG).show(mainFragment).commitAllowingStateLoss();

        }


	}

	@Override
	public void onStart() {
		super.onStart();
		DLog.i(TAG, "onStart");
		registerConnectStateReceiver();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A registered back interface takes Back first and is then cleared. Otherwise, with an
		// empty back stack, two presses within 2000 ms exit. Example: presses at t and t+1500
		// exit; at t+2500 the toast shows again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if(getBackSelectInterface() != null) {
				getBackSelectInterface().backClick();
				setBackSelectInterface(null);
			} else {
				if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						ToastUtil.show(this, "再按一次退出程序");
						exitTime = System.currentTimeMillis();
					} else {
						// The download model is destroyed before finish, and System.exit(0) ends
						// the process.
						JokeDownloadModel.getInstance().destroy();
						finish();
						System.exit(0);
					}
				} else {
					return super.onKeyDown(keyCode, event);
				}

			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Starts at 0, so the first Back press always passes the 2000 ms test and shows the toast.
	 */
	long exitTime = 0;

	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {

		try {
			// A status other than 200 leaves this empty, and new JSONObject("") throws, so the
			// catch block reloads the stored values.
			String requestData = "";
			if (response.statusCode == 200) {
				requestData = new String(task.response.data);
			}

			DLog.i(TAG, requestData);
			JSONObject jr = new JSONObject(requestData);
			int code = jr.optInt("code");
			// A positive code applies each value and saves it; any other code reloads the last
			// saved set.
			if(code > 0)
			{
				JSONObject jo = jr.optJSONObject("data");
				// getString throws when version is missing, which sends control to the catch
				// block. The optInt and optLong reads give 0 when a key is missing.
				foConst.REMOTE_VERSION = jo.getString("version");
				SharePreferenceUtils.setSharePreferencesValue("version", foConst.REMOTE_VERSION);
				foConst.IMAGE_MAX_HEIGHT = jo.optInt("joke_img_max_height");
				SharePreferenceUtils.setSharePreferencesValue("joke_img_max_height", foConst.IMAGE_MAX_HEIGHT);
				foConst.IMAGE_MAX_WIDTH = jo.optInt("joke_img_max_width");
				SharePreferenceUtils.setSharePreferencesValue("joke_img_max_width", foConst.IMAGE_MAX_WIDTH);
				foConst.IMAGE_SIZE = jo.optInt("joke_img_size");
				SharePreferenceUtils.setSharePreferencesValue("joke_img_size", foConst.IMAGE_SIZE);
				foConst.COMMENT_SEND_MIN_TIME = jo.optInt("comment_send_min_time");
				SharePreferenceUtils.setSharePreferencesValue("comment_send_min_time", foConst.COMMENT_SEND_MIN_TIME);
				foConst.LIST_FORCE_REFRESH_TIME = jo.optLong("list_force_refresh_time");
				SharePreferenceUtils.setSharePreferencesValue("list_force_refresh_time", foConst.LIST_FORCE_REFRESH_TIME);

				foConst.LIST_FORCE_REFRESH_TIME_NEW = jo.optLong("list_force_refresh_time_new");
				SharePreferenceUtils.setSharePreferencesValue("list_force_refresh_time_new", foConst.LIST_FORCE_REFRESH_TIME_NEW);
				// Example: [3,5] gives the array {"3","5"} and the string "3,5," and then "3,5"
				// once the last comma is cut off. An empty array makes substring(0,-1) throw,
				// which also ends in the catch block.
				JSONArray arr = jo.getJSONArray("score_joke_kept");
				String[] arrs = new String[arr.length()];
				String arrtmp = "";
				for(int i = 0, len = arr.length(); i < len; i ++) {
					arrs[i] = arr.optInt(i)+"";
					arrtmp += arrs[i]+",";
				}
				arrtmp = arrtmp.substring(0, arrtmp.length()-1);
				DLog.i(TAG, "1arrtmp-->"+arrtmp);
				foConst.SCORE_JOKE_KEPT = arrs;
				SharePreferenceUtils.setSharePreferencesValue("score_joke_kept", arrtmp);

				arr = jo.getJSONArray("score_joke_maryane");
				arrs = new String[arr.length()];
				arrtmp = "";
				for(int i = 0, len = arr.length(); i < len; i ++) {
					arrs[i] = arr.optInt(i)+"";
					arrtmp += arrs[i]+",";
				}
				arrtmp = arrtmp.substring(0, arrtmp.length()-1);
				DLog.i(TAG, "2arrtmp-->"+arrtmp);
				foConst.SCORE_JOKE_MARYANE = arrs;
				SharePreferenceUtils.setSharePreferencesValue("score_joke_maryane", arrtmp);
			} else {
				foConst.REMOTE_VERSION =  SharePreferenceUtils.getSharePreferencesValue("version");
				foConst.IMAGE_MAX_HEIGHT =  SharePreferenceUtils.getSharePreferencesIntValue("joke_img_max_height");
				foConst.IMAGE_MAX_WIDTH =  SharePreferenceUtils.getSharePreferencesIntValue("joke_img_max_width");
				foConst.IMAGE_SIZE =  SharePreferenceUtils.getSharePreferencesIntValue("joke_img_size");
				foConst.COMMENT_SEND_MIN_TIME =  SharePreferenceUtils.getSharePreferencesIntValue("comment_send_min_time");
				foConst.LIST_FORCE_REFRESH_TIME =  SharePreferenceUtils.getSharePreferencesLongValue("list_force_refresh_time");
				// split(",") turns "3,5" back into {"3","5"}; an empty stored string gives one
				// empty element.
				foConst.SCORE_JOKE_KEPT =  SharePreferenceUtils.getSharePreferencesValue("score_joke_kept").split(",");
				foConst.SCORE_JOKE_MARYANE =  SharePreferenceUtils.getSharePreferencesValue("score_joke_maryane").split(",");
			}
			DLog.i(TAG, jr.toString());
		} catch (Exception e) {
			foConst.REMOTE_VERSION =  SharePreferenceUtils.getSharePreferencesValue("version");
			foConst.IMAGE_MAX_HEIGHT =  SharePreferenceUtils.getSharePreferencesIntValue("joke_img_max_height");
			foConst.IMAGE_MAX_WIDTH =  SharePreferenceUtils.getSharePreferencesIntValue("joke_img_max_width");
			foConst.IMAGE_SIZE =  SharePreferenceUtils.getSharePreferencesIntValue("joke_img_size");
			foConst.COMMENT_SEND_MIN_TIME =  SharePreferenceUtils.getSharePreferencesIntValue("comment_send_min_time");
			foConst.LIST_FORCE_REFRESH_TIME =  SharePreferenceUtils.getSharePreferencesLongValue("list_force_refresh_time");
			foConst.SCORE_JOKE_KEPT =  SharePreferenceUtils.getSharePreferencesValue("score_joke_kept").split(",");
			foConst.SCORE_JOKE_MARYANE =  SharePreferenceUtils.getSharePreferencesValue("score_joke_maryane").split(",");
		}
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskRequest request) {
		// Fills the request with the config URL and the stored version, "0" when none is stored,
		// and then replaces the parameters with the map from generateGetXsign.
		task.request.url = url;
		task.request.method = 0;
		HashMap<String,String> params = new HashMap<String,String>();
		String versionTmp = SharePreferenceUtils.getSharePreferencesValue("version");
		if("".equals(versionTmp)) {
			versionTmp = "0";
		}
		DLog.i(TAG, "versionTmp-->"+versionTmp);
		params.put("version", versionTmp);
		params = CommTool.generateGetXsign(url,params);
		task.request.params = params;
	}

	public void executeUpdateCommentConfig() {
		// The activity is canceler, pre-plugin and post-plugin, so it builds the request and also
		// handles its response.
		HAHttpTask task = new HAHttpTask();
		task.canceler = this;
		task.addPostPlugin(this);
		task.addPrePlugin(this);
		ProjectApplication.httpTaskExecutor.executeTask(task);
	}

	private ConnectStateReceiver connectStateReceiver = new ConnectStateReceiver();

	private void registerConnectStateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Listens only for this custom action string, not the system connectivity action.
		intentFilter.addAction("CONNECTION_CHANGE");
		registerReceiver(connectStateReceiver, intentFilter);
	}

	private void unRegisterConnectStateReceiver() {

		try {
			unregisterReceiver(connectStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ConnectStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives 0 and is ignored. A positive state refetches the config only
			// while no remote version is known.
			int state = intent.getIntExtra("STATE", 0);
			if(state > 0) {
				if(foConst.REMOTE_VERSION == null || "".equals(foConst.REMOTE_VERSION)) {
					executeUpdateCommentConfig();
				}
			}
		}
	}

	/**
	 * channelid and status are fields set by bind or unbind and read later, when the pre-plugin
	 * runs, so overlapping calls on one instance share them.
	 */
	public static class BaiduBindTask  implements HAHttpTaskPostPlugin, HAHttpTaskPrePlugin {

		private String channelid = "";
		private int status = 2;
		@Override
		public void onHttpTaskPrePluginExecute(HAHttpTask task,
				HAHttpTask.HAHttpTaskRequest request) {
			// Both endpoints use method 1. Only the bind request sends status, and both are signed
			// with the current user's token and token secret.
			request.method = 1;
			HashMap<String,String> params = new HashMap<String,String>();

			if("bind".equals(task.flag)) {
				request.url = ProjectConst.PATH_BD_PUSH_BIND;

				params.put("status", status+"");
			} else {
				request.url = ProjectConst.PATH_BD_PUSH_UNBIND;

			}
			params.put("channel_id", channelid);
			request.params = CommTool.generateXsign(request.url,params,ProjectApplication.getCurrentUser().getToken(),ProjectApplication.getCurrentUser().getToken_secret());
		}
		@Override
		public void onHttpTaskPostPluginExecute(HAHttpTask task,
				HAHttpTask.HAHttpTaskResponse response) {
			// Only a 200 response is read; the body is logged, and a parse failure only prints its
			// stack trace.
			if (response.statusCode == 200) {
				String requestData = new String(task.response.data);

				try {
					DLog.i(MainFragmentActivity.class.getName(), "MainFragmentActivity--> "+requestData);
					JSONObject jr = new JSONObject(requestData);
					int code = jr.optInt("code");
					jr.optString("message");

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		public void 	bind(String channelId, int status) {
			channelid = channelId;
			this.status = status;
			HAHttpTask task = new HAHttpTask();
			task.canceler = this;
			task.addPostPlugin(this);
			task.addPrePlugin(this);
			task.flag = "bind";
			// Before executing, it calls cancelTaskByIdentify with the same flag, "bind" here and
			// "unbind" in unbind.
			ProjectApplication.httpTaskExecutor.cancelTaskByIdentify(task.flag);
			ProjectApplication.httpTaskExecutor.executeTask(task);
		}
		public void 	bind(String channelId) {
			// Uses 2, the same value the status field starts with.
			bind(channelId, 2);
		}
		public void 	unbind(String channelId) {
			channelid = channelId;
			HAHttpTask task = new HAHttpTask();
			task.canceler = this;
			task.addPostPlugin(this);
			task.addPrePlugin(this);
			task.flag = "unbind";
			ProjectApplication.httpTaskExecutor.cancelTaskByIdentify(task.flag);
			ProjectApplication.httpTaskExecutor.executeTask(task);
		}
	}
}
