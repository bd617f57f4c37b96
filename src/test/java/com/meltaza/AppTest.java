/*
 * Base class for the Robolectric tests. It waits once per class for the stub server and clears
 * static login state before each test. Its helpers call the stub over HTTP to create users, sign
 * in, seed parcels, addresses and orders, and set handler faults. UI helpers start activities,
 * type and click. waitFor idles the main looper between checks so that results from background
 * requests get delivered.
 */
package com.meltaza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meltaza.utils.MD5;
import com.meltaza.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * 测试基类：服务器桩 (stubs/server) 上的用户，等待后台请求，读取界面。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String SERVER = "http://app.parcel-service.example/";
	static final String PASSWORD = "secret123";
	/**
	 * Added to user ids so two ids made in the same clock tick still differ.
	 */
	private static int users;

	@BeforeClass
	public static void waitForServer() throws Exception {
		// 300 tries 100 ms apart, about 30 seconds, before the whole class fails.
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		fail("stub server not running");
	}

	@Before
	public void signedOut() {
		// These statics outlive a single test in the same JVM, so each test starts signed out.
		BaseActivity.SESSIONID = "";
		MainActivity.NO = "";
	}

	/** 向服务器桩直接发请求（仓库的操作、准备数据） */
	static JSONObject server(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			// An array reply becomes {"list":[...]}, so every caller gets a JSONObject.
			return new JSONObject(body.startsWith("[") ? "{\"list\":" + body + "}" : body);
		}
	}

	/** 注册一个新用户，返回用户名 */
	static String newUser() throws Exception {
		// A name such as u plus a base-36 timestamp plus the counter.
		String id = "u" + Long.toString(System.nanoTime(), 36) + (users++);
		server(String.format("reg.ashx?user_id=%s&pwd=%s&email=%s@mail.example&phone=13800000000&qq=123456&rec_id=",
				id, StringUtil.StringInsert(PASSWORD), id));
		return id;
	}

	/** 以该用户登录：与LoginActivity保存相同的内容 */
	static void signIn(String userId) throws Exception {
		JSONObject login = server(String.format("login.ashx?user_id=%s&pwd=%s", userId, MD5.encode(PASSWORD)));
		// The session is the MD5 of the user id followed by the server's ticket id.
		BaseActivity.SESSIONID = MD5.encode(userId + login.getString("ticket_id"));
		// Writes the same keys a real login stores, so screens see a logged-in user.
		app().getSharedPreferences(LoginActivity.SharedName, 0).edit()
				.putString(LoginActivity.UID, userId).putString(LoginActivity.PWD, MD5.encode(PASSWORD))
				.putString("SESSIONID", BaseActivity.SESSIONID).putBoolean("isExit", false).commit();
	}

	static String signedInUser() throws Exception {
		String id = newUser();
		signIn(id);
		return id;
	}

	static JSONObject as(String user, String path) throws Exception {
		// Adds the fixed session s and the user id, so the path must already contain a '?'.
		return server(path + "&session_id=s&user_id=" + user);
	}

	/** 预报一个包裹并让它入库，返回快递单号 */
	static String parcel(String user, double weight) throws Exception {
		// The tracking number comes from the clock in upper-case base 36, prefixed EX.
		String ex = "EX" + Long.toString(System.nanoTime(), 36).toUpperCase();
		as(user, "forcast.ashx?depot=CA&ex_name=UPS&content=%E8%A1%A3%E6%9C%8D&ex_num=" + ex);
		// The warehouse handler then records the parcel's arrival with the given weight.
		server("warehouse/arrive.ashx?ex_num=" + ex + "&weight=" + weight);
		return ex;
	}

	/** 添加一个地址（省份不在省市数据里时需升级），返回它的 id */
	static int address(String user, String name, String state, String idNum, String images) throws Exception {
		// The same image name is used for both the front and the back photo.
		as(user, String.format("addr_add.ashx?name=%s&state=%s&city=x&addr=%s&zip_code=100000&mobi=13900000000&id_num=%s"
				+ "&id_image_front=%s&id_image_back=%s", enc(name), enc(state), enc("长安街1号"), idNum, images, images));
		// The new address is taken to be the last entry of the id=0 list.
		JSONArray list = as(user, "addr_info.ashx?id=0").getJSONArray("list");
		return list.getJSONObject(list.length() - 1).getInt("id");
	}

	/** 让该用户之后对 handler 的请求都得到 reply（"" 为网络失败），null 取消；user 为 "" 时对应不带 user_id 的请求 */
	static void fault(String user, String handler, String reply) throws Exception {
		server("test/fault.ashx?handler=" + handler + "&user_id=" + user
				+ (reply == null ? "&off=1" : "&reply=" + enc(reply)));
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** 直接向服务器提交一个 C 渠道的订单，返回订单号 */
	static String order(String user, String... exNums) throws Exception {
		// Each call adds a new address to the user before submitting.
		int addr = address(user, "张三", "北京市", "1", "1f.jpg");
		// Several tracking numbers are joined with '_' into one ex_num value.
		return as(user, "order_submit.ashx?qudao=c&value=100&tax_sum=20&free_service=4,2&cost_service=1,0,0,1&fx_num=1"
				+ "&remark=%E8%BD%BB%E6%94%BE&addr=" + addr + "&ex_num=" + String.join("_", exNums)).getString("order_num");
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 运行主线程消息，直到条件成立（后台线程的网络请求需要时间） */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 600 polls 50 ms apart, about 30 seconds, before failing.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not reached");
	}

	/** 等待某个界面被打开，返回它的Intent */
	static Intent waitForStarted(Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			// Drains every started intent and keeps the last match; the rest are thrown away.
			while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void waitForToast(String text) throws Exception {
		// Only the newest toast counts, so a matching older toast won't satisfy the wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Runs the main-thread work the click queued before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
