/*
 * Covers the entry flow: where the splash screen leads for each saved-login state, MainActivity's
 * tabs, back-key exit and update dialog, and the home grid and status line. Splash outcomes are
 * read from the next started activity after the fade delay. Update offers are driven by the
 * umeng.update.version system property. update sets it, and it is cleared after every test so
 * other tests see no update.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.RadioButton;

import com.meltaza.utils.MD5;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 启动界面的分支、主界面的标签页/退出/更新检查、首页的入口和状态行
 */
public class ShellTest extends AppTest {

	@After
	public void noUpdate() {
		System.clearProperty("umeng.update.version");
	}

	/** 启动屏渐显结束后去往的界面 */
	static Class<?> splash() throws Exception {
		// Idling the main looper for three seconds lets the fade finish. The one-element array
		// carries the found intent out of the lambda, which can only capture effectively final
		// locals.
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return Class.forName(next[0].getComponent().getClassName());
	}

	static void saveUser(String user, String pwd, boolean isExit) {
		app().getSharedPreferences(LoginActivity.SharedName, 0).edit().putString("uid", user)
				.putString("pwd", pwd).putBoolean("isExit", isExit).commit();
	}

	@Test
	public void splashWithoutNetworkOrSavedUserGoesToMain() throws Exception {
		assertEquals(MainActivity.class, splash());
		assertNull(ShadowToast.getTextOfLatestToast());

		saveUser(newUser(), PASSWORD, false);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the saved user is not signed in. Main opens with the no-network
		// toast and no session.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(MainActivity.class, splash());
		assertEquals(app().getString(R.string.notNetWork), ShadowToast.getTextOfLatestToast());
		assertEquals("", BaseActivity.SESSIONID);
	}

	@Test
	public void splashWithLoggedOutOrRefusedUser() throws Exception {
		String user = newUser();
		// isExit true marks a logged-out user, so splash goes to login without signing in.
		saveUser(user, PASSWORD, true);
		assertEquals(LoginActivity.class, splash());
		assertEquals("", BaseActivity.SESSIONID);

		// A wrong stored password still opens main, but with the not-logged-in toast and no
		// session.
		saveUser(user, "wrong-password", false);
		assertEquals(MainActivity.class, splash());
		assertEquals(app().getString(R.string.noLogin), ShadowToast.getTextOfLatestToast());
		assertEquals("", BaseActivity.SESSIONID);

		ShadowToast.reset();
		fault(user, "login.ashx", "<html>err</html>");
		// The MD5 of the real password is the valid stored form. Here only the HTML reply from the
		// faulted login endpoint causes the refusal.
		saveUser(user, MD5.encode(PASSWORD), false);
		assertEquals(MainActivity.class, splash());
		assertEquals(app().getString(R.string.noLogin), ShadowToast.getTextOfLatestToast());
		fault(user, "login.ashx", null);
	}

	static String tab(MainActivity main) {
		return main.getTabHost().getCurrentTabTag();
	}

	static boolean checked(MainActivity main, int id) {
		return ((RadioButton) main.findViewById(id)).isChecked();
	}

	@Test
	public void tabsFollowButtonsAndFlags() throws Exception {
		MainActivity main = start(MainActivity.class);
		assertEquals("home", tab(main));
		String[] tags = { "depot", "order", "setting", "home" };
		int[] ids = { R.id.tab_item_2, R.id.tab_item_3, R.id.tab_item_4, R.id.tab_item_1 };
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			assertEquals(tags[i], tab(main));
		}

		// The flag extra picks the starting tab: "33" opens order and "22" opens depot, each with
		// its radio button checked.
		MainActivity order = start(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("flag", "33"));
		assertEquals("order", tab(order));
		assertTrue(checked(order, R.id.tab_item_3));

