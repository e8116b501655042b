/*
 * Drives the app from its launcher activity through each start-up and shell behaviour: splash and
 * the double-Back exit, the first-run guide with its overlays and launcher shortcut, the one-time
 * page overlays, the timed rating prompt, the network hint, the remote config with push binding,
 * and the WeChat entry activity. Each test seeds the default or AccountStorage preferences before
 * launching, because the app reads them at start. It then advances the main looper with run,
 * idleFor or waitFor and checks the top fragment, screen texts, toasts, dialogs, broadcasts,
 * started intents or what the shared server Store recorded.
 */
package com.calriro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.activity.MainFragmentActivity;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.KLMaHua.fragment.guide.GuideMainFragment;
import com.calriro.KLMaHua.fragment.guide.detail.ChannelAuditFragment;
import com.calriro.KLMaHua.fragment.guide.detail.ChannelDownloadFragment;
import com.calriro.KLMaHua.fragment.guide.detail.ChannelMainFragment;
import com.calriro.KLMaHua.fragment.guide.detail.ChannelpublishFragment;
import com.calriro.KLMaHua.fragment.jokedownload.JokeDownloadFragment;
import com.calriro.KLMaHua.fragment.main.AuditFragment;
import com.calriro.KLMaHua.fragment.main.MainFragment;
import com.calriro.KLMaHua.fragment.main.PublishFragment;
import com.calriro.KLMaHua.fragment.main.SplashFragment;
import com.calriro.KLMaHua.wxapi.WXEntryActivity;
import com.calriro.project.foConst;
import com.calriro.server.Store;
import com.calriro.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start and shell jobs: splash, guide, rating prompt, network hint, config, push and WeChat. */
public class StartJobsTest extends AppTest {
	/**
	 * The network hint's text as shown; onScreen matches it as a substring of any visible text.
	 */
	private static final String HINT = "网络出错啦，请点击检查网络设置 >";

	/**
	 * Default preferences, where the tests find the rating time and the fetched config values.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/**
	 * Mode 0 is the private file mode; this file holds the guide and overlay flags and the push
	 * channel_id.
	 */
	private static SharedPreferences account() {
		return context().getSharedPreferences("AccountStorage", 0);
	}

	/**
	 * Marks only the first-run guide and the main overlay as seen, unlike launchMain, so the page
	 * overlays are still due.
	 */
	private static void returningUser() {
		account().edit().putBoolean("isFirstIn", false).putBoolean("isShowMainGide", false).commit();
	}

	/** Taps the middle of the screen, where a full-screen overlay takes the touch. */
	private void tapTop() {
		// The decor view's centre lies under any full-screen overlay, so the overlay gets the
		// touch.
		tap(activity.getWindow().getDecorView());
	}

