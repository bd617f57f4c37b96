/*
 * Checks the settings screen when signed out and signed in, the three coupled reminder checkboxes
 * with the preferences behind them, and the about screen. The reminder test sets BaseActivity's
 * three reminder fields itself before starting the screen.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * 设置界面的各项、消息提醒的三个选项、关于我们
 */
public class SettingsTest extends AppTest {

	/**
	 * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
	 */
	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void signedOutSettingsOfferLoginAndRefuseAccountScreens() throws Exception {
		SettingActivity setting = start(SettingActivity.class);
		assertTrue(shown(setting, R.id.setting_userInfo));
		assertFalse(shown(setting, R.id.setting_exit));
		click(setting, R.id.user_login);
		waitForStarted(LoginActivity.class);
		click(setting, R.id.user_register);
		waitForStarted(RegisterActivity.class);
		for (int id : new int[] { R.id.user_info, R.id.account_information }) {
			// Reset on each pass so an earlier toast cannot satisfy the assertion for this entry.
			ShadowToast.reset();
			click(setting, id);
			assertEquals(app().getString(R.string.noLogin), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app()).getNextStartedActivity());
		}
		int[] ids = { R.id.news_prompt, R.id.waybill_textview, R.id.about_us };
		Class<?>[] open = { News_prompt.class, WaybillActivity.class, AboutActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(setting, ids[i]);
			waitForStarted(open[i]);
		}
	}

	@Test
	public void signedInSettingsOpenAccountScreensAndLogOut() throws Exception {
		signedInUser();
		SettingActivity setting = start(SettingActivity.class);
		assertFalse(shown(setting, R.id.setting_userInfo));
		assertTrue(shown(setting, R.id.setting_exit));
		click(setting, R.id.user_info);
		waitForStarted(UserInfoActivity.class);
		click(setting, R.id.account_information);
		waitForStarted(UserinfoActivitty.class);

		click(setting, R.id.setting_exit);
		// Logging out clears the session and sets isExit in the login preferences. It also swaps
		// the login row back in, after which account entries are refused again.
		assertEquals("", BaseActivity.SESSIONID);
		assertTrue(app().getSharedPreferences(LoginActivity.SharedName, 0).getBoolean("isExit", false));
		assertTrue(shown(setting, R.id.setting_userInfo));
		assertFalse(shown(setting, R.id.setting_exit));
		click(setting, R.id.user_info);
		assertEquals(app().getString(R.string.noLogin), ShadowToast.getTextOfLatestToast());
	}

	static boolean[] boxes(Activity a) {
		return new boolean[] { ((CheckBox) a.findViewById(R.id.cbinformation1)).isChecked(),
				((CheckBox) a.findViewById(R.id.cbinformation5)).isChecked(),
				((CheckBox) a.findViewById(R.id.cbinformation6)).isChecked() };
	}

	/**
	 * Concatenates the three stored ints in checkbox order. A missing key shows as -1, so "000"
	 * means all three were written as 0.
	 */
	static String stored() {
		SharedPreferences p = app().getSharedPreferences(News_prompt.SharedINFORMATION, 0);
		return p.getInt("INFORMATION_Storage", -1) + "" + p.getInt("INFORMATION_SOUND", -1)
				+ p.getInt("INFORMATION_Vibration", -1);
	}

	@Test
	public void promptBoxesAreCoupledAndKept() throws Exception {
		// Zero in all three fields is the on state: every box starts checked and "000" is stored.
		BaseActivity.INFORMATION_Storage = BaseActivity.INFORMATION_SOUND = BaseActivity.INFORMATION_Vibration = 0;
		News_prompt prompt = start(News_prompt.class);
		assertEquals("[true, true, true]", Arrays.toString(boxes(prompt)));
		assertEquals("000", stored());

		// Unchecking the first box unchecks the other two and stores 1 for each, so a stored 1
		// means off.
		click(prompt, R.id.cbinformation1);
		assertEquals("[false, false, false]", Arrays.toString(boxes(prompt)));
		assertEquals("111", stored());

		// Checking sound alone also rechecks the first box while vibration stays off, giving
		// "001". The next two clicks turn sound off and vibration on, giving "010".
		click(prompt, R.id.cbinformation5);
		assertEquals("[true, true, false]", Arrays.toString(boxes(prompt)));
		assertEquals("001", stored());
		click(prompt, R.id.cbinformation5);
		click(prompt, R.id.cbinformation6);
		assertEquals("[true, false, true]", Arrays.toString(boxes(prompt)));
		assertEquals("010", stored());

		// Resetting the static fields to 0 does not change what a new screen shows. It reads
		// [true, false, true] back from the stored "010".
		BaseActivity.INFORMATION_Storage = BaseActivity.INFORMATION_SOUND = BaseActivity.INFORMATION_Vibration = 0;
		assertEquals("[true, false, true]", Arrays.toString(boxes(start(News_prompt.class))));
		assertEquals("010", stored());
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		AboutActivity about = start(AboutActivity.class);
		assertEquals("示例快递", text(about, R.id.about_name));
		assertEquals("版本 1.0.1", text(about, R.id.about_version));
		// The title bar's back button finishes the screen.
		click(about, R.id.topBack);
		assertTrue(about.isFinishing());
	}
}