		MainActivity depot = start(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("flag", "22"));
		assertEquals("depot", tab(depot));
		assertTrue(checked(depot, R.id.tab_item_2));
		// The two identical starts expect different tabs, "no" and then "ed". These calls depend
		// on state left by earlier starts, so they must keep this order.
		assertEquals("no", start(DepotActivity.class).getTabHost().getCurrentTabTag());
		assertEquals("ed", start(DepotActivity.class).getTabHost().getCurrentTabTag());
	}

	@Test
	public void backAsksAndClosesEveryTrackedScreen() throws Exception {
		MainActivity main = start(MainActivity.class);
		DepotActivity depot = start(DepotActivity.class);
		// Both down and up events are sent, as a real key press would. The dialog only asks;
		// nothing finishes until its positive button is clicked, and then the earlier-started
		// DepotActivity closes too.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定退出吗?", shadowOf(dialog).getMessage().toString());
		assertFalse(main.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(depot.isFinishing());
	}

	/** 更新对话框：按下 button 后 MainActivity 和另一个被记录的界面是否关闭 */
	static boolean[] update(String version, int button) {
		System.setProperty("umeng.update.version", version);
		MainActivity main = start(MainActivity.class);
		DepotActivity depot = start(DepotActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// No showing dialog means no update was offered, and callers get null instead of the two
		// flags.
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		assertEquals("发现新版本 " + version, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return new boolean[] { main.isFinishing(), depot.isFinishing() };
	}

	@Test
	public void updateDialogForcedOnEvenLastDigit() throws Exception {
		// Version 1.0.1 offers nothing, and 1.0.3 can be declined. With 1.0.2, whose last digit is
		// even, the negative button still closes both screens. Updating to 1.1.3 finishes main but
		// not depot.
		assertNull(update("1.0.1", DialogInterface.BUTTON_NEGATIVE));
		boolean[] notNow = update("1.0.3", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(notNow[0] || notNow[1]);
		boolean[] forcedNotNow = update("1.0.2", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(forcedNotNow[0] && forcedNotNow[1]);
		boolean[] updateNow = update("1.1.3", DialogInterface.BUTTON_POSITIVE);
		assertTrue(updateNow[0]);
		assertFalse(updateNow[1]);
	}

	static void item(HomeActivity home, int position) {
		GridView grid = home.findViewById(R.id.gridview);
		// The position doubles as the row id, and idling lets any started activity or toast land
		// before the caller checks.
		grid.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeEntriesWithoutLogin() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		assertEquals(6, ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals("请点击登录", text(home, R.id.logintext));
		click(home, R.id.logintext);
		waitForStarted(LoginActivity.class);
		// Entries 0, 3 and 4 need a login: each shows the not-logged-in toast and opens login.
		// Entries 1, 2 and 5 open their screens without one.
		for (int position : new int[] { 0, 3, 4 }) {
			ShadowToast.reset();
			item(home, position);
			assertEquals(app().getString(R.string.noLogin), ShadowToast.getTextOfLatestToast());
			waitForStarted(LoginActivity.class);
		}
		Class<?>[] open = { NewsActivity.class, ChargingStandardActivity.class, OnlinecseActivity.class };
		int[] positions = { 1, 2, 5 };
		for (int i = 0; i < open.length; i++) {
			item(home, positions[i]);
			waitForStarted(open[i]);
		}
	}

	@Test
	public void homeStatusFollowsProfileAndAccount() throws Exception {
		String user = signedInUser();
		// The controller is kept so that pause and resume make the home screen refresh its status
		// line after each server change.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		assertEquals(user, text(home, R.id.login));
		waitFor(() -> text(home, R.id.logintext).equals("首次注册需要完善您的个人资料,请点击填写"));
		Class<?>[] open = { DeliveryForecastActivity.class, WarehouseActivity.class, DeliveryAddressSummaryActivity.class };
		int[] positions = { 0, 3, 4 };
		for (int i = 0; i < open.length; i++) {
			item(home, positions[i]);
			waitForStarted(open[i]);
		}
		click(home, R.id.logintext);
		waitForStarted(UserInfoActivity.class);

		// Saving just a name through the server moves the status from the fill-in prompt to
		// waiting for an account.
		server(String.format("user_edit.ashx?session_id=%s&user_id=%s&user_name=Li", BaseActivity.SESSIONID, user));
		c.pause().resume();
		waitFor(() -> text(home, R.id.logintext).equals("您的资料已填写完毕,等待开通账户"));

		// Opening the account changes the status again, and tapping it then leads to the
		// account-info screen.
		server("warehouse/open.ashx?user_id=" + user);
		c.pause().resume();
		waitFor(() -> text(home, R.id.logintext).equals("点击查看个人账户信息"));
		click(home, R.id.logintext);
		waitForStarted(UserinfoActivitty.class);
	}

	/** 用户信息的回复不是JSON：提示网络请求错误，点状态行不崩溃 */
	@Test
	public void homeWithBadUserInfoReply() throws Exception {
		String user = signedInUser();
		// An HTML reply must bring the network-error toast. Tapping the status line with no user
		// info loaded must leave the screen open.
		fault(user, "user_info.ashx", "<html>err</html>");
		HomeActivity home = start(HomeActivity.class);
		waitForToast("网络请求错误");
		click(home, R.id.logintext);
		assertFalse(home.isFinishing());
		fault(user, "user_info.ashx", null);
	}
}
