/*
 * Drives the profile, account-info and warehouse screens against the test server. Each test signs
 * in a user, starts a screen and waits for its views to fill. It then types or clicks, and checks
 * both the shown text and the record read back through userInfo. Tests that set a server fault
 * call fault again with a null reply at their end.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 个人资料（UserInfoActivity）、账户信息（UserinfoActivitty）、收货仓库（WarehouseActivity）
 */
public class ProfileTest extends AppTest {

	/**
	 * Reads the record straight from the server rather than from a screen, so assertions see what
	 * was actually saved. The session id is the fixed value "s".
	 */
	static JSONObject userInfo(String user) throws Exception {
		return server("user_info.ashx?session_id=s&user_id=" + user);
	}

	/**
	 * Returns only once the header shows the user name and the city spinner has entries, so
	 * callers never act on a half-loaded form.
	 */
	static UserInfoActivity openProfile(String user) throws Exception {
		UserInfoActivity a = start(UserInfoActivity.class);
		waitFor(() -> text(a, R.id.user_largeName).equals(user) && city(a).getCount() > 0);
		return a;
	}

	static Spinner city(UserInfoActivity a) {
		return (Spinner) a.findViewById(R.id.user_city);
	}

	/** 加载资料，选省份后载入其城市，保存后资料已填写；再打开时显示所存的内容 */
	@Test
	public void profileIsLoadedAndSaved() throws Exception {
		String user = signedInUser();
		UserInfoActivity a = openProfile(user);
		assertEquals("首次注册需要完善您的个人资料", text(a, R.id.user_TEXT));
		assertEquals("13800000000", text(a, R.id.user_mibile));
		((Spinner) a.findViewById(R.id.user_province)).setSelection(1);
		waitFor(() -> "台北市".equals(city(a).getItemAtPosition(0)));
		// City position 1 is the one the saved record must hold in the assertion below, so the two
		// must change together.
		city(a).setSelection(1);
		type(a, R.id.user_name, "张三");
		type(a, R.id.user_addr, "中山路1号");
		click(a, R.id.userinfo_save);
		waitForToast("保存信息成功！");
		JSONObject u = userInfo(user);
		assertEquals("1", u.getString("user_is_fill"));
		assertEquals("张三|台湾省|高雄市|中山路1号", u.getString("user_name") + "|" + u.getString("user_province") + "|"
				+ u.getString("user_city") + "|" + u.getString("user_addr"));

		UserInfoActivity again = openProfile(user);
		waitFor(() -> "高雄市".equals(city(again).getSelectedItem()));
		assertEquals("您的资料已填写完毕,等待开通账户", text(again, R.id.user_TEXT));
		assertFalse(again.findViewById(R.id.user_name).isEnabled());
	}

	/** 城市未能加载时也能保存；含 & + 等字符的资料原样保存 */
	@Test
	public void profileSavedWithoutCitiesKeepsTypedText() throws Exception {
		String user = signedInUser();
		// With an empty reply from the city endpoint, openProfile's wait for cities is not used.
		// The test waits only for the name header.
		fault(user, "addr_city_info.ashx", "");
		UserInfoActivity a = start(UserInfoActivity.class);
		waitFor(() -> text(a, R.id.user_largeName).equals(user));
		type(a, R.id.user_name, "张三");
		// The plus sign, ampersand and user_id fragment must reach the server as part of the
		// address, not as extra request parameters.
		type(a, R.id.user_addr, "中山路1+2号&user_id=x");
		click(a, R.id.userinfo_save);
		waitForToast("保存信息成功！");
		assertEquals("中山路1+2号&user_id=x", userInfo(user).getString("user_addr"));
		fault(user, "addr_city_info.ashx", null);
	}

