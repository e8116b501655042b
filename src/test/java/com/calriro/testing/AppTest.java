package com.calriro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovio.util.MD5;
import com.calriro.KLMaHua.activity.MainFragmentActivity;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.KLMaHua.user.User;
import com.calriro.KLMaHua.user.UserUtil;
import com.calriro.project.ProjectApplication;
import com.calriro.server.Store;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Base of the job tests: the app from its manifest (AppTestRunner), started by its launcher
 * activity, against the server replacement shared by the JVM. Tests make their own users so that
 * they don't depend on each other.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	private static int users;
	protected MainFragmentActivity activity;

	/**
	 * The app's statics live on across the tests of one JVM; a new process would start with no
	 * user cached, so the user is read again from this test's (empty) preferences.
	 */
	@Before
	public void freshProcess() throws ReflectiveOperationException {
		Field cached = UserUtil.class.getDeclaredField("s_User");
		cached.setAccessible(true);
		cached.set(null, null);
		ProjectApplication.setUser(UserUtil.getUser());
	}

	protected static Store store() {
		return AppTestRunner.SERVER.store();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app as a returning user (the first-run guide and overlays already seen) and waits out the splash. */
	protected MainFragmentActivity launchMain() {
		context().getSharedPreferences("AccountStorage", 0).edit().putBoolean("isFirstIn", false)
				.putBoolean("isShowMainGide", false).putBoolean("isShowPublishGide", false)
				.putBoolean("isShowAuditGide", false).putBoolean("isShowDownloadJokeGuide", false).commit();
		return launch();
	}

	/** Starts the launcher activity with the app state as it is, and runs past the splash. */
	protected MainFragmentActivity launch() {
		activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		run(2600);
		return activity;
	}

	/** A new server user with this many coins (麻币), with the seed password. */
	protected static Store.User newUser(int score) {
		synchronized (AppTest.class) {
			users++;
		}
		String nick = "u" + System.nanoTime() % 100000 + "_" + users;
		return store().addUser(nick + "@example.com", MD5.GetMD5Code(Store.SEED_PASSWORD), nick, score);
	}

	/** Signs the user in as a completed login leaves the app: the token from the server, the profile loaded. */
	protected static User signIn(Store.User serverUser) {
		User user = new User();
		user.setUser_id(serverUser.id);
		user.setToken(store().login(serverUser));
		user.setToken_secret("secret");
		user.setNick_name(serverUser.nick);
		user.setScore(serverUser.score);
		ProjectApplication.setUser(user);
		return user;
	}

	protected void run(long ms) {
		AppDriver.run(activity, ms);
	}

	protected boolean waitFor(BooleanSupplier condition) {
		return AppDriver.waitFor(activity, condition, 15000);
	}

	/** The shown view with this id (topmost first), else the first one in the tree. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		View v = shownView(activity.getWindow().getDecorView(), id);
		return (T) (v != null ? v : activity.findViewById(id));
	}

	/** Taps the shown view with this id (a touch down and up on it), then lets the app work for a moment. */
	protected void click(int id) {
		View v = shownView(activity.getWindow().getDecorView(), id);
		if (v == null) {
			throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
		}
		tap(v);
	}

	/** A finger's tap on the view (press), then the app works for a moment; a click it posts runs at once. */
	protected void tap(View v) {
		press(v);
		idle();
		run(300);
	}

	/**
	 * A finger's tap on the view: the view is scrolled into sight as a finger would scroll it, then a touch
	 * goes down and up on the middle of its shown part, sent to the window where it shows.
	 */
	protected static void press(View v) {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		Rect shown = new Rect();
		v.getLocalVisibleRect(shown);
		long now = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), now, now);
		touch(v, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), now, now + 50);
	}

	/** A touch at (x, y) of the view, sent to the window where the view shows, as a finger's touch would be. */
	protected static void touch(View v, int action, float x, float y, long down, long time) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, time, action, at[0] + x, at[1] + y, 0));
	}

	/** A slow finger moved leftwards across most of the screen. */
	protected void swipeLeft() {
		int w = activity.getWindow().getDecorView().getWidth(), y = activity.getWindow().getDecorView().getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, w * 0.1f, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		run(500);
	}

	/** A finger put down at fromY of the view, drawn up or down to toY (drifting a little sideways) and lifted. */
	protected void drag(View v, float fromY, float toY) {
		float x = v.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, fromY, t, t);
		for (int i = 1; i <= 20; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x + i / 5f, fromY + (toY - fromY) * i / 20, t, t + i * 25);
		}
		touch(v, MotionEvent.ACTION_UP, x + 4, toY, t, t + 600);
		run(300);
	}

	/** The Back key, pressed and released. */
	protected void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(500);
	}

	/** A form POST to the server as another client would send it; the server must accept it. */
	protected static void post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.SERVER.root() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			if (!new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":1")) {
				throw new AssertionError("refused: " + path);
			}
		}
	}

	/** What the server answers to a GET of this path (relative to its root URL, or absolute). */
	protected static byte[] get(String path) throws Exception {
		try (InputStream in = new URL(new URL(AppTestRunner.SERVER.root()), path).openStream()) {
			return in.readAllBytes();
		}
	}

	private static View shownView(View root, int id) {
		if (!root.isShown()) {
			return null;
		}
		if (root.getId() == id) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View v = shownView(g.getChildAt(i), id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	protected void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	/** The items of the list's adapter of the given type, in order. */
	protected static <T> List<T> items(ListView list, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (type.isInstance(list.getAdapter().getItem(i))) {
				out.add(type.cast(list.getAdapter().getItem(i)));
			}
		}
		return out;
	}

	protected static List<JokeListModel.JokesModel> jokes(ListView list) {
		return items(list, JokeListModel.JokesModel.class);
	}

	protected static List<Integer> ids(ListView list) {
		return jokes(list).stream().map(m -> m.jokeInfoModel.joke_id).collect(Collectors.toList());
	}

	/** The fragment shown on top of the activity's container. */
	protected Fragment top() {
		List<Fragment> all = activity.getSupportFragmentManager().getFragments();
		for (int i = all.size() - 1; i >= 0; i--) {
			Fragment f = all.get(i);
			if (f != null && f.isAdded() && !f.isHidden() && !f.isDetached() && f.getView() != null) {
				return f;
			}
		}
		return null;
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected List<String> screenTexts() {
		return AppDriver.visibleTexts(activity);
	}

	protected boolean onScreen(String text) {
		for (String t : screenTexts()) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}

	protected static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
