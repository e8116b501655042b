package com.calriro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.KLMaHua.fragment.joke.JokeListViewHolder;
import com.calriro.KLMaHua.fragment.jokedetail.CommentListViewHolder;
import com.calriro.KLMaHua.fragment.jokedetail.JokeCommentFragment;
import com.calriro.KLMaHua.fragment.user.UserLoginFragment;
import com.calriro.customview.KlmhPressButton;
import com.calriro.server.Store;
import com.calriro.testing.AppTest;
import com.calriro.testing.AppTestRunner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Interacting with a joke: vote, comment, up-vote a comment, share, report, tip, keep, ads. */
public class JokeActionJobsTest extends AppTest {

	/**
	 * A vote on the detail page counts in the list row too, locks both buttons, is kept locally and counted by the server;
	 * a row of another tab that showed the joke before it was scrolled away stays open to votes on its new joke.
	 */
	@Test
	public void voteCountsInEveryRowAndIsKept() {
		signIn(newUser(0));
		launchMain();
		ListView hot = (ListView) firstJokeRow().getParent();
		clickText("最新");
		List<View> lists = new ArrayList<View>();
		assertTrue(waitFor(() -> {
			collect(activity.getWindow().getDecorView(), v -> v instanceof ListView && v != hot && ((ListView) v).getCount() > 3, lists);
			return !lists.isEmpty();
		}));
		ListView latest = (ListView) lists.get(0);
		int id = ids(latest).stream().filter(j -> position(hot, j) >= 0).findFirst().get();
		View reused = rowIn(latest, id);
		for (int i = 0; i < latest.getCount(); i++) {
			latest.setSelection(i);
			run(50);
		}
		assertTrue(jokeId(reused) != id && button(reused, R.id.good_click_id).hasOnClickListeners());
		clickText("最热");
		View listRow = rowIn(hot, id);
		Store.Joke joke = store().jokes.get(id);
		int up = joke.up;
		int shown = Integer.parseInt(count(listRow, R.id.good_click_id));

		View header = openDetail(listRow);
		tap(button(header, R.id.good_click_id));
		assertTrue(waitFor(() -> joke.up == up + 1));
		assertTrue(button(reused, R.id.good_click_id).hasOnClickListeners());
		for (View row : new View[] { header, listRow }) {
			assertEquals("" + (shown + 1), count(row, R.id.good_click_id));
			assertFalse(button(row, R.id.good_click_id).hasOnClickListeners());
			assertFalse(button(row, R.id.bad_click_id).hasOnClickListeners());
		}
		assertEquals("up", pref("joke_upordown" + id));
	}

	/** A refused vote: a joke this account already voted on from another phone gets the server's message; the vote stays local. */
	@Test
	public void voteRefusedByTheServerIsToastedAndKeptLocally() throws Exception {
		Store.User u = newUser(0);
		signIn(u);
		launchMain();
		View row = firstJokeRow();
		int id = jokeId(row);
		HttpURLConnection other = (HttpURLConnection) new URL(AppTestRunner.SERVER.root() + "/joke/upordown").openConnection();
		other.setDoOutput(true);
		other.getOutputStream().write(("type=up&joke_id=" + id + "&token=" + store().login(u)).getBytes(StandardCharsets.UTF_8));
		assertEquals(200, other.getResponseCode());
		Store.Joke joke = store().jokes.get(id);
		int down = joke.down;

		tap(button(row, R.id.bad_click_id));
		assertTrue(waitFor(() -> "您已经投过票了".equals(lastToast())));
		assertEquals(down, joke.down);
		assertEquals("down", pref("joke_upordown" + id));
		assertFalse(button(row, R.id.good_click_id).hasOnClickListeners());
	}

