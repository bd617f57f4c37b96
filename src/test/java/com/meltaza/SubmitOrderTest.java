/*
 * Drives the two order screens end to end with Robolectric against the stub server. Users, parcels
 * and addresses are seeded first, and the real activities load them; the assertions then read
 * views, toasts and the orders the server stored. The helpers chain: open1 ticks parcels in the
 * in-stock list and starts the first screen from the intent that list sent, and step1 also waits
 * for channels and addresses. open2 picks a channel and starts the second screen the same way, and
 * step2 waits for the points. row and check then fill declaration rows and service options, and
 * submit waits for the resulting toast.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltaza.entity.Address;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * 提交订单：Depot_SubmitActivity（包裹、渠道、地址）和 Depot_SubmitTwoActivity（申报、服务、提交）
 */
public class SubmitOrderTest extends AppTest {

	/** 以该用户的凭据直接请求服务器 */
	/** 跨进程传递的 Intent：写入 Parcel 再读出 */
	static Intent parcelled(Intent intent) {
		// Passing the intent through a Parcel means every extra the sending activity added must
		// survive marshalling, as it would between processes; an extra of an unsupported type
		// makes writeToParcel throw here.
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Rewinds to the start, otherwise createFromParcel would read from the end of what was
		// just written.
		p.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(p);
	}

	/** 在已入库列表里勾选全部包裹并点下单，打开第一步，等渠道和地址载入 */
	static Depot_SubmitActivity step1(int count) throws Exception {
		// Channels and addresses arrive by separate requests, so the wait covers both before any
		// test reads either spinner.
		Depot_SubmitActivity a = open1(count);
		Spinner addresses = (Spinner) a.findViewById(R.id.depot_submit_delivery_address);
		waitFor(() -> ((Spinner) a.findViewById(R.id.depot_submit_channels)).getCount() > 0 && addresses.getAdapter() != null);
		return a;
	}

	/** 打开第一步，不等载入 */
	static Depot_SubmitActivity open1(int count) throws Exception {
		Depot_edActivity ed = start(Depot_edActivity.class);
		ListView list = (ListView) ed.findViewById(R.id.depot_ed_list);
		// Rows 1 to count are clicked and child 0 is skipped, so more than count children must
		// exist; getChildAt returns null past the end.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > count);
		for (int i = 1; i <= count; i++) {
			list.getChildAt(i).findViewById(R.id.DLLCheckBox).performClick();
		}
		click(ed, R.id.depot_list_button);
		// Robolectric only records the started intent, so the next screen is built here from that
		// intent after the Parcel round trip.
		return start(Depot_SubmitActivity.class, parcelled(waitForStarted(Depot_SubmitActivity.class)));
	}

	/** 第一步选第 channel 个渠道、第一个地址，打开第二步，等用户的积分载入 */
	static Depot_SubmitTwoActivity step2(int count, int channel) throws Exception {
		Depot_SubmitTwoActivity a = open2(count, channel);
		// The points text is empty until the user info reply has been shown.
		waitFor(() -> text(a, R.id.depot_submit_tv1).length() > 0);
		return a;
	}

	/** 打开第二步，不等载入 */
	static Depot_SubmitTwoActivity open2(int count, int channel) throws Exception {
		// The channel is chosen by spinner position, so callers depend on the order port_info
		// returns (position 8 is J, 1 is B).
		Depot_SubmitActivity one = step1(count);
		((Spinner) one.findViewById(R.id.depot_submit_channels)).setSelection(channel);
		click(one, R.id.submit_goon);
		return start(Depot_SubmitTwoActivity.class, parcelled(waitForStarted(Depot_SubmitTwoActivity.class)));
	}

	/** 第 i 行申报货物：类别、品牌、品名、单价、数量、单位 */
	static void row(Depot_SubmitTwoActivity a, int i, int type, String... fields) {
		// Row i must already exist (add_leibie first for i > 0), and fields must hold brand, name,
		// price, quantity and unit in that order; fewer than five throws
		// ArrayIndexOutOfBoundsException.
		View r = ((LinearLayout) a.findViewById(R.id.dynaload)).getChildAt(i);
		((Spinner) r.findViewById(R.id.depot_submit_leibie)).setSelection(type);
		int[] ids = { R.id.depot_submit_pp, R.id.depot_submit_ppname, R.id.depot_submit_ppdj, R.id.depot_submit_ppnum,
				R.id.depot_submit_ppdw };
		for (int k = 0; k < ids.length; k++) {
			((TextView) r.findViewById(ids[k])).setText(fields[k]);
		}
	}

