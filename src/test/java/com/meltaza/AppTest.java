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
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * 测试基类：服务器桩 (stubs/server) 上的用户，等待后台请求，读取界面。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String SERVER = "http://app.parcel-service.example/";
	static final String PASSWORD = "secret123";
	private static int users;

	@BeforeClass
	public static void waitForServer() throws Exception {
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
		BaseActivity.SESSIONID = "";
		MainActivity.NO = "";
	}

	/** 向服务器桩直接发请求（仓库的操作、准备数据） */
	static JSONObject server(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			return new JSONObject(body.startsWith("[") ? "{\"list\":" + body + "}" : body);
		}
	}

	/** 注册一个新用户，返回用户名 */
	static String newUser() throws Exception {
		String id = "u" + Long.toString(System.nanoTime(), 36) + (users++);
		server(String.format("reg.ashx?user_id=%s&pwd=%s&email=%s@mail.example&phone=13800000000&qq=123456&rec_id=",
				id, StringUtil.StringInsert(PASSWORD), id));
		return id;
	}

	/** 以该用户登录：与LoginActivity保存相同的内容 */
	static void signIn(String userId) throws Exception {
		JSONObject login = server(String.format("login.ashx?user_id=%s&pwd=%s", userId, MD5.encode(PASSWORD)));
		BaseActivity.SESSIONID = MD5.encode(userId + login.getString("ticket_id"));
		app().getSharedPreferences(LoginActivity.SharedName, 0).edit()
				.putString(LoginActivity.UID, userId).putString(LoginActivity.PWD, PASSWORD)
				.putString("SESSIONID", BaseActivity.SESSIONID).putBoolean("isExit", false).commit();
	}

	static String signedInUser() throws Exception {
		String id = newUser();
		signIn(id);
		return id;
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
		shadowOf(Looper.getMainLooper()).idle();
	}
}