	/**
	 * Sending a comment without login opens the login page over the popup; logged in, the comment goes on top of
	 * the list with "评论成功！" and the server stores it; tapping a commenter's name sends a reply to the comment.
	 */
	@Test
	public void commentNeedsLoginThenCommentAndReplyGoOnTop() {
		Store.User u = newUser(0);
		launchMain();
		View header = openDetail(firstJokeRow()), page = page(header);
		tap(page.findViewById(R.id.detail_comment));
		type(R.id.cus_detail_content, "笑出声了");
		click(R.id.cus_joke_detail_send);
		assertTrue(top() instanceof UserLoginFragment);

		type(R.id.user_id, u.email);
		type(R.id.passwd_id, Store.SEED_PASSWORD);
		click(R.id.btn_login);
		assertTrue(waitFor(() -> top() instanceof JokeCommentFragment));
		click(R.id.cus_joke_detail_send);
		assertTrue(waitFor(() -> dialogSays("评论成功！")));
		assertEquals("笑出声了", lastComment(u).content);
		assertEquals(jokeId(header), lastComment(u).jokeId);
		assertEquals("", ((TextView) page.findViewById(R.id.detail_comment)).getText().toString());
		assertTrue(waitFor(() -> "笑出声了".equals(commentText(commentRows(page).get(0)))));

		synchronized (store()) {
			u.lastCommentAt = 0; // as if the comment were older than the server's 10 s limit
		}
		tap(commentRows(page).get(0).findViewById(R.id.title_label_comm));
		String reply = "//@" + u.nick + " 笑出声了";
		assertEquals(reply, ((TextView) view(R.id.cus_detail_content)).getText().toString());
		click(R.id.cus_joke_detail_send);
		assertTrue(waitFor(() -> reply.equals(lastComment(u).content)));
		assertTrue(waitFor(() -> reply.equals(commentText(commentRows(page).get(0)))));
	}

	/** A comment is up-voted once: +1 at once, stored by the server and kept locally; the button is then locked. */
	@Test
	public void upVoteACommentOnce() {
		signIn(newUser(0));
		launchMain();
		View page = page(openDetail(firstJokeRow()));
		assertTrue(waitFor(() -> !commentRows(page).isEmpty()));
		View row = commentRows(page).get(0);
		JokeListModel.CommentsModel m = (JokeListModel.CommentsModel) ((CommentListViewHolder) row.getTag()).getModel();
		Store.Comment c = store().comments.stream().filter(x -> ("" + x.id).equals(m.comment_id)).findFirst().get();
		int up = c.upNum;
		KlmhPressButton good = button(row, R.id.good_click_id);
		tap(good);
		assertTrue(waitFor(() -> c.upNum == up + 1));
		assertTrue(waitFor(() -> ("" + (up + 1)).equals(good.getLeftTextView().getText().toString())));
		assertEquals("up", pref(m.comment_id));
		tap(good);
		run(500);
		assertEquals(up + 1, c.upNum);
		assertEquals("" + (up + 1), good.getLeftTextView().getText().toString());
	}

	/** A WeChat share through the popup is counted by the server; "copy" puts the text and link on the clipboard. */
	@Test
	public void shareIsCountedAndCopyFillsTheClipboard() {
		signIn(newUser(0));
		launchMain();
		View row = firstJokeRow();
		int id = jokeId(row);
		int before = store().shares.getOrDefault(id + ":Wechat", 0);
		tap(button(row, R.id.share_click_id));
		shareItem(3);
		assertTrue(waitFor(() -> store().shares.getOrDefault(id + ":Wechat", 0) == before + 1));
		assertTrue(waitFor(() -> "分享成功".equals(lastToast())));

		assertTrue(waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0));
		tap(button(row, R.id.share_click_id));
		shareItem(7);
		assertEquals("内容已复制到剪切板！", lastToast());
		String clip = ((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
				.getItemAt(0).getText().toString();
		assertTrue(clip, clip.endsWith("http://www.joke-share.example/xiaohua/share/" + id + ".htm"));
	}

	/** The popup's report button sends a type 3 feedback for the joke, closes the popup and thanks the user. */
	@Test
	public void reportAJokeFromTheSharePopup() {
		Store.User u = newUser(0);
		signIn(u);
		launchMain();
		View row = firstJokeRow();
		int id = jokeId(row);
		tap(button(row, R.id.share_click_id));
		tap(top().getView().findViewById(R.id.share_icon));
		assertTrue(waitFor(() -> "举报成功，谢谢您的参与！".equals(lastToast())));
		Map<String, String> f = store().feedback.get(store().feedback.size() - 1);
		assertEquals("" + id, f.get("obj_id"));
		assertEquals("3", f.get("type"));
		assertEquals("笑话举报", f.get("content"));
		assertEquals("" + u.id, f.get("user_id"));
		assertTrue(waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0));
	}

