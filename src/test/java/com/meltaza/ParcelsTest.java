/*
 * Covers the three parcel lists (not arrived, in stock, shipped), choosing in-stock parcels for an
 * order, empty and failed loads, paging, row reuse in the adapters, and the parcel detail page
 * with delete and carrier tracking links. Parcels are put into each state through backend calls:
 * forecast for not arrived, arrive with a weight for in stock, and order plus ship for shipped.
 * rows reads tracking numbers from whichever list adapter is shown, skipping header and footer, so
 * tests wait on its size. Fresh numbers from nanoTime keep runs apart on the shared backend.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meltaza.adapter.DepotAdapter;
import com.meltaza.adapter.DepotEdAdapter;
import com.meltaza.entity.DepotInfo;
import com.meltaza.utils.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 包裹列表（未入库、已入库、已出库）和包裹详情
 */
public class ParcelsTest extends AppTest {

	static String exNum() {
		// nanoTime in base 36, upper-cased and prefixed, gives a number no earlier run has used.
		return "P" + Long.toString(System.nanoTime(), 36).toUpperCase();
	}

	/** 预报一个包裹，返回快递单号 */
	static String forecast(String user, String exName) throws Exception {
		String ex = exNum();
		// The carrier name is URL-encoded because callers also pass non-ASCII names.
		server("forcast.ashx?session_id=s&depot=CA&ex_name=" + URLEncoder.encode(exName, "UTF-8") + "&user_id=" + user + "&ex_num=" + ex
				+ "&content=Shoes&remark=Gift&insure=12");
		return ex;
	}

	static String arrived(String user) throws Exception {
		String ex = forecast(user, "UPS");
		// A weight of 2.5 shows in the detail as "2.50  LB".
		server("warehouse/arrive.ashx?weight=2.5&ex_num=" + ex);
		return ex;
	}

	/** 这些包裹下单并发货 */
	static void ship(String user, String... ex) throws Exception {
		server("warehouse/ship.ashx?order_num=" + order(user, ex));
	}

