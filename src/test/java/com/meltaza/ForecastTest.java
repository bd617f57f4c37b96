/*
 * Drives the arrival-forecast screen the way a user would: fields are filled one after another so
 * each field's leave check runs, then save is pressed and the test waits for a toast, a started
 * activity or the dialog state. A successful submit is followed end to end: the form finishes, the
 * main screen opens on the depot tab, the not-arrived list shows the new number, and the backend
 * record holds the chosen spinner values. The other tests cover inline warnings, the order of
 * submit checks, server reply codes, a non-JSON reply and reset. Tests that set a fault clear it
 * with null at the end, so later tests get normal replies.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 到货预报：字段检查和提示、forcast.ashx、msg 1/2/3、成功后打开未入库包裹页；重置
 */
public class ForecastTest extends AppTest {

	/** 像用户一样逐项填写：点进输入框，输入，再点下一个（离开时检查该项） */
	static void fill(DeliveryForecastActivity a, String serial, String content, String insure) {
		enter(a, R.id.etDelivery_forecast_serial, serial);
		enter(a, R.id.etPackage_content, content);
		enter(a, R.id.etWarehouse_insured, insure);
		enter(a, R.id.etRemark, "备注");
	}

	/**
	 * Requesting focus first makes the previously focused field lose focus, which is when the
	 * screen checks it. A field's check therefore runs only once the next field is entered, which
	 * is why fill ends on the remark field.
	 */
	static void enter(DeliveryForecastActivity a, int id, String value) {
		EditText e = a.findViewById(id);
		e.requestFocus();
		if (!e.isFocused()) {
			e.requestFocus(); // 离开包裹内容时界面会移走保价框的焦点，再点一次
		}
		e.setText(value);
	}

	/**
	 * Earlier toasts are cleared first, so waitForToast can match only the toast raised by this
	 * click.
	 */
	static void save(DeliveryForecastActivity a, String toast) throws Exception {
		ShadowToast.reset();
		click(a, R.id.save);
		waitForToast(toast);
	}

	@Test
	public void forecastOpensNotArrivedParcels() throws Exception {
		String user = signedInUser();
		DeliveryForecastActivity a = start(DeliveryForecastActivity.class);
		((Spinner) a.findViewById(R.id.delivery_forecast_depot)).setSelection(1);
		((Spinner) a.findViewById(R.id.delivery_forecast_ex_name)).setSelection(1);
		// A base-36 form of nanoTime gives each run a tracking number the backend has not seen, so
		// the forecast cannot hit the already-forecast reply.
		String ex = "F" + Long.toString(System.nanoTime(), 36).toUpperCase();
		fill(a, ex, "鞋子", "100");
		click(a, R.id.save);
		// waitForStarted returns the Intent the form sent, which is then used to start the main
		// screen below.
		Intent main = waitForStarted(MainActivity.class);
		assertTrue(a.isFinishing());

		// The main screen is started from the form's own Intent, so the depot tab it shows is
		// chosen from that Intent.
		MainActivity m = start(MainActivity.class, main);
		assertEquals("depot", m.getTabHost().getCurrentTabTag());
		DepotActivity depot = start(DepotActivity.class);
		assertEquals("no", depot.getTabHost().getCurrentTabTag());
		Depot_noActivity no = start(Depot_noActivity.class);
		// The list loads in the background, so the test waits for the row before reading it.
		waitFor(() -> ParcelsTest.rows(no).size() == 1);
		assertEquals(ex, ParcelsTest.rows(no).get(0));

		// Position 1 on the two spinners must have stored depot OR and carrier DHL, with insured
		// value 100.
		JSONObject p = server("depot_info.ashx?session_id=s&user_id=" + user + "&ex_num=" + ex);
		assertEquals("OR", p.getString("depot"));
		assertEquals("DHL", p.getString("ex_name"));
		assertEquals(100, p.getDouble("insure"), 0);
	}

	/** 服务器返回的不是JSON：加载框关闭，留在预报页 */
	@Test
	public void serverErrorPageKeepsForm() throws Exception {
		String user = signedInUser();
		fault(user, "forcast.ashx", "<html>err</html>");
		DeliveryForecastActivity a = start(DeliveryForecastActivity.class);
		fill(a, "E" + Long.toString(System.nanoTime(), 36).toUpperCase(), "书", "0");
		click(a, R.id.save);
		// With a non-JSON reply the save only closes the progress dialog, and the form must stay
		// open.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		fault(user, "forcast.ashx", null);
	}

