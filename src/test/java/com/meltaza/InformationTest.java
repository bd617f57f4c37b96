/*
 * Exercises the information screens: the paged news list with load-more, pull refresh and detail;
 * the charging-standard list and its channel pages; the customer-service contact actions; the home
 * notice adapter; and StrTest's console output. Several checks depend on fixed backend data: 24
 * news items served 8 per page, 11 charging entries and 7 notices. The text helper reads one
 * TextView. texts walks a view tree depth first and appends every TextView's text plus a newline,
 * so a whole page can be searched with contains.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltaza.adapter.InformationAdapter;
import com.meltaza.config.AddressConfig;
import com.meltaza.entity.NewsInfo;
import com.meltaza.entity.Notice;
import com.meltaza.test.StrTest;
import com.meltaza.utils.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * 新闻、收费标准、联系客服、首页通知的适配器、StrTest
 */
public class InformationTest extends AppTest {

	@Test
	public void newsLoadsPagesUntilRepeatRefreshesAndOpensDetail() throws Exception {
		NewsActivity news = start(NewsActivity.class);
		XListView lv = (XListView) news.findViewById(R.id.newList);
		// The adapter is created only when the first page arrives, so a null adapter means nothing
		// has loaded yet.
		waitFor(() -> news.adapter != null);
		assertEquals(8, news.adapter.getCount());
		// The list's own adapter wraps the news adapter with the header at 0, so index 1 is the
		// first news item.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("仓库作息调整", text(row, R.id.news_listview_item_title));
		assertEquals("2014-06-30 10:00:00", text(row, R.id.news_listview_item_content));

		// 每页8条，共24条：第4页服务器仍答第3页，IsRepeat判为重复，停止加载
		View more = news.findViewById(R.id.xlistview_footer_hint);
		// Each footer click should add one page of 8. The loop waits for 16 and then 24 before
		// clicking again.
		for (int n : new int[] { 16, 24 }) {
			more.performClick();
			waitFor(() -> news.adapter.getCount() == n);
		}
		// The fourth click gets page 3 again, so the list stays at 24, a completion toast is shown
		// and the footer is hidden.
		more.performClick();
		waitForToast("新闻加载完成!");
		assertEquals(24, news.adapter.getCount());
		assertEquals(View.GONE, more.getVisibility());

		// 下拉刷新：回到第一页，可再加载第二页
		news.onRefresh();
		// Refresh replaces the list with page one only and shows the footer again.
		waitFor(() -> news.adapter.getCount() == 8);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> news.adapter.getCount() == 16);
		// Ids run down from 24 (the first item, shown below), so page two ends at index 15 with 24
		// − 15 = 9.
		assertEquals(9, news.adapter.getNews(15).getId());

