/*
 * Robolectric tests that drive the login and registration screens against the stub server. Each
 * test makes its own user with AppTest helpers, types into fields, clicks, and waits for toasts or
 * started activities. It then checks the SharedPreferences file LoginActivity uses and
 * BaseActivity.SESSIONID. fault() makes chosen server handlers reply with HTML or fail, and each
 * test turns its faults off again at the end.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meltaza.utils.Code;
import com.meltaza.utils.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录（LoginActivity）与注册（RegisterActivity）
 */
public class AccountTest extends AppTest {

	/**
	 * This is the same preferences file LoginActivity reads and writes, opened with mode 0
	 * (private).
	 */
	static SharedPreferences prefs() {
		return app().getSharedPreferences(LoginActivity.SharedName, 0);
	}

	/** 已保存的用户：用户名已填好，输入密码登录后保存新的凭证（密码只存MD5）与会话，加载公告后打开主界面 */
	@Test
	public void savedUserLogsInAndReachesMain() throws Exception {
		String user = newUser();
		// Seeds a stale ticket and isExit=true so the assertions can show that login replaced
		// both.
		prefs().edit().putString("uid", user).putString("pwd", MD5.encode(PASSWORD)).putString("ticketId", "old")
				.putBoolean("isExit", true).commit();
		LoginActivity login = start(LoginActivity.class);
		assertEquals(user, text(login, R.id.username));
		// The stored hash is never put back into the field, so the user retypes the password.
		assertEquals("", text(login, R.id.password));
		type(login, R.id.password, PASSWORD);
		click(login, R.id.btn_login);
		waitForStarted(MainActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(BaseActivity.SESSIONID.isEmpty());
		assertEquals(BaseActivity.SESSIONID, prefs().getString("SESSIONID", ""));
		assertEquals(user, prefs().getString("uid", ""));
		assertEquals(MD5.encode(PASSWORD), prefs().getString("pwd", ""));
		// A successful login clears the exit flag that was seeded as true.
		assertFalse(prefs().getBoolean("isExit", true));
		String ticket = prefs().getString("ticketId", "");
		assertFalse(ticket.isEmpty());
		// Login must store a new, non-empty ticket in place of the stale "old" one.
		assertNotEquals("old", ticket);
	}

	/** 各项检查依次提示；服务器拒绝时提示登录失败 */
	@Test
	public void loginChecksAndRefusal() throws Exception {
		String user = newUser();
		LoginActivity login = start(LoginActivity.class);
		// Each row holds a username, a password and the expected toast resource. Each row fixes
		// the previous failure so the next check in order is reached.
		Object[][] cases = { { "", "", R.string.user_username }, { "a-b", "", R.string.check_username },
				{ user, "", R.string.user_pwd }, { user, "12345", R.string.check_pwd } };
		for (Object[] c : cases) {
			type(login, R.id.username, (String) c[0]);
			type(login, R.id.password, (String) c[1]);
			click(login, R.id.btn_login);
			waitForToast(app().getString((Integer) c[2]));
		}
		type(login, R.id.password, "wrong-password");
		// The saved NetworkInfo is restored below so the next click can reach the server.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the no-network message appears without any request being sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(login, R.id.btn_login);
		waitForToast(app().getString(R.string.httpisNull));
		shadowOf(cm).setActiveNetworkInfo(net);
		click(login, R.id.btn_login);
		// The network is back, so the wrong password reaches the server and is refused.
		waitForToast("登录失败");
		// A refused login leaves the session empty, as signedOut set it before the test.
		assertEquals("", BaseActivity.SESSIONID);
	}

	/** 登录回复不是JSON时提示登录失败；公告为空数组或加载失败时仍打开主界面 */
	@Test
	public void badLoginOrNoticeReplies() throws Exception {
		String user = newUser();
		// A non-JSON login reply must show the same failure toast as a refusal.
		fault(user, "login.ashx", "<html>err</html>");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, user);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.btn_login);
		waitForToast("登录失败");
		// null turns the fault off so the next logins succeed.
		fault(user, "login.ashx", null);
		// An empty array, then "", which fault() treats as a network failure. Neither notice
		// problem may stop MainActivity from opening.
		for (String notice : new String[] { "[]", "" }) {
			fault(user, "notice.ashx", notice);
			login = start(LoginActivity.class);
			type(login, R.id.username, user);
			type(login, R.id.password, PASSWORD);
			click(login, R.id.btn_login);
			waitForStarted(MainActivity.class);
		}
		fault(user, "notice.ashx", null);
	}

	/** 注册：新用户随即登录并打开个人资料；密码经StringInsert隐藏后服务器能还原 */
	@Test
	public void registerLogsInAndOpensProfile() throws Exception {
		// The nanosecond clock in base 36 gives a name unique to this run.
		String user = "r" + Long.toString(System.nanoTime(), 36);
		RegisterActivity reg = fill(start(RegisterActivity.class), user, user + "@mail.example");
		click(reg, R.id.register);
		// A successful registration ends on UserInfoActivity, not MainActivity.
		Intent profile = waitForStarted(UserInfoActivity.class);
		assertEquals("请完善您的个人信息！", ShadowToast.getTextOfLatestToast());
		UserInfoActivity p = start(UserInfoActivity.class, profile);
		// Waits for the profile screen's background load to fill in the username.
		waitFor(() -> text(p, R.id.user_largeName).equals(user));
		// A direct login with the MD5 password shows the server recovered the real password from
		// the StringInsert form.
		assertTrue(server("login.ashx?user_id=" + user + "&pwd=" + MD5.encode(PASSWORD)).getBoolean("success"));
		assertEquals(MD5.encode(PASSWORD), prefs().getString("pwd", ""));
	}

	/** 注册请求失败或回复不是JSON时提示注册失败并清空表单 */
	@Test
	public void registerFailureIsShown() throws Exception {
		String user = "f" + Long.toString(System.nanoTime(), 36);
		RegisterActivity reg = start(RegisterActivity.class);
		// "" makes the request fail; the HTML makes the reply unparsable.
		for (String reply : new String[] { "", "<html>err</html>" }) {
			fault(user, "reg.ashx", reply);
			// Without the reset, the first pass's toast would satisfy the second pass's wait at
			// once.
			ShadowToast.reset();
			click(fill(reg, user, user + "@mail.example"), R.id.register);
			waitForToast(app().getString(R.string.register_defeated));
			// The form is cleared on failure, which is why fill runs again on each pass.
			assertEquals("", text(reg, R.id.register_evusername));
		}
		fault(user, "reg.ashx", null);
	}

	/** 各栏依次检查；服务器的msg：1 用户名已存在，2 邮箱已存在 */
	@Test
	public void registerChecksAndTakenNames() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class);
		// Each row is a field, the value typed and the toast expected. Values stay in place, so
		// the form fills up one check at a time, ending with a wrong verification code.
		Object[][] steps = { { R.id.register_evusername, "", "请输入帐号！" }, { R.id.register_evusername, "ab", "帐号格式不正确！" },
				{ R.id.register_evusername, "newname", "请输入邮箱！" }, { R.id.register_evemail, "x@", "邮箱格式不正确！" },
				{ R.id.register_evemail, "x@mail.example", "请输入密码！" }, { R.id.register_evpasswdfirst, "12 45", "密码格式不正确！" },
				{ R.id.register_evpasswdfirst, PASSWORD, "请确认密码！" }, { R.id.register_evpasswdsecond, "other123", "两次输入的密码不一致！" },
				{ R.id.register_evpasswdsecond, PASSWORD, "请输入手机号！" }, { R.id.register_evphone, "2380000000", "手机号格式不正确！" },
				{ R.id.register_evphone, "13800000000", "请输入QQ号码！" }, { R.id.register_etqq, "0123", "QQ号格式不正确！" },
				{ R.id.register_etqq, "123456", "请输入验证码！" }, { R.id.register_evvericode, "????", "验证码不正确！" } };
		for (Object[] s : steps) {
			type(reg, (Integer) s[0], (String) s[1]);
			click(reg, R.id.register);
			waitForToast((String) s[2]);
		}
		// An existing account supplies the taken name and the taken email.
		String taken = newUser();
		// The name is taken but the email is new.
		click(fill(reg, taken, "other" + taken + "@mail.example"), R.id.register);
		waitForToast("用户名已存在!");
		// The name is new but the email belongs to the taken user.
		click(fill(reg, "n" + taken, taken + "@mail.example"), R.id.register);
		waitForToast("邮箱已存在!");
	}

	/**
	 * Fills every field with valid values, including the verification code read from the Code
	 * singleton. It returns the same activity so calls can be chained into click.
	 */
	static RegisterActivity fill(RegisterActivity reg, String user, String email) {
		type(reg, R.id.register_evusername, user);
		type(reg, R.id.register_evemail, email);
		type(reg, R.id.register_evpasswdfirst, PASSWORD);
		type(reg, R.id.register_evpasswdsecond, PASSWORD);
		type(reg, R.id.register_evphone, "13800000000");
		type(reg, R.id.register_etqq, "123456");
		type(reg, R.id.register_evvericode, Code.getInstance().getCode());
		return reg;
	}
}