	/** 勾上（value 非空）或取消一个复选框，field 非 0 时填入该输入框 */
	static void check(Depot_SubmitTwoActivity a, int box, int field, String value) {
		((CheckBox) a.findViewById(box)).setChecked(value != null);
		// Only null unticks: an empty string ticks the box and leaves the field empty, and field 0
		// touches no input.
		if (field != 0) {
			type(a, field, value);
		}
	}

	/** 提交，等待提示 */
	static void submit(Depot_SubmitTwoActivity a, String toast) throws Exception {
		click(a, R.id.submit_submit);
		waitForToast(toast);
	}

	@Test
	public void step1ShowsTheTickedParcelsChannelsAndAddressAndHandsThemOn() throws Exception {
		// Two parcels, so the first screen gets two package rows; ex is the 3.456 lb one.
		String user = signedInUser();
		parcel(user, 0.5);
		String ex = parcel(user, 3.456);
		address(user, "张三", "北京市", "1", "1f.jpg");
		Depot_SubmitActivity a = step1(2);

		assertEquals(2, ((LinearLayout) a.findViewById(R.id.dynamic_num)).getChildCount());
		// The number and weight shown are those of the 3.456 lb parcel, rounded to two places:
		// 3.46.
		assertEquals(ex + " 3.46", text(a, R.id.depot_submit_ex_num) + " " + text(a, R.id.depot_submit_weight));
		Spinner channels = (Spinner) a.findViewById(R.id.depot_submit_channels);
		// Position 6 is F1 and position 8 is J; the other tests choose channels by these
		// positions.
		assertEquals("9 F1 J", channels.getCount() + " " + channels.getItemAtPosition(6) + " " + channels.getItemAtPosition(8));
		assertEquals("张三/13900000000", ((Spinner) a.findViewById(R.id.depot_submit_delivery_address)).getSelectedItem());
		// The store defaults en to "0", so the address reports no English address.
		assertEquals("长安街1号/100000 有上传证件照  已填写证件号 无英文地址", String.join(" ", text(a, R.id.depot_submit_zipcode),
				text(a, R.id.depot_submit_isidimg), text(a, R.id.depot_submit_isidcard), text(a, R.id.depot_submit_isen)));

		click(a, R.id.submit_goon);
		// The chosen address is handed to the second screen as a Serializable extra.
		assertEquals("张三", ((Address) waitForStarted(Depot_SubmitTwoActivity.class).getSerializableExtra("address")).name);
	}

