package com.belrovio.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.user.space.UserSpaceFragment;
import com.calriro.customview.MyTextView;
import com.calriro.project.ProjectApplication;
import com.calriro.project.foConst;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 项目通用工具：请求签名、登录状态、应用文件夹、设备信息等。
 */
public class CommTool {
	/**
	 * 设备 id，由 initSystem 设置。
	 */
	public static String telPhoneDevice;

	/**
	 * 读取屏幕尺寸与密度到 foConst，并取设备 id（无权限时用 ANDROID_ID）。
	 */
	public static void initSystem(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		foConst.SCREEN_WIDTH = dm.widthPixels;
		foConst.SCREEN_HEIGHT = dm.heightPixels;
		foConst.SCREEN_DENSITY = dm.density;
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			DLog.w("CommTool", "no device id: " + e);
		}
		telPhoneDevice = id != null ? id : Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * POST 请求签名，不带用户。
	 */
	public static HashMap<String, String> generateXsign(String url, HashMap<String, String> params) {
		return sign("POST", url, params, null, null);
	}

	/**
	 * POST 请求签名，带用户的 token 与 token_secret。
	 */
	public static HashMap<String, String> generateXsign(String url, HashMap<String, String> params,
			String token, String tokenSecret) {
		return sign("POST", url, params, token, tokenSecret);
	}

	public static HashMap<String, String> generateGetXsign(String url, HashMap<String, String> params) {
		return sign("GET", url, params, null, null);
	}

	public static HashMap<String, String> generateGetXsign(String url, HashMap<String, String> params,
			String token, String tokenSecret) {
		return sign("GET", url, params, token, tokenSecret);
	}

	// 签名：返回参数的副本，加上 token（有时）与 sign = md5(方法 & url & 按键排序的 k=v&… + token_secret)
	private static HashMap<String, String> sign(String method, String url,
			HashMap<String, String> params, String token, String tokenSecret) {
		HashMap<String, String> result = new HashMap<String, String>(params);
		if (token != null && token.length() > 0)
			result.put("token", token);
		StringBuilder base = new StringBuilder(method).append('&').append(url).append('&');
		for (Map.Entry<String, String> e : new TreeMap<String, String>(result).entrySet()) {
			base.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		result.put("sign", MD5.GetMD5Code(base + (tokenSecret == null ? "" : tokenSecret)));
		return result;
	}

	/**
	 * 已登录：当前用户有 token。
	 */
	public static boolean isUserLogin() {
		String token = ProjectApplication.getCurrentUser().getToken();
		return token != null && token.length() > 0;
	}

	/**
	 * 同 isUserLogin()，showHint 为 true 时未登录会提示“请先登录”。
	 */
	public static boolean isUserLogin(boolean showHint) {
		boolean login = isUserLogin();
		if (!login && showHint)
			ToastUtil.show(ProjectApplication.mContext, "请先登录");
		return login;
	}

	/**
	 * 按名称取资源 id，如 getRID("day_1", "id", ctx)。
	 */
	public static int getRID(String name, String defType, Context context) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	/**
	 * 应用文件夹下的子文件夹（不存在时创建）：外部存储上本应用的 files 目录，没有外部存储时用内部 files 目录。
	 */
	public static String getAppFolder(String name) {
		Context ctx = ProjectApplication.mContext;
		File base = ctx.getExternalFilesDir(null);
		File dir = new File(base != null ? base : ctx.getFilesDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 保存图片等下载文件的文件夹。
	 */
	public static String getDownloadFolder() {
		return getAppFolder("download");
	}

	/**
	 * 用户数据（头像等）的文件夹。
	 */
	public static String getUserDatabaseFolder() {
		return getAppFolder("user");
	}

	public static int getNumCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * 每次回到主界面时判断列表是否要强制刷新：距上次刷新超过 foConst.LIST_FORCE_REFRESH_TIME
	 * 时把 "time_first_load_refresh" 置为 true（并记下这次的时间），否则置为 false。
	 */
	public static void dealFirstRefresh() {
		long now = System.currentTimeMillis();
		long last = SharePreferenceUtils.getSharePreferencesLongValue("time_last_load_refresh");
		boolean refresh = last > 0 && foConst.LIST_FORCE_REFRESH_TIME > 0
				&& now - last > foConst.LIST_FORCE_REFRESH_TIME;
		SharePreferenceUtils.setSharePreferencesValue("time_first_load_refresh", refresh);
		if (refresh || last == 0)
			SharePreferenceUtils.setSharePreferencesValue("time_last_load_refresh", now);
	}

	/**
	 * 复制到剪贴板。
	 */
	public static void copy(String text, Context context) {
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * 打开系统短信，正文为 body。
	 */
	public static void sendSmsWithDefault(Context context, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null)
			hideSoftInput(focus);
	}

	public static void hideSoftInput(View view) {
		((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 把 text 中的 [TAG]id=文字[:TAG] 换成可点击的“文字”（URLSpan "TAG:id"），并把各段的
	 * {开始, 结束} 交给 textView.setSelectArr。点击 MHU 段打开该用户的空间（隐藏 fragmentTag
	 * 的界面）；其他标记的点击由 MyTextView 处理。
	 */
	public static CharSequence getSpannableText(final String tag, final FragmentActivity activity,
			MyTextView textView, String text, final String fragmentTag) {
		String open = "[" + tag + "]", close = "[:" + tag + "]";
		SpannableStringBuilder sb = new SpannableStringBuilder();
		List<int[]> ranges = new ArrayList<int[]>();
		if (text == null)
			text = "";
		int from = 0, start;
		while ((start = text.indexOf(open, from)) >= 0) {
			int end = text.indexOf(close, start);
			if (end < 0)
				break;
			sb.append(text, from, start);
			String seg = text.substring(start + open.length(), end);
			int eq = seg.indexOf('=');
			final String id = eq < 0 ? "" : seg.substring(0, eq);
			int spanStart = sb.length();
			sb.append(seg.substring(eq + 1));
			sb.setSpan(new URLSpan(tag + ":" + id) {
				@Override
				public void onClick(View widget) {
					if ("MHU".equals(tag))
						openUserSpace(activity, Integer.parseInt(id), fragmentTag);
				}
			}, spanStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ranges.add(new int[] { spanStart, sb.length() });
			from = end + close.length();
		}
		sb.append(text, from, text.length());
		textView.setSelectArr(ranges.toArray(new int[ranges.size()][]));
		return sb;
	}

	private static void openUserSpace(FragmentActivity activity, int userId, String fragmentTag) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.pop_left_in,
				R.anim.pop_right_out);
		Fragment fragment = UserSpaceFragment.newInstance(userId);
		ft.add(R.id.mainframeLayout, fragment, UserSpaceFragment.TAG).addToBackStack(null);
		Fragment under = fm.findFragmentByTag(fragmentTag);
		if (under != null)
			ft.hide(under);
		ft.show(fragment).commitAllowingStateLoss();
	}
}
