/*
 * Loads and shows one stock record, and lets the user open the carrier's tracking page or delete a
 * record that has not yet arrived at the warehouse. onCreate runs initControl first, because it
 * reads the stored user_id that initData then puts into the query URL. OrderInfoTask posts that
 * URL off the main thread, parses the JSON into DepotInfo, stores it in the shared depot field and
 * fills the views. The tracking link and the delete flow both read depot later. Deletion runs on a
 * plain thread and reports back through handler with codes 1 to 4, which become toasts.
 */
package com.meltaza;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meltaza.entity.DepotDel;
import com.meltaza.entity.DepotInfo;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;

import java.text.DecimalFormat;

/**
 * 库存详情界面
 */
public class DepotContentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Null until OrderInfoTask finishes, and null again if the response could not be parsed;
	 * getAllURL checks for this before using it.
	 */
	private DepotInfo depot;
	private TextView title, depot_content_ex_name, depot_content_ex_num,
			depot_content_name, depot_content_depot, depot_content_remark,
			depot_content_weight, depot_content_fill_date,
			depot_content_ari_date, depot_content_roll, depot_content_insure,
			depot_content_is_ari,depot_btn_url;
	private Button back,delete;
	public static String UID = "uid";
	private String user_id,s_ex_name,s_ex_num,s_depot;
	private DepotDel depotDel;

	SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depot_content);
		initControl();
		initData();

	}
