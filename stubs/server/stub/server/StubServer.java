// Stand-in for the parcel service's server, which cannot be had: its .ashx handlers on 127.0.0.1:80 and :443.
package stub.server;

/*
 * 服务器桩：应用的各个 .ashx 请求（查询串或 POST 表单/multipart，UTF-8）都由内存中的数据计算应答，
 * 运营方的固定数据（渠道、城市、新闻、公告、优惠券）来自 stubs/server-data.json。
 *
 * 仓库工作人员的操作在应用里没有调用者，以普通 GET 请求代替：
 *   /warehouse/open.ashx?user_id=U[&points=N&fandian=N&remain=X]      开通账户（user_is_open "1"）
 *   /warehouse/arrive.ashx?ex_num=E&weight=W                            包裹入库（state 2，ari_date 为当前时间）
 *   /warehouse/ship.ashx?order_num=O[&price=&additon=&goods_count=&goods_return=&depot_insure=
 *       &insure=&depot=&roll=&photo=&stock=&volume=&volume_remark=&cost=]
 *                                                                      订单发货：生成运单号 THD+9位数字+LA，
 *       price 默认按渠道首磅/续磅计算，insure 默认为下单时的保价，cost 默认为各项费用之和，其余默认 0
 *   /warehouse/track.ashx?thd_num=T&state=S                             添加一条物流信息（时间为当前时间）
 *
 * 测试用：/test/fault.ashx?handler=H&user_id=U&reply=R 让该用户（无 user_id 的请求用 U 为空）之后对 H 的请求
 * 都得到 R（R 为空时为 500 空应答，即网络失败）；加 off=1 取消。
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stub.server.Store.Address;
import stub.server.Store.Order;
import stub.server.Store.Parcel;
import stub.server.Store.Remark;
import stub.server.Store.User;
import stub.server.Store.Waybill;

public class StubServer {

	static final Gson G = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	static final Store S = new Store();
	static final String SHIPPED = "已发货", PENDING = "待处理";
	static final Map<String, String> FAULTS = new java.util.concurrent.ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws Exception {
		S.data = G.fromJson(new InputStreamReader(new FileInputStream("stubs/server-data.json"),
				StandardCharsets.UTF_8), Store.Data.class);
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpServer http;
		HttpsServer https;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (BindException e) {
			System.out.println("stub server: port 80 or 443 already in use (another instance running?)");
			System.exit(1);
			return;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", StubServer::exchange);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("stub server ready");
	}

	static void exchange(HttpExchange ex) {
		try {
			Map<String, String> p = new HashMap<String, String>();
			List<byte[]> files = new ArrayList<byte[]>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			String path = ex.getRequestURI().getPath();
			String fault = FAULTS.get(path.substring(1).toLowerCase() + " " + p.getOrDefault("user_id", ""));
			if (path.equalsIgnoreCase("/test/fault.ashx")) {
				String key = p.get("handler") + " " + p.getOrDefault("user_id", "");
				if (p.containsKey("off")) {
					FAULTS.remove(key);
				} else {
					FAULTS.put(key, p.getOrDefault("reply", ""));
				}
				send(ex, 200, "application/json; charset=utf-8", res(true, "0").toString().getBytes(StandardCharsets.UTF_8));
				return;
			} else if (fault != null) {
				send(ex, fault.isEmpty() ? 500 : 200, "text/html; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/Thumbnail/")) {
				byte[] img;
				synchronized (S) {
					img = S.images.get(path.substring(11));
				}
				send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
				return;
			}
			JsonElement answer;
			synchronized (S) {
				answer = handle(path.substring(1).toLowerCase(), p, files);
			}
			if (answer == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", new byte[0]);
			} catch (Exception ignored) {
			}
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/** application/x-www-form-urlencoded，UTF-8 */
	static void form(String s, Map<String, String> p) {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			if (!kv.isEmpty()) {
				int i = kv.indexOf('=');
				p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** multipart/form-data：文件部分放进 files，其余字段放进 p */
	static void multipart(byte[] body, String boundary, Map<String, String> p, List<byte[]> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h), data = part.substring(h + 4);
			if (data.endsWith("\r\n")) {
				data = data.substring(0, data.length() - 2);
			}
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			Matcher m = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
			if (head.contains("filename=")) {
				files.add(bytes);
			} else if (m.find()) {
				p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	// ---------------- 应答 ----------------

	static JsonObject res(boolean success, String msg) {
		JsonObject j = new JsonObject();
		j.addProperty("success", success);
		j.addProperty("msg", msg);
		return j;
	}

	static JsonObject ok(Object o) {
		JsonObject j = G.toJsonTree(o).getAsJsonObject();
		j.addProperty("success", true);
		return j;
	}

	static JsonArray list(List<?> items) {
		JsonArray a = new JsonArray();
		for (Object o : items) {
			a.add(o instanceof JsonElement ? (JsonElement) o : ok(o));
		}
		return a;
	}

	static JsonArray one(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	/** 分页：page_num 从 1 开始；超过最后一页时仍返回最后一页，列表页凭最后一条重复判断已加载完 */
	static <T> List<T> page(List<T> all, String pageNum, String size) {
		int n = Math.max(1, num(size, 10)), last = Math.max(1, (all.size() + n - 1) / n);
		int pg = Math.min(Math.max(1, num(pageNum, 1)), last);
		return all.subList(Math.min((pg - 1) * n, all.size()), Math.min(pg * n, all.size()));
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static double dbl(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** 会话：非空的 session_id 加上存在的用户即有效（桩拿不到应用的盐） */
	static User session(Map<String, String> p) {
		return blank(p.get("session_id")) ? null : S.users.get(p.get("user_id"));
	}

	// ---------------- 各个处理程序 ----------------

	static JsonElement handle(String h, Map<String, String> p, List<byte[]> files) throws Exception {
		User u = session(p);
		String uid = u == null ? null : u.user_id;
		switch (h) {
		case "login.ashx": {
			User x = S.users.get(p.get("user_id"));
			if (x == null || !x.pwd.equalsIgnoreCase(String.valueOf(p.get("pwd")))) {
				return res(false, "1");
			}
			x.ticket = Long.toHexString(Double.doubleToLongBits(Math.random()));
			JsonObject j = res(true, "0");
			j.addProperty("ticket_id", x.ticket);
			return j;
		}
		case "reg.ashx": {
			String id = p.get("user_id"), email = p.get("email"), pwd = String.valueOf(p.get("pwd"));
			if (S.users.containsKey(id)) {
				return res(false, "1");
			}
			for (User x : S.users.values()) {
				if (x.user_email.equalsIgnoreCase(email)) {
					return res(false, "2");
				}
			}
			// 注册时密码的每个字符后插了一个随机字符，偶数位才是密码
			StringBuilder plain = new StringBuilder();
			for (int i = 0; i < pwd.length(); i += 2) {
				plain.append(pwd.charAt(i));
			}
			if (blank(id) || blank(email) || plain.length() == 0) {
				return res(false, "3");
			}
			User x = new User();
			x.user_id = id;
			x.pwd = md5(plain.toString());
			x.user_email = email;
			x.user_mobile = p.get("phone");
			x.user_qq = p.get("qq");
			x.rec_id = p.get("rec_id");
			x.user_sys_id = "MZ" + (10000 + ++S.seq);
			x.user_reg_date = Store.now();
			S.users.put(id, x);
			return res(true, "0");
		}
		case "user_info.ashx":
			return u == null ? res(false, "1") : ok(u);
		case "user_edit.ashx": {
			if (blank(p.get("session_id"))) {
				return res(false, "1");
			}
			if (u == null) {
				return res(false, "2");
			}
			u.user_name = p.get("user_name");
			u.user_sex = p.get("user_sex");
			u.user_post_code = p.get("user_code");
			u.user_area = p.get("user_area");
			u.user_province = p.get("user_province");
			u.user_city = p.get("user_city");
			u.user_addr = p.get("user_addr");
			u.user_id_card = p.get("user_id_card");
			u.user_mobile = p.get("user_mobile");
			u.user_tel = p.get("user_tel");
			u.user_qq = p.get("user_qq");
			u.user_msn = p.get("user_msn");
			u.user_wangwang = p.get("user_wangwang");
			u.user_remark = p.get("user_remark");
			u.user_is_fill = "1";
			return res(true, "0");
		}
		case "notice.ashx":
			return u == null ? one(res(false, "1")) : list(S.data.notices);
		case "news.ashx": {
			String id = p.get("news_id");
			if (blank(id) || "0".equals(id.trim())) {
				return list(page(S.data.news, p.get("page_num"), p.get("news_num")));
			}
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : S.data.news) {
				if (((Number) n.get("id")).intValue() == num(id, -1)) {
					found.add(n);
				}
			}
			return list(found);
		}
		case "forcast.ashx": {
			if (blank(p.get("session_id"))) {
				return res(false, "1");
			}
			if (u == null) {
				return res(false, "2");
			}
			String exNum = String.valueOf(p.get("ex_num")).trim();
			if (blank(p.get("ex_num")) || S.parcel(null, exNum) != null) {
				return res(false, "3");
			}
			Parcel x = new Parcel();
			x.id = ++S.seq;
			x.user = uid;
			x.ex_num = exNum;
			x.ex_name = p.get("ex_name");
			x.name = p.get("content");
			x.depot = p.get("depot");
			x.remark = p.get("remark");
			x.insure = dbl(p.get("insure"), 0);
			x.fill_date = Store.now();
			S.parcels.add(x);
			return res(true, "0");
		}
		case "depot_info.ashx": {
			String exNum = p.get("ex_num");
			if (!blank(exNum) && !"0".equals(exNum.trim())) {
				Parcel x = u == null ? null : S.parcel(uid, exNum.trim());
				return u == null ? res(false, "1") : x == null ? res(false, "2") : ok(x);
			}
			// 已入库的包裹下单后不再列出，取消订单后重新列出
			List<Parcel> mine = new ArrayList<Parcel>();
			int state = num(p.get("state"), 1);
			for (Parcel x : S.parcels) {
				if (x.user.equals(uid) && x.state == state && (state != 2 || x.order == null)) {
					mine.add(x);
				}
			}
			Collections.reverse(mine);
			return list(page(mine, p.get("page_num"), p.get("depot_num")));
		}
		case "depot_del.ashx": {
			if (u == null) {
				return res(false, "1");
			}
			for (Parcel x : S.parcels) {
				if (x.user.equals(uid) && x.state == 1 && String.valueOf(x.id).equals(p.get("id"))) {
					S.parcels.remove(x);
					return res(true, "0");
				}
			}
			return res(false, "2");
		}
		case "depot_info_batch.ashx": {
			JsonArray a = new JsonArray();
			for (String e : String.valueOf(p.get("ex_num")).split("[,_#]")) {
				Parcel x = u == null ? null : S.parcel(uid, e.trim());
				if (x != null) {
					JsonObject j = new JsonObject();
					j.addProperty("ex_num", x.ex_num);
					j.addProperty("weight", x.weight);
					j.addProperty("name", x.name);
					a.add(j);
				}
			}
			return a;
		}
		case "addr_info.ashx": {
			String id = String.valueOf(p.get("id")).trim();
			if (!"0".equals(id)) {
				Address a = u == null ? null : S.address(uid, id);
				return u == null ? res(false, "1") : a == null ? res(false, "2") : ok(a);
			}
			if (u == null) {
				return one(res(false, "1"));
			}
			List<Address> mine = new ArrayList<Address>();
			for (Address a : S.addresses) {
				if (a.user.equals(uid)) {
					mine.add(a);
				}
			}
			return mine.isEmpty() ? one(res(false, "2")) : list(mine);
		}
		case "addr_city.ashx":
		case "addr_city_info.ashx": {
			JsonArray a = new JsonArray();
			for (String c : S.data.cities.getOrDefault(p.get("province"), Collections.<String>emptyList())) {
				JsonObject j = new JsonObject();
				j.addProperty("city", c);
				a.add(j);
			}
			return a;
		}
		case "addr_add.ashx":
		case "addr_edit.ashx": {
			if (u == null) {
				return res(false, "1");
			}
			Address a = h.startsWith("addr_add") ? new Address() : S.address(uid, p.get("id"));
			if (a == null) {
				return res(false, "2");
			}
			if (a.user == null) {
				a.id = ++S.seq;
				a.user = uid;
				S.addresses.add(a);
			}
			a.company = p.get("company");
			a.name = p.get("name");
			a.area = p.get("area");
			a.state = p.get("state");
			a.city = p.get("city");
			a.addr = p.get("addr");
			a.zip_code = p.get("zip_code");
			a.tel = p.get("tel");
			a.mobi = p.get("mobi");
			a.id_num = p.get("id_num");
			a.id_image_front = blank(p.get("id_image_front")) ? null : p.get("id_image_front");
			a.id_image_back = blank(p.get("id_image_back")) ? null : p.get("id_image_back");
			a.id_image = a.id_image_front != null && a.id_image_back != null ? "1" : "0";
			// 省份不在现行省市数据里的地址需要升级
			a.upgrade = S.data.cities.containsKey(a.state) ? "1" : "0";
			return res(true, "0");
		}
		case "addr_del.ashx": {
			Address a = u == null ? null : S.address(uid, p.get("id"));
			if (a != null) {
				S.addresses.remove(a);
			}
			return res(a != null, u == null ? "1" : a == null ? "2" : "0");
		}
		case "id_image_front.ashx":
		case "id_image_back.ashx": {
			JsonObject j = new JsonObject();
			if (files.isEmpty()) {
				j.addProperty("msg", "1");
				return j;
			}
			// 文件名点号前的最后一个字符：f 正面，b 反面
			String name = System.currentTimeMillis() + "" + ++S.seq + (h.contains("front") ? "f" : "b") + ".jpg";
			S.images.put(name, files.get(0));
			j.addProperty("file_name", name);
			j.addProperty("msg", "0");
			return j;
		}
		case "port_info.ashx": {
			JsonArray a = new JsonArray();
			for (Map<String, Object> c : u == null ? Collections.<Map<String, Object>>emptyList() : S.data.channels) {
				JsonObject j = G.toJsonTree(c).getAsJsonObject();
				j.remove("max_weight");
				j.remove("first");
				j.remove("next");
				a.add(j);
			}
			return a;
		}
		case "order_submit.ashx":
			return submit(u, p);
		case "order_current.ashx":
		case "order_list.ashx": {
			List<Order> mine = new ArrayList<Order>();
			for (Order o : S.orders) {
				if (o.user.equals(uid) && (h.startsWith("order_list") ? o.state.equals(p.get("state"))
						: !SHIPPED.equals(o.state))) {
					mine.add(o);
				}
			}
			Collections.reverse(mine);
			return list(page(mine, p.get("page_num"), p.get("order_num")));
		}
		case "order_info.ashx": {
			Order o = u == null ? null : S.order(uid, p.get("order_num"));
			return u == null ? res(false, "1") : o == null ? res(false, "2") : ok(o);
		}
		case "order_cancel.ashx": {
			Order o = u == null ? null : S.order(uid, p.get("order_num"));
			if (o == null || !PENDING.equals(o.state)) {
				return res(false, u == null ? "1" : "2");
			}
			S.orders.remove(o);
			for (Parcel x : S.parcels) {
				if (o.num.equals(x.order)) {
					x.order = null;
				}
			}
			u.user_points += o.points;
			u.user_fandian += o.fandian;
			return res(true, "0");
		}
		case "leave_info.ashx": {
			Order o = u == null ? null : S.order(uid, p.get("order_num"));
			if (o == null || o.remarks.isEmpty()) {
				return res(false, u == null ? "1" : "2");
			}
			return list(o.remarks);
		}
		case "leave_post.ashx": {
			Order o = u == null ? null : S.order(uid, p.get("order_num"));
			if (o == null) {
				return res(false, u == null ? "1" : "2");
			}
			Remark r = new Remark();
			r.user_id = uid;
			r.text = String.valueOf(p.get("text")).replace("\r\n", "<br/>").replace("\n", "<br/>");
			r.time = Store.now();
			o.remarks.add(r);
			return res(true, "0");
		}
		case "recent_thds.ashx": {
			if (u == null) {
				return one(res(false, "1"));
			}
			JsonArray a = new JsonArray();
			for (int i = S.waybills.size() - 1; i >= 0; i--) {
				Waybill w = S.waybills.get(i);
				if (w.user.equals(uid)) {
					JsonObject j = ok(w);
					j.addProperty("content", w.lines.get(w.lines.size() - 1)[1]);
					a.add(j);
				}
			}
			return a.size() == 0 ? one(res(false, "2")) : a;
		}
		case "state_info.ashx": {
			Waybill w = u == null ? null : S.waybill(p.get("thd_num"));
			return u == null ? res(false, "1") : w == null ? res(false, "2") : track(w);
		}
		case "reg_client_id.ashx":
			if (u == null) {
				return res(false, "1");
			}
			u.client_id = p.get("client_id");
			return res(true, "0");
		case "warehouse/open.ashx": {
			User x = S.users.get(p.get("user_id"));
			if (x == null) {
				return res(false, "2");
			}
			x.user_is_open = "1";
			x.user_points = num(p.get("points"), x.user_points);
			x.user_fandian = num(p.get("fandian"), x.user_fandian);
			x.user_remain = dbl(p.get("remain"), x.user_remain);
			return ok(x);
		}
		case "warehouse/arrive.ashx": {
			Parcel x = S.parcel(null, String.valueOf(p.get("ex_num")).trim());
			if (x == null || x.state != 1) {
				return res(false, "2");
			}
			x.weight = dbl(p.get("weight"), 1);
			x.ari_date = Store.now();
			x.setState(2);
			return ok(x);
		}
		case "warehouse/ship.ashx":
			return ship(p);
		case "warehouse/track.ashx": {
			Waybill w = S.waybill(p.get("thd_num"));
			if (w == null || blank(p.get("state"))) {
				return res(false, "2");
			}
			w.lines.add(new String[] { Store.now(), p.get("state") });
			return track(w);
		}
		default:
			return null;
		}
	}

	/** 物流信息，最新的在前，以 | 分隔 */
	static JsonObject track(Waybill w) {
		StringBuilder state = new StringBuilder(), time = new StringBuilder();
		for (int i = w.lines.size() - 1; i >= 0; i--) {
			String sep = i == w.lines.size() - 1 ? "" : "|";
			time.append(sep).append(w.lines.get(i)[0]);
			state.append(sep).append(w.lines.get(i)[1]);
		}
		JsonObject j = res(true, "0");
		j.addProperty("thd_num", w.thd);
		j.addProperty("state", state.toString());
		j.addProperty("time", time.toString());
		return j;
	}

	/** 提交订单：msg 1 凭据，2 包裹不在库存或已下单，3 超过渠道限重，4 优惠券，5 积分，6 返点 */
	static JsonObject submit(User u, Map<String, String> p) {
		if (u == null) {
			return res(false, "1");
		}
		List<Parcel> mine = new ArrayList<Parcel>();
		double weight = 0;
		for (String e : String.valueOf(p.get("ex_num")).split("[_#,]")) {
			Parcel x = S.parcel(u.user_id, e.trim());
			if (x == null || x.state != 2 || x.order != null || mine.contains(x)) {
				return res(false, "2");
			}
			mine.add(x);
			weight += x.weight;
		}
		Map<String, Object> ch = S.channel(p.get("qudao"));
		if (ch == null || !"1".equals(ch.get("useful")) || weight > ((Number) ch.get("max_weight")).doubleValue()) {
			return res(false, "3");
		}
		String coupon = String.valueOf(p.getOrDefault("coupon", "")).trim();
		if (!coupon.isEmpty() && !S.data.coupons.contains(coupon.toUpperCase())) {
			return res(false, "4");
		}
		int points = num(p.getOrDefault("points", p.get("poins")), 0), fandian = num(p.get("fandian"), 0);
		if (points < 0 || points > u.user_points) {
			return res(false, "5");
		}
		if (fandian < 0 || fandian > u.user_fandian) {
			return res(false, "6");
		}
		Address a = S.address(u.user_id, p.get("addr"));
		if (a == null) {
			return res(false, "1");
		}
		Order o = new Order();
		o.id = ++S.seq;
		o.user = u.user_id;
		o.num = String.format("DD%s%04d", Store.today(), o.id);
		o.date = Store.now();
		o.state = PENDING;
		o.qudao = String.valueOf(p.get("qudao")).toUpperCase();
		// 地址/邮编/收货人/电话，订单详情按 / 拆开
		o.addr = a.state + a.city + a.addr + "/" + a.zip_code + "/" + a.name + "/" + a.mobi;
		o.consignee = a.name;
		StringBuilder gf = new StringBuilder();
		for (Parcel x : mine) {
			x.order = o.num;
			gf.append(gf.length() == 0 ? "" : ",").append(x.ex_num);
		}
		o.gf_num = gf.toString();
		o.weight = weight;
		o.value = dbl(p.get("value"), 0);
		o.tax = dbl(p.get("tax_sum"), 0);
		o.insure = dbl(p.get("insure"), 0);
		o.points = points;
		o.fandian = fandian;
		o.coupon_num = coupon;
		o.free_service = p.get("free_service");
		o.cost_service = p.get("cost_service");
		o.fx_num = p.get("fx_num");
		o.remark = p.get("remark");
		u.user_points -= points;
		u.user_fandian -= fandian;
		S.orders.add(o);
		JsonObject j = res(true, "0");
		j.addProperty("order_num", o.num);
		return j;
	}

	/** 仓库发货：运单号 THD + 9 位数字 + LA，共 14 个字符 */
	static JsonObject ship(Map<String, String> p) {
		Order o = S.order(null, p.get("order_num"));
		if (o == null || SHIPPED.equals(o.state)) {
			return res(false, "2");
		}
		Map<String, Object> ch = S.channel(o.qudao);
		double first = ((Number) ch.get("first")).doubleValue(), next = ((Number) ch.get("next")).doubleValue();
		o.price = dbl(p.get("price"), first + Math.ceil(Math.max(o.weight, 1) - 1) * next);
		o.insure = dbl(p.get("insure"), o.insure);
		o.additon = dbl(p.get("additon"), 0);
		o.goods_count = dbl(p.get("goods_count"), 0);
		o.goods_return = dbl(p.get("goods_return"), 0);
		o.depot_insure = dbl(p.get("depot_insure"), 0);
		o.depot = dbl(p.get("depot"), 0);
		o.roll = dbl(p.get("roll"), 0);
		o.photo = dbl(p.get("photo"), 0);
		o.stock = dbl(p.get("stock"), 0);
		o.volume = dbl(p.get("volume"), 0);
		o.volume_remark = p.getOrDefault("volume_remark", "");
		o.cost = dbl(p.get("cost"), o.price + o.insure + o.additon + o.goods_count + o.goods_return
				+ o.depot_insure + o.depot + o.roll + o.photo + o.stock + o.volume);
		Waybill w = new Waybill();
		w.thd = String.format("THD%s%03dLA", Store.today(), (S.waybills.size() + 1) % 1000);
		w.user = o.user;
		w.name = o.consignee;
		w.date = Store.now();
		w.lines.add(new String[] { w.date, "包裹已从美国仓库发出" });
		S.waybills.add(w);
		o.state = SHIPPED;
		o.rate_date = o.pay_date = w.date;
		o.or_num = 1;
		o.or_ex_num = w.thd;
		o.or_weight = String.format("%.2f", o.weight);
		o.or_sprice = String.format("%.2f", o.price);
		for (Parcel x : S.parcels) {
			if (o.num.equals(x.order)) {
				x.setState(3);
			}
		}
		JsonObject j = ok(o);
		j.addProperty("thd_num", w.thd);
		return j;
	}
}