	/** A tip of the second configured amount moves the coins to the author and the label reads 已打赏. */
	@Test
	public void tipAJoke() {
		Store.User u = newUser(100);
		signIn(u);
		launchMain();
		View row = firstJokeRow();
		Store.Joke joke = store().jokes.get(jokeId(row));
		Store.User author = store().users.get(joke.keptUser != 0 ? joke.keptUser : joke.userId);
		int authorScore = author.score;
		TextView ds = (TextView) row.findViewById(R.id.ds);
		assertTrue(ds.getText().toString().startsWith("打赏("));
		tap(ds);
		assertEquals("10麻币", ((TextView) view(R.id.ds_10)).getText().toString());
		tap(view(R.id.ds_10));
		click(R.id.ds_btn);
		assertTrue(waitFor(() -> u.score == 90));
		assertEquals(authorScore + 10, author.score);
		assertTrue(waitFor(() -> "已打赏".equals(ds.getText().toString())));
		assertTrue(waitFor(() -> dialogSays("打赏成功，您给TA打赏了10麻币")));
	}

	/** Keeping a joke from the picture tab costs its price; the label names the keeper and tipping is hidden. */
	@Test
	public void keepAJokeForItsPrice() {
		Store.User u = newUser(500);
		signIn(u);
		launchMain();
		Store.Joke joke = store().jokes.get(Store.KEEPABLE_PIC_ID);
		Store.User author = store().users.get(joke.userId);
		int authorScore = author.score;
		clickText("图片");
		View row = scrollTo(Store.KEEPABLE_PIC_ID);
		TextView by = (TextView) row.findViewById(R.id.by);
		assertEquals("包养", by.getText().toString());
		// the finger draws the list up until the row's foot shows; the bottom bar makes way
		drag((View) row.getParent(), 300, 150);
		tap(by);
		assertTrue(onScreen("包养我吧！只需 " + joke.keptLevel + " 麻币哦！"));
		click(R.id.by_btn);
		assertTrue(waitFor(() -> joke.keptUser == u.id));
		assertEquals(500 - joke.keptLevel, u.score);
		assertEquals(authorScore + joke.keptLevel, author.score);
		assertTrue(waitFor(() -> (u.nick + "包养了Ta").equals(by.getText().toString())));
		assertEquals(View.GONE, row.findViewById(R.id.ds).getVisibility());
	}