/**
 * 获取官网URL路径，详情未加载、快递公司或单号为空时返回null，未知快递公司返回空字符串
 */
	private String getAllURL() {
		// Stays empty when no carrier matches, so the click handler does nothing.
		String url = "";

		if (depot == null || "".equals(depot.getEx_name()) || depot.getEx_name() == ""
				|| depot.getEx_name() == null) {
			this.showLongToast("快递公司为空！");
			return null;
		} else if ("".equals(depot.getEx_num()) || depot.getEx_num() == ""
				|| depot.getEx_num() == null) {
			this.showLongToast("快递单号为空！");
			return null;
		} else if (depot.getEx_name().toUpperCase().equals("UPS")
				|| depot.getEx_name().toUpperCase()=="UPS") {
			url = "http://wwwapps.ups.com/etracking/tracking.cgi?tracknum="
					+ depot.getEx_num();
			return url;
		} else if (depot.getEx_name().toUpperCase().equals("DHL")
				|| depot.getEx_name().toUpperCase()=="DHL") {
			url = "http://track.dhl-usa.com/atrknav.asp?ShipmentNumber="
					+ depot.getEx_num();
			return url;
		} else if (depot.getEx_name().toUpperCase().equals("FEDEX")
				|| depot.getEx_name().toUpperCase()=="FEDEX") {
			url = "http://www.fedex.com/Tracking?action=track&language=english&cntry_code=us&initial=x&tracknumbers="
					+ depot.getEx_num();
			return url;
		} else if (depot.getEx_name().toUpperCase().equals("USPS")
				|| depot.getEx_name().toUpperCase()=="USPS"){
			url = "http://trkcnfrm1.smi.usps.com/PTSInternetWeb/InterLabelInquiry.do?origTrackNum="
					+ depot.getEx_num();
			return url;
		} else if (depot.getEx_name().toUpperCase().equals("TNT")
				|| depot.getEx_name().toUpperCase()=="TNT") {
			// This branch returns a fixed page and does not use the tracking number.
			url = "http://www.tnt.com/";
			return url;
		} else if (depot.getEx_name().toUpperCase().equals("ONTRAC")
				|| depot.getEx_name().toUpperCase()=="ONTRAC") {
			url = "http://www.ontrac.com/trackingres.asp?tracking_number="
					+ depot.getEx_num();
			return url;
		} else {
			return url;
		}
	}

	private void initData() {
		// The record's key travels in the ex_num parameter; state, page_num and depot_num are
		// always sent as 0.
		String depotid = (String) getIntent().getSerializableExtra("depotid");

		String URL = String.format(
				"https://app.parcel-service.example/depot_info.ashx?session_id=%s&user_id=%s&ex_num=%s&state=%s&page_num=%s&depot_num=%s",
				SESSIONID, user_id, depotid, 0, 0, 0);
		new OrderInfoTask().execute(URL);
	}

	private void initControl() {
		delete = (Button) findViewById(R.id.title_edit);
		delete.setOnClickListener(this);
		share = getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		// Reads the "uid" key from the same preferences file LoginActivity names, and falls back
		// to an empty string when the user is not logged in.
		user_id = share.getString("uid", "");

		title = (TextView) findViewById(R.id.contentTitle);
		title.setText("库存详情");
		back = (Button) findViewById(R.id.topBack);

		depot_content_ex_name = (TextView) findViewById(R.id.depot_content_ex_name);// 快递公司
		depot_content_ex_num = (TextView) findViewById(R.id.depot_content_ex_num);// 快递单号
		depot_content_name = (TextView) findViewById(R.id.depot_content_name);// 物品名
		depot_content_depot = (TextView) findViewById(R.id.depot_content_depot);// 仓库
		depot_content_remark = (TextView) findViewById(R.id.depot_content_remark);// 备注
		depot_content_weight = (TextView) findViewById(R.id.depot_content_weight);// 重量
		depot_content_fill_date = (TextView) findViewById(R.id.depot_content_fill_date);//填单时间
		depot_content_ari_date = (TextView) findViewById(R.id.depot_content_ari_date);//到仓时间
		depot_content_roll = (TextView) findViewById(R.id.depot_content_roll);//是否为转仓件
		depot_content_insure = (TextView) findViewById(R.id.depot_content_insure);// 保险
		depot_content_is_ari = (TextView) findViewById(R.id.depot_content_is_ari);//是否入库
		depot_btn_url = (TextView) findViewById(R.id.depot_btn_url);//官网URL路径
		depot_btn_url.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String url = getAllURL();
				// Both null, from a missing name or number, and an empty string, from an unknown
				// carrier, leave the link without effect.
				if (url == null || "".equals(url)) {
					return;
				}
				// 实例化Intent
				Intent intent = new Intent();
				// 设置Intent动作
				intent.setAction(Intent.ACTION_VIEW);
				// 设置Intent Uri
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				// 启动Activity
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 删除
		case R.id.title_edit:
			// The positive button starts the delete request on a new thread and closes the screen
			// at once without waiting; the outcome arrives later as a toast through handler.
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("是否删除!")
					.setMessage("您确定删除该条未入库的信息吗？")
					.setIcon(R.drawable.umeng_update_close_bg_tap)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							new Thread(new Runnable() {
								public void run() {
									// Any exception here, including one thrown when depot is still
									// null, is reported as failure code 2.
									try{
									depotDel = new DepotDel();
									System.out.println("depot.getId()++++++++++++++++++++"+depot.getId());
									System.out.println("user_id++++++++++++++++++++"+user_id);
									String url = String.format("https://app.parcel-service.example/depot_del.ashx?session_id=%s&user_id=%s&id=%s", SESSIONID,
											user_id, depot.getId());
									String result = HttpUtils.postByHttpClient(
											DepotContentActivity.this, url);
									// An empty or null response counts as a failure.
									if ("".equals(result) || result == null|| "" == result) {
										handler.sendEmptyMessage(2);
									} else {
										depotDel = new Gson().fromJson(result,
												DepotDel.class);
										System.out.println("depotDel" + depotDel);
										if (depotDel.isSuccess()) {
											handler.sendEmptyMessage(1);
										} else {
											// A failed delete with msg "1" maps to code 3 and msg
											// "2" to code 4; any other msg sends no message, so no
											// toast appears.
											if ("1".equals(depotDel.getMsg())|| depotDel.getMsg() == "1") {
												handler.sendEmptyMessage(3);
											} else if ("2".equals(depotDel
													.getMsg())|| depotDel.getMsg() == "2") {
												handler.sendEmptyMessage(4);
											}
										}
									}
								}catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(2);
									}
								}
							}).start();
							finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
											
						}
					})
							.create();
			alertDialog.show();
			break;
		default:
			break;
		}
	}
/**
 * Created on the main thread, so sendEmptyMessage calls from the delete thread run their toasts on
 * the UI thread.
 */
