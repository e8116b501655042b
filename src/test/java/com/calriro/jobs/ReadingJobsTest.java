package com.calriro.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.SharePreferenceUtils;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.activity.MainFragmentActivity;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.KLMaHua.fragment.joke.JokePullListViewFragment;
import com.calriro.KLMaHua.fragment.jokedetail.JokeDetailFragment;
import com.calriro.KLMaHua.fragment.jokedetail.JokeDetailMainFragment;
import com.calriro.KLMaHua.fragment.jokedetail.adapter.JokeDetailAdapter;
import com.calriro.KLMaHua.fragment.jokedetail.photo.JokeDetailPhotoView;
import com.calriro.KLMaHua.fragment.main.adapter.MainFragmentAdapter;
import com.calriro.KLMaHua.fragment.user.MessageFragment;
import com.calriro.KLMaHua.fragment.user.space.UserSpaceFragment;
import com.calriro.customview.GifView;
import com.calriro.project.ProjectConst;
import com.calriro.server.Store;
import com.calriro.testing.AppDriver;
import com.calriro.testing.AppTest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Reading: the joke tabs, detail with comments, one joke by id, full-screen picture and GIF, GIFs in lists, user space. */
public class ReadingJobsTest extends AppTest {

	/** Each tab loads its kind of joke when shown; pull-down on hot puts hotnew's jokes on top; load-more; refresh. */
	@Test
	public void tabsLoadPullDownPageAndRefresh() throws Exception {
		launchMain();
		assertTrue(waitFor(() -> jokes(tabList()).size() > 0));
		List<Integer> hot = ids(tabList());
		List<Integer> fresh = passed(j -> true).stream().sorted(LATEST).limit(5).map(j -> j.id)
				.filter(id -> !hot.contains(id)).collect(Collectors.toList());
		assertFalse(fresh.isEmpty());
		pullDown(tabList());
		assertTrue(waitFor(() -> ids(tabList()).size() == hot.size() + fresh.size()));
		List<Integer> shown = ids(tabList());
		assertEquals(fresh, shown.subList(0, fresh.size()));
		assertEquals(hot, shown.subList(fresh.size(), shown.size()));
		assertEquals(fresh.size(), SharePreferenceUtils.getSharePreferencesValue(ProjectConst.PATH_JOKE_HOTNEW).split(",").length);

		String[] tabs = { "最新", "图片", "文字", "动态图" };
		int[] types = { 0, 2, 1, 4 };
		for (int t = 0; t < tabs.length; t++) {
			int type = types[t];
			tapText(tabs[t]);
			List<Integer> expected = passed(j -> type == 0 || j.type == type).stream().sorted(LATEST).limit(10)
					.map(j -> j.id).collect(Collectors.toList());
			assertTrue(tabs[t], waitFor(() -> ids(tabList()).equals(expected)));
		}
		JokeListModel.JokesModel gif = first(tabList());
		TextView content = (TextView) row(tabList(), gif.jokeInfoModel.joke_id).findViewById(R.id.content_text);
		assertEquals(gif.jokeInfoModel.title, content.getText().toString());

		tapText("文字");
		int texts = passed(j -> j.type == 1).size();
		dragToEnd(tabList());
		assertTrue(waitFor(() -> ids(tabList()).size() == Math.min(20, texts)));

		tapText("图片");
		JokeListModel.JokesModel top = first(tabList());
		Store.User other = newUser(0);
		post("/joke/upordown", "type=up&joke_id=" + top.jokeInfoModel.joke_id + "&token=" + store().login(other));
		click(R.id.refresh);
		assertTrue(waitFor(() -> view(R.id.refresh).isShown() && first(tabList()) != top));
		assertEquals(top.numberInfo.total_up + 1, first(tabList()).numberInfo.total_up);
		assertFalse(view(R.id.refresh_progress_bar).isShown());
	}

