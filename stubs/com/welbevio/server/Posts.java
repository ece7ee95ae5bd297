// Stand-in for the backend's posts ("晒一晒", bask) part; called by StandInServer while it holds its lock.
package com.welbevio.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Posts {

	private static final int PAGE = 10;
	private final StandInServer server;
	private final List<JSONObject> posts = new ArrayList<JSONObject>();

	Posts(StandInServer server) {
		this.server = server;
	}

	private JSONObject post(int id) throws JSONException {
		for (JSONObject p : posts)
			if (p.getInt("id") == id)
				return p;
		return null;
	}

	boolean exists(int id) throws JSONException {
		return post(id) != null;
	}

	void attach(int id, String path) throws JSONException {
		post(id).getJSONArray("images").put(path);
	}

	/** Photo paths of a member's own posts, newest first. */
	List<String> photos(int memberId, boolean publicOnly) throws JSONException {
		List<String> l = new ArrayList<String>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			JSONObject p = posts.get(i);
			if (p.getInt("memberId") != memberId || p.getInt("baskFlag") == 1 || (publicOnly && p.getInt("visble") != 1))
				continue;
			JSONArray img = p.getJSONArray("images");
			for (int k = 0; k < img.length(); k++)
				l.add(img.getString(k));
		}
		return l;
	}

	/** How many posts of a member the viewer may see (public ones, or all of them for the member). */
	int count(int memberId, boolean publicOnly) throws JSONException {
		int n = 0;
		for (JSONObject p : posts)
			if (p.getInt("memberId") == memberId && (!publicOnly || p.getInt("visble") == 1))
				n++;
		return n;
	}

	private JSONObject item(JSONObject p) throws JSONException {
		JSONObject a = server.member(p.getInt("memberId"));
		JSONArray images = new JSONArray(), comments = new JSONArray();
		JSONArray paths = p.getJSONArray("images"), all = p.getJSONArray("comments");
		for (int i = 0; i < paths.length(); i++)
			images.put(new JSONObject().put("imagePathMin", paths.getString(i)));
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i), by = server.member(c.getInt("memberId"));
			comments.put(new JSONObject().put("commentContent", c.getString("content")).put("commentCreateTime", c.getString("time"))
					.put("memberName", by.optString("name")).put("photo", by.optString("photo")).put("memberId", by.getInt("id")));
		}
		JSONObject o = new JSONObject().put("baskId", p.getInt("id")).put("memberId", a.getInt("id")).put("memberName", a.optString("name"))
				.put("photo", a.optString("photo")).put("baskContent", p.getString("content")).put("baskCreateTime", p.getString("time"))
				.put("commentCount", comments.length()).put("baskSharetimes", p.getInt("shares"))
				.put("addreess", p.getInt("addreessVisble") == 1 ? p.getString("addreess") : "")
				.put("baskFlag", p.getInt("baskFlag")).put("imagePathMin", images).put("baskComments", comments);
		if (p.getInt("baskFlag") == 1) {
			JSONObject b = server.member(p.getInt("beShareId"));
			o.put("beShareId", b.getInt("id")).put("beShareName", b.optString("name"));
		}
		return o;
	}

	private interface Filter {
		boolean take(JSONObject p) throws JSONException;
	}

	/** The given page (1, 2, ...) of the posts that pass, newest first. */
	private String page(Map<String, String> q, Filter f) throws JSONException {
		int page = Math.max(1, StandInServer.num(q.get("page"))), n = 0;
		JSONArray list = new JSONArray();
		for (int i = posts.size() - 1; i >= 0; i--)
			if (f.take(posts.get(i)) && n++ / PAGE + 1 == page)
				list.put(item(posts.get(i)));
		return new JSONObject().put("baskList", list).toString();
	}

	/** Whether someone other than the author commented (others true) or the given member did (others false). */
	private static boolean commented(JSONObject p, int memberId, boolean others) throws JSONException {
		JSONArray all = p.getJSONArray("comments");
		for (int i = 0; i < all.length(); i++) {
			int by = all.getJSONObject(i).getInt("memberId");
			if (others ? by != p.getInt("memberId") : by == memberId)
				return true;
		}
		return false;
	}

	String releaseBask(Map<String, String> q) throws JSONException {
		JSONObject m = server.member(q.get("userId"));
		if (m == null)
			return StandInServer.status(0, "请先登录");
		int shown = StandInServer.num(q.get("addreessVisble")) == 1 ? 1 : 2;
		double lat = StandInServer.dbl(q.get("pos_x")), lon = StandInServer.dbl(q.get("pos_y"));
		String place = q.containsKey("addreess") ? q.get("addreess") : "";
		if (shown == 1 && (lat != 0 || lon != 0)) {
			m.put("posX", lat).put("posY", lon);
			if (!place.isEmpty())
				m.put("place", place);
		}
		int id = posts.isEmpty() ? 1 : posts.get(posts.size() - 1).getInt("id") + 1;
		posts.add(new JSONObject().put("id", id).put("memberId", m.getInt("id")).put("content", q.containsKey("content") ? q.get("content") : "")
				.put("time", StandInServer.now()).put("visble", StandInServer.num(q.get("visble")) == 2 ? 2 : 1).put("addreessVisble", shown)
				.put("addreess", place).put("posX", lat).put("posY", lon).put("images", new JSONArray()).put("comments", new JSONArray())
				.put("shares", 0).put("baskFlag", 0).put("beShareId", 0));
		return new JSONObject().put("status", 1).put("baskId", id).toString();
	}

	/** The member's own posts and the friends' public ones. */
	String dynamicInfo(Map<String, String> q) throws JSONException {
		JSONObject m = server.member(q.get("userId"));
		final int me = m == null ? -1 : m.getInt("id");
		final Set<Integer> friends = server.friendsOf(me);
		return page(q, p -> p.getInt("memberId") == me || (p.getInt("visble") == 1 && friends.contains(p.getInt("memberId"))));
	}

	/** Posts the member commented on, the member's posts others commented on, and shares of the member's posts. */
	String relatedBaskInfo(Map<String, String> q) throws JSONException {
		JSONObject m = server.member(q.get("userId"));
		final int me = m == null ? -1 : m.getInt("id");
		return page(q, p -> (p.getInt("visble") == 1 || p.getInt("memberId") == me)
				&& ((p.getInt("memberId") != me && commented(p, me, false)) || (p.getInt("memberId") == me && commented(p, me, true))
						|| (p.getInt("baskFlag") == 1 && p.getInt("beShareId") == me && p.getInt("memberId") != me)));
	}

	/** One member's own posts (the request names no viewer, so all of them). */
	String baskInfo(Map<String, String> q) throws JSONException {
		final int id = StandInServer.num(q.get("userId"));
		return page(q, p -> p.getInt("memberId") == id);
	}

	String saveBaskShare(Map<String, String> q) throws JSONException {
		JSONObject p = post(StandInServer.num(q.get("baskId"))), m = server.member(q.get("userId"));
		if (p == null || m == null)
			return StandInServer.status(0, "分享失败");
		p.put("shares", p.getInt("shares") + 1);
		int id = posts.get(posts.size() - 1).getInt("id") + 1;
		posts.add(new JSONObject().put("id", id).put("memberId", m.getInt("id")).put("content", p.getString("content"))
				.put("time", StandInServer.now()).put("visble", 1).put("addreessVisble", 2).put("addreess", "").put("posX", 0.0).put("posY", 0.0)
				.put("images", new JSONArray(p.getJSONArray("images").toString())).put("comments", new JSONArray()).put("shares", 0)
				.put("baskFlag", 1).put("beShareId", p.getInt("memberId")));
		return StandInServer.status(1, null);
	}

	String saveBaskComment(Map<String, String> q) throws JSONException {
		JSONObject p = post(StandInServer.num(q.get("baskId"))), m = server.member(q.get("userId"));
		if (p == null || m == null)
			return StandInServer.status(0, "评论失败");
		p.getJSONArray("comments").put(new JSONObject().put("memberId", m.getInt("id"))
				.put("content", q.containsKey("content") ? q.get("content") : "").put("time", StandInServer.now()));
		return StandInServer.status(1, null);
	}

	String baskCommentListing(Map<String, String> q) throws JSONException {
		JSONObject p = post(StandInServer.num(q.get("baskId")));
		JSONArray all = p == null ? new JSONArray() : p.getJSONArray("comments"), list = new JSONArray();
		int page = Math.max(1, StandInServer.num(q.get("page")));
		for (int i = (page - 1) * PAGE; i < Math.min(all.length(), page * PAGE); i++) {
			JSONObject c = all.getJSONObject(i), by = server.member(c.getInt("memberId"));
			list.put(new JSONObject().put("userName", by.optString("name")).put("score", 0).put("content", c.getString("content"))
					.put("createTime", c.getString("time")).put("userPhoto", by.optString("photo")).put("children", ""));
		}
		return new JSONArray().put(new JSONObject().put("comment_count", all.length()).put("comment_list", list)).toString();
	}
}