private Handler handler = new Handler() {
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 1:
			showLongToast("未入库信息删除成功！");
			break;
		case 2:
			showLongToast("未入库信息删除失败！");
			break;
		case 3:
			showLongToast("您的登录凭证失效，请重新登录！");
			break;
		case 4:
			showLongToast("该条未入库信息不存在！");
			break;
		}
	}
};
	class OrderInfoTask extends AsyncTask<String, Void, DepotInfo> {
		/**
		 * Created together with the task; every branch of onPostExecute dismisses it.
		 */
		ProgressDialog progress=new ProgressDialog(DepotContentActivity.this);
		String json;
		DepotInfo depotInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setMessage("正在加载");
			progress.show();
		}

		@Override
		protected void onPostExecute(DepotInfo depot) {
			super.onPostExecute(depot);
	
			// The depot parameter hides the field of the same name, but both refer to the object
			// doInBackground produced.
			if (depot == null) {
				progress.dismiss();
				showLongToast("库存详情加载失败！");
			} else if (depot.isSuccess()) {
				
				// The delete button is made visible only for records whose is_ari is 未入库.
				if ("未入库".equals(depot.is_ari)||depot.is_ari == "未入库"){
					delete.setVisibility(View.VISIBLE);
				}
				// An empty carrier name, the name 其他, or an empty tracking number hides the
				// tracking link, because getAllURL could not build a page for it.
				if ("".equals(depot.getEx_name()) || depot.getEx_name() == "" || depot.getEx_name() == null) {
					s_ex_name = "";
					depot_btn_url.setVisibility(View.GONE);
				}else{
					s_ex_name = depot.getEx_name().toUpperCase();
				}
				if ("其他".equals(depot.getEx_name()) || depot.getEx_name() == "其他"){
					depot_btn_url.setVisibility(View.GONE);
				}
				if ("".equals(depot.getEx_num()) || depot.getEx_num() == "" || depot.getEx_num() == null) {
					s_ex_num = "";
					depot_btn_url.setVisibility(View.GONE);
				}else{
					s_ex_num = depot.getEx_num().toUpperCase();
				}
				if ("".equals(depot.getDepot()) || depot.getDepot() == "" || depot.getDepot() == null) {
					s_depot = "";
				}else{
					s_depot = depot.getDepot().toUpperCase();
				}

				// Always prints two decimals, for example 3.456 becomes "3.46" and 0.5 becomes
				// "0.50", so the weight reads "3.46  LB" with two spaces before the unit.
				DecimalFormat df = new DecimalFormat("######0.00");
						
				depot_content_ex_name.setText(s_ex_name);
				depot_content_ex_num.setText(s_ex_num);
				depot_content_name.setText(depot.getName());
				depot_content_depot.setText(s_depot);
				depot_content_remark.setText(depot.getRemark());
				depot_content_weight.setText(df.format(depot.getWeight())+" "+" "+"LB");
				depot_content_fill_date.setText(depot.getFill_date());
				// The server returns this fixed date string for records that have not arrived, so
				// the label shows 未入库 in its place.
				if ("1990-01-01 00:00:00".equals(depot.getAri_date())) {
					depot_content_ari_date.setText("未入库");
				}else{
					depot_content_ari_date.setText(depot.getAri_date());
				}
				// Only "0" is shown as 非转仓; any other value, including null, is shown as 转仓.
				if ("0".equals(depot.getRoll())) {
					depot_content_roll.setText("非转仓");
				}else{
					depot_content_roll.setText("转仓");					
				}
				depot_content_insure.setText("￥"+df.format(depot.getInsure()));
				depot_content_is_ari.setText(depot.getIs_ari());
				progress.dismiss();
			} else {
				progress.dismiss();
				IntentUtil.start_activity(DepotContentActivity.this,
						LoginActivity.class);
				Toast.makeText(DepotContentActivity.this, "请重新登录", Toast.LENGTH_LONG)
						.show();

			}
		}

		@Override
		protected DepotInfo doInBackground(String... params) {
			// Runs on a background thread, so the network call stays off the UI thread.
			json = HttpUtils.postByHttpClient(DepotContentActivity.this,
					params[0]);
			depotInfo = new DepotInfo();
			try {
				depotInfo = new Gson().fromJson(json, DepotInfo.class);
			} catch (Exception e) {
				depotInfo = null;// 返回的不是JSON，按加载失败处理
			}
			// Written here, on the background thread, so that getAllURL and the delete dialog can
			// read the record after loading.
			depot = depotInfo;
			return depotInfo;
		}

	}
}
