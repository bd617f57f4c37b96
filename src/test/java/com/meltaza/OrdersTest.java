/*
 * Covers order lists and order detail against the test backend, which test helpers fill with
 * parcels, orders and shipments. Order screens are tabs, and tab() recovers the Intent each tab
 * spec was built with, so a tab's activity can be started or built on its own with the same
 * extras. texts joins several TextViews with single spaces, so one assertion checks a whole row.
 * ListView counts include a pull header at child 0 and a footer whose hint loads the next page.
 * Failed loads must leave the lists able to recover on a later resume.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 订单列表（OrderActivity：当前、历史）和订单详情（OrderContentActivity 及其三个标签页）
 */
public class OrdersTest extends AppTest {

	/** TabActivity 记下的标签页 Intent */
	static Intent tab(TabActivity a, String tag) {
		// Two shadow hops: the TabHost shadow finds the spec by tag, and the spec's shadow exposes
		// its content Intent.
		return shadowOf(shadowOf(a.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	static String texts(View v, int... ids) {
		String s = "";
		for (int id : ids) {
			// No space goes before the first value, so ids showing "A" and "B" give "A B".
			s += (s.isEmpty() ? "" : " ") + ((TextView) v.findViewById(id)).getText();
		}
		return s;
	}

	@Test
	public void currentOrdersLoadMoreOpenOneAndShippedOnesMoveToHistory() throws Exception {
		String user = signedInUser();
		// 11 orders, one 2-lb parcel each, which is one more than a page of 10.
		String[] orders = new String[11];
		for (int i = 0; i < orders.length; i++) {
			orders[i] = order(user, parcel(user, 2));
		}
		OrderActivity tabs = start(OrderActivity.class);
		click(tabs, R.id.order_tab_item_2);
		// Clicking the second tab selects "old", and the tab Intents stay readable afterwards.
		assertEquals("old", tabs.getTabHost().getCurrentTabTag());

		// The controller is kept, so pause and resume can later trigger a reload.
		ActivityController<Order_newActivity> current = Robolectric.buildActivity(Order_newActivity.class, tab(tabs, "new")).setup();
		ListView list = (ListView) current.get().findViewById(R.id.order_ed_list);
		// 12 = header + 10 orders + footer. The newest order, orders[10], comes first, shown in
		// upper case.
		waitFor(() -> list.getCount() == 12);
		// 第一个子视图是下拉刷新的头
		assertEquals(orders[10].toUpperCase() + " 待处理", texts(list.getChildAt(1), R.id.order_order_num, R.id.order_state));
		View more = list.findViewById(R.id.xlistview_footer_hint);
		more.performClick();
		// Load-more adds the 11th order, giving 13.
		waitFor(() -> list.getCount() == 13);
		more.performClick();
		// The next click finds no more orders: a last-page toast, and the footer is hidden.
		waitForToast("最后一页！");
		assertEquals(View.GONE, more.getVisibility());

		list.performItemClick(list.getChildAt(1), 1, 0);
		// The clicked row passes the order number exactly as it was created, not the upper-cased
		// display text.
		assertEquals(orders[10], waitForStarted(OrderContentActivity.class).getStringExtra("orderId"));

		// Shipping the newest order takes it out of the current list.
		server("warehouse/ship.ashx?order_num=" + orders[10]);
		// Pause and resume reloads: 10 orders remain (12 with header and footer), and orders[9] is
		// now on top.
		current.pause().resume();
		waitFor(() -> list.getCount() == 12 && texts(list.getChildAt(1), R.id.order_order_num).equals(orders[9].toUpperCase()));
		Order_oldActivity history = start(Order_oldActivity.class, tab(tabs, "old"));
		ListView old = (ListView) history.findViewById(R.id.order_ed_list);
		// 3 = header + the one shipped order + footer.
		waitFor(() -> old.getCount() == 3);
		// C 渠道 2 磅：首磅 250 + 续磅 40
		assertEquals(orders[10].toUpperCase() + " 已发货 ¥290.00", texts(old.getChildAt(1), R.id.order_order_num,
				R.id.order_state, R.id.order_money));
	}

	/**
	 * The tabs appear only once the order has loaded. Waiting for the remark spec ensures tab()
	 * can find every tab.
	 */
	static OrderContentActivity detail(String orderNum) throws Exception {
		OrderContentActivity a = start(OrderContentActivity.class,
				new Intent(app(), OrderContentActivity.class).putExtra("orderId", orderNum));
		waitFor(() -> shadowOf(a.getTabHost()).getSpecByTag("remark") != null);
		return a;
	}

	@Test
	public void aPendingOrderShowsItsGoodsParcelsAndServicesAndCanBeCancelled() throws Exception {
		String user = signedInUser();
		// The order holds two parcels, of 2 and 1.5 lb.
		String ex = parcel(user, 2), num = order(user, ex, parcel(user, 1.5));
		OrderContentActivity a = detail(num);
		assertEquals(num.toUpperCase() + " 待处理 张三 13900000000 北京市x长安街1号 100000", texts(a.getWindow().getDecorView(),
				R.id.ordr_content_num, R.id.ordr_content_state, R.id.ordr_content_consignee, R.id.ordr_content_phone,
				R.id.ordr_content_address, R.id.ordr_content_code));

		OrderContent_orderActivity o = start(OrderContent_orderActivity.class, tab(a, "order"));
		LinearLayout parcels = (LinearLayout) o.findViewById(R.id.ll_gf_num);
		waitFor(() -> parcels.getChildCount() == 2);
		// Each parcel row shows its number, weight and content name.
		assertEquals(ex + " 2.0 衣服", texts(parcels.getChildAt(0), R.id.ordr_content_rate_ex_num,
				R.id.ordr_content_rate_weight, R.id.ordr_content_rate_price));
		assertEquals("C 1 $100.00 ¥20.00 轻放 无 不分箱发货 取出单据 特殊加固 拍照服务", texts(o.getWindow().getDecorView(),
				R.id.ordr_content_qudao, R.id.ordr_content_fx_num, R.id.ordr_content_value, R.id.ordr_content_tax,
				R.id.ordr_content_remark, R.id.ordr_content_coupon_num, R.id.ordr_content_free_service1,
				R.id.ordr_content_free_service2, R.id.ordr_content_cost_service1, R.id.ordr_content_cost_service4));
		OrderContent_rateActivity rate = start(OrderContent_rateActivity.class, tab(a, "rate"));
		// A pending order has no charge data, so the rate tab shows its empty view.
		assertEquals(View.VISIBLE, rate.findViewById(R.id.order_content_rate_nothing).getVisibility());

		// Cancel asks for confirmation, and the positive button of the latest alert confirms it.
		click(o, R.id.order_cancel);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("取消成功");
		assertTrue(o.isFinishing());
		// After cancelling, the backend reports "2" for the order and lists both parcels under
		// state 2 again.
		assertEquals("2", as(user, "order_info.ashx?order_num=" + num).getString("msg"));
		assertEquals(2, as(user, "depot_info.ashx?ex_num=0&state=2").getJSONArray("list").length());
	}

	@Test
	public void aShippedOrderShowsItsFeesAndItsWaybillLeadsToTracking() throws Exception {
		String user = signedInUser();
		String num = order(user, parcel(user, 2));
		// photo=5 adds a 5.00 photo fee, so the cost below is 290 + 5 = 295, shown with one
		// decimal.
		String thd = server("warehouse/ship.ashx?photo=5&order_num=" + num).getString("thd_num");
		OrderContentActivity a = detail(num);
		assertEquals("已发货", text(a, R.id.ordr_content_state));
		OrderContent_rateActivity rate = start(OrderContent_rateActivity.class, tab(a, "rate"));
		assertEquals("5.00 ¥290.00 ¥295.0 1", texts(rate.getWindow().getDecorView(), R.id.ordr_content_rate_photo,
				R.id.ordr_content_rate_price, R.id.ordr_content_rate_cost, R.id.ordr_content_rate_or_num));
		View waybill = ((LinearLayout) rate.findViewById(R.id.ll_num)).getChildAt(0);
		assertEquals(thd + " 2.00 290.00", texts(waybill, R.id.ordr_content_rate_ex_num, R.id.ordr_content_rate_weight,
				R.id.ordr_content_rate_price));
		// Clicking the waybill number opens tracking for that shipped number.
		waybill.findViewById(R.id.ordr_content_rate_ex_num).performClick();
		assertEquals(thd, waitForStarted(Ex_numLogisticsActivity.class).getStringExtra("ex_num"));
	}

	@Test
	public void remarksAreListedAndPosted() throws Exception {
		String user = signedInUser();
		OrderContentActivity a = detail(order(user, parcel(user, 2)));
		OrderContent_remarkActivity r = start(OrderContent_remarkActivity.class, tab(a, "remark"));
		waitFor(() -> r.findViewById(R.id.order_remark_nothing).getVisibility() == View.VISIBLE);

		click(r, R.id.order_remark_button);
		// An empty message is refused with a toast, and no request is sent.
		assertEquals("留言不能为空", ShadowToast.getTextOfLatestToast());
		TextView input = (TextView) r.findViewById(R.id.order_remark_content);
		input.setText("请加固\n谢谢");
		click(r, R.id.order_remark_button);
		LinearLayout list = (LinearLayout) r.findViewById(R.id.ll_remark);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(View.GONE, r.findViewById(R.id.order_remark_nothing).getVisibility());
		// After posting, the input is cleared and the new row shows the user id and the message
		// with its line break kept.
		assertEquals("", input.getText().toString());
		assertEquals(user + " 请加固\n谢谢", texts(list.getChildAt(0), R.id.order_remark_name, R.id.order_remark_content));
	}

	@Test
	public void orderListsComeBackAfterAFailedLoad() throws Exception {
		String user = signedInUser();
		// Empty replies make both first loads fail, so each list shows its empty view instead.
		fault(user, "order_current.ashx", "");
		fault(user, "order_list.ashx", "");
		ActivityController<Order_newActivity> current = Robolectric.buildActivity(Order_newActivity.class).setup();
		ActivityController<Order_oldActivity> history = Robolectric.buildActivity(Order_oldActivity.class).setup();
		waitFor(() -> current.get().findViewById(R.id.order_old_nothind).getVisibility() == View.VISIBLE
				&& history.get().findViewById(R.id.order_old_nothind).getVisibility() == View.VISIBLE);
		fault(user, "order_current.ashx", null);
		fault(user, "order_list.ashx", null);
		order(user, parcel(user, 2));
		// One order stays pending and a second one is shipped, so each list gets one row.
		server("warehouse/ship.ashx?order_num=" + order(user, parcel(user, 2)));
		current.pause().resume();
		history.pause().resume();
		ListView list = (ListView) current.get().findViewById(R.id.order_ed_list);
		ListView old = (ListView) history.get().findViewById(R.id.order_ed_list);
		// 3 each = header + one order + footer. The current list is shown again, and its empty
		// view is hidden.
		waitFor(() -> list.getCount() == 3 && old.getCount() == 3);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, current.get().findViewById(R.id.order_old_nothind).getVisibility());
	}

	@Test
	public void loadMoreOfCurrentOrdersSurvivesAFailedOrGarbledPage() throws Exception {
		String user = signedInUser();
		for (int i = 0; i < 10; i++) {
			order(user, parcel(user, 2));
		}
		ListView list = (ListView) start(Order_newActivity.class).findViewById(R.id.order_ed_list);
		waitFor(() -> list.getCount() == 12);
		TextView more = (TextView) list.findViewById(R.id.xlistview_footer_hint);
		for (String reply : new String[] { "", "<html>err</html>" }) {
			fault(user, "order_current.ashx", reply);
			more.performClick();
			// After a failed or garbled page, the footer text returns to its idle label and the
			// list keeps its 12 entries.
			waitFor(() -> "查看更多".equals(more.getText().toString()));
			assertEquals(12, list.getCount());
		}
	}

	@Test
	public void aFailedOrGarbledOrderLoadSaysSo() throws Exception {
		String user = signedInUser();
		String num = order(user, parcel(user, 2));
		for (String reply : new String[] { "", "<html>err</html>" }) {
			// Reset per round, so each wait matches the toast from that round's reply.
			ShadowToast.reset();
			fault(user, "order_info.ashx", reply);
			OrderContentActivity a = start(OrderContentActivity.class,
					new Intent(app(), OrderContentActivity.class).putExtra("orderId", num));
			waitForToast("订单加载失败");
			// On either failure the detail stays open and its progress dialog is closed.
			assertTrue(!a.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void anOrderWithoutFreeServicesShowsNoneAndItsPaidOnes() throws Exception {
		String user = signedInUser();
		int addr = address(user, "张三", "北京市", "1", "1f.jpg");
		// cost_service=1,0,0,1 turns on the first and fourth paid services, which fill
		// cost_service1 and cost_service4. No free service is chosen, so free_service1 shows the
		// none text.
		String num = as(user, "order_submit.ashx?qudao=c&value=100&tax_sum=20&cost_service=1,0,0,1&fx_num=1&addr=" + addr
				+ "&ex_num=" + parcel(user, 2)).getString("order_num");
		OrderContent_orderActivity o = start(OrderContent_orderActivity.class, tab(detail(num), "order"));
		assertEquals("无 特殊加固 拍照服务", texts(o.getWindow().getDecorView(), R.id.ordr_content_free_service1,
				R.id.ordr_content_cost_service1, R.id.ordr_content_cost_service4));
	}
}
