/*
 * Collects an arrival forecast for a parcel: a depot and carrier picked from fixed spinners, plus
 * a tracking number, contents, remark and insured value typed in. Each text field checks itself
 * when it loses focus and stores a pass or fail flag in flaglist. Save runs the same checks again
 * in order, and sends only when the serial, content and insure flags are all 1. It builds a
 * URL-encoded query and hands it to DFAsyncTask, which posts it in the background and parses the
 * JSON reply into depotForecast. On success the task opens MainActivity with flag 22; otherwise it
 * shows a message chosen by the reply's msg code.
 */
package com.meltaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltaza.entity.DepotForecast;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;
import com.meltaza.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DeliveryForecastActivity extends BaseActivity implements
		View.OnFocusChangeListener, View.OnClickListener {
	private Spinner df_depot, df_exname;
	private EditText etSerial, etContent, etRemark, etInsure; // 快递单号#包裹内容#备注#保价金额
	private String DFdepot, DFexname, DFSerial, DFContent, DFRemark, DFInsure;
	private Button back, btnSave, btnReset;
	private ArrayAdapter<String> depotAdapter, exnameAdapter;
	private List<String> depotList, ex_nameList;
	SharedPreferences share;
	private String userId;
	TextView numWarning, contentWarning, remardWarning, warehouseInsuredWarning;
	Gson gson;
	DepotForecast depotForecast = new DepotForecast();
	private TextView title;
	/**
	 * Indices are 0 serial, 1 content, 2 remark and 3 insure, and 1 means valid. All four start at
	 * 0, so Save fails isinit until each checked field has lost focus holding valid text.
	 */
	private int[] flaglist = new int[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_forecast);
		initControl();
		initSpinner();
	}

	/**
	 * The depot display strings must match the literals in onClick, which turns them into the CA
	 * or OR codes that are sent.
	 */
	private void initSpinner() {
		String[] depotNames = new String[] { "美国加利福尼亚州(CA)", "美国俄勒冈免税州(OR)" };
		depotList = new ArrayList<String>();
		depotList.add(depotNames[0]);
		depotList.add(depotNames[1]);
		depotAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, depotList);
		df_depot.setAdapter(depotAdapter);

		String[] exNames = new String[] { "UPS", "DHL", "FEDEX", "USPS", "TNT",
				"ONTRAC", "其他" };
		ex_nameList = new ArrayList<String>();
		ex_nameList.add(exNames[0]);
		ex_nameList.add(exNames[1]);
		ex_nameList.add(exNames[2]);
		ex_nameList.add(exNames[3]);
		ex_nameList.add(exNames[4]);
		ex_nameList.add(exNames[5]);
		ex_nameList.add(exNames[6]);
		exnameAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ex_nameList);
		df_exname.setAdapter(exnameAdapter);
	}

	private void initControl() {
		title = (TextView) findViewById(R.id.contentTitle);
		title.setText("到货预报");
		back = (Button) findViewById(R.id.topBack);
		back.setOnClickListener(this);
		df_depot = (Spinner) findViewById(R.id.delivery_forecast_depot);
		df_exname = (Spinner) findViewById(R.id.delivery_forecast_ex_name);
		etSerial = (EditText) findViewById(R.id.etDelivery_forecast_serial);
		etContent = (EditText) findViewById(R.id.etPackage_content);
		etRemark = (EditText) findViewById(R.id.etRemark);
		etInsure = (EditText) findViewById(R.id.etWarehouse_insured);
		etSerial.setOnFocusChangeListener(this);
		etContent.setOnFocusChangeListener(this);
		etRemark.setOnFocusChangeListener(this);
		etInsure.setOnFocusChangeListener(this);
		btnSave = (Button) findViewById(R.id.save);
		btnReset = (Button) findViewById(R.id.reset);
		btnSave.setOnClickListener(this);
		btnReset.setOnClickListener(this);
		numWarning = (TextView) findViewById(R.id.no_delivery_forecast_serial);
		contentWarning = (TextView) findViewById(R.id.no_package_content);
		remardWarning = (TextView) findViewById(R.id.no_remark);
		warehouseInsuredWarning = (TextView) findViewById(R.id.no_warehouse_insured);
		numWarning.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		contentWarning.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		warehouseInsuredWarning.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Checks run only when focus leaves a field, so a flag reflects the text from the last
		// time that field was left.
		if (!hasFocus) {
			switch (v.getId()) {
			case R.id.etDelivery_forecast_serial:
				int flag1 = 0;
				if (TextUtils.isEmpty(etSerial.getText().toString().trim())) {
					numWarning.setText("该项不能为空!");
					flag1 = 0;
				}
				if (!TextUtils.isEmpty(etSerial.getText().toString().trim())) {
					numWarning.setText("");
					// A serial under 9 characters shows a length message, but the flag is set by
					// isDF_depot alone. Save repeats the length check separately.
					if (etSerial.getText().toString().trim().length() < 9) {
						numWarning.setText("订单号最少为9位!");
					}
					if (StringUtil
							.isDF_depot(etSerial.getText().toString().trim())) {
						flag1 = 1;
					} else {
						numWarning.setText("订单号格式不正确!");
						flag1 = 0;
					}
				}
				flaglist[0] = flag1;
				break;
			case R.id.etPackage_content:
				int flag2 = 0;
				if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
					contentWarning.setText("该项不能为空!");
					flag2 = 0;
				}
				if (!TextUtils.isEmpty(etContent.getText().toString().trim())) {
					contentWarning.setText("");
					flag2 = 1;
				}
				flaglist[1] = flag2;
				// Giving etInsure focus and then clearing it fires that field's own focus-loss
				// check, so flaglist[3] is refreshed as the user leaves the content field.
				etInsure.requestFocus();
				etInsure.clearFocus();
				break;
			case R.id.etRemark:
				remardWarning.setText("");
				int flag3=1;
				flaglist[2] = flag3;
				break;
			case R.id.etWarehouse_insured:
				// An empty insure value sets the flag to 0 without a warning; Save gives the
				// prompt in that case.
				int flag4 = 1;
				if (TextUtils.isEmpty(etInsure.getText().toString().trim())) {
					flag4 = 0;
				}
				if (!TextUtils.isEmpty(etInsure.getText().toString().trim())) {
					warehouseInsuredWarning.setText("");
					if (StringUtil
							.isInsured(etInsure.getText().toString().trim())) {
						flag4 = 1;
					} else {
						warehouseInsuredWarning.setText("保价格式不正确!");
						flag4 = 0;
					}
				}
				flaglist[3] = flag4;
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBack:
			finish();
			break;
		case R.id.save:
			// Clearing focus makes the field being edited fire onFocusChange, so its flag matches
			// the current text before isinit is read.
			etSerial.clearFocus();
			etContent.clearFocus();
			etInsure.clearFocus();

			// Only the two known depot names become codes, such as "CA"; any other text would be
			// sent unchanged.
			String dfd = df_depot.getSelectedItem().toString().trim();
			if (dfd == "美国加利福尼亚州(ca)" || dfd.equals("美国加利福尼亚州(CA)"))
				dfd = "CA";
			if (dfd == "美国俄勒冈免税州(or)" || dfd.equals("美国俄勒冈免税州(OR)"))
				dfd = "OR";
			DFdepot = dfd;
			DFexname = df_exname.getSelectedItem().toString().trim();
			DFSerial = etSerial.getText().toString().trim();
			DFContent = etContent.getText().toString().trim();
			DFRemark = etRemark.getText().toString().trim();
			DFInsure = etInsure.getText().toString().trim();

			// The checks run in order: serial empty, serial length, serial format, content, insure
			// empty, insure format. The first failure shows a toast, focuses that field and skips
			// sending.
			if (DFSerial == null || "".equals(DFSerial)) {
				showLongToast("请填写转运单号！");
				etSerial.requestFocus();
				numWarning.setText("该项不能为空!");
			} else if (DFSerial.length() < 9) {
				showLongToast("快递单号最少为9位！");
				etSerial.requestFocus();
				numWarning.setText("快递单号最少为9位!");
			} else if (!StringUtil.isDF_depot(DFSerial)) {
				showLongToast("快递单号格式不正确！");
				etSerial.requestFocus();
				numWarning.setText("快递单号格式不正确!");
			} else if (DFContent == null || "".equals(DFContent)) {
				showLongToast("请填写包裹内容！");
				etContent.requestFocus();
				numWarning.setText("");
				contentWarning.setText("该项不能为空!");
			} else if (DFInsure == null || "".equals(DFInsure)) {
				showLongToast("请填写仓储保价！");
				etInsure.requestFocus();
				numWarning.setText("");
				contentWarning.setText("");
			}else if (!StringUtil.isInsured(DFInsure)) {
				showLongToast("仓储保价最低保价为0,最高为999！");
				etInsure.requestFocus();
				numWarning.setText("");
				contentWarning.setText("");
				warehouseInsuredWarning.setText("保价格式不正确!");
			} else if (isinit()) {
				share = getSharedPreferences(LoginActivity.SharedName,
						Context.MODE_PRIVATE);
				// Reads the user id saved under "uid" in the login preferences, or an empty string
				// if none is stored.
				userId = share.getString("uid", "");
				// Every value is form-encoded first. For example, a content of "two shirts" is
				// sent as "two+shirts".
				String url = String
						.format("https://app.example/forcast.ashx?session_id=%s&depot=%s&ex_name=%s"
								+ "&user_id=%s&ex_num=%s&content=%s&remark=%s&insure=%s",
								encodeParam(SESSIONID), encodeParam(DFdepot),
								encodeParam(DFexname), encodeParam(userId),
								encodeParam(DFSerial), encodeParam(DFContent),
								encodeParam(DFRemark), encodeParam(DFInsure));
				new DFAsyncTask().execute(url);
			} else {
				showLongToast("信息填写有误！");
			}
			break;
		case R.id.reset:
			etSerial.setText("");
			etContent.setText("");
			etRemark.setText("");
			etInsure.setText("0");
			etSerial.requestFocus();
			break;
		}
	}

	private boolean isinit() {
		// The remark flag is not checked, so the remark can be left empty.
		return flaglist[0] == 1 && flaglist[1] == 1 && flaglist[3] == 1;
	}

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null value into the text "null". UTF-8 is supported on every
			// Java platform, so the catch is not expected to run.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	class DFAsyncTask extends AsyncTask<String, Void, DepotForecast> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setMessage("正在提交到货预报~");
			progress.show();
		}

		/**
		 * The dialog is created when the task object is constructed, which happens on the UI
		 * thread in onClick.
		 */
		ProgressDialog progress = new ProgressDialog(
				DeliveryForecastActivity.this);

		@Override
		protected DepotForecast doInBackground(String... param) {
			String result;
			depotForecast = new DepotForecast();// 失败时不沿用上次的结果
			try {
				result = HttpUtils.postByHttpClient(DeliveryForecastActivity.this, param[0]);
			} catch (Exception e1) {
				e1.printStackTrace();
				// Returning here leaves depotForecast as a fresh object, so onPostExecute takes
				// the failure branch.
				return null;
			}
							
			DepotForecast forecast = null;
			// An empty or null reply returns null and leaves depotForecast fresh, which also
			// counts as failure.
			if (!"".equals(result) && result != null) {
				gson = new Gson();
				try {
					// If parsing throws, depotForecast stays the fresh default object from above.
					depotForecast = gson.fromJson(result, DepotForecast.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				forecast = depotForecast.isSuccess() ? depotForecast : null;
			}
			return forecast;
		}

		@Override
		protected void onPostExecute(DepotForecast result) {
			super.onPostExecute(result);
			progress.dismiss();
			// The outcome comes from the shared depotForecast field, not from the result
			// parameter. The two agree, because result is non-null only when depotForecast
			// succeeded.
			if (depotForecast.isSuccess()) {
				// The flag pair is passed to MainActivity. This activity then finishes, so Back
				// does not return to the filled-in form.
				BasicNameValuePair name = new BasicNameValuePair("flag", "22");
				IntentUtil.start_activity(DeliveryForecastActivity.this,
						MainActivity.class, name);
				finish();

			} else {
				// Msg codes "1", "2" and "3" each get their own message, and a null msg gets a
				// generic one. Any other msg value shows nothing.
				if (depotForecast.getMsg() == "1"
						|| "1".equals(depotForecast.getMsg())){
					showLongToast("登录凭证过期，请重新登录！");
			}
				if (depotForecast.getMsg() == "2" || "2".equals(depotForecast.getMsg()))
					showLongToast("帐号信息读取错误，请重新登录！");
				if (depotForecast.getMsg() == "3" || "3".equals(depotForecast.getMsg())) {
					showLongToast("快递单号已预报，无需再次提交！");
					etSerial.requestFocus();
				}
				if (depotForecast.getMsg() == null)
					showLongToast("到货预报提交失败！");
			}
		}

	}// 预报处理类

	@Override
	protected void onResume() {
		super.onResume();
		if (isLoggedOut()) {
			showLongToast(getResources().getString(R.string.noLogin));
			// A background thread waits three seconds so the not-logged-in toast can be read, then
			// starts LoginActivity.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3 * 1000);
						IntentUtil.start_activity(
								DeliveryForecastActivity.this,
								LoginActivity.class);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
