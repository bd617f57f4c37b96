/*
 * Shows the fee breakdown and waybill rows for one order passed in the launching Intent under
 * "order". onCreate binds every view in initCtrol, then reads the order and calls initData, which
 * writes into those views. For an order whose state equals the literal checked in initData, only
 * the placeholder text is shown. Otherwise each fee field is filled in. One row is inflated into
 * ll_num for each comma-separated waybill number, and it is paired by index with the weight and
 * price lists. Tapping a waybill number opens Ex_numLogisticsActivity with that number.
 */
package com.meltaza;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltaza.entity.OrderContentTabNum;
import com.meltaza.entity.OrderInfo;
import com.meltaza.utils.IntentUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class OrderContent_rateActivity extends BaseActivity {

	/**
	 * This default instance is replaced in onCreate by the Intent extra, so its own values are
	 * never displayed.
	 */
	private OrderInfo orderInfo = new OrderInfo();
	private TextView ordr_content_rate_additon, ordr_content_rate_goods_count,
			ordr_content_rate_goods_return, ordr_content_rate_depot_insure,
			ordr_content_rate_insure, ordr_content_rate_depot,
			ordr_content_rate_roll, ordr_content_rate_photo,
			ordr_content_rate_stock, ordr_content_rate_volume,
			ordr_content_rate_volume_remark, ordr_content_rate_price,
			ordr_content_rate_points, ordr_content_rate_cost,
			ordr_content_rate_or_num, ordr_content_rate_fandian,
			order_content_rate_nothing;
	private LinearLayout ll_num, order_content_rate_ll;
	private List<OrderContentTabNum> orderNumList;
	private String user_id;
	SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_content_rate);
		// Must run before initData, because initData writes into the views found here;
		// setContentView must come first so findViewById can locate them.
		initCtrol();
		// The extra must be present: initData calls orderInfo.getState() without a null check.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("order");
		initData();
	}

	private void initData() {
		// The literal is on the left, so a null state does not throw and falls through to the
		// detailed branch.
		if ("待处理".equals(orderInfo.getState())) {
			order_content_rate_nothing.setVisibility(TextView.VISIBLE);
			order_content_rate_ll.setVisibility(LinearLayout.GONE);
		} else {
			// "%.2f" rounds to two decimals, so 3.5 becomes "3.50" and 2.005 may print as "2.00"
			// or "2.01" depending on the double's exact value; the separator follows the default
			// locale.
			ordr_content_rate_additon.setText(String.format("%.2f",
					orderInfo.getAdditon()));
			ordr_content_rate_goods_count.setText(String.format("%.2f",
					orderInfo.getGoods_count()));
			ordr_content_rate_goods_return.setText(String.format("%.2f",
					orderInfo.getGoods_return()));
			ordr_content_rate_depot_insure.setText(String.format("%.2f",
					orderInfo.getDepot_insure()));
			ordr_content_rate_insure.setText(String.format("%.2f",
					orderInfo.getInsure()));
			ordr_content_rate_depot.setText(String.format("%.2f",
					orderInfo.getDepot()));
			ordr_content_rate_roll.setText(String.format("%.2f",
					orderInfo.getRoll()));
			ordr_content_rate_photo.setText(String.format("%.2f",
					orderInfo.getPhoto()));
			ordr_content_rate_stock.setText(String.format("%.2f",
					orderInfo.getStock()));
			ordr_content_rate_volume.setText(String.format("%.2f",
					orderInfo.getVolume()));
			ordr_content_rate_volume_remark.setText(orderInfo
					.getVolume_remark());
			ordr_content_rate_price.setText("¥"
					+ String.format("%.2f", orderInfo.getPrice()));
			// Points, cost, order count and fandian are shown by plain string concatenation with
			// no rounding, unlike the fields above.
			ordr_content_rate_points.setText(orderInfo.getPoints() + "");
			ordr_content_rate_cost.setText("¥" + orderInfo.getCost());
			ordr_content_rate_or_num.setText(orderInfo.getOr_num() + "");
			ordr_content_rate_fandian.setText(orderInfo.getFandian() + "");
			// --------------------以逗号为分隔符把重量信息重装数组-----
			String weightStr = null;
			String[] weightArray = null;
			weightStr = orderInfo.getOr_weight();
			// An empty or null weight string leaves weightArray null; the loop checks for null
			// before indexing it.
			if (weightStr != null && !"".equals(weightStr)) {
				// String.split keeps inner empty entries but drops trailing ones, so "1.2,,3"
				// gives three items and "1.2,3,," gives two.
				weightArray = weightStr.split(",");
			}

			String priceStr = null;
			String[] priceArray = null;
			priceStr = orderInfo.getOr_sprice();
			if (priceStr != null && !"".equals(priceStr)) {
				priceArray = priceStr.split(",");
			}
			// ----------以逗号为分隔符把运单信息重装数组---------------
			String ex_numStr = null;
			// Starts as an empty array rather than null, so the loop below runs zero times when
			// there are no waybill numbers.
			String[] ex_numArray = new String[0];
			ex_numStr = orderInfo.getOr_ex_num();
			if (ex_numStr != null && !"".equals(ex_numStr)) {
				ex_numArray = ex_numStr.split(",");
			}
			// ------------------动态加载运单信息--------------------
			try {
				// The waybill list sets the row count; weights and prices are matched by index.
				// With waybills "A1,B2" and weights "3.1", row two shows a blank weight, and
				// surplus weights or prices are ignored.
				for (int i = 0; i < ex_numArray.length; i++) {
					LinearLayout ll = (LinearLayout) LayoutInflater.from(this)
							.inflate(R.layout.ordercontentrate, null);
					// Declared final so the listener can read it; at click time it sends the
					// shown, upper-cased text, because + "" turns the styled text into a plain
					// string.
					final TextView ex_num = (TextView) ll
							.findViewById(R.id.ordr_content_rate_ex_num);
					ex_num.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BasicNameValuePair name = new BasicNameValuePair(
									"ex_num", ex_num.getText() + "");
							IntentUtil.start_activity(
									OrderContent_rateActivity.this,
									Ex_numLogisticsActivity.class, name);
						}
					});
					TextView weight = (TextView) ll
							.findViewById(R.id.ordr_content_rate_weight);
					TextView price = (TextView) ll
							.findViewById(R.id.ordr_content_rate_price);
					// split never yields null entries, so only the empty check matters here, as
					// for input like ",B2".
					if (ex_numArray[i] != null && !"".equals(ex_numArray[i])) {
						// Underline and colour markup make the number look like a link.
						// Upper-casing means "ab1" is displayed and sent on as "AB1".
						ex_num.setText(Html.fromHtml("<u><font color=#1111EE>"
								+ ex_numArray[i].toUpperCase() + "</font></u>"));
					} else {
						ex_num.setText("");
					}
					if (weightArray != null && i < weightArray.length && !"".equals(weightArray[i])) {
						weight.setText(weightArray[i]);
					} else {
						weight.setText("");
					}
					if (priceArray != null && i < priceArray.length && !"".equals(priceArray[i])) {
						price.setText(priceArray[i]);
					} else {
						price.setText("");
					}
					// Rows are appended in waybill order, under any views already in ll_num.
					ll_num.addView(ll);
				}
			} catch (Exception e) {
				// Any exception stops the remaining rows; rows added before the failure stay
				// visible.
				showShortToast("运单加载失败");
			}
		}
	}

	private void initCtrol() {
		// The uid saved under LoginActivity.SharedName is read with "" as the fallback when no
		// user is stored.
		share = getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		user_id = share.getString("uid", "");
		ordr_content_rate_additon = (TextView) findViewById(R.id.ordr_content_rate_additon);
		ordr_content_rate_goods_count = (TextView) findViewById(R.id.ordr_content_rate_goods_count);
		ordr_content_rate_goods_return = (TextView) findViewById(R.id.ordr_content_rate_goods_return);
		ordr_content_rate_depot_insure = (TextView) findViewById(R.id.ordr_content_rate_depot_insure);
		ordr_content_rate_insure = (TextView) findViewById(R.id.ordr_content_rate_insure);
		ordr_content_rate_depot = (TextView) findViewById(R.id.ordr_content_rate_depot);
		ordr_content_rate_roll = (TextView) findViewById(R.id.ordr_content_rate_roll);
		ordr_content_rate_photo = (TextView) findViewById(R.id.ordr_content_rate_photo);
		ordr_content_rate_stock = (TextView) findViewById(R.id.ordr_content_rate_stock);
		ordr_content_rate_volume = (TextView) findViewById(R.id.ordr_content_rate_volume);
		ordr_content_rate_volume_remark = (TextView) findViewById(R.id.ordr_content_rate_volume_remark);
		ordr_content_rate_price = (TextView) findViewById(R.id.ordr_content_rate_price);
		ordr_content_rate_points = (TextView) findViewById(R.id.ordr_content_rate_points);
		ordr_content_rate_cost = (TextView) findViewById(R.id.ordr_content_rate_cost);
		ordr_content_rate_or_num = (TextView) findViewById(R.id.ordr_content_rate_or_num);
		ordr_content_rate_fandian = (TextView) findViewById(R.id.ordr_content_rate_fandian);
		ll_num = (LinearLayout) findViewById(R.id.ll_num);
		order_content_rate_nothing = (TextView) findViewById(R.id.order_content_rate_nothing);
		order_content_rate_ll = (LinearLayout) findViewById(R.id.order_content_rate_ll);
	}
}
