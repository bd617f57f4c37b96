/*
 * Checks the push receiver by sending broadcasts shaped like the push SDK's intents. MainActivity
 * must send the SDK's client id to the server with the session and user. A payload "type,id" opens
 * a parcel detail for type 0 and an order detail for types 1 to 3. Other types open nothing, and a
 * signed-out user gets login. Request URIs are recorded through a default ProxySelector that is
 * replaced before each test and restored after it.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 个推推送（PushDemoReceiver）：登记client id，透传消息打开包裹、订单详情或登录
 */
public class PushTest extends AppTest {
	static final String ACTION = "com.igexin.sdk.action.com.meltaza";
	/** 服务器桩不公开保存的client id：记下应用发出的每个请求的地址 */
	final List<URI> requests = new CopyOnWriteArrayList<URI>();
	private ProxySelector saved;

	@Before
	public void recordRequests() {
		saved = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The URI is recorded before a direct connection is returned. The list is
				// copy-on-write so connecting threads can add to it while waitFor streams over it.
				requests.add(uri);
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	@After
	public void restore() {
		ProxySelector.setDefault(saved);
	}

	static void payload(String text) {
		// Action 10001, with payload bytes, a task id and a message id, forms a passthrough
		// message. Idling the main looper lets the receiver run before the caller asserts.
		Intent push = new Intent(ACTION).setPackage(app().getPackageName());
		push.putExtra("action", 10001);
		push.putExtra("payload", text.getBytes());
		push.putExtra("taskid", "t1");
		push.putExtra("messageid", "m1");
		app().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainRegistersTheClientIdWithTheUser() throws Exception {
		String user = signedInUser();
		start(MainActivity.class);
		String clientId = null;
		// The client id comes from the last broadcast with action 10002. If there is none it stays
		// null, and the expected query then contains "null".
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (ACTION.equals(i.getAction()) && i.getIntExtra("action", 0) == 10002) {
				clientId = i.getStringExtra("clientid");
			}
		}
		String expected = "/reg_client_id.ashx?session_id=" + BaseActivity.SESSIONID + "&user_id=" + user
				+ "&client_id=" + clientId;
		// getQuery returns the decoded query, so the comparison uses unencoded values.
		waitFor(() -> requests.stream().anyMatch(u -> expected.equals(u.getPath() + "?" + u.getQuery())));
	}

	@Test
	public void payloadOpensParcelOrOrderDetail() throws Exception {
		String user = signedInUser();
		// nanoTime in base 36 gives each run a fresh tracking number. It is forecast to the server
		// before the push, so the detail screen has a record to load.
		String exNum = "EX" + Long.toString(System.nanoTime(), 36);
		server("forcast.ashx?session_id=" + BaseActivity.SESSIONID + "&user_id=" + user
				+ "&depot=CA&ex_name=UPS&ex_num=" + exNum + "&content=shoes&remark=&insure=0");

		payload("0," + exNum);
		Intent parcel = waitForStarted(DepotContentActivity.class);
		assertEquals(exNum, parcel.getSerializableExtra("depotid"));
		DepotContentActivity detail = start(DepotContentActivity.class, parcel);
		waitFor(() -> exNum.toUpperCase().equals(text(detail, R.id.depot_content_ex_num)));

		for (String type : new String[] { "1", "2", "3" }) {
			payload(type + ",DD" + type);
			assertEquals("DD" + type, waitForStarted(OrderContentActivity.class).getSerializableExtra("orderId"));
		}
		for (String type : new String[] { "5", "9" }) {
			payload(type + ",X");
			assertNull(shadowOf(app()).getNextStartedActivity());
		}
	}

	@Test
	public void payloadAsksForLoginWhenSignedOut() throws Exception {
		payload("1,DD1");
		waitForStarted(LoginActivity.class);
		waitForToast("请先登录");
	}
}
