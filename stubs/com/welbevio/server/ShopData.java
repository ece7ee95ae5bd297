// Stand-in for the backend's shops, products, comments, orders and vouchers (called by StandInServer).
package com.welbevio.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopData {
	/** The stand-in merchant settles (2 预定位置, 3 货到付款) and ships an order this many ms after its last step. */
	public long merchantDelay = 20000;
	static final double START_VOUCHER = 20;

	StandInServer server;
	List<JSONObject> shops = new ArrayList<JSONObject>();
	List<JSONObject> products = new ArrayList<JSONObject>();
	List<JSONObject> comments = new ArrayList<JSONObject>();
	List<JSONObject> orders = new ArrayList<JSONObject>();
	Map<Integer, Double> balances = new HashMap<Integer, Double>();
	Map<Integer, List<JSONObject>> voucherHistory = new HashMap<Integer, List<JSONObject>>();
	int nextCommentId = 1, nextOrderId = 1001;

	public ShopData(StandInServer server) {
		this.server = server;
		try {
			InputStream in = ShopData.class.getResourceAsStream("seed.json");
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			in.close();
			addAll(shops, seed.getJSONArray("shops"));
			addAll(products, seed.getJSONArray("products"));
			addAll(comments, seed.getJSONArray("comments"));
			comments.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
			for (JSONObject c : comments) {
				nextCommentId = Math.max(nextCommentId, c.getInt("id") + 1);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs under the server's lock (not this object's), so the server may call in while holding it and member() may be called here. */
	public String handle(String action, Map<String, String> q, JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		synchronized (server) {
			try {
				return answer(action, q, json);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private String answer(String action, Map<String, String> q, JSONObject json) throws JSONException {
		advanceOrders();
		switch (action) {
		case "page/wap/queryShopList": return shopList(q);
		case "page/wap/queryPostionInfo": return position(dbl(json.optString("posX")), dbl(json.optString("posY")));
		case "page/wap/queryShopInfo": return shopInfo(byId(shops, num(q.get("shopId"))));
		case "page/wap/queryShopBrief": return shopBrief(byId(shops, num(q.get("shopId"))));
		case "page/wap/queryProductList": return productList(num(q.get("shopId")));
		case "page/wap/queryProductInfo": return productInfo(byId(products, num(q.get("productId"))));
		case "page/wap/queryCommentList": return commentList(num(q.get("shopId")), num(q.get("productId")), num(q.get("start")));
		case "page/wap/queryShopUsingList": return usingList(num(q.get("shopId")));
		case "page/wap/saveOrder": return saveOrder(json);
		case "page/wap/orderCount": return orderCount(num(json.optString("userId")));
		case "page/wap/orderListing": return orderListing(num(json.optString("userId")), num(json.optString("type")));
		case "page/wap/orderDetails": return orderDetails(byId(orders, num(json.optString("orderId"))));
		case "page/wap/notarizeOrder": return notarizeOrder(byId(orders, num(json.optString("orderId"))));
		case "page/wap/queryOrderComment": return orderComment(byId(orders, num(json.optString("orderId"))));
		case "page/wap/addCommentInfo": return addComment(json);
		case "page/wap/queryVoucherCount":
			return new JSONObject().put("amount", balance(num(json.optString("userId")))).toString();
		case "page/wap/voucherInfo": return voucherInfo(num(q.get("userId")));
		}
		return null;
	}

	/** Orders whose state the stand-in merchant changed since the member last opened the order hub (orderCount). */
	public int newOrderCount(int memberId) {
		synchronized (server) {
			advanceOrders();
			int n = 0;
			for (JSONObject o : orders) {
				if (o.optInt("memberId") == memberId && o.optBoolean("news")) {
					n++;
				}
			}
			return n;
		}
	}

	/** A small solid PNG, one colour per path, for the seed's image paths ("seed/....png"); null for other paths. */
	public byte[] image(String path) {
		if (!path.startsWith("seed/") || !path.endsWith(".png")) {
			return null;
		}
		int h = path.hashCode();
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.getHSBColor((h & 0xffff) / 65536f, 0.35f + ((h >>> 16) & 0xff) / 640f, 0.8f).getRGB();
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	// ---- shops

	private String shopList(Map<String, String> q) throws JSONException {
		int type = num(q.get("typeId")), radius = num(q.get("radius")), sort = num(q.get("sort")), start = num(q.get("start"));
		String city = str(q, "cityName"), area = str(q, "areaName"), part = str(q, "partName"), keyword = str(q, "keyword");
		final double x = dbl(q.get("posX")), y = dbl(q.get("posY"));
		final boolean located = x != 0 || y != 0;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : shops) {
			if ((type > 0 && s.getInt("typeId") != type)
					|| (!city.isEmpty() && !city.equals(s.getString("city")))
					|| (!area.isEmpty() && !area.equals(s.getString("area")))
					|| (!part.isEmpty() && !part.equals(s.getString("part")))
					|| !Arrays.stream(keyword.trim().split("\\s+")).allMatch((s.getString("name") + s.getString("label") + s.getString("address"))::contains)
					|| (radius > 0 && located && distance(s, x, y) > radius)) {
				continue;
			}
			found.add(s);
		}
		if (sort == 1) {
			found.sort((a, b) -> b.optInt("ratings") - a.optInt("ratings"));
		} else if (sort == 2 && located) {
			found.sort((a, b) -> Double.compare(distance(a, x, y), distance(b, x, y)));
		}
		JSONArray data = new JSONArray();
		for (int i = start; i < found.size() && i < start + 10; i++) {
			JSONObject s = found.get(i);
			List<JSONObject> shopComments = comments(s.getInt("id"), 0);
			data.put(new JSONObject()
					.put("shopId", s.getInt("id"))
					.put("shopName", s.getString("name"))
					.put("shopLabelName", s.getString("label"))
					.put("score", s.getDouble("score"))
					.put("userCount", using(s.getInt("id")).size())
					.put("comment", shopComments.isEmpty() ? "" : shopComments.get(0).getString("content"))
					.put("address", s.getString("address"))
					.put("distance", located ? "" + Math.round(distance(s, x, y)) : "--")
					.put("posX", s.getDouble("posX"))
					.put("posY", s.getDouble("posY")));
		}
		return new JSONArray().put(new JSONObject().put("total", found.size()).put("data", data)).toString();
	}

	/** The address of the nearest shop within 5 km, as the place the member is near. */
	private String position(double x, double y) throws JSONException {
		String place = "";
		double best = 5000;
		for (JSONObject s : shops) {
			if ((x != 0 || y != 0) && distance(s, x, y) < best) {
				best = distance(s, x, y);
				place = s.getString("address");
			}
		}
		return new JSONObject().put("addreess", place).toString();
	}

	private String shopInfo(JSONObject s) throws JSONException {
		if (s == null) {
			return "[]";
		}
		int id = s.getInt("id");
		JSONObject shop = new JSONObject()
				.put("posX", s.getDouble("posX"))
				.put("poxY", s.getDouble("posY"))
				.put("address", s.getString("address"))
				.put("shopName", s.getString("name"))
				.put("telephone", s.getString("telephone"))
				.put("shopBrief", s.getString("brief"))
				.put("score", s.getDouble("score"))
				.put("scoreName", hotName(s.getInt("ratings")))
				.put("tasteName", rateName(s.getDouble("taste")))
				.put("attitudeName", rateName(s.getDouble("attitude")))
				.put("environmentName", rateName(s.getDouble("environment")))
				.put("payType", s.getJSONArray("payType"));
		Map<Integer, String> using = using(id);
		JSONArray usingList = new JSONArray();
		for (int memberId : using.keySet()) {
			if (usingList.length() < 5) {
				usingList.put(server.member(memberId).optString("photo"));
			}
		}
		JSONArray sellList = new JSONArray(), discounts = new JSONArray();
		List<JSONObject> sold = productsOf(id);
		for (JSONObject p : sold) {
			if (sellList.length() < 5) {
				sellList.put(productImage(p.getInt("id"), 1));
			}
			if (p.getDouble("discountPrice") < p.getDouble("sellPrice")) {
				discounts.put(new JSONObject()
						.put("productId", p.getInt("id"))
						.put("productName", p.getString("name"))
						.put("zoomOut", productImage(p.getInt("id"), 1))
						.put("dealCount", p.getInt("sellcount"))
						.put("sellPrice", p.getDouble("sellPrice"))
						.put("discountPrice", p.getDouble("discountPrice")));
			}
		}
		List<JSONObject> shopComments = comments(id, 0);
		return new JSONArray().put(new JSONObject()
				.put("shop", shop)
				.put("using_count", using.size())
				.put("using_list", usingList)
				.put("sell_count", sold.size())
				.put("sell_list", sellList)
				.put("discount_list", discounts)
				.put("comment_count", shopComments.size())
				.put("comment_list", commentRows(shopComments, 0, 3))).toString();
	}

	private String shopBrief(JSONObject s) throws JSONException {
		JSONObject info = new JSONObject();
		JSONArray images = new JSONArray();
		if (s != null) {
			info.put("shopName", s.getString("name"))
					.put("shopBrief", s.getString("brief"))
					.put("openTime", s.getString("openTime"))
					.put("busInfo", s.getString("busInfo"))
					.put("telephone", s.getString("telephone"))
					.put("mobile", s.getString("mobile"));
			for (int n = 1; n <= 3; n++) {
				images.put("seed/shop" + s.getInt("id") + "_" + n + ".png");
			}
		}
		return new JSONObject().put("shop_info", info).put("shop_image", images).toString();
	}

	private String productList(int shopId) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject p : productsOf(shopId)) {
			list.put(new JSONObject()
					.put("productId", p.getInt("id"))
					.put("productName", p.getString("name"))
					.put("productImage1", productImage(p.getInt("id"), 1))
					.put("discountPrice", p.getDouble("discountPrice"))
					.put("sellcount", p.getInt("sellcount")));
		}
		return new JSONArray().put(new JSONObject().put("product_list", list)).toString();
	}

	private String productInfo(JSONObject p) throws JSONException {
		if (p == null) {
			return "[{}]";
		}
		int id = p.getInt("id");
		JSONArray images = new JSONArray();
		for (int n = 1; n <= 3; n++) {
			images.put(productImage(id, n));
		}
		JSONObject shop = byId(shops, p.getInt("shopId"));
		JSONObject info = new JSONObject()
				.put("productId", id)
				.put("productName", p.getString("name"))
				.put("productImages", images)
				.put("productBrief", p.getString("brief"))
				.put("telephone", shop.getString("telephone"))
				.put("isDiscount", p.getDouble("discountPrice") < p.getDouble("sellPrice") ? 1 : 0)
				.put("sellPrice", p.getDouble("sellPrice"))
				.put("discountPrice", p.getDouble("discountPrice"))
				.put("sellcount", p.getInt("sellcount"));
		List<JSONObject> productComments = comments(p.getInt("shopId"), id);
		return new JSONArray().put(new JSONObject()
				.put("product_info", info)
				.put("comment_count", productComments.size())
				.put("comment_list", commentRows(productComments, 0, 5))).toString();
	}

	private String commentList(int shopId, int productId, int start) throws JSONException {
		List<JSONObject> list = comments(shopId, productId);
		return new JSONArray().put(new JSONObject()
				.put("comment_count", list.size())
				.put("comment_list", commentRows(list, start, 5))).toString();
	}

	private String usingList(int shopId) throws JSONException {
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, String> e : using(shopId).entrySet()) {
			JSONObject m = server.member(e.getKey());
			list.put(new JSONObject()
					.put("memberId", e.getKey())
					.put("memberName", m.optString("name"))
					.put("photoPath", m.optString("photo"))
					.put("productNames", e.getValue()));
		}
		return new JSONArray().put(new JSONObject().put("using_list", list)).toString();
	}

	/** Members with an open order (states 1-3) at the shop, newest first, with the products they ordered there. */
	private Map<Integer, String> using(int shopId) throws JSONException {
		Map<Integer, String> using = new LinkedHashMap<Integer, String>();
		for (JSONObject o : orders) {
			int memberId = o.getInt("memberId");
			if (o.getInt("shopId") != shopId || o.getInt("state") > 3 || server.member(memberId) == null) {
				continue;
			}
			using.merge(memberId, productNames(o), (a, b) -> a.isEmpty() ? b : b.isEmpty() ? a : a + "、" + b);
		}
		return using;
	}

	// ---- orders

	private String saveOrder(JSONObject json) throws JSONException {
		JSONObject shop = byId(shops, json.optInt("shopId"));
		if (shop == null) {
			return "[]";
		}
		int memberId = num(json.optString("memberId"));
		JSONArray items = new JSONArray(), sent = json.optJSONArray("products");
		double total = 0;
		for (int i = 0; sent != null && i < sent.length(); i++) {
			String[] pc = sent.optString(i).split("@");
			JSONObject p = byId(products, num(pc[0]));
			int count = pc.length > 1 ? num(pc[1]) : 0;
			if (p == null || count <= 0) {
				continue;
			}
			items.put(new JSONObject().put("productId", p.getInt("id")).put("count", count).put("price", p.getDouble("discountPrice")));
			total += count * p.getDouble("discountPrice");
			p.put("sellcount", p.getInt("sellcount") + count);
		}
		double voucher = 0;
		JSONArray amounts = json.optJSONArray("amounts");
		for (int i = 0; amounts != null && i < amounts.length(); i++) {
			String[] kv = amounts.optString(i).split("@", 2);
			if ("1".equals(kv[0]) && kv.length > 1) {
				voucher = dbl(kv[1]);
			}
		}
		double used = round2(Math.max(0, Math.min(voucher, Math.min(balance(memberId), total))));
		if (used > 0) {
			balances.put(memberId, round2(balance(memberId) - used));
			voucherHistory.get(memberId).add(new JSONObject()
					.put("voucherStatus", 2).put("shopName", shop.getString("name")).put("nestManay", -used));
		}
		int typeId = json.optInt("typeId");
		double amount = round2(total - used);
		int id = nextOrderId++;
		String code = "WB" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
		orders.add(0, new JSONObject()
				.put("id", id).put("code", code).put("memberId", memberId).put("shopId", shop.getInt("id"))
				.put("typeId", typeId).put("state", typeId == 1 && amount <= 0 ? 2 : 1)
				.put("since", System.currentTimeMillis()).put("news", false)
				.put("voucher", used).put("amount", amount).put("createTime", now()).put("products", items));
		return new JSONObject().put("order_code", code).put("order_id", id).toString();
	}

	/** The stand-in merchant: settles orders paid at the shop (1 → 2) and ships paid ones (2 → 3). */
	private void advanceOrders() {
		long now = System.currentTimeMillis();
		for (JSONObject o : orders) {
			try {
				while ((o.getInt("state") == 2 || (o.getInt("state") == 1 && o.getInt("typeId") != 1))
						&& now - o.getLong("since") >= merchantDelay) {
					o.put("state", o.getInt("state") + 1).put("since", o.getLong("since") + merchantDelay).put("news", true);
				}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private String orderCount(int memberId) throws JSONException {
		int[] counts = new int[6];
		for (JSONObject o : orders) {
			if (o.getInt("memberId") == memberId) {
				counts[o.getInt("state")]++;
				o.put("news", false);
			}
		}
		return new JSONArray().put(new JSONObject()
				.put("resultPayType", counts[1])
				.put("resultGiveType", counts[2])
				.put("resultNotarize", counts[3])
				.put("resultComment", counts[5])).toString();
	}

	private String orderListing(int memberId, int state) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject o : orders) {
			if (o.getInt("memberId") != memberId || o.getInt("state") != state) {
				continue;
			}
			JSONArray items = o.getJSONArray("products");
			int count = 0;
			for (int i = 0; i < items.length(); i++) {
				count += items.getJSONObject(i).getInt("count");
			}
			String names = productNames(o);
			list.put(new JSONObject()
					.put("orderId", o.getInt("id"))
					.put("code", o.getString("code"))
					.put("typeId", o.getInt("typeId"))
					.put("amount", o.getDouble("amount"))
					.put("createTime", o.getString("createTime"))
					.put("productBrief", byId(shops, o.getInt("shopId")).getString("name") + (names.isEmpty() ? "" : "：" + names))
					.put("productCount", count)
					.put("imagePath", items.length() > 0 ? productImage(items.getJSONObject(0).getInt("productId"), 1)
							: "seed/shop" + o.getInt("shopId") + "_1.png"));
		}
		return new JSONArray().put(new JSONObject().put("order_list", list)).toString();
	}

	private String orderDetails(JSONObject o) throws JSONException {
		if (o == null) {
			return "[{}]";
		}
		int state = o.getInt("state"), typeId = o.getInt("typeId");
		JSONArray items = new JSONArray();
		for (JSONObject item : orderProducts(o)) {
			items.put(item);
		}
		return new JSONArray().put(new JSONObject().put("order_info", new JSONObject()
				.put("code", o.getString("code"))
				.put("typeId", typeId)
				.put("giveType", state == 1 ? 0 : state == 2 ? 2 : 1)
				.put("amount", o.getDouble("amount"))
				.put("orderProduct", items))).toString();
	}

	private String notarizeOrder(JSONObject o) throws JSONException {
		boolean ok = o != null && o.getInt("state") == 3;
		if (ok) {
			o.put("state", 5).put("since", System.currentTimeMillis());
		}
		return new JSONObject().put("status", ok ? 1 : 0).toString();
	}

	private String orderComment(JSONObject o) throws JSONException {
		JSONObject info = new JSONObject();
		JSONArray items = new JSONArray();
		if (o != null) {
			info.put("payTypeId", byId(shops, o.getInt("shopId")).getInt("typeId"))
					.put("voucher", o.getDouble("voucher"))
					.put("shopId", o.getInt("shopId"));
			for (JSONObject item : orderProducts(o)) {
				items.put(new JSONObject().put("productId", item.getInt("productId"))
						.put("productName", item.getString("productName")).put("imagePath", item.getString("imagePath")));
			}
		}
		return new JSONObject().put("order_info", info).put("order_product", items).toString();
	}

	/** Stores the shop comment and the product comments, updates the shop's ratings and closes the order. */
	private String addComment(JSONObject json) throws JSONException {
		JSONObject shop = byId(shops, num(json.optString("shopId")));
		if (shop == null) {
			return new JSONArray().put(new JSONObject().put("status", 0)).toString();
		}
		JSONObject member = server.member(num(json.optString("memberId")));
		String name = member == null ? "" : member.optString("name"), photo = member == null ? "" : member.optString("photo");
		double taste = dbl(json.optString("tasteId")), attitude = dbl(json.optString("attitudeId")), environment = dbl(json.optString("environmentId"));
		double sum = 0;
		int n = 0;
		for (double v : new double[] { taste, attitude, environment }) {
			if (v > 0) {
				sum += v;
				n++;
			}
		}
		double score = n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
		rate(shop, "score", score);
		rate(shop, "taste", taste);
		rate(shop, "attitude", attitude);
		rate(shop, "environment", environment);
		shop.put("ratings", shop.getInt("ratings") + 1);
		addCommentRow(shop.getInt("id"), 0, name, photo, score, json.optString("context"));
		JSONArray sent = json.optJSONArray("products");
		for (int i = 0; sent != null && i < sent.length(); i++) {
			String[] prt = sent.optString(i).split("@", 3);
			if (prt.length == 3) {
				addCommentRow(shop.getInt("id"), num(prt[0]), name, photo, dbl(prt[1]), prt[2]);
			}
		}
		JSONObject o = byId(orders, num(json.optString("orderId")));
		if (o != null && o.getInt("state") == 5) {
			o.put("state", 4).put("since", System.currentTimeMillis());
		}
		return new JSONArray().put(new JSONObject().put("status", 1)).toString();
	}

	/** Folds one new rating (0 or less: not given) into the shop's average over its "ratings" earlier ones. */
	private static void rate(JSONObject shop, String key, double v) throws JSONException {
		int n = shop.getInt("ratings");
		if (v > 0) {
			shop.put(key, Math.round((shop.getDouble(key) * n + v) / (n + 1) * 10) / 10.0);
		}
	}

	// ---- vouchers

	/** The member's voucher balance; a member seen for the first time gets a starting voucher. */
	private double balance(int memberId) throws JSONException {
		if (!balances.containsKey(memberId)) {
			if (server.member(memberId) == null) {
				return 0;
			}
			balances.put(memberId, START_VOUCHER);
			List<JSONObject> history = new ArrayList<JSONObject>();
			history.add(new JSONObject().put("voucherStatus", 1).put("shopName", "新会员礼券").put("nestManay", START_VOUCHER));
			voucherHistory.put(memberId, history);
		}
		return balances.get(memberId);
	}

	private String voucherInfo(int memberId) throws JSONException {
		double manay = balance(memberId);
		JSONArray list = new JSONArray();
		List<JSONObject> history = voucherHistory.get(memberId);
		for (int i = history == null ? -1 : history.size() - 1; i >= 0; i--) {
			list.put(history.get(i));
		}
		return new JSONObject().put("manay", manay).put("voucherType", list).toString();
	}

	// ---- helpers

	private List<JSONObject> productsOf(int shopId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : products) {
			if (p.getInt("shopId") == shopId) {
				list.add(p);
			}
		}
		return list;
	}

	/** The order's items with their product names and images. */
	private List<JSONObject> orderProducts(JSONObject o) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray items = o.getJSONArray("products");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			int id = item.getInt("productId");
			list.add(new JSONObject().put("productId", id).put("count", item.getInt("count")).put("price", item.getDouble("price"))
					.put("productName", byId(products, id).getString("name")).put("imagePath", productImage(id, 1)));
		}
		return list;
	}

	private String productNames(JSONObject o) throws JSONException {
		StringBuilder sb = new StringBuilder();
		for (JSONObject item : orderProducts(o)) {
			sb.append(sb.length() == 0 ? "" : "、").append(item.getString("productName"));
		}
		return sb.toString();
	}

	/** Comments of a shop (productId 0: the shop's own) or of one product, newest first. */
	private List<JSONObject> comments(int shopId, int productId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : comments) {
			if (c.getInt("shopId") == shopId && c.getInt("productId") == productId) {
				list.add(c);
			}
		}
		return list;
	}

	private JSONArray commentRows(List<JSONObject> list, int start, int size) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = start; i < list.size() && i < start + size; i++) {
			JSONObject c = list.get(i);
			rows.put(new JSONObject()
					.put("commentId", c.getInt("id"))
					.put("content", c.getString("content"))
					.put("createTime", c.getString("createTime"))
					.put("score", c.getDouble("score"))
					.put("userName", c.getString("userName"))
					.put("userPhoto", c.getString("userPhoto")));
		}
		return rows;
	}

	private void addCommentRow(int shopId, int productId, String name, String photo, double score, String content) throws JSONException {
		comments.add(0, new JSONObject().put("id", nextCommentId++).put("shopId", shopId).put("productId", productId)
				.put("userName", name).put("userPhoto", photo).put("score", score).put("content", content).put("createTime", now()));
	}

	private static String productImage(int productId, int n) {
		return "seed/product" + productId + "_" + n + ".png";
	}

	private static String rateName(double v) {
		return v <= 0 ? "" : v >= 4.5 ? "很好" : v >= 4 ? "好" : v >= 3 ? "一般" : "较差";
	}

	private static String hotName(int ratings) {
		return ratings >= 200 ? "火爆" : ratings >= 100 ? "很旺" : ratings >= 30 ? "较旺" : "一般";
	}

	private static double distance(JSONObject s, double x, double y) {
		return StandInServer.distance(x, y, s.optDouble("posX"), s.optDouble("posY"));
	}

	private static JSONObject byId(List<JSONObject> list, int id) {
		for (JSONObject o : list) {
			if (o.optInt("id") == id) {
				return o;
			}
		}
		return null;
	}

	private static void addAll(List<JSONObject> list, JSONArray a) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
	}

	private static String str(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v.trim();
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
