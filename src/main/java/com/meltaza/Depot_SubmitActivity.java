/*
 * Builds the order-submission screen for the depot items passed in the "depotSelectList" extra,
 * showing each item's number and weight as an inflated row. Channel data is fetched on a plain
 * thread and handed to the main-thread handler through message 5, which fills the channel spinner
 * from portInfolist. Addresses are fetched by DepotADDRESSAsyncTask, whose onPostExecute fills the
 * address spinner and a selection listener that shows the chosen address's details. The submit
 * button looks up the selected channel and address, checks the channel's requirements against the
 * address, and forwards channel, address and items to Depot_SubmitTwoActivity. portInfolist,
 * addressList and address are written on background threads and read on the UI thread.
 */
package com.meltaza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltaza.entity.Address;
import com.meltaza.entity.DepotInfo;
import com.meltaza.entity.PortInfo;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 仓库的提交界面
 */
public class Depot_SubmitActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Opened under LoginActivity.SharedName in initControl and read once there for the user id.
	 */
	SharedPreferences share;
	/**
	 * Preference key under which the user id is stored.
	 */
	public static String UID="uid";
	/**
	 * Holds the single address parsed when the response is not a JSON array; it is used wherever
	 * addressList is empty.
	 */
	Address address=new Address();
	private Button submit_goon;
	Gson gson;
	private String userId;
	private Spinner spchannels, spdelivery_address;
	private ArrayAdapter<String> channelsAdapter, delivery_addressAdapter;
	private List<String> channelsList, delivery_addressList;

	/**
	 * Replaced by the parsed response; after onPostExecute it holds only addresses whose upgrade
	 * flag is not "0", in spinner order.
	 */
	List<Address> addressList = new ArrayList<Address>();
	/**
	 * Replaced on the worker thread in initspinner, then read on the UI thread by handler case 5
	 * and by onClick.
	 */
	private List<PortInfo> portInfolist = new ArrayList<PortInfo>();

	private TextView contitle;
	private TextView description;
	private TextView consignee;
	private TextView telephone;
	private TextView zipcode;
	private TextView isen;
	private TextView isidcard;
	private TextView isidimg;
	private Button topBack;

	int position = 0;

	/**
	 * Items from the launching intent; the list is displayed here and forwarded unchanged on
	 * submit.
	 */
	private List<DepotInfo> dpilist;
	private LinearLayout dynalayout;
	/**
	 * Reassigned for every inflated row, so after onCreate these two fields refer to the last
	 * row's views.
	 */
	private TextView depot_submit_ex_num;
	private TextView depot_submit_weight;

	/**
	 * Created with no Looper argument while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views. Codes: 1 load failed, 2 loaded and reload
	 * channels, 3 session expired, 4 no address, 5 channel list ready.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showLongToast("地址信息加载失败!");
				break;
			case 2:
				showLongToast("地址信息加载成功！");
				initspinner();
				break;
			case 3:
				showLongToast("您的登录凭证失效，请重新登录！");
				break;
			case 4:
				showLongToast("地址信息不存在！");
				break;
			case 5:
				// 渠道列表的加载
				if (portInfolist.size() == 0) {
					showShortToast("数据异常");

				} else {
					channelsList = new ArrayList<String>();

					// Only channels whose useful flag is "1" are listed, with names uppercased;
					// onClick uppercases names again to match the spinner text, so a channel named
					// "ems" shows as "EMS" and is still found.
					for (int i = 0; i < portInfolist.size(); i++) {
						PortInfo p = portInfolist.get(i);
						if ("1".equals(p.getUseful()) || "1" == p.getUseful()) {
							channelsList.add(p.getName().toUpperCase());
						}
					}

					channelsAdapter = new ArrayAdapter<String>(
							Depot_SubmitActivity.this,
							android.R.layout.simple_spinner_item, channelsList);
					spchannels.setAdapter(channelsAdapter);

				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depot_submit);

		// Must run first: initspinner and initDatas read userId and the spinner fields that
		// initControl sets.
		initControl();
		initspinner();
		initDatas();

		dpilist = this.getIntent()
				.getParcelableArrayListExtra("depotSelectList");

		// Assumes the extra is present; a missing list makes dpilist null and size() throws.
		for (int j = 0; j < dpilist.size(); j++) {
			// At least one integer digit and exactly two decimals, so a weight of 1.5 shows "1.50"
			// and 0.5 shows "0.50".
			DecimalFormat df = new DecimalFormat("######0.00");

			// Inflated without a parent and then appended, so rows stack in dynalayout in list
			// order.
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.copyofsubmit_item, null);
			dynalayout.addView(layout);
			depot_submit_ex_num = (TextView) layout
					.findViewById(R.id.depot_submit_ex_num);
			depot_submit_weight = (TextView) layout
					.findViewById(R.id.depot_submit_weight);
			depot_submit_ex_num.setText(dpilist.get(j).getEx_num());
			depot_submit_weight.setText(df.format(dpilist.get(j).getWeight()));

		}

	}

	private void initspinner() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                String URL = String
                        .format("https://service.example/port_info.ashx?session_id=%s&user_id=%s",
                                SESSIONID, userId);
                try {
                    String result = HttpUtils.postByHttpClient(Depot_SubmitActivity.this,URL);
                    System.out.println(result); 
                    gson = new Gson();
                    Type listType = new TypeToken<List<PortInfo>>() {
                    }.getType();
                    // Gson returns null for empty input, which the next line turns into an empty
                    // list.
                    List<PortInfo> list = gson.fromJson(result, listType);
                    portInfolist = list != null ? list : new ArrayList<PortInfo>();
               
                } catch (Exception e) {
                    portInfolist = new ArrayList<PortInfo>();
                }
                
                // Sent even when the request or parsing failed. portInfolist is then empty, and
                // an empty list shows "数据异常" instead of filling the spinner.
                handler.sendEmptyMessage(5);
            }
        }).start();
		
		// The listener does nothing; the chosen channel is read only on submit through
		// getSelectedItem.
		spchannels
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	private void initDatas() {

		String URL = String
				.format("https://service.example/addr_info.ashx?session_id=%s&user_id=%s&id=%s",
						SESSIONID, userId, "0");
		// The task posts status codes to handler and builds the address spinner in onPostExecute.
		new DepotADDRESSAsyncTask().execute(URL);
	}

	private void initControl() {

		share = getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		// Falls back to an empty user id when none has been stored.
		userId = share.getString(UID, "");
		String URL1 = String
				.format("https://service.example/addr_info.ashx?session_id=%s&user_id=%s&id=%s",
						SESSIONID, userId, "0");
		spchannels = (Spinner) findViewById(R.id.depot_submit_channels);
		spdelivery_address = (Spinner) findViewById(R.id.depot_submit_delivery_address);

		contitle = (TextView) findViewById(R.id.contentTitle);
		contitle.setText("提交订单");

		description = (TextView) findViewById(R.id.depot_submit_channel_description);

		consignee = (TextView) findViewById(R.id.depot_submit_consignee);
		telephone = (TextView) findViewById(R.id.depot_submit_telephone);
		zipcode = (TextView) findViewById(R.id.depot_submit_zipcode);

		isen = (TextView) findViewById(R.id.depot_submit_isen);
		isidcard = (TextView) findViewById(R.id.depot_submit_isidcard);
		isidimg = (TextView) findViewById(R.id.depot_submit_isidimg);

		topBack = (Button) findViewById(R.id.topBack);
		topBack.setOnClickListener(this);

		submit_goon = (Button) findViewById(R.id.submit_goon);
		submit_goon.setOnClickListener(this);

		description.setOnClickListener(this);

		dynalayout = (LinearLayout) findViewById(R.id.dynamic_num);
		// Clears the container before onCreate appends one row per depot item.
		dynalayout.removeAllViews();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.depot_submit_channel_description:
			IntentUtil.start_activity(Depot_SubmitActivity.this,
					ChargingStandardActivity.class);
			break;
		case R.id.topBack:

			Depot_SubmitActivity.this.finish();

			break;
		case R.id.submit_goon:

			PortInfo p;
			Address a;

			// Null when the spinner has no items; equals then never matches, p stays null and the
			// toast below is shown.
			String tempName = (String) spchannels.getSelectedItem();
			System.out.println("tempName" + tempName);

			// 从spinner中找出渠道
			// 遍历（getName()）

			int j = 0;
			p = null;

			// The loop does not stop at a match, so if two names uppercase to the same text, the
			// later channel wins.
			for (; j < portInfolist.size(); j++) {
				PortInfo temp = portInfolist.get(j);
				if (temp.getName().toUpperCase().equals(tempName)) {
					p = portInfolist.get(j);
				}

			}
			if (p == null) {
				showShortToast("请选择渠道！");
				break;
			}

			// 再找地址
			int addressPosition = spdelivery_address.getSelectedItemPosition();
			// Spinner reports -1 when nothing is selected.
			if (addressPosition < 0) {
				showShortToast("请选择收货地址！");
				break;
			}

			// addressList为空时，返回的是单个地址 address
			a = addressList.size() > 0 ? addressList.get(addressPosition) : address;

			// An address still flagged "0" opens the address editor with its flag and id and
			// closes this screen; return skips every later check.
			if ("0".equals(a.getUpgrade().trim())) {
			    final Address f = a;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Depot_SubmitActivity.this);
				builder.setTitle("提示");

				builder.setMessage("该地址需要升级，请到地址簿升级该地址");

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								IntentUtil.start_activity_objs(Depot_SubmitActivity.this, DeliveryAddressActivity.class, new Object[]{f.getUpgrade().trim(),f.getId()}, new String[]{"update","addressId"});
								Depot_SubmitActivity.this.finish();
							}
						});
				builder.create().show();
				return;

			}


			// 进行条件判断
			// 渠道需要身份证照片
			if ("1".equals(p.getId_card())) {
				// 查看该地址是否已上传身份证照片
				if (!"1".equals(a.getId_image())) {
					showShortToast("该渠道需要身份证照片！");
					break;

				}
				if ("1".equals(p.getId_card()) && "".equals(a.getId_num())) {
					showShortToast("该渠道需要身份证号码！");
					break;

				}
			}

			// 渠道需要英文地址
			if ("1".equals(p.getEn_report())) {

				if (!"1".equals(a.getEn())) {
					showShortToast("该渠道需要英文地址！");
					break;

				}

			}

			Class<Depot_SubmitTwoActivity> c = Depot_SubmitTwoActivity.class;
			// Order matters: objs[i] is stored under names[i] by IntentUtil.start_activity_objs.
			Object[] objs = { p, a, dpilist };
			String[] names = { "port", "address", "dpilist" };

			IntentUtil.start_activity_objs(Depot_SubmitActivity.this, c, objs,
					names);

			break;
		default:
			break;
		}
	}

	class DepotADDRESSAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Opens mAlertDialog, which onPostExecute dismisses whatever the result.
			showAlertDialog("温馨提示", "正在加载收货地址信息~");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(
						Depot_SubmitActivity.this, params[0]);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Both the catch above and a real empty body leave result as "", which is reported as
			// failure through message 1.
			if (!"".equals(result) && result != null && "" != result) {

				gson = new Gson();
				Type listType = new TypeToken<List<Address>>() {
				}.getType();

				try {

					// A JSON object instead of an array makes fromJson throw, which sends control
					// to the single-address parse below.
					addressList = gson.fromJson(result, listType);

					// The first element carries the status: success, or msg "1" for an expired
					// session and "2" for no address. Any other msg falls through and returns
					// false without a toast. An empty list also means no address.
					if (addressList.isEmpty()) {
						handler.sendEmptyMessage(4);
						return false;
					} else if (addressList.get(0).success) {
						return true;
					} else if (addressList.get(0).msg == "1"
							|| "1".equals(addressList.get(0).msg)) {
						handler.sendEmptyMessage(3);
						return false;
					} else if (addressList.get(0).msg == "2"
							|| "2".equals(addressList.get(0).msg)) {
						handler.sendEmptyMessage(4);
						return false;
					}

				} catch (Exception e) {
					// 返回的不是列表时按单个地址解析
					address = gson.fromJson(result, Address.class);
					if (address.isSuccess()) {
						return true;
					} else {
						handler.sendEmptyMessage(1);
					}
				}

			} else {
				handler.sendEmptyMessage(1);
			}
			// Also reached when the first list element is unsuccessful with a msg other than "1"
			// or "2".
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			mAlertDialog.dismiss();
			if (result) {
				delivery_addressList = new ArrayList<String>();

				if (addressList.size() > 0) {

					for (int i = 0; i < addressList.size(); i++) {
					    
					    // Addresses whose upgrade flag is "0" are kept out of the spinner. They
					    // must be upgraded in the address book before an order can use them.
					    // They leave addressList too, so that spinner positions index it.
					    if(!"0".equals(addressList.get(i).getUpgrade().trim())){
					        delivery_addressList.add(addressList.get(i).name
		                        + "/" + addressList.get(i).mobi);
					    } else {
					        // Decrementing i makes the loop re-read the element that shifted into
					        // slot i. With flags "0","0","1", both "0" entries are removed and the
					        // "1" entry is then listed at index 0.
					        addressList.remove(i--);
					    }
						
					}
				} else {
					delivery_addressList.add(address.name + "/"
							+ address.getMobi());
				}

				// Every address needed an upgrade, so the user is asked to upgrade them in the
				// address summary; the spinner is still given the empty list.
				if (delivery_addressList.size() == 0
						|| delivery_addressList == null) {
					final Intent intent = new Intent(Depot_SubmitActivity.this,
							DeliveryAddressSummaryActivity.class);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Depot_SubmitActivity.this);
					builder.setTitle("提示");

					builder.setMessage("由于省市数据库升级，提交订单前请您“升级”地址，给您造成的不便敬请谅解。");

					builder.setPositiveButton("升级",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(intent);
									finish();
								}
							});
					builder.create().show();
				}
				delivery_addressAdapter = new ArrayAdapter<String>(
						Depot_SubmitActivity.this,
						android.R.layout.simple_spinner_item,
						delivery_addressList);
				spdelivery_address.setAdapter(delivery_addressAdapter);

				spdelivery_address
						.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {

								String stren = null;
								String strimg = null;
								String stridcard;

								// A non-empty addressList means the spinner was built from it, so
								// position indexes it directly; otherwise the only entry is the
								// single address.
								if (addressList.size() > 0) {
									Address addr = addressList.get(position);
									consignee.setText(addr.getName());
									telephone.setText(addr.getMobi());
									zipcode.setText(addr.getAddr()+"/"+addr.getZip_code());

									// A flag other than "0" or "1" leaves stren null, and
									// setText(null) shows an empty field.
									if ("0".equals(addr.getEn())) {
										stren = "无英文地址";
									} else if ("1".equals(addr.getEn())) {
										stren = "有英文地址";
									}

									if ("1".equals(addr.getId_image())) {
										strimg = "有上传证件照 ";
									} else if ("0".equals(addr.getId_image())) {
										strimg = "未上传证件照 ";
									}

									// Only an exactly empty ID number counts as missing here; any
									// other non-null value counts as filled.
									if ("".equals(addr.getId_num())) {
										stridcard = "未填写证件号";
									} else {
										stridcard = "已填写证件号";
									}

									isen.setText(stren);
									isidcard.setText(stridcard);
									isidimg.setText(strimg);

									isidimg.setText(strimg);

								} else {
									if ("0".equals(address.getEn())
											|| address.getEn() == "0") {
										stren = "无英文地址";
									} else if ("1".equals(address.getEn())
											|| address.getEn() == "1") {
										stren = "有英文地址";
									}

									if ("0".equals(address.getId_image())
											|| address.getId_image() == "0") {
										strimg = "未上传证件照 ";
									} else if ("1".equals(address.getId_image())
											|| address.getId_image() == "1") {
										strimg = "有上传证件照 ";
									}

									// Unlike the list branch, a null ID number here also counts as
									// missing.
									if ("".equals(address.getId_num())
											|| address.getId_num() == ""
											|| address.getId_num() == null) {
										stridcard = "未填写证件号";
									} else {
										stridcard = "已填写证件号";
									}

									consignee.setText(address.getName());
									telephone.setText(address.getMobi());
									zipcode.setText(address.getAddr()+"/"+address.getZip_code());
									isen.setText(stren);
									isidcard.setText(stridcard);
									isidimg.setText(strimg);
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});

			}

		}

	}

}
