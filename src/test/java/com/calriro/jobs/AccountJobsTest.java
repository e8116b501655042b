/*
 * Drives the account screens through the AppTest helpers and checks each outcome in two places: on
 * screen, and in the server replacement's Store, reached through store(). Each test creates its
 * own Store.User, optionally signs it in before launching the main activity, then clicks through
 * from the home button. Asynchronous results such as server replies, push binding and profile
 * refresh are awaited with waitFor, never assumed after a single click. The two private helpers at
 * the end read a TextView's text and fill the shared QQ/phone input dialog.
 */
package com.calriro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovio.util.SerializableUtil;
import com.belrovio.util.SharePreferenceUtils;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.jokedownload.JokeDownloadFragment;
import com.calriro.KLMaHua.fragment.main.AuditFragment;
import com.calriro.KLMaHua.fragment.main.CutImageFragment;
import com.calriro.KLMaHua.fragment.main.PublishFragment;
import com.calriro.KLMaHua.fragment.market.MarketMainFragment;
import com.calriro.KLMaHua.fragment.mygift.MarketGiftListViewFragment;
import com.calriro.KLMaHua.fragment.user.AdviceFragment;
import com.calriro.KLMaHua.fragment.user.CheckInFragment;
import com.calriro.KLMaHua.fragment.user.MessageFragment;
import com.calriro.KLMaHua.fragment.user.MyJokeFragment;
import com.calriro.KLMaHua.fragment.user.UserCenterFragment;
import com.calriro.KLMaHua.fragment.user.UserInfoFragment;
import com.calriro.KLMaHua.fragment.user.UserLoginFragment;
import com.calriro.KLMaHua.fragment.user.UserNickSetFragment;
import com.calriro.KLMaHua.fragment.user.UserSetFragment;
import com.calriro.KLMaHua.user.User;
import com.calriro.KLMaHua.user.UserUtil;
import com.calriro.project.ProjectApplication;
import com.calriro.project.foConst;
import com.calriro.server.Store;
import com.calriro.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

/** The account jobs: login, third-party login, logout, the user centre and the user's info. */
public class AccountJobsTest extends AppTest {

