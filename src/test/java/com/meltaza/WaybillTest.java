/*
 * Checks the waybill list and the tracking screen against the stub server. shippedWaybill places
 * and ships an order, and the stub creates the first tracking line; a second line holding a link
 * is then added. The list row shows the newest line, and clicking the row starts the tracking
 * screen with the number. The tracking screen is started from that recorded intent, lists the
 * lines newest first, and turns the link into a clickable span that opens a view intent. Typed
 * numbers are validated before tracking starts, and a waybill with no lines shows the
 * nothing-found view.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/**
 * 运单查询（WaybillActivity）与物流跟踪（Ex_numLogisticsActivity）
 */
public class WaybillTest extends AppTest {
	/**
	 * Put into a tracking line; exactly this text must become the single clickable span.
	 */
	static final String LINK = "http://track.carrier.example/q/12345";

	/** 为已登录的用户准备一个已发货的运单：地址、入库的包裹、订单、发货，返回运单号 */
	static String shippedWaybill(String user) throws Exception {
		// The stub's ship handler creates the waybill with a first line saying the parcel left the
		// warehouse, and returns thd_num.
		return server("warehouse/ship.ashx?order_num=" + order(user, parcel(user, 2))).getString("thd_num");
	}

	/**
	 * Builds a fresh row view from the adapter, independent of which rows the ListView has laid
	 * out.
	 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	@Test
	public void recentWaybillOpensItsTrackingWithClickableLink() throws Exception {
		String user = signedInUser();
		String thd = shippedWaybill(user);
		server("warehouse/track.ashx?thd_num=" + thd + "&state=" + enc("到达上海 查询 " + LINK));
		// The stub only checks that session_id is non-empty. Times come newest first and are split
		// on "|", so times[0] belongs to the line just added and times[1] to the shipping line.
		JSONObject track = server("state_info.ashx?session_id=x&user_id=" + user + "&thd_num=" + thd);
		String[] times = track.getString("time").split("\\|");

		WaybillActivity waybills = start(WaybillActivity.class);
		ListView list = waybills.findViewById(R.id.waybill_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, waybills.findViewById(R.id.waybill_linearlayout).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(thd, rowText(list, 0, R.id.waybill_num));
		assertEquals("张三", rowText(list, 0, R.id.waybill_name));
		// The date column shows the first 10 characters of the shipping time, its yyyy-MM-dd part.
		assertEquals(times[1].substring(0, 10), rowText(list, 0, R.id.waybill_date));
		// The state column shows the newest line, the one with the link.
		assertEquals("到达上海 查询 " + LINK, rowText(list, 0, R.id.waybill_state));

		list.performItemClick(row(list, 0), 0, 0);
		Intent open = waitForStarted(Ex_numLogisticsActivity.class);
		assertEquals(thd, open.getStringExtra("ex_num"));

		Ex_numLogisticsActivity tracking = start(Ex_numLogisticsActivity.class, open);
		ListView lines = tracking.findViewById(R.id.ex_num_logistics_list);
		waitFor(() -> lines.getAdapter() != null);
		assertEquals(thd, text(tracking, R.id.ex_num_logistics_num));
		// Two lines, the shipping line and the added one, listed newest first.
		assertEquals(2, lines.getAdapter().getCount());
		// 最新的在前，每行是时间与状态
		assertEquals(times[0], rowText(lines, 0, R.id.ex_num_logistice_time));
		assertEquals(times[1], rowText(lines, 1, R.id.ex_num_logistice_time));
		assertEquals("包裹已从美国仓库发出", rowText(lines, 1, R.id.ex_num_logistice_content));
		TextView linked = row(lines, 0).findViewById(R.id.ex_num_logistice_content);
		assertEquals("到达上海 查询 " + LINK, linked.getText().toString().trim());

		Spanned spanned = (Spanned) linked.getText();
		ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		assertEquals(1, spans.length);
		assertEquals(LINK, spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
		// Clears earlier starts so the next read returns the intent from the span click.
		shadowOf(app()).clearNextStartedActivities();
		spans[0].onClick(linked);
		// The span opens the link as an ACTION_VIEW intent.
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(LINK, view.getDataString());
	}

	@Test
	public void typedWaybillNumberIsCheckedBeforeTracking() throws Exception {
		signedInUser();
		WaybillActivity waybills = start(WaybillActivity.class);
		// The stub answers an array with one failure object when the user has no waybills; the
		// list area stays hidden.
		waitForToast("您最近没有运单信息！");
		assertEquals(View.GONE, waybills.findViewById(R.id.waybill_linearlayout).getVisibility());

		// 15 characters, one more than a waybill number has, gives the input error rather than the
		// format error.
		type(waybills, R.id.waybill_num, "THD1234567890LA");
		click(waybills, R.id.waybill_select);
		assertEquals("运单号输入有误！", ShadowToast.getTextOfLatestToast());
		// Right length but wrong prefix or suffix.
		for (String bad : new String[] { "THE123456789LA", "THD123456789LB" }) {
			ShadowToast.reset();
			type(waybills, R.id.waybill_num, bad);
			click(waybills, R.id.waybill_select);
			assertEquals("运单号格式错误！", ShadowToast.getTextOfLatestToast());
		}
		// Neither refusal starts the tracking screen.
		assertNull(shadowOf(app()).getNextStartedActivity());

		// 小写也可，按大写查询
		type(waybills, R.id.waybill_num, "thd123456789la");
		click(waybills, R.id.waybill_select);
		Intent open = waitForStarted(Ex_numLogisticsActivity.class);
		assertEquals("THD123456789LA", open.getStringExtra("ex_num"));
	}

	@Test
	public void aWaybillWithoutTrackingLinesShowsNothingFound() throws Exception {
		String user = signedInUser();
		// Both fields empty, so there are no lines to show.
		fault(user, "state_info.ashx", "{\"state\":\"\",\"time\":\"\"}");
		Ex_numLogisticsActivity tracking = start(Ex_numLogisticsActivity.class,
				new Intent(app(), Ex_numLogisticsActivity.class).putExtra("ex_num", "THD123456789LA"));
		waitFor(() -> tracking.findViewById(R.id.ex_num_logitis_nothing).getVisibility() == View.VISIBLE);
		// No adapter is set when there are no lines.
		assertNull(((ListView) tracking.findViewById(R.id.ex_num_logistics_list)).getAdapter());
	}
}
