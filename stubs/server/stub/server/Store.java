// Stand-in for the parcel service's server, which cannot be had: what it keeps in memory while it runs.
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 内存中的数据；字段名与应用的实体类相同，transient 字段不出现在应答里
 */
class Store {

	static final String[] IS_ARI = { "", "未入库", "已入库", "已出库" };

	/** 用户（UserInfo） */
	static class User {
		String user_id, user_sys_id, user_reg_date, user_email, user_service_id, user_name, user_sex,
				user_area, user_province, user_city, user_addr, user_post_code, user_id_card, user_mobile,
				user_tel, user_qq, user_msn, user_wangwang, user_remark;
		String user_is_open = "0", user_is_fill = "0";
		int user_points, user_fandian;
		double user_remain;
		transient String pwd, ticket, client_id, rec_id;
	}

	/** 包裹（DepotInfo） */
	static class Parcel {
		int id;
		String ex_num, ex_name, name, depot, remark;
		double weight;
		String fill_date, ari_date = "1990-01-01 00:00:00", roll = "0";
		double insure;
		String is_ari = IS_ARI[1];
		transient String user, order;
		transient int state = 1;

		void setState(int s) {
			state = s;
			is_ari = IS_ARI[s];
		}
	}

	/** 收货地址（Address） */
	static class Address {
		int id;
		String upgrade, company, name, area, state, city, addr, zip_code, tel, mobi, id_num, id_image,
				id_image_front, id_image_back, en = "0";
		transient String user;
	}

	/** 订单（OrderInfo） */
	static class Order {
		int id, points, fandian, or_num;
		String num, addr, gf_num, remark, date, rate_date, pay_date, state, qudao, fx_num, free_service,
				cost_service, coupon_num, volume_remark, or_ex_num, or_weight, or_sprice;
		double value, tax, additon, goods_count, goods_return, depot_insure, insure, depot, roll, photo,
				stock, volume, price, cost;
		transient String user, consignee;
		transient double weight;
		transient List<Remark> remarks = new ArrayList<Remark>();
	}

	/** 订单留言（OrderRemark） */
	static class Remark {
		String user_id, text, time;
	}

	/** 运单：物流信息按时间先后 */
	static class Waybill {
		String thd, name, date;
		transient String user;
		transient List<String[]> lines = new ArrayList<String[]>();
	}

	/** 运营方的固定数据（stubs/server-data.json） */
	static class Data {
		List<Map<String, Object>> channels;
		List<String> coupons;
		Map<String, List<String>> cities;
		List<Map<String, Object>> news, notices;
	}

	Data data;
	int seq;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final List<Parcel> parcels = new ArrayList<Parcel>();
	final List<Address> addresses = new ArrayList<Address>();
	final List<Order> orders = new ArrayList<Order>();
	final List<Waybill> waybills = new ArrayList<Waybill>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyMMdd").format(new Date());
	}

	Map<String, Object> channel(String name) {
		for (Map<String, Object> c : data.channels) {
			if (String.valueOf(c.get("name")).equalsIgnoreCase(name)) {
				return c;
			}
		}
		return null;
	}

	Parcel parcel(String user, String exNum) {
		for (Parcel p : parcels) {
			if ((user == null || user.equals(p.user)) && p.ex_num.equalsIgnoreCase(exNum)) {
				return p;
			}
		}
		return null;
	}

	Address address(String user, String id) {
		for (Address a : addresses) {
			if (a.user.equals(user) && String.valueOf(a.id).equals(id)) {
				return a;
			}
		}
		return null;
	}

	Order order(String user, String num) {
		for (Order o : orders) {
			if ((user == null || user.equals(o.user)) && o.num.equalsIgnoreCase(String.valueOf(num))) {
				return o;
			}
		}
		return null;
	}

	Waybill waybill(String thd) {
		for (Waybill w : waybills) {
			if (w.thd.equalsIgnoreCase(String.valueOf(thd))) {
				return w;
			}
		}
		return null;
	}
}