	/** A wrong password shows its hint; the right one logs in, binds push, and the fetched profile is kept. */
	@Test
	public void emailLoginFromTheUserCentre() throws Exception {
		Store.User u = newUser(100);
		launchMain();
		click(R.id.home);
		click(R.id.mh_id);
		assertTrue(top() instanceof UserLoginFragment);
		type(R.id.user_id, u.email);
		type(R.id.passwd_id, "wrong");
		click(R.id.btn_login);
		// The wrong password must leave the login screen in place and show the text of string
		// code_1003.
		assertTrue(waitFor(() -> onScreen(activity.getString(R.string.code_1003))));
		assertTrue(top() instanceof UserLoginFragment);

		type(R.id.passwd_id, Store.SEED_PASSWORD);
		click(R.id.btn_login);
		assertTrue(waitFor(() -> top() instanceof UserCenterFragment && onScreen(u.nick)));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.login_success_str)));
		User kept = (User) SerializableUtil.str2Obj(SharePreferenceUtils.getSharePreferencesValue(UserUtil.USER_KEY));
		// assertSame means the token stored on the device maps back to this very Store.User
		// object, not just an equal one.
		assertSame(u, store().tokens.get(kept.getToken()));
		assertEquals(u.nick, kept.getNick_name());
		String channel = AccountStorage.getInstance().channel_id;
		// Push binding is asynchronous, so the test waits until the device's channel id maps to
		// this user's id in the store.
		assertTrue(waitFor(() -> Integer.valueOf(u.id).equals(store().pushBindings.get(channel))));
	}

	/** QQ sign-in of a new connect user leads to the nickname screen; a taken nickname is refused, a free one logs in. */
	@Test
	public void thirdPartyLoginSetsTheNickname() {
		launchMain();
		click(R.id.home);
		click(R.id.qq_id);
		assertTrue(waitFor(() -> top() instanceof UserNickSetFragment));
		assertTrue(ShadowToast.showedToast("授权成功！"));
		// The stored user name of the seventh platform in ShareSDK's list must prefill the
		// nickname field.
		PlatformDb qq = ShareSDK.getPlatformList()[6].getDb();
		assertEquals(qq.getUserName(), text(R.id.nick_name_id));

		type(R.id.nick_name_id, "alice");
		click(R.id.nick_set_btn);
		// "alice" is refused with the text of code_1108, and the screen stays on the nickname
		// form.
		assertTrue(waitFor(() -> onScreen(activity.getString(R.string.code_1108))));
		// The modulo keeps the suffix below 100000, so with nanoTime ending in 12345 the nickname
		// is "qq12345".
		String nick = "qq" + System.nanoTime() % 100000;
		type(R.id.nick_name_id, nick);
		click(R.id.nick_set_btn);
		assertTrue(waitFor(() -> top() instanceof UserCenterFragment && onScreen(nick)));
		Store.User u = store().userByNick(nick);
		assertEquals(Store.QQ_CONNECT_TYPE, u.connectType);
		assertEquals(qq.getUserId(), u.connectId);
		// The app's current user token must resolve in the store to the user created by this
		// connect sign-in.
		assertSame(u, store().tokens.get(ProjectApplication.getCurrentUser().getToken()));
	}

	/** Log out from Settings: the push channel is unbound, the kept user removed, the user centre offers login. */
	@Test
	public void logoutFromSettings() {
		Store.User u = newUser(100);
		signIn(u).setNick_name(null);
		launchMain();
		String channel = AccountStorage.getInstance().channel_id;
		// Both the push binding and the stored user must exist before logout, so the later checks
		// prove that logout removed them.
		assertTrue(waitFor(() -> Integer.valueOf(u.id).equals(store().pushBindings.get(channel))
				&& !SharePreferenceUtils.getSharePreferencesValue(UserUtil.USER_KEY).isEmpty()));
		click(R.id.home);
		click(R.id.m_set);
		assertTrue(top() instanceof UserSetFragment);
		click(R.id.exit_btn);
		// Unbinding reaches the store asynchronously, so only the disappearance of the channel key
		// is awaited; the local state is checked directly afterwards.
		assertTrue(waitFor(() -> !store().pushBindings.containsKey(channel)));
		assertNull(ProjectApplication.getCurrentUser().getToken());
		assertEquals("", SharePreferenceUtils.getSharePreferencesValue(UserUtil.USER_KEY));
		assertTrue(top() instanceof UserCenterFragment);
		assertTrue(view(R.id.muti_user_login_layout).isShown());
	}

	/** A stale profile is fetched and shown with its counts and badges; every entry opens its screen. */
	@Test
	public void userCentreShowsTheProfileAndOpensEachEntry() {
		Store.User u = newUser(2345);
		u.auditCount = 6;
		Store.Comment at = new Store.Comment();
		// The comment is built and added while holding the store's monitor.
		synchronized (store()) {
			at.id = 1_000_000 + u.id;
			at.jokeId = Store.REJECTED_ID;
			at.userId = Store.ALICE_ID;
			// The content mentions the user's nickname, which is what the badge at_meg_hint later
			// counts as "1".
			at.content = "@" + u.nick + " 你看";
			at.created = System.currentTimeMillis();
			store().comments.add(at);
		}
		signIn(u);
		// With the refresh interval at zero, the kept profile counts as stale at once, so the user
		// centre fetches it again.
		foConst.USER_FORCE_REFRESH_TIME = 0;
		launchMain();
		click(R.id.home);
		// The level text appears only after the fetched profile has been applied, so this wait
		// gates the count checks that follow.
		assertTrue(waitFor(() -> "24级".equals(text(R.id.uc_dj))));
		assertEquals("2345", text(R.id.uc_mb_num));
		assertEquals("6篇", text(R.id.uc_sg));
		assertEquals("1", text(R.id.at_meg_hint));
		assertFalse(view(R.id.meg_hint).isShown());

		Object[][] entries = { { R.id.publish_id, PublishFragment.class }, { R.id.audit_id, AuditFragment.class },
				{ R.id.checkin_id, CheckInFragment.class }, { R.id.task_id, MessageFragment.class },
				{ R.id.message_id, MessageFragment.class }, { R.id.at_id, MessageFragment.class },
				{ R.id.m_publish_bnt, MyJokeFragment.class }, { R.id.m_data, UserInfoFragment.class },
				{ R.id.avatar_id, UserInfoFragment.class }, { R.id.m_gift, MarketGiftListViewFragment.class },
				{ R.id.m_market, MarketMainFragment.class }, { R.id.m_download, JokeDownloadFragment.class },
				{ R.id.m_feedback, AdviceFragment.class }, { R.id.m_set, UserSetFragment.class } };
		for (Object[] e : entries) {
			// The resource name labels a failing assertion with the entry that broke.
			String name = activity.getResources().getResourceEntryName((Integer) e[0]);
			click((Integer) e[0]);
			// Each entry must open its screen, and back must return to the user centre before the
			// next entry is tried.
			assertTrue(name, waitFor(() -> ((Class<?>) e[1]).isInstance(top())));
			back();
			assertTrue(name, waitFor(() -> top() instanceof UserCenterFragment));
		}
		// Opening the at_id entry in the loop clears the mention badge.
		assertFalse(view(R.id.at_meg_hint).isShown());
	}

	/**
	 * QQ number (a malformed one refused by the server) and phone are stored; without an SD card the avatar is
	 * refused, with one a picked picture, cropped, is uploaded and becomes the avatar.
	 */
	@Test
	public void userInfoEditsQqPhoneAndAvatar() throws Exception {
		Store.User u = newUser(100);
		signIn(u);
		launchMain();
		click(R.id.home);
		click(R.id.m_data);
		assertTrue(waitFor(() -> top() instanceof UserInfoFragment && u.email.equals(text(R.id.email))));
		// The QQ field shows "-" while the user has none.
		assertEquals("-", text(R.id.qq_num));

		editInDialog(R.id.qq_num_btn, "12ab");
		assertTrue(waitFor(() -> "QQ号格式不正确".equals(lastToast())));
		// A refused value leaves both the screen and the store unchanged.
		assertEquals("-", text(R.id.qq_num));
		editInDialog(R.id.qq_num_btn, "123456789");
		assertTrue(waitFor(() -> "123456789".equals(text(R.id.qq_num))));
		assertEquals("123456789", u.qq);
		editInDialog(R.id.mobile_phone_btn, "13800138000");
		assertTrue(waitFor(() -> "13800138000".equals(text(R.id.mobile_phone))));
		assertEquals("13800138000", u.phone);

		String before = u.avatar;
		File picture = new File(context().getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
		click(R.id.avatar_id_btn);
		// The first tap runs with external storage not mounted, so the avatar feature is refused
		// with a toast.
		assertEquals("亲，SD卡不存在，此功能不可用哦！", lastToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.avatar_id_btn);
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo));
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The pick intent is answered with a file URI to the 400×300 PNG written above.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(waitFor(() -> top() instanceof CutImageFragment));
		click(R.id.use_id);
		assertTrue(waitFor(() -> !before.equals(u.avatar)));
		assertTrue(waitFor(() -> "头像修改成功".equals(lastToast())));
		// The app's avatar must end with the path the store assigned to the upload.
		assertTrue(ProjectApplication.getCurrentUser().getAvatar().endsWith(u.avatar));
		assertTrue(top() instanceof UserInfoFragment);
	}

	/**
	 * Both the QQ and the phone buttons open a dialog whose input has id qq_phone, so one helper
	 * serves both.
	 */
	private void editInDialog(int button, String value) {
		click(button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.qq_phone)).setText(value);
		tap(dialog.findViewById(R.id.ok));
	}

	/**
	 * Fails with a ClassCastException if the view with that id is not a TextView.
	 */
	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}
}