		// 点击第一条（头部占位置0），详情中<br/>变为换行
		lv.performItemClick(row, 1, 1);
		// The started Intent carries the clicked NewsInfo, and the detail screen is built from it.
		NewsItemActivity item = start(NewsItemActivity.class, waitForStarted(NewsItemActivity.class));
		assertEquals("24", text(item, R.id.news_item_id));
		assertEquals("仓库作息调整", text(item, R.id.news_item_title));
		// The body did not start with a break, so one newline is added in front, and each <br/>
		// becomes a newline.
		assertEquals("\n各位用户：\n关于「仓库作息调整」的详细说明如下，请仔细阅读。\n如有疑问请联系在线客服。",
				text(item, R.id.news_item_content));
		// 以<br/>开头时不再多加换行
		NewsInfo lead = new Gson().fromJson("{\"id\":1,\"title\":\"t\",\"content\":\"<br/>a<br/>b\"}", NewsInfo.class);
		// Here "<br/>a<br/>b" becomes "\na\nb": each <br/> is turned into one newline and nothing
		// extra is put in front.
		item = start(NewsItemActivity.class, new Intent(app(), NewsItemActivity.class).putExtra("new", lead));
		assertEquals("\na\nb", text(item, R.id.news_item_content));
	}

	@Test
	public void newsLoadMoreFailureStopsFooterAndKeepsPage() throws Exception {
		NewsActivity news = start(NewsActivity.class);
		waitFor(() -> news.adapter != null);
		View more = news.findViewById(R.id.xlistview_footer_hint);
		try {
			// 网络失败、非 JSON 的应答：都提示失败，底部可再次点击加载
			for (String reply : new String[] { "", "<html>error</html>" }) {
				fault("", "news.ashx", reply);
				// Reset before each click, so the wait cannot be met by the toast from the
				// previous reply.
				ShadowToast.reset();
				more.performClick();
				waitForToast("新闻加载失败！");
			}
		} finally {
			// The finally block clears the fault even if an assertion fails, so the other tests
			// get normal news replies.
			fault("", "news.ashx", null);
		}
		// 失败的页没有跳过：下一次加载的是第2页
		more.performClick();
		// Two failed attempts did not advance the page counter: the next load adds page two, which
		// ends with id 9.
		waitFor(() -> news.adapter.getCount() == 16);
		assertEquals(9, news.adapter.getNews(15).getId());
	}

	@Test
	public void newsWithoutNetworkToasts() throws Exception {
		// With no active network, the activity toasts at start and never builds an adapter.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NewsActivity news = start(NewsActivity.class);
		assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
		assertEquals(null, news.adapter);
	}

	@Test
	public void chargesListEachChannelPageAndNotesLeadToEmbargoList() throws Exception {
		ChargingStandardActivity charges = start(ChargingStandardActivity.class);
		ListView lv = (ListView) charges.findViewById(R.id.charing_standrad_list);
		ListAdapter adapter = lv.getAdapter();
		List<String> names = AddressConfig.getChargingStandard();
		// 11 rows: indexes 0 to 8 are priced channels, 9 is the value-added services page and 10
		// is the embargo page.
		assertEquals(11, adapter.getCount());
		for (int i = 0; i < 11; i++) {
			View row = adapter.getView(i, null, lv);
			String name = names.get(i);
			assertEquals(name, text(row, R.id.charging_standard_num));
			// This ListView has no header, so the row position equals the name index i.
			lv.performItemClick(row, i, 0);
			Intent intent = waitForStarted(ChargingStandardContentActivity.class);
			assertEquals(name, intent.getStringExtra("qudao"));
			Activity page = start(ChargingStandardContentActivity.class, intent);
			assertEquals(name, text(page, R.id.contentTitle));
			String shown = texts(page.getWindow().getDecorView(), new StringBuilder()).toString();
			if (i < 9) {
				// 渠道页的价格与列表行一致
				assertEquals("首磅：" + AddressConfig.getChargingWeight().get(i), text(row, R.id.charging_standard_name));
				// Channel rows show first-pound and continuation prices taken from the config
				// lists at the same index.
				assertEquals("续磅：" + AddressConfig.getChargingLastWeight().get(i), text(row, R.id.charging_standard_font));
				// The channel page must show the two price lines one after the other. The message
				// carries the name and page text to help diagnose a failure.
				assertTrue(name + shown, shown.contains(text(row, R.id.charging_standard_name) + "\n"
						+ text(row, R.id.charging_standard_font) + "\n"));
			} else {
				// The two non-channel rows leave both price fields empty.
				assertEquals("", text(row, R.id.charging_standard_name) + text(row, R.id.charging_standard_font));
				assertTrue(shown, shown.contains(i == 9 ? "增值服务" : "禁运"));
			}
			// Only the embargo page has the link that opens the embargo list.
			if (i == 10) {
				click(page, R.id.charging_standard_click);
				Activity embargo = start(InstructionsActivity.class, waitForStarted(InstructionsActivity.class));
				assertEquals("禁运清单", text(embargo, R.id.contentTitle));
				assertTrue(texts(embargo.getWindow().getDecorView(), new StringBuilder()).toString().contains("不予转运"));
			}
		}
	}

	@Test
	public void customerServiceCallWeiboWechatAndQq() throws Exception {
		OnlinecseActivity cs = start(OnlinecseActivity.class);
		click(cs, R.id.dianhua);
		// getNextStartedActivity removes the Intent it returns, so each click is checked against
		// its own Intent.
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0100", call.getDataString());
		click(cs, R.id.onlineces_weibo);
		Intent weibo = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		assertEquals("http://weibo.com/courierapp", weibo.getDataString());

		click(cs, R.id.onlineces_weixin);
		ClipboardManager cb = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The WeChat row copies its own displayed text to the clipboard and confirms with a toast.
		assertEquals(text(cs, R.id.onlineces_weixin), cb.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("公众微信号已复制到剪切板！", ShadowToast.getTextOfLatestToast());

		// QQ：聊天界面打开（返回0，无提示）
		ShadowToast.reset();
		click(cs, R.id.onlineces_qq);
		Intent qq = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + text(cs, R.id.onlineces_qq), qq.getDataString());
		assertEquals(0, ShadowToast.shownToastCount());
		// 没有能打开聊天的应用（未装QQ）：startWPAConversation抛出异常
		shadowOf(app()).checkActivities(true);
		click(cs, R.id.onlineces_qq);
		assertEquals("手机未安装QQ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void informationAdapterRendersNoticesWithIconByFlag() throws Exception {
		String user = signedInUser();
		// The notices are fetched with the same session id and user the app uses, and decoded with
		// Gson as the adapter's input.
		String json = server("notice.ashx?session_id=" + BaseActivity.SESSIONID + "&user_id=" + user)
				.getJSONArray("list").toString();
		List<Notice> notices = new Gson().fromJson(json, new TypeToken<List<Notice>>() {
		}.getType());
		// Indexed by the notice flag parsed as an int, from 0 to 6; flags 2 and 6 share the news
		// icon.
		int[] icons = { R.drawable.home_middle_address, R.drawable.home_middle_broadcasting,
				R.drawable.home_middle_news, R.drawable.home_middle_warehouse, R.drawable.home_middle_price,
				R.drawable.home_middle_service, R.drawable.home_middle_news };
		InformationAdapter adapter = new InformationAdapter(app(), notices);
		assertEquals(7, adapter.getCount());
		View row = null;
		for (int i = 0; i < notices.size(); i++) {
			Notice n = notices.get(i);
			// The previous row is passed back as convertView, which checks that a reused row is
			// rebound, icon included.
			row = adapter.getView(i, row, null);
			assertEquals(n.getTitle(), text(row, R.id.item_information_title));
			assertEquals(n.getContent(), text(row, R.id.item_information_content));
			View img = row.findViewById(R.id.item_information_img);
			assertNotNull(img.getBackground());
			// getCreatedFromResId identifies the drawable resource behind the background, so the
			// icon is checked by resource id.
			assertEquals("flag " + n.getFlag(), icons[Integer.parseInt(n.getFlag())],
					shadowOf(img.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void strTestPrintsCharacterAt27() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is redirected to a buffer with autoflush, so StrTest's printed output can be
		// read back.
		System.setOut(new PrintStream(buf, true));
		try {
			StrTest.main(new String[0]);
		} finally {
			// The original stream is restored even if main throws, so other tests still print
			// normally.
			System.setOut(out);
		}
		// trim drops the line terminator, leaving just the printed character.
		assertEquals("r", buf.toString().trim());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Depth first, in child order; a TextView's text is added before its children are visited, and
	 * subclasses such as buttons are included.
	 */
	static StringBuilder texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
		return sb;
	}
}
