/*
 * Drives the app's rewards screens through the UI and checks both what they show and what the test
 * server's store holds afterwards. Each test builds its user with newUser and a coin balance,
 * signs in, launches the main activity and opens a screen from the home menu. The store is shared
 * with the server thread, so each change made to it mid-test is done inside synchronized
 * (store()). Small helpers find views by text or id inside the top fragment, read a market tab's
 * list, and pick places in the address list.
 */
package com.calriro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.market.MarketExchangeFragment;
import com.calriro.KLMaHua.fragment.market.MarketExchangeVerifyFragment;
import com.calriro.KLMaHua.fragment.market.MarketPullListViewFragment;
import com.calriro.KLMaHua.fragment.market.MarketPullModel.GiftItem;
import com.calriro.KLMaHua.fragment.market.MarketVerifySuccessFragment;
import com.calriro.KLMaHua.fragment.user.MessageFragment;
import com.calriro.customview.addressList.AddressListFragment;
import com.calriro.server.Store;
import com.calriro.testing.AppDriver;
import com.calriro.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Rewards: the daily check-in and the coin market with its exchange and my gifts. */
public class RewardJobsTest extends AppTest {
	/** The streak from the server marks the days, today's check-in earns coins, a second one is refused. */
	@Test
	public void checkInMarksTheStreakAndEarnsTodaysCoins() {
		// The two earlier days form a two-day streak, so radios 1 and 2 come back checked and day
		// 3 is today's, the only one enabled.
		Store.User u = newUser(0);
		u.checkins.add(LocalDate.now().minusDays(1));
		u.checkins.add(LocalDate.now().minusDays(2));
		signIn(u);
		launchMain();
		click(R.id.home);
		click(R.id.checkin_id);
		assertTrue(waitFor(() -> dayRadio(3).isEnabled()));
		assertTrue(dayRadio(1).isChecked() && dayRadio(2).isChecked());
		assertFalse(dayRadio(3).isChecked() || dayRadio(4).isEnabled());

		tap(dayRadio(3));
		// The check-in answer shows in a dialog rather than a toast, so its text is read from the
		// latest dialog's window.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && AppDriver.visibleTexts(
				ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("签到成功，获得15麻币")));
		assertTrue(u.checkins.contains(LocalDate.now()));
		assertEquals(15, u.score);

		// A second tap on the same day reaches the server again and is refused there, so the score
		// must stay at 15.
		tap(dayRadio(3));
		assertTrue(waitFor(() -> "今天已经签到过了".equals(lastToast())));
		assertEquals(15, u.score);
	}

	/** Each tab asks for its type, and scrolling to the end of a tab loads the server's next page. */
	@Test
	public void marketTabsListTheirGiftsPageByPage() {
		synchronized (store()) {
			// Pads the store to 18 gifts with type-2 phone cards, each priced at ten coins per id,
			// so the card tab needs more than its first page of 10.
			while (store().gifts.size() < 18) {
				Store.Gift g = new Store.Gift();
				g.id = store().gifts.size() + 1;
				g.type = 2;
				g.title = "话费卡" + g.id;
				g.score = g.id * 10;
				g.total = g.stock = 9;
				g.thumb = store().gifts.get(3).thumb;
				store().gifts.put(g.id, g);
			}
		}
		launchMain();
		click(R.id.home);
		click(R.id.m_market);
		assertTrue(waitFor(() -> onScreen("实物")));
		clickText("实物");
		// The physical-goods tab sits at pager index 2 and lists only type-1 gifts; every other
		// type goes to the card tab at index 1.
		assertEquals(2, ((ViewPager) view(R.id.mr_pager)).getCurrentItem());
		assertEquals(gifts(g -> g.type == 1), shownGifts(2));

		clickText("充值卡");
		ListView cards = page(1).getHttpListView().getListView();
		assertEquals(gifts(g -> g.type != 1).subList(0, 10), shownGifts(1));
		// Jumping to the last row does not by itself end a scroll, so the listener is told of the
		// idle state by hand, which starts the next page's load.
		cards.setSelection(cards.getCount() - 1);
		run(100);
		shadowOf(cards).getOnScrollListener().onScrollStateChanged(cards, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> shownGifts(1).size() > 10));
		assertEquals(gifts(g -> g.type != 1), shownGifts(1));
	}

	/**
	 * The detail page's exchange link opens the goods form, which refuses an empty area; the area picked, the
	 * exchange is verified and the server takes the coins and the stock.
	 */
	@Test
	public void exchangeGoodsFromTheDetailPage() throws Exception {
		Store.User u = newUser(1000);
		Store.Gift cup = store().gifts.get(1);
		int stock = cup.stock;
		signIn(u);
		launchMain();
		click(R.id.home);
		click(R.id.m_market);
		assertTrue(waitFor(() -> row(cup.title) != null));
		tap(row(cup.title));
		WebView web = ((MessageFragment) top()).webView;
		String html;
		// Reads the detail page's HTML from the URL the WebView last loaded, then hands its
		// exchange link to the WebViewClient as a tapped link would be.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("mahua://giftexchange[^\"]*").matcher(html);
		assertTrue(link.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group());
		run(300);
		assertTrue(top() instanceof MarketExchangeFragment);
		// The user starts with 1000 coins and this gift takes 800 of them, so 200 is what would be
		// left after one exchange.
		assertEquals("200", in(R.id.available_cnt_str).getText().toString());

		click(R.id.next_step_id);
		assertEquals("请输入所在地区", lastToast());
		assertTrue(top() instanceof MarketExchangeFragment);

		click(R.id.curr_area_id);
		assertTrue(top() instanceof AddressListFragment);
		// The area is chosen in three levels, province, city and district, and the form joins the
		// three names with no separator.
		pick("北京市");
		pick("北京市");
		pick("朝阳区");
		assertEquals("北京市北京市朝阳区", in(R.id.curr_area_id).getText().toString());
		in(R.id.curr_address_id).setText("建国路1号");
		in(R.id.curr_user_id).setText("张三");
		in(R.id.curr_mobile_id).setText("13800000000");
		click(R.id.next_step_id);
		assertTrue(top() instanceof MarketExchangeVerifyFragment);
		assertEquals("北京市北京市朝阳区建国路1号", in(R.id.market_receive_address_id).getText().toString());

		click(R.id.verify_id);
		assertTrue(waitFor(() -> top() instanceof MarketVerifySuccessFragment));
		assertEquals(200, u.score);
		assertEquals(stock - 1, cup.stock);
		Store.Exchange e = store().exchanges.stream().filter(x -> x.userId == u.id).findFirst().get();
		// The server keeps the form's fields in order: the three area levels, then street, name
		// and phone.
		assertEquals("北京市/北京市/朝阳区/建国路1号/张三/13800000000", String.join("/", e.info.values()));
		click(R.id.market_success_id);
		assertTrue(top() instanceof MessageFragment);
	}

	/**
	 * The row's button opens the phone card form; the count stays within the coins, an empty phone number is
	 * refused, and so is an exchange the user can no longer pay for on the server.
	 */
	@Test
	public void phoneCardCountFollowsTheCoinsAndARefusalIsShown() {
		Store.User u = newUser(250);
		String card = store().gifts.get(3).title;
		signIn(u);
		launchMain();
		click(R.id.home);
		click(R.id.m_market);
		assertTrue(waitFor(() -> row(card) != null));
		tap(row(card).findViewById(R.id.gift_btn));
		// 250 coins at 100 per card: one card leaves 150, two leave 50, and with 50 left a third
		// can't be paid for, so plus turns off.
		assertEquals("1/150", in(R.id.gift_count).getText() + "/" + in(R.id.available_cnt_str).getText());
		click(R.id.gift_plus);
		assertEquals("2/50", in(R.id.gift_count).getText() + "/" + in(R.id.available_cnt_str).getText());
		assertFalse(in(R.id.gift_plus).isEnabled());
		click(R.id.gift_minus);
		assertEquals("1/150", in(R.id.gift_count).getText() + "/" + in(R.id.available_cnt_str).getText());
		click(R.id.gift_plus);

		click(R.id.next_step_id);
		assertEquals("请输入手机号码", lastToast());
		in(R.id.mobile_edit_text).setText("13900000000");
		click(R.id.next_step_id);
		assertEquals("13900000000", in(R.id.market_receive_mobile_id).getText().toString());
		// Drops the balance on the server after the form has been filled, so the count of two (200
		// coins) is now refused at verify and nothing is charged.
		synchronized (store()) {
			u.score = 150;
		}
		click(R.id.verify_id);
		assertTrue(waitFor(() -> "麻币不足".equals(lastToast())));
		assertTrue(top() instanceof MarketExchangeVerifyFragment);
		assertEquals(150, u.score);
	}

	/** With fewer coins than one card the count stays at 0, and minus can't take it lower. */
	@Test
	public void phoneCardCountStaysZeroBelowOneCard() {
		signIn(newUser(80));
		String card = store().gifts.get(3).title;
		launchMain();
		click(R.id.home);
		click(R.id.m_market);
		assertTrue(waitFor(() -> row(card) != null));
		tap(row(card).findViewById(R.id.gift_btn));
		click(R.id.gift_minus);
		// With 80 coins no card can be afforded, so the count starts at 0 and minus leaves it
		// there while the full 80 stays available.
		assertEquals("0/80", in(R.id.gift_count).getText() + "/" + in(R.id.available_cnt_str).getText());
	}

	/** My gifts: none yet shows the empty hint; an exchange on the server shows as "title X n" with its date. */
	@Test
	public void myGiftsListsTheUsersExchanges() {
		Store.User u = newUser(0);
		signIn(u);
		launchMain();
		click(R.id.home);
		click(R.id.m_gift);
		assertTrue(waitFor(() -> view(R.id.market_no_gift).isShown()));
		activity.onBackPressed();
		run(300);

		Store.Exchange e = new Store.Exchange();
		e.userId = u.id;
		e.giftId = 3;
		e.count = 2;
		// The time is stored in epoch seconds at noon in the system time zone, so the date the
		// page shows is the same calendar day in any zone.
		e.createTime = LocalDate.of(2024, 5, 6).atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		synchronized (store()) {
			store().exchanges.add(e);
		}
		click(R.id.m_gift);
		assertTrue(waitFor(() -> onScreen(store().gifts.get(3).title + "    X 2")));
		assertTrue(onScreen("兑换于2024-05-06"));
	}

	/** The radio of server day n: the one whose id follows day_n. */
	private RadioButton dayRadio(int n) {
		// Looks up the id named day_n and takes the next id number after it, which is the radio's
		// id.
		return (RadioButton) top().getView().findViewById(
				context().getResources().getIdentifier("day_" + n, "id", context().getPackageName()) + 1);
	}

	private TextView in(int id) {
		return (TextView) top().getView().findViewById(id);
	}

	private MarketPullListViewFragment page(int tab) {
		return (MarketPullListViewFragment) ((FragmentPagerAdapter) ((ViewPager) view(R.id.mr_pager)).getAdapter())
				.getItem(tab);
	}

	private static List<String> gifts(Predicate<Store.Gift> which) {
		synchronized (store()) {
			return store().gifts.values().stream().filter(which).map(g -> g.title).collect(Collectors.toList());
		}
	}

	/** The gift titles the tab's list holds. */
	private List<String> shownGifts(int tab) {
		ListView list = page(tab).getHttpListView().getListView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof GiftItem) {
				out.add(((GiftItem) list.getItemAtPosition(i)).title);
			}
		}
		return out;
	}

	/** The shown market row of this gift. */
	private View row(String title) {
		// Climbs from the title's text view up to the view whose parent is the ListView, which is
		// the whole row; it gives null when the title is not on screen.
		View t = find(activity.getWindow().getDecorView(), title);
		while (t != null && !(t.getParent() instanceof ListView)) {
			t = (View) t.getParent();
		}
		return t;
	}

	private void clickText(String text) {
		tap(find(activity.getWindow().getDecorView(), text));
	}

	private static View find(View v, String text) {
		// Skips views that are hidden or have no part inside the visible window, so text on pages
		// the pager has moved off screen is not found.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// Visits children from last to first, so where views overlap, the one drawn on top is
		// found.
		for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Picks a place in the address list. */
	private void pick(String name) {
		// The address list is taken as the first ListView among the page's focusable views; each
		// pick loads the next level into it.
		ListView list = (ListView) ((ViewGroup) top().getView()).getFocusables(View.FOCUS_FORWARD).stream()
				.filter(v -> v instanceof ListView).findFirst().get();
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				list.setSelection(i);
				run(100);
				// The child index is the item's position less the first visible position, since
				// the list only holds children for rows on screen.
				tap(list.getChildAt(i - list.getFirstVisiblePosition()));
				return;
			}
		}
		throw new AssertionError("no place " + name);
	}
}
