/*
 * Shows pending friend requests stored in the local friends_validate table, sends accept, reject
 * and delete-friend requests to the server, and turns the replies into dialogs and local table
 * cleanup. getData inflates one row for each pending request and keys it by the requester id in
 * hm. A button click stores that id in fromId and issues the request. requestData(Message) later
 * routes the reply by msg.arg1, and the accept and reject branch deletes the local record and
 * removes the row from fLayout. fromId is the only link between a click and its reply, so it
 * always names the latest clicked row.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.appservice.StartService;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.tabs.AddressList;
import com.welbevio.dao.impl.SqliteControll;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsValidateServiceImpl extends FServiceImpl {
	Context context;
	SqliteControll sc;
	onOkClickListener onOkClickListener;
	onCancleClickListener onCancleClickListener;
	MyDialog md;
	LinearLayout fLayout;
	int fromId = 0;
	/**
	 * Maps each displayed requester id to its inflated row so the row can be removed after the
	 * reply; a later row with the same from_id replaces the earlier entry.
	 */
	HashMap<Integer, View> hm = new HashMap<Integer, View>();

	public FriendsValidateServiceImpl(Context c) {
		context = c;
		sc = new SqliteControll(context);
		md = new MyDialog();
		onOkClickListener = new onOkClickListener();
		onCancleClickListener = new onCancleClickListener();
	}

	/**
	 * 删除好友
	 * 
	 * @param friendId
	 */
	public void deleteFriend(String friendId) {
		// The current member id is read from the "person" preferences and falls back to an empty
		// string when none is stored.
		String myId = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString(
				"memberId", "");
		String action = "page/wap/deleteFriend?userId=" + myId + "&friendId="
				+ friendId;
		// Request code 7 is the value requestData(Message) sends to reqeustDelData; the local rows
		// below are deleted right away, without waiting for that reply.
		startThread(context, action, null, 7, false);
		// Integer.parseInt throws NumberFormatException for a non-numeric friendId, and then
		// neither local delete runs.
		deleteSqliteFriend(Integer.parseInt(friendId));
		deleteSqliteChats(friendId);
	}

	/**
	 * 删除聊天信息
	 * 
	 * @param friendId
	 */
	public void deleteSqliteChats(String friendId) {
		String myId = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString(
				"memberId", "");
		// Both values are wrapped by sqlEscapeString, which quotes them and doubles any single
		// quotes, so only this member's chats with that friend are removed.
		sc.delete("woxin_msg", "friend_id="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(friendId))
				+ " and my_id=" + DatabaseUtils.sqlEscapeString(myId));
	}

	/**
	 * 删除好友处理界面
	 * 
	 * @param str
	 */
	public void reqeustDelData(String str) {
		try {
			JSONObject jo = new JSONObject(str);
			String status = jo.optString("status");
			String message = jo.optString("message");
			// Only status "1" counts as success; the address list is then flagged and refreshed,
			// but only if its static context is set.
			if ("1".equals(status)) {
				md.requestDialog(context, "删除成功", false);
				Log.d("oooo", "aaaaaaaa");
				if(AddressList.context!=null){
					Log.d("oooo", "aaaaaaaa2");
					AddressList.isResumeFriendList = true;
					AddressList.context.myResume();
				}
			} else {
				if (message != null)
					md.requestDialog(context, "" + message, false);
			}
		} catch (Exception e) {
			// Any parse error, or any exception from the dialog or the refresh, ends in the
			// generic failure dialog.
			md.requestDialog(context, "对不起,删除失败", false);
		}
	}

	/**
	 * 删除SQLfriend
	 * 
	 * @param friendId
	 */
	private void deleteSqliteFriend(int friendId) {
		String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString(
				"memberId", "");
		Log.d("oooo", "删除好友：delete my_friend where friend_id='" + friendId
				+ "' and my_id='" + userid + "'");
		sc.delete("my_friend", "friend_id='" + friendId + "' and my_id='"
				+ userid + "'");
		// Sets the same refresh flag that reqeustDelData sets, so the list is marked stale even
		// before the server replies.
		AddressList.isResumeFriendList = true;
	}

	/**
	 * 同意或拒绝无返回
	 * 
	 * @param str
	 */
	private void requestData(String str, String addstr) {
		try {
			JSONObject jo = new JSONObject(str);
			String status = jo.optString("status");
			String message = jo.optString("message");
			// A non-empty server message wins over status: with message "x" and status "1", only
			// "x" is shown and StartService is not started here.
			if (message != null && !"".equals(message)) {
				MyDialog md = new MyDialog();
				md.requestDialog(context, "" + message, false);
			} else {
				if ("1".equals(status)) {
					MyDialog md = new MyDialog();
					md.requestDialog(context, "" + addstr, false);
					Intent intent = new Intent();
					intent.setClass(context, StartService.class);
					context.startService(intent);
				}
			}

		} catch (JSONException e) {

		}
		// These run after the try, so a malformed reply still deletes the pending request and
		// removes its row, using the id saved by the last click.
		delSqlite(fromId);
		myRemoveView();
	}

	/**
	 * 删除SQLite里验证数据
	 * 
	 * @param from_id
	 */
	private void delSqlite(int from_id) {
		Log.d("tt", "fromId====" + from_id);
		String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString(
				"memberId", "");
		// Deletes every stored request from that sender to this member, whatever its status.
		sc.delete("friends_validate", "from_id='" + from_id + "' and to_id='"
				+ userid + "'");
	}

	/**
	 * 得到SQLite里验证好友数据
	 */
	public void getData(LinearLayout ll) {
		fLayout = ll;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString(
				"memberId", "");
		// All requests addressed to this member are read, but rows whose status is not 1 are
		// skipped below.
		Cursor c = sc.query("friends_validate", "to_id='" + userid + "'");
		while (c.moveToNext()) {
			View v = inflater.inflate(R.layout.friends_validate_item, null);
			String name = c.getString(c.getColumnIndex("name"));
			String content = c.getString(c.getColumnIndex("content"));
			String photo = c.getString(c.getColumnIndex("photo"));
			String photo_file = c.getString(c.getColumnIndex("photo_file"));
			int status = c.getInt(c.getColumnIndex("status"));
			if (status == 1) {// 此状态是需要验证的
				TextView nametv = (TextView) v.findViewById(R.id.name);
				nametv.setText("" + name);
				TextView contenttv = (TextView) v.findViewById(R.id.content);
				contenttv.setText("" + content);
				// from_id is stored as text and parsed here; a non-numeric value throws
				// NumberFormatException out of getData.
				int from_id = Integer.parseInt(c.getString(c
						.getColumnIndex("from_id")));
				Button ok = (Button) v.findViewById(R.id.ok);
				Button cancle = (Button) v.findViewById(R.id.cancle);
				// Both buttons take the requester id as their view id, which is how the shared
				// listeners know which request was clicked.
				ok.setId(from_id);
				cancle.setId(from_id);
				hm.put(from_id, v);
				ok.setOnClickListener(onOkClickListener);
				cancle.setOnClickListener(onCancleClickListener);
				GetImageServiceImpl.getImageFile(context, photo, photo_file,
						(ImageView) v.findViewById(R.id.tx));
				ll.addView(v);
			}

		}
		sc.closeCursor(c);
	}

	class onOkClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Saved before the request so the reply handler knows which local record to delete and
			// which row to remove.
			fromId = v.getId();
			String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE)
					.getString("memberId", "");
			String action = "page/wap/addFriendResponse?from=" + userid
					+ "&to=" + v.getId() + "&status=1";
			// Code 1 routes the reply to the accept branch of requestData(Message); the reject
			// listener uses code 2 and status=0 with the same URL.
			startThread(context, action, null, 1, true);

		}

	}

	class onCancleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			fromId = v.getId();
			String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE)
					.getString("memberId", "");
			String action = "page/wap/addFriendResponse?from=" + userid
					+ "&to=" + v.getId() + "&status=" + 0;
			startThread(context, action, null, 2, true);
		}

	}

	private void myRemoveView() {
		try {
			// hm.get returns null when the id has no row; any exception from removeView is
			// ignored.
			fLayout.removeView(hm.get(fromId));
		} catch (Exception e) {

		}

	}

	@Override
	public void requestData(Message msg) {
		switch (msg.arg1) {
		case 1:
			// On accept, StartService is started after every reply, whether or not the accept
			// succeeded.
			requestData(msg.obj.toString(), "添加成功");
			Intent i = new Intent();
			i.setClass(context, StartService.class);
			context.startService(i);
			break;
		case 2:
			requestData(msg.obj.toString(), "已拒绝");
			break;
		case 7:
			reqeustDelData(msg.obj.toString());
			break;
		}

	}
}