	/** When the server fails, a tab shows the jokes it cached from its last load. */
	@Test
	public void tabShowsItsCachedJokesWhenTheServerFails() {
		openLatestTab();
		List<Integer> cached = ids(tabList());
		Store.Joke broken = breakServer();
		try {
			click(R.id.refresh);
			assertTrue(waitFor(() -> view(R.id.refresh).isShown()));
			assertEquals(cached, ids(tabList()));
		} finally {
			mendServer(broken);
		}
	}

	/** 15 minutes on the latest tab bring the banner that tells of new jokes; a tap on it reloads the list. */
	@Test
	public void newJokesBannerReloadsTheListOnATap() {
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putLong("evaluate_app", System.currentTimeMillis()).commit();
		openLatestTab();
		List<Store.Joke> latest = passed(j -> true).stream().sorted(LATEST).collect(Collectors.toList());
		Store.Joke older = latest.get(10);
		long passedAt = older.passedAt;
		try {
			older.passedAt = latest.get(0).passedAt + 1;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
			run(500);
			assertTrue(view(R.id.klmh_new_message_id).isShown());
			assertTrue(onScreen("有新笑话啦，点击刷新"));
			click(R.id.msg_content);
			assertTrue(waitFor(() -> first(tabList()).jokeInfoModel.joke_id == older.id));
		} finally {
			older.passedAt = passedAt;
		}
	}

	/** A row opens its detail with the comments, paged at the bottom; a left swipe shows the next joke. */
	@Test
	public void detailShowsCommentsPagesThemAndSwipesToTheNextJoke() throws Exception {
		int id = 14;
		for (int i = 0; i < 18; i++) {
			post("/joke/addcomment", "obj_id=" + id + "&obj_type=1&content=comment" + i + "&token=" + store().login(newUser(0)));
		}
		int total = (int) store().comments.stream().filter(c -> c.jokeId == id).count();
		launchMain();
		assertTrue(waitFor(() -> ids(tabList()).contains(id)));
		List<Integer> hot = ids(tabList());
		tap(row(tabList(), id));
		assertTrue(waitFor(() -> top() instanceof JokeDetailMainFragment && comments(detailList()).size() == 20));
		assertTrue(shows(top(), "（" + id + "）"));
		assertTrue(shows(top(), String.format("评论（%d）", total)));
		assertTrue(shows(top(), "comment17"));

		dragToEnd(detailList());
		assertTrue(waitFor(() -> comments(detailList()).size() == total));
		String oldest = store().comments.stream().filter(c -> c.jokeId == id).min(Comparator.comparingLong(c -> c.created))
				.get().content;
		assertEquals(oldest, comments(detailList()).get(total - 1).content);

		swipeLeft();
		// the next joke of the tab's list; ad rows carry no joke id
		int next = hot.subList(hot.indexOf(id) + 1, hot.size()).stream().filter(x -> x != 0).findFirst().get();
		assertTrue(waitFor(() -> ((ViewPager) view(R.id.detail_pager)).getCurrentItem() == 1));
		assertEquals(next, detailPage().obj_id);
		assertTrue(waitFor(() -> comments(detailList()).size() > 0));
	}

	/** The detail of the latest tab's last joke loads the tab's next page once, with no joke twice. */
	@Test
	public void detailOfTheLastJokeLoadsTheNextPageOnce() {
		openLatestTab();
		List<Integer> latest = ids(tabList());
		tap(row(tabList(), latest.get(9)));
		assertTrue(waitFor(() -> top() instanceof JokeDetailMainFragment
				&& ((JokeDetailMainFragment) top()).getJokeListPullModel().modelList.size() > 10));
		run(2000);
		List<Integer> jokes = ((JokeDetailMainFragment) top()).getJokeListPullModel().modelList.stream()
				.map(m -> ((JokeListModel.JokesModel) m).jokeInfoModel.joke_id).filter(x -> x != 0).collect(Collectors.toList());
		assertEquals(new HashSet<Integer>(jokes).size(), jokes.size());
	}