	/** 列表显示的快递单号（不含头部和底部） */
	static List<String> rows(Activity a) {
		XListView list = a.findViewById(R.id.depot_ed_list);
		List<String> r = new ArrayList<String>();
		ListAdapter ad = list.getAdapter();
		// A hidden list or one without an adapter counts as empty, so waiting on its size works
		// before the first load finishes.
		if (list.getVisibility() != View.VISIBLE || ad == null) {
			return r;
		}
		// Starts after the header views and stops before the footer views, so only parcel rows are
		// read.
		for (int i = list.getHeaderViewsCount(); i < ad.getCount() - list.getFooterViewsCount(); i++) {
			r.add(text(ad.getView(i, null, list), R.id.depot_order_num));
		}
		return r;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View footer(Activity a) {
		return a.findViewById(R.id.xlistview_footer_hint);
	}

	@Test
	public void tickParcelsInStockAndOrder() throws Exception {
		String user = signedInUser();
		String first = arrived(user), second = arrived(user);
		DepotActivity depot = start(DepotActivity.class);
		// The depot screen opens on "ed", and its third tab is "ing".
		assertEquals("ed", depot.getTabHost().getCurrentTabTag());
		click(depot, R.id.depot_tab_item_3);
		assertEquals("ing", depot.getTabHost().getCurrentTabTag());

		Depot_edActivity ed = start(Depot_edActivity.class);
		waitFor(() -> rows(ed).size() == 2);
		// Newest first: the second arrival is listed above the first.
		assertEquals(List.of(second, first), rows(ed));
		XListView list = ed.findViewById(R.id.depot_ed_list);
		click(ed, R.id.depot_list_button);
		assertEquals("最少选择一个包裹！", ShadowToast.getTextOfLatestToast());
		// Child 0 is the header and child 1 is the newer parcel, so child 2 ticks the first
		// parcel.
		list.getChildAt(2).findViewById(R.id.DLLCheckBox).performClick();
		click(ed, R.id.depot_list_button);
		Intent next = waitForStarted(Depot_SubmitActivity.class);
		// Only the ticked parcels are passed on, as a parcelable list extra.
		ArrayList<DepotInfo> chosen = next.getParcelableArrayListExtra("depotSelectList");
		assertEquals(1, chosen.size());
		assertEquals(first, chosen.get(0).getEx_num());
	}

	@Test
	public void emptyLists() throws Exception {
		signedInUser();
		Depot_noActivity no = start(Depot_noActivity.class);
		Depot_edActivity ed = start(Depot_edActivity.class);
		Depot_ingActivity ing = start(Depot_ingActivity.class);
		waitFor(() -> no.findViewById(R.id.order_img_nothind).getVisibility() == View.VISIBLE
				&& ed.findViewById(R.id.order_ed_nothind).getVisibility() == View.VISIBLE
				&& ing.findViewById(R.id.order_img_nothind).getVisibility() == View.VISIBLE);
		assertEquals("未入库包裹为空", text(no, R.id.order_img_nothind));
		assertEquals("已入库包裹为空", text(ed, R.id.order_ed_nothind));
		assertEquals("已出库包裹为空", text(ing, R.id.order_img_nothind));
		// With no parcels, both the order button and the list are hidden.
		assertEquals(View.GONE, ed.findViewById(R.id.depot_list_button).getVisibility());
		assertEquals(View.GONE, ed.findViewById(R.id.depot_ed_list).getVisibility());
	}

	/** 新用户，未入库、已入库、已出库各11个包裹（每页10个） */
	static String elevenInEachState() throws Exception {
		String user = signedInUser();
		List<String> shipped = new ArrayList<String>();
		// Each round leaves one parcel not arrived and one in stock, and adds a third, shipped
		// below; that makes 11 in each state.
		for (int i = 0; i < 11; i++) {
			forecast(user, "UPS");
			arrived(user);
			shipped.add(arrived(user));
		}
		// All 11 shipped parcels go into a single order.
		ship(user, shipped.toArray(new String[0]));
		return user;
	}

	@Test
	public void loadMoreUntilLastPage() throws Exception {
		elevenInEachState();
		for (Class<? extends Activity> cls : List.of(Depot_noActivity.class, Depot_edActivity.class, Depot_ingActivity.class)) {
			Activity a = start(cls);
			// The first page holds 10; the footer loads the 11th, then reports the last page and
			// hides itself.
			waitFor(() -> rows(a).size() == 10);
			assertEquals(cls.getName(), View.VISIBLE, footer(a).getVisibility());
			footer(a).performClick();
			waitFor(() -> rows(a).size() == 11);
			assertEquals("查看更多", ((TextView) footer(a)).getText().toString());
			ShadowToast.reset();
			footer(a).performClick();
			waitForToast("最后一页！");
			assertEquals(View.GONE, footer(a).getVisibility());
			assertEquals(11, rows(a).size());
		}
	}

	/** 加载更多得到的不是JSON、首次加载网络失败：提示，列表不崩溃 */
	@Test
	public void failedLoadsKeepListsUsable() throws Exception {
		String user = elevenInEachState();
		for (Class<? extends Activity> cls : List.of(Depot_noActivity.class, Depot_edActivity.class, Depot_ingActivity.class)) {
			Activity a = start(cls);
			waitFor(() -> rows(a).size() == 10);
			// The fault is set after the first page, so only load-more gets the garbled reply; the
			// rows already shown stay.
			fault(user, "depot_info.ashx", "<html>err</html>");
			ShadowToast.reset();
			footer(a).performClick();
			waitForToast("程序出了点小问题，请稍后重试");
			assertEquals(10, rows(a).size());
			fault(user, "depot_info.ashx", null);
		}
		// An empty reply fails the first load, which shows the empty view. The following pause and
		// resume must reload without crashing.
		fault(user, "depot_info.ashx", "");
		ActivityController<Depot_ingActivity> ing = Robolectric.buildActivity(Depot_ingActivity.class).setup();
		waitFor(() -> ing.get().findViewById(R.id.order_img_nothind).getVisibility() == View.VISIBLE);
		ing.pause().resume();
		fault(user, "depot_info.ashx", null);
	}

	/** 名称为空的行被复用给有名称的包裹时，名称要重新显示 */
	static void recycledRowShowsName(Activity a, BaseAdapter ad) {
		XListView list = a.findViewById(R.id.depot_ed_list);
		// Finds which of the first two items has an empty name, so the row built for it can be
		// reused for the other.
		int empty = "".equals(((DepotInfo) ad.getItem(0)).getName()) ? 0 : 1;
		View row = ad.getView(empty, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.depot_name).getVisibility());
		row = ad.getView(1 - empty, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.depot_name).getVisibility());
	}

	@Test
	public void recycledRowsShowNames() throws Exception {
		String user = signedInUser();
		String named = forecast(user, "UPS"), unnamed = exNum();
		// An empty content gives this parcel an empty name, while the other keeps Shoes.
		server("forcast.ashx?session_id=s&depot=CA&ex_name=UPS&content=&user_id=" + user + "&ex_num=" + unnamed);
		Depot_noActivity no = start(Depot_noActivity.class);
		waitFor(() -> rows(no).size() == 2);
		recycledRowShowsName(no, no.depotAdapter);
		server("warehouse/arrive.ashx?weight=1&ex_num=" + named);
		server("warehouse/arrive.ashx?weight=1&ex_num=" + unnamed);
		Depot_edActivity ed = start(Depot_edActivity.class);
		waitFor(() -> rows(ed).size() == 2);
		recycledRowShowsName(ed, ed.depotEdAdapter);
	}

	/** 选中项再取一次不重复；共用的选中表比列表长也不越界；清空列表 */
	@Test
	public void adapterSelectionAndClear() {
		List<DepotInfo> three = new ArrayList<DepotInfo>(List.of(new DepotInfo(), new DepotInfo(), new DepotInfo()));
		// This adapter sizes the shared static CheckMap for three items, so the one-item adapter
		// below sees a map longer than its list.
		new DepotAdapter(app(), three).configCheckMap(true);
		DepotAdapter one = new DepotAdapter(app(), new ArrayList<DepotInfo>(List.of(three.get(0))));
		one.configCheckMap(true);
		// The first call's result is discarded. The second call must still return one item, so
		// repeated calls do not pile up entries.
		one.getDepotList();
		assertEquals(1, one.getDepotList().size());
		// CheckMap is static and shared, so it is cleared before the next adapter is set up.
		DepotAdapter.CheckMap.clear();
		DepotEdAdapter ed = new DepotEdAdapter(app(), three);
		ed.configCheckMap(true);
		ed.getDepotList();
		assertEquals(3, ed.getDepotList().size());
		ed.clearList();
		assertEquals(0, ed.getCount());
	}

	static DepotContentActivity detail(String ex) throws Exception {
		DepotContentActivity d = start(DepotContentActivity.class,
				new Intent(app(), DepotContentActivity.class).putExtra("depotid", ex));
		// The state field is empty until the detail loads, so any text there means the fields are
		// filled.
		waitFor(() -> text(d, R.id.depot_content_is_ari).length() > 0);
		return d;
	}

	@Test
	public void openParcelFromListShowsAllFields() throws Exception {
		String user = signedInUser();
		// ex is in stock, so the not-arrived list holds newer at child 1 and older at child 2.
		String ex = arrived(user), older = forecast(user, "DHL"), newer = forecast(user, "DHL");
		Depot_noActivity no = start(Depot_noActivity.class);
		waitFor(() -> rows(no).size() == 2);
		XListView list = no.findViewById(R.id.depot_ed_list);
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent open = waitForStarted(DepotContentActivity.class);
		// The started Intent carries the clicked parcel's number as the depotid extra.
		assertEquals(older, open.getSerializableExtra("depotid"));

		DepotContentActivity d = detail(ex);
		assertEquals("UPS", text(d, R.id.depot_content_ex_name));
		assertEquals(ex, text(d, R.id.depot_content_ex_num));
		assertEquals("Shoes", text(d, R.id.depot_content_name));
		assertEquals("CA", text(d, R.id.depot_content_depot));
		assertEquals("Gift", text(d, R.id.depot_content_remark));
		assertEquals("2.50  LB", text(d, R.id.depot_content_weight));
		assertTrue(text(d, R.id.depot_content_fill_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(text(d, R.id.depot_content_ari_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("非转仓", text(d, R.id.depot_content_roll));
		assertEquals("￥12.00", text(d, R.id.depot_content_insure));
		assertEquals("已入库", text(d, R.id.depot_content_is_ari));
		// The delete button is hidden for a parcel already in stock and shown for one not yet
		// arrived.
		assertEquals(View.GONE, d.findViewById(R.id.title_edit).getVisibility());

		DepotContentActivity n = detail(newer);
		assertEquals("未入库", text(n, R.id.depot_content_ari_date));
		assertEquals("未入库", text(n, R.id.depot_content_is_ari));
		assertEquals(View.VISIBLE, n.findViewById(R.id.title_edit).getVisibility());
	}

	/** 详情加载时网络失败或返回的不是JSON：提示，关闭加载框，点官网查询不崩溃 */
	@Test
	public void parcelDetailLoadFails() throws Exception {
		String user = signedInUser();
		String ex = forecast(user, "UPS");
		for (String reply : List.of("", "<html>err</html>")) {
			fault(user, "depot_info.ashx", reply);
			ShadowToast.reset();
			DepotContentActivity d = start(DepotContentActivity.class,
					new Intent(app(), DepotContentActivity.class).putExtra("depotid", ex));
			waitForToast("库存详情加载失败！");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			click(d, R.id.depot_btn_url);
			// With no detail data, the tracking button starts nothing.
			assertNull(shadowOf(d).getNextStartedActivity());
		}
		fault(user, "depot_info.ashx", null);
	}

	/** 删除未入库的包裹：点删除，确认 */
	static void delete(DepotContentActivity d, String toast) throws Exception {
		ShadowToast.reset();
		// The delete button opens a confirmation dialog, whose positive button sends the request.
		click(d, R.id.title_edit);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(toast);
		assertTrue(d.isFinishing());
	}

	@Test
	public void deleteParcelNotArrived() throws Exception {
		String user = signedInUser();
		String ex = forecast(user, "UPS"), gone = forecast(user, "UPS"), old = forecast(user, "UPS");
		delete(detail(ex), "未入库信息删除成功！");
		assertFalse(server("depot_info.ashx?session_id=s&user_id=" + user + "&ex_num=" + ex).getBoolean("success"));
		DepotContentActivity d = detail(gone);
		// The parcel arrives after its detail is opened, so the delete is refused as the record no
		// longer exists.
		server("warehouse/arrive.ashx?ex_num=" + gone);
		delete(d, "该条未入库信息不存在！");
		d = detail(old);
		// An empty session id makes the delete fail with the expired-credentials toast; the detail
		// still closes.
		BaseActivity.SESSIONID = "";
		delete(d, "您的登录凭证失效，请重新登录！");
	}

	@Test
	public void carrierTrackingPages() throws Exception {
		String user = signedInUser();
		// Carrier name and tracking page prefix. The tracking number is appended to every prefix
		// except the one entry whose page takes no number.
		String[][] pages = { { "UPS", "http://wwwapps.ups.com/etracking/tracking.cgi?tracknum=" },
				{ "DHL", "http://track.dhl-usa.com/atrknav.asp?ShipmentNumber=" },
				{ "FEDEX", "http://www.fedex.com/Tracking?action=track&language=english&cntry_code=us&initial=x&tracknumbers=" },
				{ "USPS", "http://trkcnfrm1.smi.usps.com/PTSInternetWeb/InterLabelInquiry.do?origTrackNum=" },
				{ "TNT", "http://www.tnt.com/" }, { "ONTRAC", "http://www.ontrac.com/trackingres.asp?tracking_number=" } };
		for (String[] p : pages) {
			String ex = forecast(user, p[0]);
			DepotContentActivity d = detail(ex);
			click(d, R.id.depot_btn_url);
			Intent view = shadowOf(d).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(p[0].equals("TNT") ? p[1] : p[1] + ex, view.getDataString());
		}
		// The carrier "其他" hides the tracking button. A carrier with no known page shows the
		// button, but clicking it starts nothing.
		DepotContentActivity other = detail(forecast(user, "其他"));
		assertEquals(View.GONE, other.findViewById(R.id.depot_btn_url).getVisibility());
		DepotContentActivity unknown = detail(forecast(user, "EMS"));
		click(unknown, R.id.depot_btn_url);
		assertNull(shadowOf(unknown).getNextStartedActivity());
	}
}
