/*
 * Robolectric tests for the address list, the add-address form with its ID-card photo uploads, and
 * the view, edit and delete screen. Results are checked on screen and against the stub server.
 * Helpers seed addresses through the server's addr_add handler, switch the network to Wi-Fi, press
 * dialog buttons, and fake a gallery pick through SelectPicActivity. Without wifi(), the screens
 * ask before picking or loading photos. fault() makes chosen handlers fail or return non-JSON to
 * reach the error toasts.
 */
package com.meltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltaza.config.AddressConfig;
import com.meltaza.utils.UploadUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

/**
 * 地址簿、新增地址（身份证照片经SelectPicActivity选取并上传）、修改和删除地址
 */
public class AddressTest extends AppTest {

	/** 直接在服务器桩上添加地址，返回其ID */
	static int addAddress(String user, String name, String state, String city, String front, String back) throws Exception {
		// session_id is the fixed value s, and tel and the ID numbers are fixed, so only name,
		// region and photo names vary per call.
		String q = "session_id=s&user_id=" + user + "&company=EMS&area=中国&addr=路1号&zip_code=100000&tel=&mobi=13800000000"
				+ "&id_num=110101199001011234&name=" + name + "&state=" + state + "&city=" + city
				+ "&id_image_front=" + front + "&id_image_back=" + back;
		// The whole query is encoded, then '=' and '&' are restored, so only the values end up
		// escaped.
		server("addr_add.ashx?" + URLEncoder.encode(q, "UTF-8").replace("%3D", "=").replace("%26", "&"));
		JSONObject list = server("addr_info.ashx?session_id=s&id=0&user_id=" + user);
		// The newly added address is taken to be the last entry of the id=0 list.
		return list.getJSONArray("list").getJSONObject(list.getJSONArray("list").length() - 1).getInt("id");
	}

	static JSONObject serverAddress(String user, int id) throws Exception {
		// The same handler as the list, with a real id to fetch one address.
		return server("addr_info.ashx?session_id=s&user_id=" + user + "&id=" + id);
	}

	static void wifi() {
		// Sets an active, connected Wi-Fi network, so the address screens skip the data-usage
		// prompt.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click queued so its effects can be asserted at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String selected(Activity a, int spinner) {
		Object o = ((Spinner) a.findViewById(spinner)).getSelectedItem();
		// Gives null when the spinner has no selection, so waitFor conditions can compare it
		// without a null check.
		return o == null ? null : o.toString();
	}

