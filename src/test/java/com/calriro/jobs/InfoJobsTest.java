/*
 * Drives the app's information and settings screens end to end against the shared test server,
 * then checks what the server's Store recorded and what the app saved in its AccountStorage
 * preferences. Most tests start from userCentre, which signs in a fresh user and opens the user
 * centre from the main screen. The feedback helper looks up server-side feedback by its text. The
 * update test overwrites the version the server offers, so it saves the old values in
 * serverVersion, and the @After method writes them back.
 */
package com.calriro.jobs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrovio.util.StringUtils;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.checknewversion.CheckNewVersionFragment;
import com.calriro.KLMaHua.fragment.main.MainFragment;
import com.calriro.KLMaHua.fragment.user.AdviceFragment;
import com.calriro.KLMaHua.fragment.user.MessageFragment;
import com.calriro.KLMaHua.fragment.user.UserSetFragment;
import com.calriro.project.ProjectConst;
import com.calriro.project.foConst;
import com.calriro.server.Store;
import com.calriro.testing.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/** The web pages and their links, settings and night mode, the app update, feedback. */
public class InfoJobsTest extends AppTest {
	/**
	 * Null unless the update test ran; otherwise it holds appVersion, appName and appInfo in that
	 * order, read by reflection before they are overwritten.
	 */
	private String[] serverVersion;

	/** The server is shared by the JVM's tests: put back the version it offered. */
	@After
	public void restoreServerVersion() {
		// Other tests leave the field null, so the server's version is only rewritten after the
		// update test saved it.
		if (serverVersion != null) {
			// Writes the three saved strings back in the order they were captured; the fourth
			// argument is the APK bytes, which the update test set at 162.
			store().setAppVersion(serverVersion[0], serverVersion[1], serverVersion[2], null);
		}
	}

	/** The user centre, reached from the main screen, for a signed-in fresh user. */
	private Store.User userCentre() {
		// The returned user lets tests compare its id with the user_id string the server records.
		Store.User u = newUser(0);
		signIn(u);
		launchMain();
		// The home button opens the user centre, which the message, settings and feedback buttons
		// clicked later depend on.
		click(R.id.home);
		return u;
	}

	private SharedPreferences accountStorage() {
		return context().getSharedPreferences("AccountStorage", 0);
	}

	private int color(int res) {
		return activity.getResources().getColor(res);
	}

	private static Map<String, String> feedback(String content) {
		// The lock is held because the app's requests add feedback from other threads; null until
		// the matching entry arrives, which is what waitFor polls for.
		synchronized (store()) {
			return store().feedback.stream().filter(f -> content.equals(f.get("content"))).findFirst().orElse(null);
		}
	}

