/*
 * Runs the app from SplashActivity with a saved, not-exited user and prints the visible text of
 * each screen reached. The splash delay passes by idling the main looper for three seconds. After
 * that, automatic login must open MainActivity and store the session, and HomeActivity must show
 * the username.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltaza.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 应用的启动：从启动界面SplashActivity开始，打印每个界面显示的内容（README中的启动命令）
 */
public class AppStartTest extends AppTest {

	@Test
	public void savedUserIsLoggedInAgainAndReachesMain() throws Exception {
		String user = newUser();
		app().getSharedPreferences(LoginActivity.SharedName, 0).edit().putString("uid", user)
				.putString("pwd", MD5.encode(PASSWORD)).putBoolean("isExit", false).commit();

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash);
		// Moves the looper clock three seconds forward so the splash's delayed step runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitForStarted(MainActivity.class);
		assertEquals(app().getString(R.string.LoginSuccess), ShadowToast.getTextOfLatestToast());
		assertFalse(BaseActivity.SESSIONID.isEmpty());
		assertEquals(BaseActivity.SESSIONID,
				app().getSharedPreferences(LoginActivity.SharedName, 0).getString("SESSIONID", ""));

		MainActivity main = start(MainActivity.class);
		show(main);
		HomeActivity home = start(HomeActivity.class);
		waitFor(() -> text(home, R.id.logintext).length() > 0);
		show(home);
		assertEquals(user, text(home, R.id.login));
	}

	/** 打印界面上显示的文字 */
	static void show(Activity a) {
		StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + ":");
		collect(a.getWindow().getDecorView(), sb);
		System.out.println(sb);
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty text is printed, in depth-first view order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