	/** 一张小的PNG图片 */
	static File png() throws Exception {
		// An 8x8 ARGB bitmap written as PNG to a temp file, so uploads stay small.
		File png = File.createTempFile("idcard", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/** 相册选图：SelectPicActivity收到ACTION_PICK的Uri，返回photo_path */
	static Intent pickPhoto(Intent selectPic) throws Exception {
		// Starts SelectPicActivity with the caller's intent and presses the gallery button. It
		// answers the ACTION_PICK request with the temp file's Uri and returns the intent the
		// screen finishes with, ready to pass back to the caller.
		File png = png();
		SelectPicActivity pic = start(SelectPicActivity.class, selectPic);
		click(pic, R.id.btn_pick_photo);
		Intent pick = shadowOf(pic).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Picking one image must close the selector at once.
		assertTrue(pic.isFinishing());
		return shadowOf(pic).getResultIntent();
	}

	@Test
	public void addressBookListsMarksAddsAndOpens() throws Exception {
		String user = signedInUser();
		// Only the second address uses a province name missing from the province data, so only its
		// row is marked for upgrade.
		addAddress(user, "张三", "上海市", "徐汇区", "", "");
		int old = addAddress(user, "李四", "北京", "朝阳", "", "");
		DeliveryAddressSummaryActivity book = start(DeliveryAddressSummaryActivity.class);
		ListView lv = book.findViewById(R.id.lvListView);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Row 1 is rendered fresh, then row 0 reuses that view, which checks that the upgrade
		// marker is cleared when a view is reused.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("李四", ((TextView) row.findViewById(R.id.tvAddressName)).getText().toString());
		assertEquals("北京，朝阳，路1号\n13800000000", ((TextView) row.findViewById(R.id.addressSummary)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tvAddressUpdate)).getText().toString().contains("需升级"));
		assertEquals("", ((TextView) lv.getAdapter().getView(0, row, lv).findViewById(R.id.tvAddressUpdate)).getText().toString());

		click(book, R.id.title_add);
		waitForStarted(AddAddressActivity.class);
		// Clicking the marked row must pass update "0" and the row's address id.
		lv.performItemClick(row, 1, 0);
		Intent open = waitForStarted(DeliveryAddressActivity.class);
		assertEquals("0", open.getStringExtra("update"));
		assertEquals(old, open.getIntExtra("addressId", -1));

		// A fresh user has no addresses, so both the no-address toast and the no-data toast
		// appear.
		signIn(newUser());
		start(DeliveryAddressSummaryActivity.class);
		waitForToast("没有地址！");
		assertTrue(ShadowToast.showedToast("没有数据！"));
	}

	@Test
	public void addAddressWithBothIdPhotos() throws Exception {
		String user = signedInUser();
		AddAddressActivity add = start(AddAddressActivity.class);
		// The default province's first district appears only after the city data has loaded.
		waitFor(() -> "东城区".equals(selected(add, R.id.city)));
		// 带animate的setSelection只经布局通知一次（Robolectric的setSelection(int)会多通知一次）
		((Spinner) add.findViewById(R.id.province)).setSelection(AddressConfig.getProvinceDatas().indexOf("上海市"), true);
		// The city list is refilled for the new province before a city is picked.
		waitFor(() -> "黄浦区".equals(selected(add, R.id.city)));
		((Spinner) add.findViewById(R.id.city)).setSelection(2);
		type(add, R.id.receiver, "王五");
		type(add, R.id.postcode, "200000");
		type(add, R.id.delivery_address, "世纪大道1号");
		type(add, R.id.mobilephone, "13900000000");
		// An 18-character ID ending in X, a form the validator accepts.
		type(add, R.id.id_card_number, "31010119900101123X");

		// 数据流量：先提示，确定后才选图
		click(add, R.id.click_to_select_face);
		// Without Wi-Fi, the click only shows a dialog; the picker starts after the dialog is
		// confirmed.
		assertNull(shadowOf(add).peekNextStartedActivityForResult());
		pressOk();
		Intent face = shadowOf(add).getNextStartedActivityForResult().intent;
		// Passing the pick result back starts the upload, which reports success by toast.
		shadowOf(add).receiveResult(face, Activity.RESULT_OK, pickPhoto(face));
		waitForToast("图片上传成功！");
		assertEquals(View.VISIBLE, add.findViewById(R.id.address_idcard_face).getVisibility());

		wifi();
		// With Wi-Fi on, the click opens SelectPicActivity directly with no dialog.
		click(add, R.id.click_to_select_back);
		Intent back = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(SelectPicActivity.class.getName(), back.getComponent().getClassName());
		// Without the reset, the first upload's toast would satisfy this wait at once.
		ShadowToast.reset();
		shadowOf(add).receiveResult(back, Activity.RESULT_OK, pickPhoto(back));
		waitForToast("图片上传成功！");

		click(add, R.id.addsave);
		waitForToast("添加地址成功！");
		assertTrue(add.isFinishing());
		// The saved entry must match the picked region and receiver, with id_image at "1" and the
		// names of the front and back uploads.
		JSONObject list = server("addr_info.ashx?session_id=s&id=0&user_id=" + user).getJSONArray("list").getJSONObject(0);
		assertEquals("上海市 浦东新区 王五 1", list.getString("state") + " " + list.getString("city") + " "
				+ list.getString("name") + " " + list.getString("id_image"));
		assertTrue(list.getString("id_image_front").endsWith("f.jpg"));
		assertTrue(list.getString("id_image_back").endsWith("b.jpg"));
	}

	@Test
	public void addAddressChecksFieldsInOrder() throws Exception {
		signedInUser();
		AddAddressActivity add = start(AddAddressActivity.class);
		waitFor(() -> "东城区".equals(selected(add, R.id.city)));
		Spinner province = add.findViewById(R.id.province), country = add.findViewById(R.id.country);
		// The second country hides the province spinner, and the first shows it again. Each change
		// needs an idle for its listener to run.
		country.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, province.getVisibility());
		country.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, province.getVisibility());
		// The last province entry fails with the choose-province toast.
		province.setSelection(province.getCount() - 1, true);
		click(add, R.id.addsave);
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		province.setSelection(0, true);
		// 51 characters trigger both too-long checks.
		String longText = "长".repeat(51);
		// Each row keeps earlier values and fixes the last failure, so the checks are reached in
		// order.
		Object[][] steps = {
				{ R.id.receiver, "", "请填写收货人！" }, { R.id.receiver, longText, "收货人信息过长！" },
				{ R.id.receiver, "王五", "请填写邮编！" }, { R.id.postcode, "12345", "邮编格式不正确！" },
				{ R.id.postcode, "123456", "请填写收货地址！" }, { R.id.delivery_address, longText, "收货地址信息过长！" },
				{ R.id.delivery_address, "路1号", "请填写正确的手机号！" }, { R.id.mobilephone, "23900000000", "手机号格式有误！" },
				{ R.id.mobilephone, "13900000000", "请填写身份证！" }, { R.id.id_card_number, "12345", "身份证格式错误！" },
				{ R.id.id_card_number, "310101199001011234", "身份证正面照片不能为空" } };
		for (Object[] step : steps) {
			type(add, (Integer) step[0], (String) step[1]);
			click(add, R.id.addsave);
			// Validation runs during the click, so the latest toast can be read without waiting.
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(add.isFinishing());
	}