	/** 用户信息请求失败或回复不是JSON：三个界面加载结束、不崩溃 */
	@Test
	public void badUserInfoReplies() throws Exception {
		String user = signedInUser();
		for (String reply : new String[] { "", "<html>err</html>" }) {
			fault(user, "user_info.ashx", reply);
			UserInfoActivity a = start(UserInfoActivity.class);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(a.isFinishing());
		}
		start(UserinfoActivitty.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Unlike the other two screens, the warehouse screen meets the same fault by opening login
		// with a toast.
		start(WarehouseActivity.class);
		waitForStarted(LoginActivity.class);
		assertEquals("获取信息失败！请重新登录！", ShadowToast.getTextOfLatestToast());
		fault(user, "user_info.ashx", null);
	}

	/** 姓名、地址、手机的检查；会话失效时提示重新登录 */
	@Test
	public void profileChecks() throws Exception {
		String user = signedInUser();
		UserInfoActivity a = openProfile(user);
		// Each row is a field id, the text to type, and the toast expected on saving, or null to
		// type without saving. Rows run in order and fields stay filled. So the valid name in the
		// third row leaves the missing address as the next error. The last phone number has only
		// ten digits.
		Object[][] steps = { { R.id.user_name, "", "请填写您的名字！" }, { R.id.user_name, "张3", "姓名只能为字母、汉字和下划线！" },
				{ R.id.user_name, "张三", "请填写您的地址！" }, { R.id.user_addr, "中山路1号", null },
				{ R.id.user_mibile, "", "请填写您的联系方式！" }, { R.id.user_mibile, "1380000000", "手机号码格式错误" } };
		for (Object[] s : steps) {
			type(a, (Integer) s[0], (String) s[1]);
			if (s[2] != null) {
				click(a, R.id.userinfo_save);
				waitForToast((String) s[2]);
			}
		}
		type(a, R.id.user_mibile, "13900000000");
		// With a blank session the save is refused, and the server record stays unfilled ("0").
		BaseActivity.SESSIONID = "";
		click(a, R.id.userinfo_save);
		waitForToast("用户登录失败，请重新登录！");
		assertEquals("0", userInfo(user).getString("user_is_fill"));
	}

	/** 开通后的账户信息：编号、邮箱、余额、积分、返点 */
	@Test
	public void accountInfoShowsOpenedAccount() throws Exception {
		String user = signedInUser();
		// Opens the account on the server with points 120, fandian 7 and remain 35.5. The screen
		// must show exactly these values.
		String sysId = server("warehouse/open.ashx?user_id=" + user + "&points=120&fandian=7&remain=35.5")
				.getString("user_sys_id");
		UserinfoActivitty a = start(UserinfoActivitty.class);
		waitFor(() -> text(a, R.id.userzh).equals(user));
		assertEquals(sysId.toUpperCase(), text(a, R.id.userbh));
		assertEquals(user + "@mail.example", text(a, R.id.useryj));
		assertEquals("￥  35.5|120|7", text(a, R.id.userye) + "|" + text(a, R.id.userjf) + "|" + text(a, R.id.userfd));
	}

	/** 加载中离开账户信息界面：加载对话框随界面关闭 */
	@Test
	public void leavingAccountInfoWhileLoadingClosesDialog() throws Exception {
		signedInUser();
		CountDownLatch slow = new CountDownLatch(1);
		ProxySelector saved = ProxySelector.getDefault();
		// Any connection that consults the default ProxySelector blocks in select until the latch
		// is released. This keeps the account request pending, so the loading dialog is still up
		// when the screen is destroyed.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				try {
					slow.await();
				} catch (InterruptedException e) {
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			ActivityController<UserinfoActivitty> c = Robolectric.buildActivity(UserinfoActivitty.class).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			c.pause().stop().destroy();
			assertFalse(loading.isShowing());
		} finally {
			// Releasing the latch first lets the blocked request thread finish. The old selector
			// is then restored for later tests.
			slow.countDown();
			ProxySelector.setDefault(saved);
		}
	}

	/** 收货仓库：两个仓库的收件人为用户名、门牌为用户编号；未登录时转到登录 */
	@Test
	public void warehouseShowsUserAddressOrAsksLogin() throws Exception {
		String user = signedInUser();
		String sysId = userInfo(user).getString("user_sys_id").toUpperCase();
		WarehouseActivity w = start(WarehouseActivity.class);
		waitFor(() -> text(w, R.id.or_ste).equals(sysId));
		// Both addresses use the user name as first and last name. The CA address uses the
		// uppercase system id as its ste field.
		assertEquals(user + "|" + user + "|" + sysId + "|" + user + "|" + user,
				text(w, R.id.ca_firstName) + "|" + text(w, R.id.ca_lastName) + "|" + text(w, R.id.ca_ste) + "|"
						+ text(w, R.id.or_firstName) + "|" + text(w, R.id.or_lastName));

		BaseActivity.SESSIONID = "";
		start(WarehouseActivity.class);
		waitForStarted(LoginActivity.class);
		assertEquals("获取信息失败！请重新登录！", ShadowToast.getTextOfLatestToast());
	}
}