	@Test
	public void step1RefusesAChannelWhoseRulesTheAddressDoesNotMeet() throws Exception {
		String user = signedInUser();
		parcel(user, 1);
		// 火星省 is not a province in the stub's city data, so the stub marks this address upgrade
		// "0".
		address(user, "旧地址", "火星省", "1", "1f.jpg");
		address(user, "李四", "北京市", "1", "");
		address(user, "王五", "北京市", "", "1f.jpg");
		Depot_SubmitActivity a = step1(1);
		Spinner addresses = (Spinner) a.findViewById(R.id.depot_submit_delivery_address);

		// 需升级的地址不列出，选中的是列出的地址
		assertEquals(2, addresses.getCount());
		// 李四 is listed first and selected; it was added with no ID image.
		assertEquals("李四", text(a, R.id.depot_submit_consignee));
		click(a, R.id.submit_goon);
		// The default channel, position 0, requires an ID photo.
		assertEquals("该渠道需要身份证照片！", ShadowToast.getTextOfLatestToast());

		addresses.setSelection(1);
		click(a, R.id.submit_goon);
		// 王五 has an image but was added with an empty ID number.
		assertEquals("王五 未填写证件号", text(a, R.id.depot_submit_consignee) + " " + text(a, R.id.depot_submit_isidcard));
		assertEquals("该渠道需要身份证号码！", ShadowToast.getTextOfLatestToast());

		((Spinner) a.findViewById(R.id.depot_submit_channels)).setSelection(3);
		// Channel 3 requires an English address, and none of these has one.
		click(a, R.id.submit_goon);
		assertEquals("该渠道需要英文地址！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void step2SubmitsTheOrderAndReturnsToTheOrderTab() throws Exception {
		String user = signedInUser();
		// The stub's open handler sets the balance to 100 points and 50 fandian.
		server("warehouse/open.ashx?points=100&fandian=50&user_id=" + user);
		parcel(user, 2);
		address(user, "张三", "北京市", "1", "1f.jpg");
		// Built before the order exists; after the pause and resume it is expected to refetch. The
		// stub's depot_info then leaves out in-stock parcels that carry an order, so the empty
		// message appears.
		ActivityController<Depot_edActivity> inStock = Robolectric.buildActivity(Depot_edActivity.class).setup();
		Depot_SubmitTwoActivity a = step2(1, 2);
		assertEquals("100 50", text(a, R.id.depot_submit_tv1) + " " + text(a, R.id.depot_submit_tv2));

		row(a, 0, 3, "Nike", "T恤", "50", "2", "件");
		click(a, R.id.add_leibie);
		row(a, 1, 6, "Adidas", "鞋", "80", "1", "双");
		check(a, R.id.depot_submit_cb1, R.id.depot_submit_et1, "10");
		check(a, R.id.depot_submit_cb2, R.id.depot_submit_et2, "5");
		// Typed in lower case. The stub stores the coupon as sent, and the stored value checked
		// below is HUANYING10, so the app upper-cases it before submitting.
		check(a, R.id.depot_submit_cb4, R.id.depot_submit_et4, "huanying10");
		check(a, R.id.depot_submit_cb3, 0, "");
		check(a, R.id.depot_submit_cbjiagu, 0, "");
		// Success must also close this screen and open MainActivity with the new order's number.
		submit(a, "提交订单成功");
		Intent main = waitForStarted(MainActivity.class);
		assertEquals("33", main.getStringExtra("flag"));
		inStock.pause().resume();
		waitFor(() -> "已入库包裹为空".equals(text(inStock.get(), R.id.order_ed_nothind)));
		// order_current lists newest first, so item 0 is the order just placed.
		JSONObject o = as(user, "order_current.ashx?page_num=1&order_num=10").getJSONArray("list").getJSONObject(0);
		assertEquals(main.getStringExtra("orderId"), o.getString("num"));
		// 货值 50*2+80*1，税 0.20*100+0.10*80，保价 180*0.02*6.4
		assertEquals("180.0 28.0 23.04 10 5 HUANYING10 4,2 1,0,0,0", String.join(" ", "" + o.get("value"), "" + o.get("tax"),
				"" + o.get("insure"), "" + o.get("points"), "" + o.get("fandian"), o.getString("coupon_num"),
				o.getString("free_service"), o.getString("cost_service")));
		// 100 points minus the 10 spent leaves 90; the stub deducts them when it stores the order.
		assertEquals(90, as(user, "user_info.ashx?").getInt("user_points"));
	}

	@Test
	public void step2GoodsRowsFollowTheChannelRules() throws Exception {
		String user = signedInUser();
		address(user, "张三", "北京市", "1", "1f.jpg");
		parcel(user, 2);

		// Channel position 8 is J, whose rules this half checks.
		Depot_SubmitTwoActivity j = step2(1, 8);
		LinearLayout rows = (LinearLayout) j.findViewById(R.id.dynaload);
		click(j, R.id.add_leibie);
		// Adding a row is refused while row 0 has no category.
		assertEquals("请选择货物类别", ShadowToast.getTextOfLatestToast());
		// Quantity and unit may stay empty for another row to be added; the English name is only
		// refused at submit.
		row(j, 0, 3, "Nike", "Tshirt", "50", "", "");
		click(j, R.id.add_leibie);
		row(j, 1, 3, "Nike", "衬衫", "50", "1", "个");
		click(j, R.id.add_leibie);
		click(j, R.id.add_leibie);
		// J allows three rows, so the fourth add is refused and the count stays 3.
		assertEquals("J渠道最多只能申报三类", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows.getChildCount());
		click(j, R.id.remove_leibie);
		click(j, R.id.remove_leibie);
		assertEquals(1, rows.getChildCount());
		// With one row left the remove button is hidden, so the last row cannot be removed.
		assertEquals(View.GONE, j.findViewById(R.id.remove_leibie).getVisibility());
		// Only row 0, with its English name Tshirt, remains to fail J's Chinese-only rule.
		click(j, R.id.submit_submit);
		assertEquals("J渠道品名只能为中文", ShadowToast.getTextOfLatestToast());

		Depot_SubmitTwoActivity b = step2(1, 1);
		row(b, 0, 3, "耐克", "T恤", "50", "2", "件");
		click(b, R.id.add_leibie);
		// Channel position 1 is B, which refuses a Chinese brand as soon as another row is
		// requested.
		assertEquals("B渠道品牌不能为中文", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion proves that submit raised the toast again.
		ShadowToast.reset();
		click(b, R.id.submit_submit);
		assertEquals("B渠道品牌不能为中文", ShadowToast.getTextOfLatestToast());

		// 多于用户的积分
		check(b, R.id.depot_submit_cb1, R.id.depot_submit_et1, "500");
		// This user was never opened, so the stub holds 0 points for them; 500 exceeds that, the
		// field goes back to 0 and an alert is shown.
		assertEquals("0", text(b, R.id.depot_submit_et1));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** 已开通的用户（100积分、50返点），一个地址和一个2磅的在库包裹 */
	static String openUserWithParcel() throws Exception {
		String user = signedInUser();
		server("warehouse/open.ashx?points=100&fandian=50&user_id=" + user);
		address(user, "张三", "北京市", "1", "1f.jpg");
		parcel(user, 2);
		return user;
	}

	@Test
	public void step2ShowsWhyTheServerRefusedTheOrder() throws Exception {
		String user = openUserWithParcel();
		Depot_SubmitTwoActivity a = step2(1, 2);
		row(a, 0, 3, "Nike", "T恤", "50", "2", "件");
		String session = BaseActivity.SESSIONID;
		// With an empty session id the stub's session lookup finds no user, and submit answers msg
		// 1, the credentials toast. The id is restored right after so later requests authenticate.
		BaseActivity.SESSIONID = "";
		submit(a, "凭据不正确");
		BaseActivity.SESSIONID = session;
		// BAD is not in the coupon list, so the stub answers msg 4.
		check(a, R.id.depot_submit_cb4, R.id.depot_submit_et4, "BAD");
		submit(a, "优惠券不合法");
		check(a, R.id.depot_submit_cb4, 0, null);
		// 界面载入后积分、返点变少
		server("warehouse/open.ashx?points=5&fandian=5&user_id=" + user);
		// The screen still shows 100 points and allows 10, but the server now holds 5 and answers
		// msg 5.
		check(a, R.id.depot_submit_cb1, R.id.depot_submit_et1, "10");
		submit(a, "积分不合法");
		check(a, R.id.depot_submit_cb1, 0, null);
		check(a, R.id.depot_submit_cb2, R.id.depot_submit_et2, "10");
		// Likewise 10 fandian against the 5 now held gives msg 6.
		submit(a, "返点不合法");
		check(a, R.id.depot_submit_cb2, 0, null);
		submit(a, "提交订单成功");
		// The parcel now carries the order just made, so resubmitting it gives msg 2.
		submit(a, "库存单号已提交");

		parcel(user, 30);
		// Only the new 30 lb parcel is listed, since the first now has an order; the stub answers
		// msg 3 when total weight exceeds the channel's max_weight.
		Depot_SubmitTwoActivity heavy = step2(1, 8);
		row(heavy, 0, 3, "Nike", "衬衫", "50", "1", "件");
		submit(heavy, "超过渠道限重");
	}

	@Test
	public void step1ReportsChannelsThatDidNotLoad() throws Exception {
		String user = signedInUser();
		parcel(user, 1);
		address(user, "张三", "北京市", "1", "1f.jpg");
		// With an empty reply the stub answers this user's port_info with status 500 and no body,
		// as a network failure would.
		fault(user, "port_info.ashx", "");
		Depot_SubmitActivity a = open1(1);
		waitForToast("数据异常");
		// Addresses still load, so the missing channel is the only reason continue refuses.
		waitFor(() -> ((Spinner) a.findViewById(R.id.depot_submit_delivery_address)).getAdapter() != null);
		click(a, R.id.submit_goon);
		assertEquals("请选择渠道！", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the first screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void step1TakesOneAddressObjectAndReportsAnEmptyAddressList() throws Exception {
		String user = signedInUser();
		parcel(user, 1);
		// A single address object instead of the usual array; the screen still lists it and hands
		// on id 7.
		fault(user, "addr_info.ashx", "{\"success\":true,\"id\":7,\"name\":\"张三\",\"mobi\":\"13900000000\","
				+ "\"upgrade\":\"1\",\"id_image\":\"1\",\"id_num\":\"1\",\"en\":\"1\"}");
		Depot_SubmitActivity one = step1(1);
		assertEquals("张三/13900000000", ((Spinner) one.findViewById(R.id.depot_submit_delivery_address)).getSelectedItem());
		click(one, R.id.submit_goon);
		assertEquals(7, ((Address) waitForStarted(Depot_SubmitTwoActivity.class).getSerializableExtra("address")).getId());

		// An empty array, unlike the stub's own answer for no addresses, which is an array holding
		// one failure object.
		fault(user, "addr_info.ashx", "[]");
		Depot_SubmitActivity none = open1(1);
		waitForToast("地址信息不存在！");
		waitFor(() -> ((Spinner) none.findViewById(R.id.depot_submit_channels)).getCount() > 0);
		click(none, R.id.submit_goon);
		assertEquals("请选择收货地址！", ShadowToast.getTextOfLatestToast());
		assertFalse(none.isFinishing());
	}

	@Test
	public void step2WithoutTheUserInfoReportsItAndAllowsNoPoints() throws Exception {
		String user = openUserWithParcel();
		// Status 500 with no body.
		fault(user, "user_info.ashx", "");
		Depot_SubmitTwoActivity a = open2(1, 2);
		waitForToast("用户信息加载失败！");
		check(a, R.id.depot_submit_cb1, R.id.depot_submit_et1, "10");
		// With no balance loaded, the ticked amount is reset to 0.
		assertEquals("0", text(a, R.id.depot_submit_et1));

		ShadowToast.reset();
		// Status 200 but an HTML body instead of JSON.
		fault(user, "user_info.ashx", "<html>err</html>");
		Depot_SubmitTwoActivity b = open2(1, 2);
		waitForToast("用户信息加载失败！");
		check(b, R.id.depot_submit_cb2, R.id.depot_submit_et2, "5");
		assertEquals("0", text(b, R.id.depot_submit_et2));
	}

	@Test
	public void step2KeepsTheInspectionTakesClearedFieldsAndReportsAFailedSubmit() throws Exception {
		String user = openUserWithParcel();
		Depot_SubmitTwoActivity a = step2(1, 2);
		row(a, 0, 3, "Nike", "T恤", "50", "2", "件");
		// Inspection chosen, then both amounts ticked but left empty.
		click(a, R.id.depot_submit_rb3);
		check(a, R.id.depot_submit_cb1, R.id.depot_submit_et1, "");
		check(a, R.id.depot_submit_cb2, R.id.depot_submit_et2, "");
		// Focus moves et1, et2, et1, so each empty field loses focus at least once before submit.
		a.findViewById(R.id.depot_submit_et1).requestFocus();
		a.findViewById(R.id.depot_submit_et2).requestFocus();
		a.findViewById(R.id.depot_submit_et1).requestFocus();

		fault(user, "order_submit.ashx", "");
		submit(a, "提交订单失败！");
		// The latest dialog opened by the submission is closed again after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 无法解析的 JSON 走 JSON 的失败回调
		ShadowToast.reset();
		fault(user, "order_submit.ashx", "{");
		submit(a, "提交订单失败！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		fault(user, "order_submit.ashx", null);
		submit(a, "提交订单成功");
		JSONObject o = as(user, "order_current.ashx?page_num=1&order_num=10").getJSONArray("list").getJSONObject(0);
		// The stub stores free_service as sent, so this checks what the screen sent after the
		// inspection option was clicked.
		assertEquals("4,1", o.getString("free_service"));
	}
}