	@Test
	public void editShowsThumbnailsSavesAndListShowsChange() throws Exception {
		String user = signedInUser();
		// Real uploads give file names the edit screen can load as thumbnails.
		String front = upload("id_image_front.ashx"), back = upload("id_image_back.ashx");
		int id = addAddress(user, "赵六", "北京市", "海淀区", front, back);
		// A controller keeps the list alive so it can be paused now and resumed after the edit.
		ActivityController<DeliveryAddressSummaryActivity> book = Robolectric.buildActivity(DeliveryAddressSummaryActivity.class).setup();
		ListView lv = book.get().findViewById(R.id.lvListView);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		book.pause();

		// Wi-Fi lets the edit screen load both thumbnails without asking.
		wifi();
		DeliveryAddressActivity edit = start(DeliveryAddressActivity.class,
				new Intent().putExtra("update", "1").putExtra("addressId", id));
		waitFor(() -> "赵六".equals(text(edit, R.id.receiver)) && "海淀区".equals(selected(edit, R.id.city)));
		assertEquals("北京市", selected(edit, R.id.province));
		ImageView face = edit.findViewById(R.id.address_idcard_face);
		ImageView backView = edit.findViewById(R.id.address_idcard_back);
		waitFor(() -> face.getDrawable() != null && backView.getDrawable() != null);

		type(edit, R.id.receiver, "赵七");
		click(edit, R.id.addsave);
		waitForToast("修改地址成功！");
		assertTrue(edit.isFinishing());
		assertEquals("赵七", serverAddress(user, id).getString("name"));
		// Resuming the list must reload it and show the changed name.
		book.resume();
		waitFor(() -> "赵七".equals(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvAddressName)).getText().toString()));
	}

	@Test
	public void deleteAddressAndItsMessages() throws Exception {
		String user = signedInUser(), session = BaseActivity.SESSIONID;
		int id = addAddress(user, "孙八", "北京市", "海淀区", upload("id_image_front.ashx"), upload("id_image_back.ashx"));
		// Three screens on one address: the first deletes with an empty session, the second
		// succeeds, and the third finds the address already gone.
		DeliveryAddressActivity[] screens = new DeliveryAddressActivity[3];
		for (int i = 0; i < screens.length; i++) {
			DeliveryAddressActivity s = screens[i] = start(DeliveryAddressActivity.class,
					new Intent().putExtra("update", "0").putExtra("addressId", id));
			waitFor(() -> "孙八".equals(text(s, R.id.receiver)));
		}
		DeliveryAddressActivity del = screens[0];
		// 需升级的地址要重新选择省份
		assertEquals("请选择省份", selected(del, R.id.province));
		// 数据流量：缩略图点击查看后才加载
		ImageView face = del.findViewById(R.id.address_idcard_face);
		// Without Wi-Fi, the thumbnail stays hidden until the look button is pressed and the
		// dialog confirmed.
		assertEquals(View.GONE, face.getVisibility());
		click(del, R.id.click_to_select_face_look);
		pressOk();
		waitFor(() -> face.getDrawable() != null);
		assertEquals(View.GONE, del.findViewById(R.id.click_to_select_face_waring).getVisibility());

		String[] msgs = { "用户登录凭证过期！", "地址删除成功！", "地址不存在！" };
		for (int i = 0; i < screens.length; i++) {
			// Only the first screen runs with an empty session, which leads to the
			// expired-credential toast.
			BaseActivity.SESSIONID = i == 0 ? "" : session;
			click(screens[i], R.id.title_edit);
			pressOk();
			assertTrue(screens[i].isFinishing());
			waitForToast(msgs[i]);
		}
		// The server now answers msg "2" for the deleted id.
		assertEquals("2", serverAddress(user, id).getString("msg"));
	}

	@Test
	public void saveWithoutCityListAsksForCity() throws Exception {
		String user = signedInUser();
		int id = addAddress(user, "周九", "北京市", "海淀区", "1f.jpg", "1b.jpg");
		// "" makes the city handler fail, so neither screen gets a city to select.
		fault(user, "addr_city.ashx", "");
		AddAddressActivity add = start(AddAddressActivity.class);
		waitForToast("没有数据！");
		click(add, R.id.addsave);
		assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast());
		DeliveryAddressActivity edit = start(DeliveryAddressActivity.class,
				new Intent().putExtra("update", "1").putExtra("addressId", id));
		waitFor(() -> "周九".equals(text(edit, R.id.receiver)));
		click(edit, R.id.addsave);
		assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void overseasAddressSkipsProvinceAndDomesticRules() throws Exception {
		String user = signedInUser();
		int id = addAddress(user, "Tom", "北京市", "海淀区", "1f.jpg", "1b.jpg");
		AddAddressActivity add = start(AddAddressActivity.class);
		Spinner province = add.findViewById(R.id.province);
		// The province is set to its invalid last entry before switching country, which shows that
		// the province check is skipped overseas.
		province.setSelection(province.getCount() - 1, true);
		((Spinner) add.findViewById(R.id.country)).setSelection(1);
		String[] form = { "Tom", "10001", "5th Ave 1", "2125550100", "310101199001011234" };
		int[] fields = { R.id.receiver, R.id.postcode, R.id.delivery_address, R.id.mobilephone, R.id.id_card_number };
		for (int i = 0; i < fields.length; i++) {
			type(add, fields[i], form[i]);
		}
		click(add, R.id.addsave);
		// The 5-digit zip and 10-digit phone pass, and only the photo check is left.
		assertEquals("身份证正面照片不能为空", ShadowToast.getTextOfLatestToast());

		DeliveryAddressActivity edit = start(DeliveryAddressActivity.class,
				new Intent().putExtra("update", "1").putExtra("addressId", id));
		waitFor(() -> "Tom".equals(text(edit, R.id.receiver)));
		((Spinner) edit.findViewById(R.id.country)).setSelection(1);
		type(edit, R.id.postcode, "10001");
		type(edit, R.id.mobilephone, "2125550100");
		click(edit, R.id.addsave);
		waitForToast("修改地址成功！");
		JSONObject saved = serverAddress(user, id);
		// An overseas save stores area as 海外 and keeps the short zip.
		assertEquals("海外 10001", saved.getString("area") + " " + saved.getString("zip_code"));
	}

	@Test
	public void deleteBeforeTheAddressLoaded() throws Exception {
		String user = signedInUser();
		int id = addAddress(user, "吴十", "北京市", "海淀区", "1f.jpg", "1b.jpg");
		// The address load fails, but the screen still deletes by the id from its intent.
		fault(user, "addr_info.ashx", "");
		DeliveryAddressActivity del = start(DeliveryAddressActivity.class,
				new Intent().putExtra("update", "1").putExtra("addressId", id));
		click(del, R.id.title_edit);
		pressOk();
		assertTrue(del.isFinishing());
		waitForToast("地址删除成功！");
		fault(user, "addr_info.ashx", null);
		assertEquals("2", serverAddress(user, id).getString("msg"));
	}

	@Test
	public void failedReloadKeepsTheListThatIsShown() throws Exception {
		String user = signedInUser();
		addAddress(user, "张三", "上海市", "徐汇区", "", "");
		int second = addAddress(user, "李四", "北京市", "朝阳区", "", "");
		ActivityController<DeliveryAddressSummaryActivity> book = Robolectric.buildActivity(DeliveryAddressSummaryActivity.class).setup();
		ListView lv = book.get().findViewById(R.id.lvListView);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// A reload that reports failure must leave the rows already shown in place and clickable.
		fault(user, "addr_info.ashx", "[{\"success\":false,\"msg\":\"2\"}]");
		book.pause().resume();
		waitForToast("没有地址！");
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		assertEquals(second, waitForStarted(DeliveryAddressActivity.class).getIntExtra("addressId", -1));
	}

	@Test
	public void repliesThatAreNotJsonShowFailures() throws Exception {
		String user = signedInUser();
		int id = addAddress(user, "郑一", "北京市", "海淀区", "1f.jpg", "1b.jpg");
		// Both save and delete get HTML replies, so each shows its failure toast.
		for (String h : new String[] { "addr_edit.ashx", "addr_del.ashx" }) {
			fault(user, h, "<html>err</html>");
		}
		DeliveryAddressActivity edit = start(DeliveryAddressActivity.class,
				new Intent().putExtra("update", "1").putExtra("addressId", id));
		waitFor(() -> "郑一".equals(text(edit, R.id.receiver)) && "海淀区".equals(selected(edit, R.id.city)));
		click(edit, R.id.addsave);
		waitForToast("修改地址失败！");
		// A failed save keeps the screen open.
		assertFalse(edit.isFinishing());
		click(edit, R.id.title_edit);
		pressOk();
		waitForToast("地址删除失败！");
		// A non-JSON list reply shows the network-error toast asking the user to log in again.
		fault(user, "addr_info.ashx", "<html>err</html>");
		start(DeliveryAddressSummaryActivity.class);
		waitForToast("网络异常，请重新登录！");
	}

	/** 上传一张图片，返回服务器给的文件名 */
	static String upload(String handler) throws Exception {
		File png = png();
		// An array so the upload callback can hand back its reply to the waiting test.
		final String[] reply = new String[1];
		UploadUtil u = UploadUtil.getInstance();
		// The listener is set on a shared UploadUtil instance, replacing any earlier one.
		u.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			public void initUpload(int fileSize) {
			}

			public void onUploadProcess(int uploadSize) {
			}

			public void onUploadDone(int responseCode, String message) {
				reply[0] = message;
			}
		});
		u.uploadFile(png.getPath(), "file", SERVER + handler, new java.util.HashMap<String, String>());
		// The reply arrives on another thread; waitFor polls until it is set.
		waitFor(() -> reply[0] != null);
		// The server's JSON reply names the stored file, which is later passed as id_image_front
		// or id_image_back.
		return new JSONObject(reply[0]).getString("file_name");
	}
}