	@Test
	public void fieldChecksAndWarnings() throws Exception {
		signedInUser();
		DeliveryForecastActivity a = start(DeliveryForecastActivity.class);
		// 离开输入框时检查
		enter(a, R.id.etDelivery_forecast_serial, "");
		enter(a, R.id.etPackage_content, "");
		// 1000 is above the insured maximum of 999 that the submit toast below names.
		enter(a, R.id.etWarehouse_insured, "1000");
		enter(a, R.id.etRemark, "");
		assertEquals("该项不能为空!", text(a, R.id.no_delivery_forecast_serial));
		assertEquals("该项不能为空!", text(a, R.id.no_package_content));
		assertEquals("保价格式不正确!", text(a, R.id.no_warehouse_insured));
		// A value with a hyphen is long enough but fails the order-number format, so the empty
		// warning is replaced.
		enter(a, R.id.etDelivery_forecast_serial, "AB-1234567");
		enter(a, R.id.etRemark, "");
		assertEquals("订单号格式不正确!", text(a, R.id.no_delivery_forecast_serial));
		// 提交时检查
		save(a, "快递单号格式不正确！");
		// Each submit reports only the first failing check, in this order: serial format, empty
		// serial, serial shorter than 9, empty content, empty insured value, insured value out of
		// range. Each step below fixes just the previous issue to expose the next.
		enter(a, R.id.etDelivery_forecast_serial, "");
		save(a, "请填写转运单号！");
		enter(a, R.id.etDelivery_forecast_serial, "AB123");
		save(a, "快递单号最少为9位！");
		// The submit check also rewrites the inline hint, which ends in an ASCII exclamation mark,
		// unlike the toast.
		assertEquals("快递单号最少为9位!", text(a, R.id.no_delivery_forecast_serial));
		enter(a, R.id.etDelivery_forecast_serial, "AB1234567");
		save(a, "请填写包裹内容！");
		enter(a, R.id.etPackage_content, "书");
		enter(a, R.id.etWarehouse_insured, "");
		save(a, "请填写仓储保价！");
		enter(a, R.id.etWarehouse_insured, "1000");
		save(a, "仓储保价最低保价为0,最高为999！");
	}

	@Test
	public void serverMessagesAndReset() throws Exception {
		String user = signedInUser();
		String ex = "D" + Long.toString(System.nanoTime(), 36).toUpperCase();
		// The same number is forecast straight through the backend first, so the app's later
		// submit gets the already-forecast reply.
		server("forcast.ashx?session_id=s&depot=CA&ex_name=UPS&user_id=" + user + "&ex_num=" + ex + "&content=a&remark=&insure=0");
		DeliveryForecastActivity a = start(DeliveryForecastActivity.class);
		// 未经离开输入框的检查
		type(a, R.id.etDelivery_forecast_serial, ex);
		type(a, R.id.etPackage_content, "书");
		// Text typed without leaving the fields was never checked, so save falls back to the
		// generic wrong-information toast.
		save(a, "信息填写有误！");
		fill(a, ex, "书", "0");
		save(a, "快递单号已预报，无需再次提交！");
		// After the duplicate reply, focus goes back to the serial field.
		assertTrue(a.findViewById(R.id.etDelivery_forecast_serial).isFocused());
		enter(a, R.id.etDelivery_forecast_serial, ex + "X");
		// Storing an unknown uid in the login preferences makes the backend reject the account.
		app().getSharedPreferences(LoginActivity.SharedName, 0).edit().putString("uid", "nobody" + ex).commit();
		save(a, "帐号信息读取错误，请重新登录！");
		// An empty session id gives the expired-credentials reply, and the form still stays open.
		BaseActivity.SESSIONID = "";
		save(a, "登录凭证过期，请重新登录！");
		assertFalse(a.isFinishing());

		// Reset empties the text fields, puts the insured value back to "0" and focuses the serial
		// field.
		click(a, R.id.reset);
		assertEquals("", text(a, R.id.etDelivery_forecast_serial));
		assertEquals("", text(a, R.id.etPackage_content));
		assertEquals("", text(a, R.id.etRemark));
		assertEquals("0", text(a, R.id.etWarehouse_insured));
		assertTrue(a.findViewById(R.id.etDelivery_forecast_serial).isFocused());
	}
}