	/**
	 * The server's ad row offers its APK only on Wi-Fi; the download installs it (an intent) and reports the ad
	 * to the server; the complete APK's row then installs it again, or starts its app once that is installed.
	 */
	@Test
	public void adRowDownloadsAndInstallsOnWifi() {
		launchMain();
		View ad = scrollTo(0);
		assertEquals(Store.AD_NAME, ((TextView) ad.findViewById(R.id.title_label)).getText().toString());
		tap(ad);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		tap(ad);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前是WIFI网络，是否下载?", shadowOf(dialog).getMessage().toString());
		int stats = store().adStats.size();
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(waitFor(() -> store().adStats.size() > stats));
		Map<String, String> s = store().adStats.get(store().adStats.size() - 1);
		assertEquals("" + Store.AD_ID, s.get("ad_id"));
		assertEquals("1", s.get("status"));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(model(ad).adInfo.file_size, new File(install.getData().getPath()).length());

		// the complete APK: the installer again while its app is missing, the app itself once it is installed
		tap(ad);
		assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());
		PackageInfo app = new PackageInfo();
		app.packageName = model(ad).adInfo.packages;
		shadowOf(context().getPackageManager()).installPackage(app);
		tap(ad);
		assertEquals(new ComponentName(app.packageName, model(ad).adInfo.action),
				shadowOf(activity).getNextStartedActivity().getComponent());
	}

	// ---- helpers ----

	private static String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(context()).getString(key, "");
	}

	private static JokeListModel.JokesModel model(View row) {
		return (JokeListModel.JokesModel) ((JokeListViewHolder) row.getTag()).getModel();
	}

	private static int jokeId(View row) {
		return model(row).jokeInfoModel.joke_id;
	}

	/** The row's button; a joke row's own, not one of its god comment. */
	private static KlmhPressButton button(View row, int id) {
		View own = row.findViewById(R.id.joke_comment_press_layout);
		return (KlmhPressButton) (own != null ? own : row).findViewById(id);
	}

	private static String count(View row, int id) {
		return button(row, id).getTextView().getText().toString();
	}

	/** The joke rows (list rows and detail headers) that match. */
	private List<View> rows(Predicate<View> which) {
		List<View> out = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), v -> v.getTag() instanceof JokeListViewHolder
				&& ((JokeListViewHolder) v.getTag()).getModel() != null && which.test(v), out);
		return out;
	}

	private static void collect(View v, Predicate<View> which, List<View> out) {
		if (which.test(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), which, out);
			}
		}
	}

	/** The first shown joke row of the list (not an ad), once the list is filled. */
	private View firstJokeRow() {
		assertTrue(waitFor(() -> !rows(v -> v.isShown() && !"ad".equals(model(v).jokeInfoModel.style)).isEmpty()));
		return rows(v -> v.isShown() && !"ad".equals(model(v).jokeInfoModel.style)).get(0);
	}

	/** Taps the row and returns the detail page's header for that joke. */
	private View openDetail(View row) {
		int id = jokeId(row);
		tap(row);
		assertTrue(waitFor(() -> rows(v -> v.isShown() && jokeId(v) == id).size() == 1));
		return rows(v -> v.isShown() && jokeId(v) == id).get(0);
	}

	/** Scrolls the shown list that holds this joke (0: the ad) to its row and returns the row. */
	private View scrollTo(int jokeId) {
		List<View> lists = new ArrayList<View>();
		assertTrue(waitFor(() -> {
			collect(activity.getWindow().getDecorView(), v -> v.isShown() && v instanceof ListView && position((ListView) v, jokeId) >= 0, lists);
			return !lists.isEmpty();
		}));
		((ListView) lists.get(0)).setSelection(position((ListView) lists.get(0), jokeId));
		assertTrue(waitFor(() -> rows(v -> v.isShown() && jokeId(v) == jokeId).size() == 1));
		return rows(v -> v.isShown() && jokeId(v) == jokeId).get(0);
	}

	/** The list scrolled to this joke's row, and the row. */
	private View rowIn(ListView list, int jokeId) {
		list.setSelection(position(list, jokeId));
		run(300);
		return rows(v -> v.getParent() == list && jokeId(v) == jokeId).get(0);
	}

	/** The detail page (JokeDetailFragment's view) that holds this row. */
	private static View page(View row) {
		View v = row;
		while (v.findViewById(R.id.detail_comment) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static int position(ListView list, int jokeId) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof JokeListModel.JokesModel && ((JokeListModel.JokesModel) item).jokeInfoModel.joke_id == jokeId) {
				return i;
			}
		}
		return -1;
	}

	private static List<View> commentRows(View page) {
		List<View> out = new ArrayList<View>();
		collect(page, v -> v.isShown() && v.getTag() instanceof CommentListViewHolder
				&& ((CommentListViewHolder) v.getTag()).getModel() != null, out);
		return out;
	}

	private static String commentText(View row) {
		return ((TextView) row.findViewById(R.id.text_label_comm)).getText().toString();
	}

	private static Store.Comment lastComment(Store.User u) {
		synchronized (store()) {
			return store().comments.stream().filter(c -> c.userId == u.id).reduce((a, b) -> b).orElse(null);
		}
	}

	private static boolean dialogSays(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		List<View> out = new ArrayList<View>();
		if (d != null) {
			collect(d.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()), out);
		}
		return !out.isEmpty();
	}

	private void shareItem(int position) {
		GridView grid = view(R.id.share_gridview);
		tap(grid.getChildAt(position));
	}

	private void clickText(String text) {
		List<View> out = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(),
				v -> v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString()), out);
		tap(out.get(0));
		run(500);
	}
}
