// Stand-in for the app's backend server (service.example, not available): answers the client's actions from in-memory state,
// and QQ's profile request (user/get_simple_userinfo) with the nickname of the member that holds the openid.
package com.welbevio.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** The newest app version the server offers; updateVersion answers with it when it is above the versionCode sent. */
	public int versionCode = 1;
	public String versionNo = "1.0";
	public String explan = "";
	public String downlaod = "";

	private static final String NOT_MINE = new String("not mine");
	private HttpServer http;
	private ExecutorService pool;
	private final Random random = new Random();
	private final String run = Long.toString(System.currentTimeMillis() % 1000000000L, 36);
	private int nextMember = 1;
	private int nextFile = 1;

	private final Map<Integer, JSONObject> members = new LinkedHashMap<Integer, JSONObject>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<Integer, Set<Integer>> friends = new HashMap<Integer, Set<Integer>>();
	private final Map<Integer, JSONArray> chatQueue = new HashMap<Integer, JSONArray>();
	private final Map<Integer, JSONArray> requestQueue = new HashMap<Integer, JSONArray>();
	private final Map<Integer, JSONArray> contacts = new HashMap<Integer, JSONArray>();
	private final List<JSONObject> shopChats = new ArrayList<JSONObject>();
	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	public final ShopData shops = new ShopData(this);
	final Posts posts = new Posts(this);

	private StandInServer() throws JSONException {
		files.put("img/member.png", solidPng(0x9e9e9e));
		files.put("img/team.png", solidPng(0xff8a00));
		JSONObject team = newMember("wobian", "窝边团队", "", null);
		team.put("photo", "img/team.png");
		team.put("signature", "有问题请反馈给我们");
	}

	public static StandInServer start(int port) {
		try {
			StandInServer s = new StandInServer();
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.http.createContext("/", ex -> s.serve(ex));
			s.pool = Executors.newCachedThreadPool();
			s.http.setExecutor(s.pool);
			s.http.start();
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] a) {
		StandInServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
		System.out.println(s.url());
	}

	public synchronized JSONObject member(int id) {
		return members.get(id);
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String uri = ex.getRequestURI().toString();
			int qm = uri.indexOf('?');
			String path = (qm < 0 ? uri : uri.substring(0, qm)).replaceAll("/+", "/").replaceFirst("^/", "");
			Map<String, String> query = parse(qm < 0 ? null : uri.substring(qm + 1));
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] file;
			synchronized (this) {
				file = files.get(path);
			}
			if (file == null && ex.getRequestMethod().equals("GET"))
				file = shops.image(path);
			if (file != null) {
				send(ex, 200, file[0] == (byte) 0x89 ? "image/png" : "image/jpeg", file);
				return;
			}
			String reply;
			if (path.equals("page/wap/ajaxUpload")) {
				reply = upload(query, filePart(type, body));
			} else {
				JSONObject json = null;
				String form = parse(new String(body, StandardCharsets.ISO_8859_1)).get("json");
				if (form != null && type != null && type.startsWith("application/x-www-form-urlencoded"))
					json = new JSONObject(form);
				int orders = path.equals("page/wap/queryChatList") ? shops.newOrderCount(num(query.get("memberId"))) : 0;
				reply = answer(path, query, json, orders);
				if (reply == NOT_MINE)
					reply = shops.handle(path, query, json);
			}
			if (reply == null)
				send(ex, 404, "application/json; charset=UTF-8", "{\"status\":0,\"message\":\"no such action\"}".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8", JSONObject.quote("" + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private static Map<String, String> parse(String q) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (q == null || q.isEmpty())
			return m;
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
			try {
				m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				m.put(k, v);
			}
		}
		return m;
	}

	/** The bytes of the first part of a multipart/form-data body, or the whole body when it is not multipart. */
	private static byte[] filePart(String type, byte[] body) {
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0)
			return body;
		String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0));
		if (start < 0)
			return body;
		start += 4;
		int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
		byte[] part = new byte[(end < 0 ? body.length : end) - start];
		System.arraycopy(body, start, part, 0, part.length);
		return part;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		if (from < 0)
			return -1;
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] solidPng(int rgb) {
		try {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 64; y++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- dispatch

	/** Actions of this class; NOT_MINE for the others. orders: ShopData's new-order count, fetched outside this lock. */
	private synchronized String answer(String path, Map<String, String> q, JSONObject json, int orders) throws JSONException {
		switch (path) {
		case "page/wap/registerCode": return registerCode(json);
		case "page/wap/checkCode": return checkCode(json);
		case "page/wap/register": return register(json);
		case "page/wap/accountIsExits": return accountIsExits(q);
		case "page/wap/loginSubmit": return loginSubmit(json);
		case "page/wap/qqLogin": return qqLogin(json);
		case "page/wap/sinaLogin": return sinaLogin(json);
		case "page/wap/forgetPassword": return forgetPassword(q);
		case "page/wap/updateMemberInfo": return updateMemberInfo(q);
		case "page/wap/discontinuedMobilePhone": return discontinuedMobilePhone(q);
		case "page/wap/systemSetting": return systemSetting(q);
		case "page/wap/uploadPosition": return uploadPosition(q);
		case "page/wap/updateVersion": return updateVersion(q);
		case "page/wap/synchronized": return sync(q);
		case "page/wap/uploadFriends": return uploadFriends(json);
		case "page/wap/nearbyPersonInfo": return nearbyPersonInfo(q);
		case "page/wap/addFriendRequest": return addFriendRequest(q);
		case "page/wap/addFriendResponse": return addFriendResponse(q);
		case "page/wap/friendListing": return friendListing(q);
		case "page/wap/deleteFriend": return deleteFriend(q);
		case "page/wap/searchFriendInfo": return searchFriendInfo(q);
		case "page/wap/friendInfo": return friendInfo(q);
		case "page/wap/queryFriendVisble": return queryFriendVisble(json);
		case "page/wap/memberReport": return memberReport(json);
		case "page/wap/saveChatInfo": return saveChatInfo(json);
		case "page/wap/queryChatList": return queryChatList(q, orders);
		case "page/wap/releaseBask": return posts.releaseBask(q);
		case "page/wap/dynamicInfo": return posts.dynamicInfo(q);
		case "page/wap/RelatedBaskInfo": return posts.relatedBaskInfo(q);
		case "page/wap/baskInfo": return posts.baskInfo(q);
		case "page/wap/saveBaskShare": return posts.saveBaskShare(q);
		case "page/wap/saveBaskComment": return posts.saveBaskComment(q);
		case "page/wap/baskCommentListing": return posts.baskCommentListing(q);
		case "user/get_simple_userinfo": return qqUserInfo(q);
		default: return NOT_MINE;
		}
	}

	// ---------------------------------------------------------------- helpers

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String status(int status, String message) throws JSONException {
		JSONObject o = new JSONObject().put("status", status);
		if (message != null)
			o.put("message", message);
		return o.toString();
	}

	JSONObject member(String id) {
		return members.get(num(id == null ? "" : id));
	}

	private JSONObject byField(String key, String value) throws JSONException {
		if (value == null || value.isEmpty())
			return null;
		for (JSONObject m : members.values())
			if (value.equals(m.optString(key)))
				return m;
		return null;
	}

	private JSONObject newMember(String account, String name, String phone, String password) throws JSONException {
		JSONObject m = new JSONObject();
		int id = nextMember++;
		m.put("id", id).put("account", account).put("name", name).put("mobilePhone", phone).put("photo", "img/member.png")
				.put("signature", "").put("sexId", 3).put("age", 0).put("addreess", "").put("place", "")
				.put("provinceName", "").put("cityName", "").put("areaName", "").put("posX", 0.0).put("posY", 0.0)
				.put("moods", 0).put("loginFlag", 0).put("promotion", 0).put("forthwith", 0).put("visble", 0).put("seen", 0L);
		if (password != null)
			m.put("password", password);
		members.put(id, m);
		return m;
	}

	private static String sexName(JSONObject m) throws JSONException {
		int s = m.optInt("sexId");
		return s == 1 ? "男" : s == 2 ? "女" : "不公开";
	}

	private static void seen(JSONObject m) throws JSONException {
		m.put("seen", System.currentTimeMillis());
	}

	private static String online(JSONObject m) throws JSONException {
		return System.currentTimeMillis() - m.optLong("seen") < 10 * 60 * 1000 ? "在线" : "离线";
	}

	private static boolean located(JSONObject m) {
		return m.optDouble("posX") != 0 || m.optDouble("posY") != 0;
	}

	private static void moveTo(JSONObject m, double lat, double lon) throws JSONException {
		if (m != null && (lat != 0 || lon != 0))
			m.put("posX", lat).put("posY", lon);
	}

	static String distanceText(double metres) {
		return metres < 1000 ? Math.round(metres) + "米" : String.format("%.1f公里", metres / 1000);
	}

	/** Distance text from a point to a member; "" when either place is unknown or the member hides it. */
	private static String distanceText(double lat, double lon, JSONObject m) {
		if ((lat == 0 && lon == 0) || !located(m) || m.optInt("visble") == 1)
			return "";
		return distanceText(distance(lat, lon, m.optDouble("posX"), m.optDouble("posY")));
	}

	Set<Integer> friendsOf(int id) {
		Set<Integer> s = friends.get(id);
		if (s == null) {
			s = new LinkedHashSet<Integer>();
			friends.put(id, s);
		}
		return s;
	}

	private void queue(Map<Integer, JSONArray> q, int to, JSONObject entry) throws JSONException {
		if (!q.containsKey(to))
			q.put(to, new JSONArray());
		q.get(to).put(entry);
	}

	private void queueChat(int to, JSONObject from, int fromType, String message) throws JSONException {
		queue(chatQueue, to, new JSONObject().put("fromId", from.getInt("id")).put("fromName", from.optString("name"))
				.put("fromType", fromType).put("message", message).put("createTime", now()).put("photo", from.optString("photo")));
	}

	// ---------------------------------------------------------------- account

	private String registerCode(JSONObject json) throws JSONException {
		String phone = json == null ? "" : json.optString("mobilePhone");
		if (phone.isEmpty())
			return status(0, "手机号为空");
		int digits = 4 + random.nextInt(3);
		String code = "" + (int) (Math.pow(10, digits - 1) + random.nextInt((int) (9 * Math.pow(10, digits - 1))));
		codes.put(phone, code);
		return status(1, null);
	}

	private String checkCode(JSONObject json) throws JSONException {
		String code = json == null ? null : codes.get(json.optString("mobilePhone"));
		JSONObject o = code != null && code.equals(json.optString("code").trim())
				? new JSONObject().put("status", 1) : new JSONObject().put("status", 0).put("message", "验证码错误");
		return new JSONArray().put(o).toString();
	}

	private String register(JSONObject json) throws JSONException {
		String account = json.optString("account").trim(), phone = json.optString("mobilePhone");
		if (account.isEmpty())
			return status(0, "请填写用户名");
		if (byField("account", account) != null)
			return status(0, "用户名已存在");
		if (byField("mobilePhone", phone) != null)
			return status(0, "该手机号已注册");
		newMember(account, account, phone, json.optString("password"));
		return status(1, null);
	}

	private String accountIsExits(Map<String, String> q) throws JSONException {
		JSONObject m = byField("mobilePhone", q.get("mobilePhone"));
		if (m == null)
			return new JSONObject().put("status", "0").put("message", "该手机号未注册").toString();
		return new JSONObject().put("status", "1")
				.put("AccountInfo", new JSONObject().put("account", m.optString("account")).put("mobilePhone", m.optString("mobilePhone"))).toString();
	}

	private String loginReply(JSONObject m) throws JSONException {
		m.put("loginFlag", m.optInt("loginFlag") + 1);
		seen(m);
		JSONObject u = new JSONObject();
		for (String k : new String[] { "id", "loginFlag", "name", "account", "signature", "age", "photo", "mobilePhone", "addreess" })
			u.put(k, m.get(k));
		u.put("sexName", sexName(m));
		return new JSONObject().put("status", 1).put("user_info", u).toString();
	}

	private String loginSubmit(JSONObject json) throws JSONException {
		JSONObject m = byField("account", json.optString("account"));
		if (m == null || !m.has("password") || !m.getString("password").equals(json.optString("password")))
			return status(0, "用户名或密码错误");
		return loginReply(m);
	}

	private String qqLogin(JSONObject json) throws JSONException {
		String openId = json.optString("openId");
		if (openId.isEmpty() || "null".equals(openId))
			return status(0, "QQ授权失败");
		JSONObject m = byField("openId", openId);
		if (m == null) {
			String nick = json.optString("nickname");
			m = newMember("qq_" + openId, nick.isEmpty() ? "QQ用户" : nick, "", null).put("openId", openId);
		}
		return loginReply(m);
	}

	private String sinaLogin(JSONObject json) throws JSONException {
		String uid = json.optString("uid");
		if (uid.isEmpty() || "null".equals(uid))
			return status(0, "微博授权失败");
		JSONObject m = byField("uid", uid);
		if (m == null)
			m = newMember("sina_" + uid, "微博用户" + uid, "", null).put("uid", uid);
		return loginReply(m);
	}

	/**
	 * QQ's real user/get_simple_userinfo checks the access_token and oauth_consumer_key it is sent
	 * and returns more profile fields, such as gender and avatar URLs, but this stub ignores every
	 * parameter except openid and answers only ret, msg and nickname. An openid it does not know
	 * still gets ret 0 with a made-up nickname. A missing openid gets this server's own
	 * status/message reply, not QQ's nonzero ret.
	 */
	private String qqUserInfo(Map<String, String> q) throws JSONException {
		String openid = q.containsKey("openid") ? q.get("openid") : "";
		if (openid.isEmpty())
			return status(0, "openid is missing");
		JSONObject m = byField("openId", openid);
		String nick = m != null ? m.optString("name") : "QQ用户" + openid.substring(Math.max(0, openid.length() - 4));
		return new JSONObject().put("ret", 0).put("msg", "").put("nickname", nick).toString();
	}

	private String forgetPassword(Map<String, String> q) throws JSONException {
		JSONObject m = byField("mobilePhone", q.get("mobilePhone"));
		if (m == null)
			return status(0, "该手机号未注册");
		m.put("password", q.containsKey("password") ? q.get("password") : "");
		return status(1, null);
	}

	private String updateMemberInfo(Map<String, String> q) throws JSONException {
		JSONObject m = member(q.get("userId"));
		if (m == null)
			return status(0, "用户不存在");
		for (String k : new String[] { "name", "addreess", "signature" })
			if (q.containsKey(k))
				m.put(k, q.get(k));
		if (q.containsKey("age"))
			m.put("age", num(q.get("age")));
		String sex = q.get("sexName");
		if (sex != null)
			m.put("sexId", "男".equals(sex) ? 1 : "女".equals(sex) ? 2 : 3);
		return status(1, null);
	}

	private String discontinuedMobilePhone(Map<String, String> q) throws JSONException {
		JSONObject m = member(q.get("userId"));
		if (m == null)
			return status(0, "用户不存在");
		m.put("mobilePhone", "");
		return status(1, null);
	}

	private String systemSetting(Map<String, String> q) throws JSONException {
		JSONObject m = member(q.get("userId"));
		if (m == null)
			return status(0, "用户不存在");
		if (q.containsKey("newPassword")) {
			if (!m.has("password") || !m.getString("password").equals(q.get("password")))
				return status(0, "原密码错误");
			m.put("password", q.get("newPassword"));
			return status(1, null);
		}
		if (q.containsKey("mobilePhone")) {
			JSONObject other = byField("mobilePhone", q.get("mobilePhone"));
			if (other != null && other != m)
				return status(0, "该手机号已被使用");
			m.put("mobilePhone", q.get("mobilePhone"));
			return status(1, null);
		}
		for (String k : new String[] { "promotion", "forthwith", "visble" })
			if (q.containsKey(k))
				m.put(k, num(q.get(k)) == 1 ? 1 : 0);
		return status(1, null);
	}

	private String uploadPosition(Map<String, String> q) throws JSONException {
		JSONObject m = member(q.get("userId"));
		if (m == null)
			return status(0, "用户不存在");
		moveTo(m, dbl(q.get("posX")), dbl(q.get("posY")));
		seen(m);
		return status(1, null);
	}

	private String updateVersion(Map<String, String> q) throws JSONException {
		JSONObject o = new JSONObject();
		if (versionCode > num(q.get("versionCode")))
			o.put("versionInfo", new JSONObject().put("versionNo", versionNo).put("explan", explan).put("downlaod", downlaod));
		return o.toString();
	}

	/** The whole state every time: the client only upserts what it gets. */
	private String sync(Map<String, String> q) throws JSONException {
		JSONObject o = new JSONObject().put("timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		JSONObject m = member(q.get("userId"));
		if (m == null)
			return o.toString();
		seen(m);
		o.put("baskCount", posts.photos(m.getInt("id"), false).size());
		o.put("memberPhoto", new JSONObject().put("photo", m.optString("photo")));
		JSONObject d = new JSONObject().put("memberName", m.optString("name")).put("sexId", m.optInt("sexId"));
		for (String k : new String[] { "signature", "areaName", "cityName", "provinceName", "addreess", "mobilePhone", "age", "promotion", "visble", "forthwith" })
			d.put(k, m.get(k));
		o.put("memberDetail", d);
		JSONArray list = new JSONArray(), dist = new JSONArray();
		for (int id : friendsOf(m.getInt("id"))) {
			JSONObject f = members.get(id);
			list.put(new JSONObject().put("friendId", id).put("friendName", f.optString("name")).put("signature", f.optString("signature"))
					.put("addreess", f.optString("addreess")).put("friendType", "1").put("moods", f.optInt("moods"))
					.put("sexId", f.optInt("sexId")).put("photo", f.optString("photo")));
			boolean shown = f.optInt("visble") != 1;
			dist.put(new JSONObject().put("friendId", id).put("distance", distanceText(m.optDouble("posX"), m.optDouble("posY"), f))
					.put("friendStatus", online(f)).put("moods", f.optInt("moods")).put("addreess2", shown ? f.optString("place") : "")
					.put("posX", shown ? f.optDouble("posX") : 0.0).put("posY", shown ? f.optDouble("posY") : 0.0));
		}
		o.put("friendList", list).put("friendDistance", dist);
		return o.toString();
	}

	private String uploadFriends(JSONObject json) throws JSONException {
		JSONObject m = json == null ? null : member(json.optString("userId"));
		if (m == null)
			return status(0, "用户不存在");
		JSONArray list = json.optJSONArray("friends");
		contacts.put(m.getInt("id"), list == null ? new JSONArray() : list);
		return status(1, null);
	}

	private String upload(Map<String, String> q, byte[] file) throws JSONException {
		boolean png = file.length > 4 && file[0] == (byte) 0x89 && file[1] == 'P';
		boolean jpeg = file.length > 2 && file[0] == (byte) 0xFF && file[1] == (byte) 0xD8;
		synchronized (this) {
			if (!png && !jpeg)
				return status(0, "不是图片");
			JSONObject m = q.containsKey("userId") ? member(q.get("userId")) : null;
			int baskId = num(q.get("baskId"));
			if (m == null && !posts.exists(baskId))
				return status(0, "无此用户或晒图");
			String path = "upload/" + (m != null ? "tx" : "bask") + run + "_" + nextFile++ + (png ? ".png" : ".jpg");
			files.put(path, file);
			if (m != null) {
				m.put("photo", path);
				return new JSONArray().put(new JSONObject().put("status", 1).put("image_path", path)).toString();
			}
			posts.attach(baskId, path);
			return new JSONObject().put("status", 1).put("image_path", path).toString();
		}
	}

	// ---------------------------------------------------------------- people

	private String nearbyPersonInfo(Map<String, String> q) throws JSONException {
		double lat = dbl(q.get("posX")), lon = dbl(q.get("posY"));
		JSONObject me = member(q.get("userId"));
		moveTo(me, lat, lon);
		int radius = num(q.get("distance")), sex = num(q.get("sex"));
		List<Object[]> found = new ArrayList<Object[]>();
		for (JSONObject m : members.values()) {
			if (m == me || !located(m) || m.optInt("visble") == 1 || (sex != 0 && m.optInt("sexId") != sex) || (lat == 0 && lon == 0))
				continue;
			double d = distance(lat, lon, m.optDouble("posX"), m.optDouble("posY"));
			if (radius <= 0 || d <= radius)
				found.add(new Object[] { d, m });
		}
		found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		JSONArray list = new JSONArray();
		for (Object[] f : found) {
			JSONObject m = (JSONObject) f[1];
			list.put(new JSONObject().put("memberId", m.getInt("id")).put("memberName", m.optString("name"))
					.put("signature", m.optString("signature")).put("distance", distanceText((Double) f[0])).put("photo", m.optString("photo")));
		}
		return new JSONObject().put("nearby_list", list).toString();
	}

	private String addFriendRequest(Map<String, String> q) throws JSONException {
		JSONObject from = member(q.get("from")), to = member(q.get("to"));
		if (from == null || to == null)
			return status(0, "用户不存在");
		if (from == to)
			return status(0, "不能添加自己为好友");
		if (friendsOf(from.getInt("id")).contains(to.getInt("id")))
			return status(0, "你们已经是好友了");
		queue(requestQueue, to.getInt("id"), new JSONObject().put("memberId", from.getInt("id")).put("memberName", from.optString("name"))
				.put("content", q.containsKey("content") ? q.get("content") : "").put("photo", from.optString("photo")).put("createTime", now()));
		return status(1, null);
	}

	private String addFriendResponse(Map<String, String> q) throws JSONException {
		JSONObject me = member(q.get("from")), requester = member(q.get("to"));
		if (me == null || requester == null)
			return status(0, "用户不存在");
		if (num(q.get("status")) == 1 && me != requester) {
			friendsOf(me.getInt("id")).add(requester.getInt("id"));
			friendsOf(requester.getInt("id")).add(me.getInt("id"));
			queueChat(requester.getInt("id"), me, 10, "");
		}
		return status(1, null);
	}

	private String friendListing(Map<String, String> q) throws JSONException {
		JSONObject me = member(q.get("userId"));
		JSONArray list = new JSONArray();
		if (me != null)
			for (int id : friendsOf(me.getInt("id"))) {
				JSONObject f = members.get(id);
				list.put(new JSONObject().put("id", id).put("name", f.optString("name")).put("signature", f.optString("signature"))
						.put("addreess", f.optString("addreess")).put("addreess2", f.optInt("visble") == 1 ? "" : f.optString("place"))
						.put("distance", distanceText(me.optDouble("posX"), me.optDouble("posY"), f)).put("photo", f.optString("photo")));
			}
		return new JSONObject().put("friend_list", list).toString();
	}

	private String deleteFriend(Map<String, String> q) throws JSONException {
		JSONObject me = member(q.get("userId")), f = member(q.get("friendId"));
		if (me == null || f == null)
			return status(0, "用户不存在");
		friendsOf(me.getInt("id")).remove(f.getInt("id"));
		if (friendsOf(f.getInt("id")).remove(me.getInt("id")))
			queueChat(f.getInt("id"), me, 11, "");
		return status(1, null);
	}

	private String searchFriendInfo(Map<String, String> q) throws JSONException {
		String s = q.containsKey("searchInfo") ? q.get("searchInfo").trim() : "";
		int page = Math.max(1, num(q.get("page")));
		JSONArray list = new JSONArray();
		int n = 0;
		for (JSONObject m : members.values()) {
			if (s.isEmpty() || !(m.optString("name").contains(s) || m.optString("account").contains(s) || s.equals(m.optString("mobilePhone"))))
				continue;
			if (n++ / 10 + 1 == page)
				list.put(new JSONObject().put("memberId", m.getInt("id")).put("memberName", m.optString("name"))
						.put("signature", m.optString("signature")).put("photo", m.optString("photo")));
		}
		return new JSONObject().put("friendList", list).toString();
	}

	private String friendInfo(Map<String, String> q) throws JSONException {
		JSONObject viewer = member(q.get("userId")), f;
		if (q.containsKey("mobilePhone")) {
			String phone = q.get("mobilePhone").replaceAll("[^0-9]", "");
			if (phone.length() == 13 && phone.startsWith("86"))
				phone = phone.substring(2);
			f = byField("mobilePhone", phone);
		} else {
			f = member(q.get("friendId"));
		}
		if (f == null)
			return status(0, "用户不存在");
		double lat = viewer != null ? viewer.optDouble("posX") : dbl(q.get("posX"));
		double lon = viewer != null ? viewer.optDouble("posY") : dbl(q.get("posY"));
		if (viewer != f)
			f.put("moods", f.optInt("moods") + 1);
		List<String> photos = posts.photos(f.getInt("id"), viewer != f);
		JSONArray imgs = new JSONArray();
		for (String p : photos)
			imgs.put(new JSONObject().put("imgPathMin", p));
		JSONObject info = new JSONObject().put("memberId", f.getInt("id")).put("photo", f.optString("photo"))
				.put("distance", distanceText(lat, lon, f)).put("memberName", f.optString("name")).put("signature", f.optString("signature"))
				.put("moods", f.optInt("moods")).put("age", f.optInt("age")).put("friendStatus", online(f))
				.put("addreess", f.optString("addreess")).put("sexId", f.optInt("sexId"));
		return new JSONObject().put("friend_info", info).put("count", posts.count(f.getInt("id"), viewer != f)).put("img_list", imgs).toString();
	}

	private String queryFriendVisble(JSONObject json) throws JSONException {
		JSONObject m = json == null ? null : member(json.optString("userId"));
		return new JSONObject().put("visble", m == null ? 1 : m.optInt("visble")).toString();
	}

	private String memberReport(JSONObject json) throws JSONException {
		reports.add(new JSONObject(json == null ? "{}" : json.toString()).put("createTime", now()));
		return status(1, null);
	}

	// ---------------------------------------------------------------- chat

	private String saveChatInfo(JSONObject json) throws JSONException {
		JSONObject from = member(json.optString("from"));
		if (from == null)
			return status(0, "用户不存在");
		String message = json.optString("message");
		if (json.optInt("toType", 1) == 2) {
			shopChats.add(new JSONObject().put("from", from.getInt("id")).put("shopId", json.optInt("to")).put("message", message).put("createTime", now()));
			return status(1, null);
		}
		JSONObject to = members.get(json.optInt("to"));
		if (to == null)
			return status(0, "用户不存在");
		queueChat(to.getInt("id"), from, 1, message);
		return status(1, null);
	}

	/** loginFlag 1 when the flag sent is not the member's latest login. */
	private String queryChatList(Map<String, String> q, int orders) throws JSONException {
		JSONObject m = member(q.get("memberId"));
		JSONObject o = new JSONObject().put("loginFlag", 0);
		if (m != null) {
			if (num(q.get("loginFlag")) != m.optInt("loginFlag"))
				return new JSONArray().put(o.put("loginFlag", 1)).toString();
			seen(m);
			JSONArray chats = chatQueue.remove(m.getInt("id")), requests = requestQueue.remove(m.getInt("id"));
			o.put("orderCount", orders).put("chat_list", chats == null ? new JSONArray() : chats).put("add_friend_list", requests == null ? new JSONArray() : requests);
		}
		return new JSONArray().put(o).toString();
	}
}