	/** The signed messages page from the server; its report link opens feedback about that comment. */
	@Test
	public void messagePageIsSignedAndItsReportLinkOpensFeedbackForThatComment() throws Exception {
		Store.User u = userCentre();
		click(R.id.message_id);
		assertTrue(waitFor(() -> top() instanceof MessageFragment && onScreen("我的消息")));
		WebView web = ((MessageFragment) top()).webView;
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.startsWith(ProjectConst.PATH_JOKE_MY_FEED + "?"));
		assertTrue(url.contains("request_source=web_browser"));
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), UTF_8).contains("<title>我的消息</title>"));
		}

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mahua://fankui?obj_id=7&obj_type=2&type=3"));
		assertTrue(waitFor(() -> top() instanceof AdviceFragment));
		type(R.id.advice_content, "这条评论骂人");
		click(R.id.right_btn);
		assertTrue(waitFor(() -> feedback("这条评论骂人") != null));
		Map<String, String> f = feedback("这条评论骂人");
		assertEquals("7", f.get("obj_id"));
		assertEquals("2", f.get("obj_type"));
		assertEquals("3", f.get("type"));
		assertEquals("" + u.id, f.get("user_id"));
	}

	/** Font, push and GIF settings stored in AccountStorage, the rows re-sized; cache cleared after confirming. */
	@Test
	public void settingsAreStoredAndBigFontResizesTheRows() {
		launchMain();
		assertTrue(waitFor(() -> view(R.id.content_text) != null && view(R.id.content_text).isShown()));
		TextView row = view(R.id.content_text);
		float before = row.getTextSize();
		click(R.id.home);
		click(R.id.m_set);
		assertTrue(waitFor(() -> top() instanceof UserSetFragment));
		click(R.id.font_big);
		click(R.id.joke_push_btn);
		click(R.id.gif_auto_btn);
		// Each default passed to getInt or getBoolean is the opposite of the expected value, so a
		// missing key fails the assertion.
		assertEquals(1, accountStorage().getInt("fontSize", 0));
		assertFalse(accountStorage().getBoolean("isPushJoke", true));
		assertTrue(accountStorage().getBoolean("isAutoPlay", false));
		assertTrue(row.getTextSize() > before);

		click(R.id.clear_cache_btn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否清除应用缓存?", shadowOf(dialog).getMessage().toString());
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		// Gives the clearing time to finish; afterwards the size label must be digits followed by
		// B, such as "0B".
		run(200);
		assertEquals("缓存已清除", lastToast());
		assertTrue(((TextView) view(R.id.cache_size_view)).getText().toString().matches("\\d+B"));
	}

	/** Night mode from the user centre, saved, recolours the open screens and the next one. */
	@Test
	public void nightModeFromTheUserCentreRecoloursTheScreens() {
		launchMain();
		click(R.id.home);
		// Captured before the switch, so the check at 142 proves the screen that was already open
		// was recoloured.
		View centre = top().getView();
		click(R.id.m_light_night_set);
		assertEquals(1, accountStorage().getInt("skinId", 0));
		int black = color(R.color.sys_default_bg_color_black);
		assertEquals(black, ((ColorDrawable) centre.getBackground()).getColor());
		// The main fragment stays underneath the user centre, and its first child's background
		// must turn black too.
		Fragment main = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainFragment)
				.findFirst().get();
		assertEquals(black, ((ColorDrawable) ((ViewGroup) main.getView()).getChildAt(0).getBackground()).getColor());
		click(R.id.m_set);
		assertTrue(waitFor(() -> top() instanceof UserSetFragment));
		// A settings screen opened after the switch must come up with the night text colour.
		assertEquals(color(R.color.color_list_title_black), ((TextView) view(R.id.font_btn)).getCurrentTextColor());
	}

	/** The check 5 s after start offers the update, which is downloaded and installed; none in Settings → toast. */
	@Test
	public void updateOfferedAtStartIsDownloadedAndInstalledAndSettingsSaysLatestWhenNone() throws Exception {
		serverVersion = new String[3];
		String[] names = { "appVersion", "appName", "appInfo" };
		for (int i = 0; i < 3; i++) {
			Field f = Store.class.getDeclaredField(names[i]);
			f.setAccessible(true);
			serverVersion[i] = (String) f.get(store());
		}
		byte[] apk = "PK-new-version".getBytes(UTF_8);
		store().setAppVersion("9.0.0", "快乐麻花 9.0", "夜间模式更护眼", apk);
		launchMain();
		// There is no click here, because the app's own check after start opens the update screen;
		// waitFor has to outlast that delay.
		assertTrue(waitFor(() -> top() instanceof CheckNewVersionFragment));
		assertTrue(onScreen("快乐麻花 9.0") && onScreen("夜间模式更护眼"));
		String url = ((CheckNewVersionFragment) top()).url;
		click(R.id.download_id);
		// The file name is the md5 of the offered URL, so the expected path depends on the exact
		// URL the fragment holds.
		File file = new File(ProjectConst.kPathDownloadFile(StringUtils.md5(url)));
		assertTrue(waitFor(file::isFile));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());

		// Puts back the original version so the server offers nothing newer; a manual check must
		// then toast the latest-version message and show the build's VERSION_NAME.
		restoreServerVersion();
		click(R.id.cancel_id);
		click(R.id.home);
		click(R.id.m_set);
		assertTrue(waitFor(() -> top() instanceof UserSetFragment));
		click(R.id.check_newversion_btn);
		assertTrue(waitFor(() -> "亲，当前是最新版本哦！".equals(lastToast())));
		assertEquals(foConst.VERSION_NAME, ((TextView) view(R.id.version_code_view)).getText().toString());

		// A higher version without an APK proves the settings button reaches the same update
		// screen as the check at start.
		store().setAppVersion("10.0.0", "快乐麻花 10.0", "夜间模式更护眼", null);
		click(R.id.check_newversion_btn);
		assertTrue(waitFor(() -> top() instanceof CheckNewVersionFragment));
	}

	/** Empty content and a non-numeric QQ are refused; a good one is stored by the server. */
	@Test
	public void feedbackRefusesEmptyContentAndBadQqAndStoresAGoodOne() {
		Store.User u = userCentre();
		click(R.id.m_feedback);
		assertTrue(waitFor(() -> top() instanceof AdviceFragment));
		type(R.id.advice_qq, "12345");
		// Content is checked before the QQ number: a valid QQ with empty content still gets the
		// content toast.
		click(R.id.right_btn);
		assertEquals("请输入反馈内容", lastToast());
		type(R.id.advice_content, "希望能加个收藏夹");
		type(R.id.advice_qq, "qq12345");
		click(R.id.right_btn);
		assertEquals("QQ号码格式不正确", lastToast());
		type(R.id.advice_qq, "12345");
		click(R.id.right_btn);
		assertTrue(waitFor(() -> "谢谢您宝贵的意见！".equals(lastToast())));
		Map<String, String> f = feedback("希望能加个收藏夹");
		assertEquals("12345", f.get("qq"));
		// Feedback sent from the user centre is stored with type 1, unlike type 3 from the report
		// link.
		assertEquals("1", f.get("type"));
		assertEquals("" + u.id, f.get("user_id"));
		// Once the submission succeeds, the feedback form leaves the top of the stack.
		assertTrue(waitFor(() -> !(top() instanceof AdviceFragment)));
	}
}
