/*
 * Tests the publish, review and my-jokes flows, checking on-screen state and the jokes kept in the
 * shared Store. The publish test and the review test both read the store through mine and
 * judgedBy, which filter an array copy of the jokes map by author or by reviewer verdict.
 * shownText and find locate rendered text in the view tree. tapText turns a substring into a touch
 * at its laid-out position, so a link span inside a MyTextView can be hit. png builds blank images
 * of a given size to stand in for a picked photo.
 */
package com.calriro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.main.AuditFragment;
import com.calriro.KLMaHua.fragment.main.CutImageFragment;
import com.calriro.KLMaHua.fragment.main.MainFragment;
import com.calriro.KLMaHua.fragment.main.PublishFragment;
import com.calriro.KLMaHua.fragment.user.MessageFragment;
import com.calriro.KLMaHua.fragment.user.MyJokeFragment;
import com.calriro.customview.MyTextView;
import com.calriro.project.ProjectConst;
import com.calriro.server.Store;
import com.calriro.testing.AppDriver;
import com.calriro.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** Contributing (publish, review, my jokes), against the server replacement. */
public class ContributeJobsTest extends AppTest {

	/** A refused empty post, then a draft (Chinese title and text, a rotated picture that a cancelled second pick keeps, a keep price), saved, restored and published. */
	@Test
	public void publishSavesTheDraftAndSendsAPendingJokeWithItsPicture() throws Exception {
		Store.User u = newUser(0);
		signIn(u);
		launchMain();
		click(R.id.main_publish_id);
		assertTrue(top() instanceof PublishFragment);
		click(R.id.right_btn);
		// Publishing with no text and no picture is refused with a toast, and nothing is sent.
		assertTrue(waitFor(() -> "请输入笑话内容或选择图片".equals(lastToast())));

		type(R.id.publish_title_id, "猫咪");
		type(R.id.publish_content_id, "猫咪把键盘当床睡");
		click(R.id.check_by_id);
		// The by_yb choice is the one later seen in the store as keptLevel 100.
		click(R.id.by_yb);
		// Without mounted storage the picture picker would be refused, as in the avatar test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.pic_click_id);
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri uri = Uri.parse("content://gallery.example/images/7");
		// The content URI serves a blank 300×200 PNG when the app opens it.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(300, 200)));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(waitFor(() -> top() instanceof CutImageFragment));
		// One rotation turns the 300×200 picture into 200 wide and 300 high, which is why j.w is
		// 200 and j.h is 300.
		click(R.id.roate_id);
		click(R.id.use_id);
		assertTrue(waitFor(() -> top() instanceof PublishFragment));
		click(R.id.pic_click_id);
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo));
		// A cancelled second pick must keep the first, cropped picture.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		click(R.id.back_btn);
		// The neutral button of the leave dialog keeps the user on the publish screen.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
		assertTrue(top() instanceof PublishFragment);
		click(R.id.back_btn);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The positive button, labelled 保存, saves the draft and leaves.
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(waitFor(() -> top() instanceof MainFragment));
		assertEquals("已存草稿！", lastToast());

		click(R.id.main_publish_id);
		assertEquals("猫咪", ((TextView) view(R.id.publish_title_id)).getText().toString());
		assertEquals("猫咪把键盘当床睡", ((TextView) view(R.id.publish_content_id)).getText().toString());
		// Reopening restores the draft's title, text and keep choice.
		assertTrue(((CompoundButton) view(R.id.by_yb)).isChecked());
		click(R.id.right_btn);
		assertTrue(waitFor(() -> mine(u.id).size() == 1));
		Store.Joke j = mine(u.id).get(0);
		assertEquals(1, j.status);
		assertEquals(2, j.type);
		assertEquals("猫咪", j.title);
		assertEquals("猫咪把键盘当床睡", j.text);
		assertEquals(100, j.keptLevel);
		assertEquals(200, j.w);
		assertEquals(300, j.h);
		// The success dialog is awaited before its texts are read.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("投稿成功，等待审核"));
		assertTrue(waitFor(() -> top() instanceof MainFragment));

		click(R.id.main_publish_id);
		assertEquals("", ((TextView) view(R.id.publish_title_id)).getText().toString());
		// After a successful publish the draft is cleared, so the form opens empty.
		assertFalse(((CompoundButton) view(R.id.check_by_id)).isChecked());
	}

	/** A refused QQ number, the reviewer application, then every pending joke judged in turn. */
	@Test
	public void newReviewerAppliesThenJudgesEveryPendingJoke() throws Exception {
		Store.User author = newUser(0), rev = newUser(0);
		String token = store().login(author);
		for (int i = 1; i <= 4; i++) {
			// The author posts four jokes straight to the server. Each text carries the reviewer's
			// nickname and its number, so it differs from the others.
			post("/joke/publish", "token=" + token + "&title=&kept_level=0&content="
					+ URLEncoder.encode("待审核 " + rev.nick + " " + i, "UTF-8"));
		}
		signIn(rev);
		launchMain();
		click(R.id.main_audit_id);
		assertTrue(waitFor(() -> view(R.id.apply_content).isShown()));
		type(R.id.qq_editText, "my qq");
		click(R.id.right_btn);
		// A non-numeric QQ number is refused locally, and the application form stays.
		assertTrue(waitFor(() -> "请输入正确的QQ号".equals(lastToast())));
		assertTrue(view(R.id.apply_content).isShown());
		type(R.id.qq_editText, "12345678");
		click(R.id.right_btn);
		assertTrue(waitFor(() -> view(R.id.apply_success_content).isShown()));
		// The store marks the reviewer as approved after a valid application.
		assertEquals("pass", rev.auditerAuth);

		click(R.id.back_btn);
		click(R.id.main_audit_id);
		assertTrue(top() instanceof AuditFragment);
		List<Integer> given = new ArrayList<>();
		Set<Integer> judged = new HashSet<>();
		// The loop ends when the empty-queue text shows; the cap of 60 keeps it bounded.
		for (int n = 0; n < 60 && !onScreen("暂时没有需要审核的笑话了"); n++) {
			assertTrue(waitFor(() -> view(R.id.audit_content_layout).isShown() && view(R.id.funny_btn).isEnabled()));
			// The screen texts are captured before judging, to prove later that the judged joke
			// was the one shown.
			String seen = String.join("\n", screenTexts());
			// Round 0 taps funny, 1 taps nofunny, 2 the right button and 3 swipes left. The
			// assertion below expects these to record verdicts 1, 2, 3 and 4 in that order.
			if (n == 2) {
				click(R.id.right_btn);
			} else if (n == 3) {
				swipeLeft();
			} else {
				click(n == 1 ? R.id.nofunny_btn : R.id.funny_btn);
			}
			// A round counts as done only when the store holds one more verdict from this reviewer
			// than before.
			assertTrue(waitFor(() -> judgedBy(rev.id).size() > judged.size()));
			for (Store.Joke j : judgedBy(rev.id)) {
				if (judged.add(j.id)) {
					given.add(j.verdicts.get(rev.id));
					// Only the text before the first <br/> is required to have been on screen.
					assertTrue(seen, seen.contains(j.text.split("<br/>")[0]));
				}
			}
			// Its result is not asserted; the wait at the top of the next round checks readiness.
			waitFor(() -> view(R.id.funny_btn).isEnabled());
		}
		// Only the first four verdicts are checked, since the loop goes on tapping funny for any
		// later pending joke.
		assertEquals(List.of(1, 2, 3, 4), given.subList(0, 4));
		for (Store.Joke j : mine(author.id)) {
			assertTrue(j.verdicts.containsKey(rev.id));
		}
		assertTrue(view(R.id.no_audit_layout).isShown());
	}

	/** The seed tester's jokes with their review messages; the similar-picture link opens its page. */
	@Test
	public void myJokesShowReviewMessagesAndTheSimilarPictureLink() {
		signIn(store().users.get(Store.TESTER_ID));
		launchMain();
		click(R.id.home);
		click(R.id.m_publish_bnt);
		assertTrue(top() instanceof MyJokeFragment);
		// The marker in the stored message is displayed as the link text, so the expected screen
		// text swaps it in.
		String rejected = store().jokes.get(Store.REJECTED_ID).message.replace("[CHECK_SIMILAR_IMG]", "相似图片");
		assertTrue(waitFor(() -> onScreen(rejected)));
		MyTextView link = (MyTextView) shownText(rejected);
		assertEquals(R.id.error_view, link.getId());
		tapText(link, "相似图片");
		assertTrue(waitFor(() -> top() instanceof MessageFragment));
		MessageFragment page = (MessageFragment) top();
		assertTrue(onScreen("相似图片"));
		String url = shadowOf(page.webView).getLastLoadedUrl();
		// The loaded page must be the similar-image path with a query naming the rejected joke.
		assertTrue(url, url.startsWith(ProjectConst.PATH_JOKE_SILIMARIMAGE + "?"));
		assertTrue(url, url.contains("joke_id=" + Store.REJECTED_ID));
	}

	private List<Store.Joke> mine(int userId) {
		List<Store.Joke> out = new ArrayList<>();
		// Iterates an array copy of the map's values, not the live view.
		for (Store.Joke j : store().jokes.values().toArray(new Store.Joke[0])) {
			if (j.userId == userId) {
				out.add(j);
			}
		}
		return out;
	}

	private List<Store.Joke> judgedBy(int userId) {
		List<Store.Joke> out = new ArrayList<>();
		for (Store.Joke j : store().jokes.values().toArray(new Store.Joke[0])) {
			if (j.verdicts.containsKey(userId)) {
				out.add(j);
			}
		}
		return out;
	}

	/** The topmost shown view under root that matches. */
	private static View find(View root, Predicate<View> match) {
		// A hidden view hides its whole subtree, so none of its descendants can match.
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof ViewGroup) {
			// Children are tried last to first, the reverse of drawing order, and before their
			// parent, so the deepest view drawn on top wins.
			for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
				View v = find(((ViewGroup) root).getChildAt(i), match);
				if (v != null) {
					return v;
				}
			}
		}
		return match.test(root) ? root : null;
	}

	private TextView shownText(String text) {
		return (TextView) find(activity.getWindow().getDecorView(),
				v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
	}

	/** A tap on the middle of the first occurrence of text in the view, scrolled into sight first. */
	private void tapText(TextView v, String text) {
		// The whole view is requested on screen first, so the computed point falls inside the
		// visible area.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		int at = v.getText().toString().indexOf(text);
		Layout layout = v.getLayout();
		assertNotNull(layout);
		int line = layout.getLineForOffset(at);
		// The x coordinate is the midpoint of the substring's start and end offsets: a span from x
		// 50 to x 90 is tapped at 70.
		float x = (layout.getPrimaryHorizontal(at) + layout.getPrimaryHorizontal(at + text.length())) / 2;
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long t = SystemClock.uptimeMillis();
		// The up event's time is 100 ms after the down event's, matching the 100 ms the looper is
		// run between them.
		touch(v, MotionEvent.ACTION_DOWN, x, y, t, t);
		run(100);
		touch(v, MotionEvent.ACTION_UP, x, y, t, t + 100);
		run(300);
	}

	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The image is all black, since a new TYPE_INT_RGB BufferedImage starts zero-filled; only
		// its size matters to the tests.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