	/**
	 * Collects every broadcast the application has sent so far in this test with this action, in
	 * sending order, so counts grow across launches.
	 */
	private List<Intent> broadcasts(String action) {
		List<Intent> out = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				out.add(i);
			}
		}
		return out;
	}

	/**
	 * Moves the main looper's clock without run's real sleeps and view settling, so a minute of
	 * app time costs almost no real time.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// Splash, then the main screen; Back toasts, a second Back within 2 s exits.
	@Test
	public void splashThenMainAndBackTwiceExits() {
		returningUser();
		activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		assertTrue(top() instanceof SplashFragment);
		assertTrue(onScreen(activity.getString(R.string.app_name)));
		// 2600 ms lets the splash finish and hand over to the main screen.
		run(2600);
		assertTrue(top() instanceof MainFragment);

		back();
		assertEquals("再按一次退出程序", lastToast());
		// the app times the two presses by the wall clock
		long first = System.currentTimeMillis();
		// Waiting past 2 s lets the first press expire, so the next press counts as a first press
		// again and only toasts.
		waitFor(() -> System.currentTimeMillis() - first > 2100);
		ShadowToast.reset();
		back();
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(activity.isFinishing());

		// the second press ends the process: a security manager stops System.exit and records it
		final int[] exit = { -1 };
		// The previous manager is put back in finally so the recording one doesn't outlive this
		// test.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// An empty permission check allows everything else, including restoring the old
			// manager.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				// Throwing keeps the test JVM alive; back() then ends in this exception.
				throw new SecurityException();
			}
		});
		try {
			back();
		} catch (SecurityException expected) {
			// System.exit(0) refused
		} finally {
			System.setSecurityManager(old);
		}
		// exit[0] starts at -1, so 0 proves System.exit was called with status 0.
		assertEquals(0, exit[0]);
		assertTrue(activity.isFinishing());
	}

	// The first launch sends the shortcut and shows the guide and the main overlay; neither comes again.
	@Test
	public void firstLaunchGuideOverlayAndShortcutOnlyOnce() {
		// No flags are set, so this is a first launch.
		launch();
		assertTrue(top() instanceof GuideMainFragment);
		ViewPager pager = view(R.id.direction_pager);
		assertEquals(4, pager.getAdapter().getCount());
		// The last of the four pages; run(500) lets it settle so the open button is shown, which
		// click requires.
		pager.setCurrentItem(3);
		run(500);
		click(R.id.open_main_btn);
		assertTrue(top() instanceof ChannelMainFragment);
		assertTrue(onScreen("点这里进入个人中心"));
		tapTop();
		assertTrue(onScreen("在这里投稿和审核笑话"));
		tapTop();
		assertTrue(onScreen("左右滑动切换频道"));
		tapTop();
		assertTrue(onScreen("喜欢的笑话可以打赏和包养哦"));
		tapTop();
		assertTrue(top() instanceof MainFragment);
		// Both flags default to true here, so false proves the app stored them.
		assertFalse(account().getBoolean("isFirstIn", true));
		assertFalse(account().getBoolean("isShowMainGide", true));

		List<Intent> installs = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT");
		assertEquals(1, installs.size());
		assertEquals(1, broadcasts("com.android.launcher.action.UNINSTALL_SHORTCUT").size());
		Intent install = installs.get(0);
		assertEquals(activity.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The default true means false proves the app put the extra.
		assertFalse(install.getBooleanExtra("duplicate", true));
		Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainFragmentActivity.class.getName(), target.getComponent().getClassName());

		launch();
		assertTrue(top() instanceof MainFragment);
		// Still one install broadcast: the second launch sent no shortcut.
		assertEquals(1, broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").size());
	}

	/** The entry opens the page under its overlay; a tap removes the overlay; the next visit has none. */
	private void overlayOnlyOnce(int entry, Class<?> overlay, Class<?> page) {
		click(entry);
		assertTrue(overlay.isInstance(top()));
		tapTop();
		assertTrue(page.isInstance(top()));
		// Back leaves the page before the entry is clicked a second time.
		back();
		click(entry);
		assertTrue(page.isInstance(top()));
	}

	// Publish, Audit and Download each show their overlay the first time only.
	@Test
	public void pageOverlaysShowOnce() {
		returningUser();
		signIn(newUser(100));
		launch();
		overlayOnlyOnce(R.id.main_publish_id, ChannelpublishFragment.class, PublishFragment.class);
		back();
		overlayOnlyOnce(R.id.main_audit_id, ChannelAuditFragment.class, AuditFragment.class);
		back();
		click(R.id.home);
		overlayOnlyOnce(R.id.m_download, ChannelDownloadFragment.class, JokeDownloadFragment.class);

		// Each flag defaults to true in the read, so false proves the app cleared it.
		assertFalse(account().getBoolean("isShowPublishGide", true));
		assertFalse(account().getBoolean("isShowAuditGide", true));
		assertFalse(account().getBoolean("isShowDownloadJokeGuide", true));
	}

	// The prompt comes 60 s after start; "later" stores now, which holds it back for 7 days.
	@Test
	public void ratePromptAfterAMinuteAndLater() {
		launchMain();
		idleFor(56000);
		run(200); // 58.8 s after the start
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// 58.8 s plus 2.2 s gives 61 s, past the 60 s mark.
		idleFor(2000);
		run(200);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// The "later" button per this test's comment.
		tap(dialog.findViewById(R.id.eva_shpj_id));
		assertFalse(dialog.isShowing());
		// The stored time must be within 1000 ms of the current time.
		assertEquals(System.currentTimeMillis(), prefs().getLong("evaluate_app", 0), 1000);

		launchMain();
		idleFor(60000);
		run(200);
		// A minute after the relaunch the latest dialog is still the old one, so no new prompt
		// appeared.
		assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());
	}

	// "Rate" with no market app toasts and stays due; with one it opens the market page and stops the prompt.
	@Test
	public void ratePromptRateButton() {
		// 8 days, 691 200 000 ms, ago is past the 7-day hold, so the prompt is due.
		prefs().edit().putLong("evaluate_app", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
		launchMain();
		idleFor(60000);
		run(200);
		// With checking on, starting an activity that nothing resolves fails, as with no market
		// app installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		tap(first.findViewById(R.id.eva_pj_id));
		assertEquals("请先安装腾讯应用宝！", lastToast());
		// The -1 default means 0 proves the app wrote 0.
		assertEquals(0, prefs().getLong("evaluate_app", -1));

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		launchMain();
		idleFor(60000);
		run(200);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != first && again.isShowing());
		tap(again.findViewById(R.id.eva_pj_id));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
		assertEquals(System.currentTimeMillis() * 2, prefs().getLong("evaluate_app", 0), 2000);
	}

	// A lost connection shows the hint on the main screen and on other pages; its return hides it.
	@Test
	public void networkHintWhenConnectionDrops() {
		launchMain();
		setConnected(false);
		assertTrue(onScreen(HINT));
		click(R.id.home);
		setConnected(false);
		assertTrue(onScreen(HINT));
		tap(((AbsFragment) top()).getHintView());
		// The hint opens the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		setConnected(true);
		assertFalse(onScreen(HINT));
	}

	/**
	 * Reports Wi-Fi as up or down and mobile as always down, so connectivity hangs on the flag
	 * alone. It then broadcasts CONNECTIVITY_ACTION so the app's receivers re-read the state, and
	 * runs 300 ms for them to act.
	 */
	private void setConnected(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, up, state));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
						false, NetworkInfo.State.DISCONNECTED));
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run(300);
	}

	// The config is fetched and stored, the push token saved and bound to the signed-in user.
	@Test
	public void startFetchesConfigAndBindsPush() {
		Store.User user = newUser(0);
		signIn(user);
		launchMain();
		// The stored version changes only after the config fetch completes.
		assertTrue(waitFor(() -> Store.CONFIG_VERSION.equals(prefs().getString("version", ""))));
		assertEquals(Store.CONFIG_VERSION, foConst.REMOTE_VERSION);
		assertEquals("5,10,20,30,40,50", prefs().getString("score_joke_maryane", ""));
		assertEquals("50,100,200", prefs().getString("score_joke_kept", ""));
		// Six entries, from the six comma-separated values stored in score_joke_maryane.
		assertEquals(6, foConst.SCORE_JOKE_MARYANE.length);
		String channel = account().getString("channel_id", null);
		assertNotNull(channel);
		// The store maps each push channel to a user id; boxing user.id lets equals compare it
		// with the map's value.
		assertTrue(waitFor(() -> Integer.valueOf(user.id).equals(store().pushBindings.get(channel))));
	}

	// When the server has nothing new (code 0) the values come back from the prefs.
	@Test
	public void configReloadedFromPrefsWhenNotFetched() {
		// Preferences start at the server's current version with values unlike the server's, so
		// the values seen must come from them.
		prefs().edit().putString("version", Store.CONFIG_VERSION).putString("score_joke_maryane", "1,2,3,4,5,6")
				.putString("score_joke_kept", "7,8,9").putInt("comment_send_min_time", 42).commit();
		// The statics outlive earlier tests in this JVM; clearing them makes non-null after launch
		// prove a reload.
		foConst.REMOTE_VERSION = null;
		foConst.SCORE_JOKE_MARYANE = null;
		launchMain();
		assertTrue(waitFor(() -> foConst.SCORE_JOKE_MARYANE != null));
		assertEquals("1,2,3,4,5,6", String.join(",", foConst.SCORE_JOKE_MARYANE));
		assertEquals("7,8,9", String.join(",", foConst.SCORE_JOKE_KEPT));
		assertEquals(42, foConst.COMMENT_SEND_MIN_TIME);
		assertEquals(Store.CONFIG_VERSION, foConst.REMOTE_VERSION);
	}

	// WeChat shows a message (toast of extInfo) or asks for one (the app is brought up).
	@Test
	public void wechatEntryShowsExtInfoAndLaunchesApp() {
		Intent show = new Intent(context(), WXEntryActivity.class).putExtra("wx_command", "show")
				.putExtra("wx_extinfo", "来自微信的消息");
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
		assertEquals("来自微信的消息", lastToast());
		// The entry activity finishes itself after showing the text.
		assertTrue(a.isFinishing());

		Intent get = new Intent(context(), WXEntryActivity.class).putExtra("wx_command", "get");
		WXEntryActivity b = Robolectric.buildActivity(WXEntryActivity.class, get).setup().get();
		Intent started = shadowOf(b).getNextStartedActivity();
		// The "get" command starts the main activity.
		assertEquals(MainFragmentActivity.class.getName(), started.getComponent().getClassName());
	}
}
