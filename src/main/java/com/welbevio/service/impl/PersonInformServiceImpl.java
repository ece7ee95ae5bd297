/*
 * Loads and shows a friend's profile, a chat header, a shop's online list and report or visibility
 * results, using the Activity passed in as both Context and view host. Public methods build an
 * action URL or JSON body and call startThread with a type code (1, 3, 11, 12, 13). Those same
 * codes are the cases handled in requestData(Message). Profile data is first read from the local
 * my_friend table, then refreshed from the server, and the response is written back to that table.
 * The txFilename field and the PersonPYOGAActivity statics hold the last shown avatar and name for
 * the click handler and for another screen.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.address.PersonPYOGAActivity;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.serchwobian.OnPlayPersonActivity;
import com.welbevio.activity.showimage.ShowImage;
import com.welbevio.activity.tabs.AddressList;
import com.welbevio.dao.impl.SqliteControll;
import com.welbevio.util.MyGetImageThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInformServiceImpl extends FServiceImpl implements
		OnClickListener {

	Activity context;
	SqliteControll sc;
	/**
	 * Path of the avatar opened by onClick; set either from the cached row or from a type 1 server
	 * response.
	 */
	String txFilename = "";

	public PersonInformServiceImpl(Activity context) {
		this.context = context;
		sc = new SqliteControll(context);
	}

	/**
	 * The reporter is the logged-in user's memberId from the "person" preferences, and the friend
	 * is the one reported; the reply arrives as type 13.
	 */
	public void reportFriend(String friendId, String msg) {
		String userid = context.getSharedPreferences("person",
				Context.MODE_PRIVATE).getString("memberId", "");

		String action = "page/wap/memberReport";

		JSONObject jo = new JSONObject();
		try {
			jo.put("reportId", userid);
			jo.put("beReportId", friendId);
			jo.put("reportCause", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.startThread(context, action, jo, 13, true);

	}

	/**
	 * The reply arrives as type 12, where a "visble" value of 0 allows tracking.
	 */
	public void isFriendOk(String friendId) {
		String action = "page/wap/queryFriendVisble";

		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", friendId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		super.startThread(context, action, jo, 12, true);
	}

	public void getOnLineServiceImpl(String shopId) {
		// shopId is appended to the query string as given; the reply is handled as type 11 by
		// requestOnlineData.
		String action = "page/wap/queryShopUsingList?shopId=" + shopId;
		super.startThread(context, action, null, 11, true);
	}

	public void getFriendInfo(Handler handler, int type, String mobilePhone) {
		// Spaces are stripped so a formatted number such as "138 0000 0000" is sent as
		// "13800000000".
		String s = mobilePhone.replace(" ", "");
		// Location is stored as integers scaled by 1E6, so a stored 39904200 is sent as
		// posX=39.9042; with no stored value both coordinates are 0.0.
		double la = context.getSharedPreferences("location",
				Context.MODE_PRIVATE).getInt("latitude", 0);
		double lo = context.getSharedPreferences("location",
				Context.MODE_PRIVATE).getInt("longitude", 0);

		String action = "page/wap/friendInfo?mobilePhone=" + s + "&posX="
				+ (la / 1E6) + "&posY=" + (lo / 1E6);

		super.startThread(context, action, null, type, true);
	}

	public void getFriendInfo(int id) {
		String userid = context.getSharedPreferences("person",
				Context.MODE_PRIVATE).getString("memberId", "");
		String action;
		// With no memberId stored, the request carries the position instead of userId; otherwise
		// it carries userId and no position.
		if ("".equals(userid)) {
			double la = context.getSharedPreferences("location",
					Context.MODE_PRIVATE).getInt("latitude", 0) / 1E6;
			double lo = context.getSharedPreferences("location",
					Context.MODE_PRIVATE).getInt("longitude", 0) / 1E6;
			action = "page/wap/friendInfo?friendId=" + id + "&posX=" + la
					+ "&posY=" + lo;
		} else
			action = "page/wap/friendInfo?friendId=" + id + "&userId=" + userid;

		// No cached friend: load with loading dialog (type 1), otherwise refresh silently (type 3)
		if (!getPersonInfoFroemSqlite(id))
		{
			super.startThread(context, action, null, 1, true);
		} else {

			super.startThread(context, action, null, 3, false);
		}
	}

	public void chatTitlePersonInfo(String friendId, int friendType) {
		String userid = context.getSharedPreferences("person",
				Context.MODE_PRIVATE).getString("memberId", "");
		// Type 2 is shown with a fixed label and empty note, distance and avatar, and no database
		// lookup is made.
		if (friendType == 2) {
			setInfo("商家", "", "", "");
		} else {
			Cursor c = sc.query("my_friend", "my_id="
					+ DatabaseUtils.sqlEscapeString(userid) + " and friend_id="
					+ DatabaseUtils.sqlEscapeString(friendId) + " ");

			String distence = "";
			if (c.moveToNext()) {
				distence = c.getString(c.getColumnIndex("need_to_me"));

				setInfo(c.getString(c.getColumnIndex("nick_name")),
						c.getString(c.getColumnIndex("person_note")),
						c.getString(c.getColumnIndex("need_to_me")),
						c.getString(c.getColumnIndex("tx_url")));
				// Each cursor is closed before c is reassigned, so the first query's cursor is
				// released on both branches.
				sc.closeCursor(c);
			} else {
				sc.closeCursor(c);
				// Fallback when the friend has no my_friend row: the first woxin_msg row in
				// woxin_time order for this pair supplies name, message text and photo. distence
				// is still empty here, so no distance is shown.
				c = sc.query("woxin_msg", "my_id="
						+ DatabaseUtils.sqlEscapeString(userid) + " and friend_id="
						+ DatabaseUtils.sqlEscapeString(friendId)
						+ " and woxin_type=0 and friend_type=" + friendType,
						null, "woxin_time");
				if (c.moveToNext()) {
					setInfo(c.getString(c.getColumnIndex("friend_name")),
							c.getString(c.getColumnIndex("woxin_msg")),
							distence + "", c.getString(c.getColumnIndex("photo")));
				}
				sc.closeCursor(c);
			}
		}
	}

	/**
	 * Fills the chat header. A null name or note shows as the text "null" because of the string
	 * concatenation, while distance treats null, empty and "null" all as blank.
	 */
	private void setInfo(String nick_name, String person_note,
			String need_to_me, String tx_url) {
		TextView name = (TextView) context.findViewById(R.id.name);
		TextView status = (TextView) context.findViewById(R.id.status);
		TextView distance = (TextView) context.findViewById(R.id.distance);

		ImageView tx = (ImageView) context.findViewById(R.id.tx);

		name.setText("" + nick_name);
		status.setText("" + person_note);
		if (need_to_me == null || "".equals(need_to_me)
				|| "null".equals(need_to_me)) {
			distance.setText("");
		} else {
			distance.setText("" + need_to_me);
		}
		// The avatar is loaded through getImageThread, which takes a list of maps whose "iv" key
		// holds the ImageView and whose "url" key holds the image address.
		List<HashMap<String, Object>> listTx = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hm = new HashMap<String, Object>();

		hm.put("iv", tx);
		hm.put("url", tx_url);
		listTx.add(hm);
		super.getImageThread(context, listTx);
	}

	private void requestOnlineData(String json) {
		try {
			if (context instanceof OnPlayPersonActivity) {
				OnPlayPersonActivity tempContext = (OnPlayPersonActivity) context;
				// Reads "using_list" from the first element of the top-level array. Each member is
				// appended to the activity's list without clearing it, and the adapter is told to
				// redraw once after the loop.
				JSONArray ja = new JSONArray(json).optJSONObject(0)
						.optJSONArray("using_list");

				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					int memberId = jo.optInt("memberId");
					String memberName = jo.optString("memberName");
					String photoPath = jo.optString("photoPath");
					String productNames = jo.optString("productNames");

					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("tx", "" + photoPath);
					hm.put("title", "" + memberName);
					hm.put("msg", "" + productNames);
					hm.put("memberId", memberId);

					tempContext.list.add(hm);
				}
				tempContext.msa.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whatever images setInfo registered before any failure are still requested. The loading
	 * dialog is closed in the finally block whether or not parsing succeeded.
	 */
	public void requestData(String json, int type) {
		List<HashMap<String, Object>> listTx = new ArrayList<HashMap<String, Object>>();
		try {
			setInfo(listTx, json, type);
		} catch (Exception e) {
		} finally {
			LoadingPublic.closeLoading();
		}

		getImageThread(context, listTx);
	}

	/**
	 * Returns true when a cached my_friend row exists for this user and friend. That row is shown
	 * at once, and getFriendInfo uses the result to choose the request type. It passes a count of
	 * 0 so the count label keeps its text.
	 */
	private boolean getPersonInfoFroemSqlite(int friendId) {
		boolean flag = false;
		String userid = context.getSharedPreferences("person",
				Context.MODE_PRIVATE).getString("memberId", "");
		Cursor c = sc.query("my_friend", "my_id='" + userid
				+ "' and friend_id='" + friendId + "'");
		if (c.moveToNext()) {
			flag = true;

			String distance = c.getString(c.getColumnIndex("need_to_me"));
			String nick_name = c.getString(c.getColumnIndex("nick_name"));
			String person_note = c.getString(c.getColumnIndex("person_note"));
			int person_hot = c.getInt(c.getColumnIndex("person_hot"));
			int age = c.getInt(c.getColumnIndex("age"));
			String person_status = c.getString(c
					.getColumnIndex("person_status"));
			String person_address = c.getString(c
					.getColumnIndex("person_address"));
			int person_sex = c.getInt(c.getColumnIndex("person_sex"));
			showInfo(0, distance, nick_name, person_note, person_hot, age,
					person_status, person_address, person_sex);

			Bitmap bt = MyGetImageThread.getImage(context,
					c.getString(c.getColumnIndex("tx_url")));
			ImageView tx = (ImageView) context.findViewById(R.id.tx);
			if (bt != null)
				tx.setImageBitmap(bt);

			// Records the cached avatar path for onClick and for PersonPYOGAActivity, then makes
			// the avatar clickable.
			txFilename = c.getString(c.getColumnIndex("tx_url"));
			PersonPYOGAActivity.tx_url = txFilename;
			tx.setOnClickListener(this);
		}
		sc.closeCursor(c);
		return flag;
	}

	private void setInfo(List<HashMap<String, Object>> listTx, String json,
			int type) throws Exception {
		JSONObject jo = new JSONObject(json);
		JSONObject info = jo.optJSONObject("friend_info");

		// Only type 1 (no cached row) registers the avatar for download and click. A type 3
		// refresh keeps the avatar already set from the cache.
		if (type == 1) {

			ImageView tx = (ImageView) context.findViewById(R.id.tx);

			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("iv", tx);
			hm.put("url", info.optString("photo"));
			Log.d("qqqq", "photo------" + info.optString("photo"));
			PersonPYOGAActivity.tx_url = info.optString("photo");
			listTx.add(hm);
			txFilename = info.optString("photo");
			tx.setOnClickListener(this);
		}

		int count = jo.optInt("count");

		LinearLayout pyogaFlayout = (LinearLayout) context
				.findViewById(R.id.pyogaFlayout);

		LinearLayout pyogaSlayout = (LinearLayout) context
				.findViewById(R.id.pyogaSlayout);
		// The second photo row is detached from the first when count is 0 or less and attached
		// again otherwise. Example: a count of 3 attaches the row and loads the img_list
		// thumbnails.
		if (count <= 0) {
			myRemoveView(pyogaFlayout, pyogaSlayout);
		} else {
			myAddView(pyogaFlayout, pyogaSlayout);
			JSONArray temja = jo.optJSONArray("img_list");
			getPyogaImages(listTx, temja);
		}

		if (context instanceof PersonInformActivity)
			((PersonInformActivity) context).personId = info.optInt("memberId");

		String distance = info.optString("distance");
		String nick_name = info.optString("memberName");
		String person_note = info.optString("signature");
		int person_hot = info.optInt("moods");
		int age = info.optInt("age");
		String person_status = info.optString("friendStatus");
		// Keys are read exactly as the server spells them, "addreess" included, and
		// updateFriendInfoToSql uses the same keys.
		String person_address = info.optString("addreess");
		int person_sex = info.optInt("sexId");

		showInfo(count, distance, nick_name, person_note, person_hot, age,
				person_status, person_address, person_sex);

		// The refreshed profile is written back, so the next getFriendInfo for this friend finds a
		// cached row.
		updateFriendInfoToSql(info);
	}

	private void updateFriendInfoToSql(JSONObject info) {
		String userid = context.getSharedPreferences("person",
				Context.MODE_PRIVATE).getString("memberId", "");
		ContentValues cv = new ContentValues();
		cv.put("my_id", userid);
		// Rows are matched on the string forms of my_id and friend_id, and note_name is
		// overwritten with memberName. This is an update, not an insert.
		cv.put("friend_id", "" + info.optInt("memberId"));

		cv.put("nick_name", info.optString("memberName"));
		cv.put("note_name", info.optString("memberName"));
		cv.put("need_to_me", info.optString("distance"));

		cv.put("person_note", info.optString("signature"));
		cv.put("person_status", info.optString("friendStatus"));
		cv.put("person_hot", info.optInt("moods"));
		cv.put("age", info.optInt("age"));
		cv.put("person_address", info.optString("addreess"));
		cv.put("person_sex", info.optInt("sexId"));
		sc.update("my_friend", cv, "my_id='" + userid
				+ "' and friend_id='" + info.optInt("memberId") + "'");

	}

	private void showInfo(int pyogaCount, String distanceT, String memberName,
			String signature, int moods, int age, String friendStatus,
			String adress, int sexId) {
		// Name and distance are kept in static fields of PersonPYOGAActivity so that screen can
		// read them later.
		PersonPYOGAActivity.personNmae = memberName;
		PersonPYOGAActivity.distence = distanceT;
		TextView name = (TextView) context.findViewById(R.id.name);
		TextView sex = (TextView) context.findViewById(R.id.sex);
		TextView distance = (TextView) context.findViewById(R.id.distance);
		TextView popularity = (TextView) context
				.findViewById(R.id.popularity);
		TextView status = (TextView) context.findViewById(R.id.status);
		TextView address = (TextView) context.findViewById(R.id.address);
		TextView dasd = (TextView) context.findViewById(R.id.dasd);
		TextView pyoga_count = (TextView) context
				.findViewById(R.id.pyoga_count);

		// The layout may lack this view, and a count of 0 leaves its existing text, which the
		// cached path relies on.
		if (pyoga_count != null && pyogaCount != 0)
			pyoga_count.setText("晒一晒【" + pyogaCount + "】");

		distance.setText("" + distanceT);
		name.setText("" + memberName);

		dasd.setText("" + signature);

		popularity.setText("人气：" + moods);

		// 1 and 2 pick their symbol and drawable; any other sexId shows the age alone.
		sex.setText("" + age);

		status.setText("" + friendStatus);

		address.setText("" + adress);
		if (sexId == 1) {
			sex.setText("♂" + age);
			sex.setBackgroundResource(R.drawable.boy);
		} else if (sexId == 2) {
			sex.setText("♀" + age);
			sex.setBackgroundResource(R.drawable.gril);
		} else {
			sex.setBackgroundResource(R.drawable.sexn);
		}
	}

	private void getPyogaImages(List<HashMap<String, Object>> listTx,
			JSONArray temja) {
		if (temja != null) {
			for (int i = 0; i < temja.length(); i++) {
				JSONObject tempjo = temja.optJSONObject(i);
				ImageView iv = null;
				// Position i maps to view im(i+1); for example, i = 2 falls in case 3 and uses
				// im3. Only the first five entries get a view.
				switch (i + 1) {
				case 1:
					iv = (ImageView) context.findViewById(R.id.im1);
					break;
				case 2:
					iv = (ImageView) context.findViewById(R.id.im2);
					break;
				case 3:
					iv = (ImageView) context.findViewById(R.id.im3);
					break;
				case 4:
					iv = (ImageView) context.findViewById(R.id.im4);
					break;
				case 5:
					iv = (ImageView) context.findViewById(R.id.im5);
					break;
				default:
					break;
				}
				HashMap<String, Object> hm2 = new HashMap<String, Object>();
				hm2.put("iv", iv);
				hm2.put("url", tempjo.optString("imgPathMin"));
				listTx.add(hm2);
			}
		}
	}

	/**
	 * addView throws IllegalStateException when the child already has a parent, so repeated type 1
	 * and type 3 responses that add the row again are tolerated.
	 */
	private void myAddView(ViewGroup layout, View v) {
		try {
			layout.addView(v);
		} catch (Exception e) {
		}
	}

	/**
	 * Removal is guarded the same way, so a missing layout or an already detached row does not
	 * stop the rest of setInfo.
	 */
	private void myRemoveView(ViewGroup layout, View v) {
		try {
			layout.removeView(v);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Opens the avatar most recently stored in txFilename, from either the cache or the
		// server.
		ShowImage.startImageActivity(context, txFilename);
	}

	@Override
	public void requestData(Message msg) {

		// arg1 carries the type code given to startThread, and msg.obj carries the response text.
		int who = msg.arg1;
		switch (who) {
		case 1:
			requestData(msg.obj.toString(), 1);
			break;
		case 2:
			// Type 2 hands the raw response to the hosting AddressList; any other host makes the
			// cast fail, and that exception is caught.
			try {
				((AddressList) context).getPersonInfo(msg.obj.toString());
			} catch (Exception e) {
			}
			break;
		case 3:
			requestData(msg.obj.toString(), 3);

			break;
		case 11:
			requestOnlineData(msg.obj.toString());
			break;
		case 12:
			try {
				JSONObject jo = new JSONObject(msg.obj.toString());
				int visble = jo.optInt("visble");
				// Tracking starts only when the server reports visble 0 and the host is
				// PersonInformActivity; every other case shows the refusal dialog.
				if (visble == 0 && context instanceof PersonInformActivity) {
					((PersonInformActivity) context).track();
				} else {
					MyDialog md = new MyDialog();
					md.requestDialog(context, "对不起，对方已经设置隐藏位置信息您无权查看!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 13:
			// Type 13 always shows the confirmation dialog and does not read the response.
			MyDialog md = new MyDialog();
			md.requestDialog(context, "举报成功，感谢您的回馈。如果核实成功，我们将立即封号!", true);
			break;
		}
	}
}