	/** A push that opens over a joke being read and fails to load leaves the joke under it as it was. */
	@Test
	public void failedPushLeavesTheDetailUnderItAlone() {
		context().getSharedPreferences("AccountStorage", 0).edit().putBoolean("isFirstIn", false)
				.putBoolean("isShowMainGide", false).commit();
		Store.Joke broken = breakServer();
		try {
			Intent push = new Intent(context(), MainFragmentActivity.class).putExtra("jokeid", broken.id);
			activity = Robolectric.buildActivity(MainFragmentActivity.class, push).setup().get();
			run(2600);
			assertTrue(waitFor(() -> jokes(tabList()).size() > 0));
			tap(row(tabList(), ids(tabList()).get(0)));
			assertTrue(waitFor(() -> top() instanceof JokeDetailFragment && "亲，网络出错啦，请重试".equals(lastToast())));
			activity.onBackPressed();
			run(500);
			assertTrue(top() instanceof JokeDetailMainFragment);
			assertTrue(detailPage().getBottomView().isShown());
		} finally {
			mendServer(broken);
		}
	}

	/** A push click opens one joke by id; so does a mahua://joke link in a message page; a failed load toasts. */
	@Test
	public void pushAndLinkOpenOneJokeById() {
		signIn(newUser(0));
		context().getSharedPreferences("AccountStorage", 0).edit().putBoolean("isFirstIn", false)
				.putBoolean("isShowMainGide", false).commit();
		Intent push = new Intent(context(), MainFragmentActivity.class).putExtra("jokeid", 5);
		activity = Robolectric.buildActivity(MainFragmentActivity.class, push).setup().get();
		run(4500);
		assertTrue(waitFor(() -> top() instanceof JokeDetailFragment && shows(top(), "评论（")));
		assertTrue(shows(top(), "（5）"));
		activity.onBackPressed();
		run(500);

		click(R.id.home);
		click(R.id.message_id);
		assertTrue(waitFor(() -> top() instanceof MessageFragment));
		MessageFragment page = (MessageFragment) top();
		assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "mahua://joke?id=7"));
		assertTrue(waitFor(() -> top() instanceof JokeDetailFragment && shows(top(), "评论（")));
		assertTrue(shows(top(), "（7）"));

		activity.onBackPressed();
		run(500);
		Store.Joke broken = breakServer();
		try {
			shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "mahua://joke?id=" + broken.id);
			assertTrue(waitFor(() -> "亲，网络出错啦，请重试".equals(lastToast())));
		} finally {
			mendServer(broken);
		}
	}

	/** A loaded picture on the detail page opens full screen and save writes it to the download folder; a played GIF opens full screen too. */
	@Test
	public void pictureOpensFullScreenAndSaves() throws Exception {
		launchMain();
		assertTrue(waitFor(() -> jokes(tabList()).size() > 0));
		tapText("图片");
		assertTrue(waitFor(() -> jokes(tabList()).size() > 0 && first(tabList()).jokeInfoModel.type == 2));
		Store.Joke joke = store().jokes.get(first(tabList()).jokeInfoModel.joke_id);
		tap(row(tabList(), joke.id));
		assertTrue(waitFor(() -> top() instanceof JokeDetailMainFragment));
		View image = detailPage().getView().findViewById(R.id.image_url);
		assertTrue(waitFor(() -> image.hasOnClickListeners()));
		tap(image);
		assertTrue(waitFor(() -> top() instanceof JokeDetailPhotoView));

		click(R.id.photo_view_save);
		assertTrue(waitFor(() -> lastToast() != null && lastToast().startsWith("文件下载成功，存储路径：")));
		File saved = new File(CommTool.getDownloadFolder(), joke.bigImgUrl.substring(joke.bigImgUrl.lastIndexOf('/') + 1));
		assertArrayEquals(get(joke.bigImgUrl), Files.readAllBytes(saved.toPath()));

		activity.onBackPressed();
		activity.onBackPressed();
		tapText("动态图");
		assertTrue(waitFor(() -> jokes(tabList()).size() > 0 && first(tabList()).jokeInfoModel.type == 4));
		tap(row(tabList(), first(tabList()).jokeInfoModel.joke_id));
		assertTrue(waitFor(() -> top() instanceof JokeDetailMainFragment));
		View header = detailPage().getView();
		tap(header.findViewById(R.id.play_gif));
		assertTrue(waitFor(() -> header.findViewById(R.id.gif_view).isShown()));
		tap(header.findViewById(R.id.gif_view));
		assertTrue(waitFor(() -> top() instanceof JokeDetailPhotoView && view(R.id.pv_gif_view).isShown()));
	}

	/** Play on a GIF row downloads the GIF and plays it in the row; a GIF that fails to download toasts. */
	@Test
	public void gifRowDownloadsAndPlaysOrToastsOnFailure() {
		List<Store.Joke> gifs = passed(j -> j.type == 4).stream().sorted(LATEST).collect(Collectors.toList());
		Store.Joke gone = gifs.get(1);
		String url = gone.bigImgUrl;
		synchronized (store()) {
			gone.bigImgUrl = "/files/img/gone.gif";
		}
		try {
			launchMain();
			assertTrue(waitFor(() -> jokes(tabList()).size() > 0));
			tapText("动态图");
			assertTrue(waitFor(() -> ids(tabList()).size() > 1 && ids(tabList()).get(0) == gifs.get(0).id));
			// not downloaded yet: the image cache outlives a test in the JVM
			ImageLoader.getInstance().getDiskCache().remove(new Md5FileNameGenerator().generate(first(tabList()).jokeInfoModel.bigImgUrl));
			View row = row(tabList(), gifs.get(0).id);
			GifView gif = (GifView) row.findViewById(R.id.gif_view);
			press(row.findViewById(R.id.play_gif));
			// the click runs alone, before the download's answer can
			for (int i = 0; i < 20 && row.findViewById(R.id.play_gif).isShown(); i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			assertTrue(row.findViewById(R.id.circular_img).isShown());
			assertTrue(waitFor(() -> gif.isShown()));
			assertFalse(row.findViewById(R.id.image_url).isShown());
			assertFalse(row.findViewById(R.id.circular_img).isShown());

			tap(row(tabList(), gone.id).findViewById(R.id.play_gif));
			assertTrue(waitFor(() -> "网络连接异常！".equals(lastToast())));
		} finally {
			synchronized (store()) {
				gone.bigImgUrl = url;
			}
		}
	}

	/** A row's author opens the author's space: the header, then the author's jokes, paged at the bottom; a comment's avatar opens the commenter's space. */
	@Test
	public void authorOpensUserSpaceWithTheirJokesPaged() {
		launchMain();
		assertTrue(waitFor(() -> jokes(tabList()).size() > 0));
		int byAlice = jokes(tabList()).stream().filter(m -> m.jokeInfoModel.user_id == Store.ALICE_ID).findFirst()
				.get().jokeInfoModel.joke_id;
		tap(row(tabList(), byAlice).findViewById(R.id.title_relative));
		List<Integer> hers = passed(j -> j.userId == Store.ALICE_ID).stream().sorted(LATEST).map(j -> j.id)
				.collect(Collectors.toList());
		assertTrue(waitFor(() -> top() instanceof UserSpaceFragment && ids(spaceList()).size() == 10));
		assertTrue(shows(top(), "alice"));
		assertTrue(shows(top(), hers.size() + "篇"));
		assertEquals(hers.subList(0, 10), ids(spaceList()));

		dragToEnd(spaceList());
		assertTrue(waitFor(() -> ids(spaceList()).size() == Math.min(20, hers.size())));
		assertEquals(hers.subList(0, Math.min(20, hers.size())), ids(spaceList()));

		// a comment's avatar opens the commenter's space
		back();
		tap(row(tabList(), byAlice));
		assertTrue(waitFor(() -> top() instanceof JokeDetailMainFragment && comments(detailList()).size() > 0));
		ListView list = detailList();
		int at = 0;
		while (!(list.getItemAtPosition(at) instanceof JokeListModel.CommentsModel))
			at++;
		JokeListModel.CommentsModel cm = (JokeListModel.CommentsModel) list.getItemAtPosition(at);
		list.setSelection(at);
		run(300);
		tap(list.getChildAt(0).findViewById(R.id.avatar_id_comm));
		assertTrue(waitFor(() -> top() instanceof UserSpaceFragment && shows(top(), cm.nick_name)));
	}

	// ---- helpers ----

	private static final Comparator<Store.Joke> LATEST = Comparator.comparingLong((Store.Joke j) -> j.passedAt).reversed()
			.thenComparing(Comparator.comparingInt((Store.Joke j) -> j.id).reversed());

	private static List<Store.Joke> passed(Predicate<Store.Joke> which) {
		synchronized (store()) {
			return store().jokes.values().stream().filter(j -> j.status == 2 && which.test(j)).collect(Collectors.toList());
		}
	}

	/** A passed joke whose author the server can't find, so it fails (HTTP 500) on every page and joke that holds it. */
	private static Store.Joke breakServer() {
		Store.Joke j = new Store.Joke();
		j.id = 1_000_000;
		j.userId = -1;
		j.type = 3;
		j.status = 2;
		j.passedAt = Long.MAX_VALUE / 2;
		synchronized (store()) {
			store().jokes.put(j.id, j);
		}
		return j;
	}

	/** Takes the broken joke out again. */
	private static void mendServer(Store.Joke broken) {
		synchronized (store()) {
			store().jokes.remove(broken.id);
		}
	}

	/** The list of the tab shown. */
	private ListView tabList() {
		ViewPager pager = view(R.id.pager);
		return ((JokePullListViewFragment) ((MainFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()))
				.getHttpListView().getListView();
	}

	private JokeDetailFragment detailPage() {
		ViewPager pager = view(R.id.detail_pager);
		return (JokeDetailFragment) ((JokeDetailAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
	}

	private ListView detailList() {
		return detailPage().getListView();
	}

	private ListView spaceList() {
		return (ListView) top().getView().findViewById(R.id.detail_listview);
	}

	private static List<JokeListModel.CommentsModel> comments(ListView list) {
		return items(list, JokeListModel.CommentsModel.class);
	}

	private static JokeListModel.JokesModel first(ListView list) {
		return jokes(list).get(0);
	}

	/** The row of this joke, scrolled into view. */
	private View row(ListView list, int jokeId) {
		int at = ids(list).indexOf(jokeId) + list.getHeaderViewsCount();
		list.setSelection(at);
		run(200);
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	private static boolean shows(Fragment f, String text) {
		return AppDriver.visibleTexts(f.getView()).stream().anyMatch(t -> t.contains(text));
	}

	/** Starts the app and turns to the latest tab once its first page of 10 jokes is shown. */
	private void openLatestTab() {
		launchMain();
		assertTrue(waitFor(() -> jokes(tabList()).size() > 0));
		tapText("最新");
		assertTrue(waitFor(() -> jokes(tabList()).size() == 10));
	}

	/** Taps the shown text (a tab of the strip). */
	private void tapText(String text) {
		TextView tab = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, tab);
		tap(tab);
	}

	private static TextView find(View v, String text) {
		if (v instanceof TextView && v.isShown() && v.hasOnClickListeners() && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** A finger drawn down the top of the list, past the refresh threshold, and lifted. */
	private void pullDown(ListView list) {
		drag(list, 10, 10 + 300);
	}

	/** A fling to the end of the list, then the finger drawn up it and lifted there. */
	private void dragToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		run(200);
		drag(list, list.getHeight() * 0.8f, list.getHeight() * 0.2f);
	}
}
