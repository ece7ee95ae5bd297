/*
 * Keeps the locally stored profile and friends in step with the server and checks for a newer app
 * version. checkIsUpdate reads the last sync timestamp for the saved member id and starts a
 * request with code 1. requestData handles code 1 through isUpdate, which saves the bask count,
 * timestamp, avatar, profile and settings, friends and friend distances through SqliteControll and
 * preferences. It then stops StartService and refreshes AddressList. checkIsUpdateApp uses code
 * 13, whose reply either opens UpdateAppInfoActivity or, when asked to, shows an up-to-date
 * dialog.
 */
package com.welbevio.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import com.welbevio.activity.R;
import com.welbevio.activity.appservice.StartService;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.dialog.UpdateAppInfoActivity;
import com.welbevio.activity.tabs.AddressList;
import com.welbevio.dao.impl.SqliteControll;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增量更新信息
 *
 */
public class StartServiceServiceImpl extends FServiceImpl {

	Context context;
	SqliteControll sc;
	/**
	 * Holds the flag from the last checkIsUpdateApp call. Case 13 reads it to decide whether to
	 * report that no update exists.
	 */
	boolean isShow = false;

	public StartServiceServiceImpl(Context context) {
		this.context = context;
		sc = new SqliteControll(context);
	}

	/**
	 * 检测是否是最新版本
	 */
	public void checkIsUpdateApp(boolean flag) {
		isShow = flag;
		// Sends the versionCode string resource so the server can compare it with its latest
		// version.
		String action = "page/wap/updateVersion?versionCode="
				+ context.getString(R.string.versionCode);
		super.startThread(context, action, null, 13, flag);
	}

	/**
	 * 检测数据是否需要更新
	 */
	public void checkIsUpdate() {
		// An empty memberId sends no request, and the service stops itself when context is a
		// StartService.
		String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		
		if (!"".equals(userid)) {
			Cursor c = sc.query("my_info", "serid='" + userid + "'");
			String timestamp = "";
			// If several rows match, the last one's timestamp is used. No rows leaves the
			// timestamp empty, and it is sent empty.
			while (c.moveToNext()) {
				timestamp = c.getString(c.getColumnIndex("timestamp"));
				if (timestamp == null) {
					timestamp = "";
				} else {
					// 数据库中的时间格式为 yyyy-MM-dd HH:mm:ss
					// 转换为服务器能接受的格式 yyyyMMddkkmmss
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					try {
						Date date = sdf.parse(timestamp);
						// If parsing fails, the raw database string is sent unchanged.
						timestamp = DateFormat.format("yyyyMMddkkmmss", date)
								.toString();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			sc.closeCursor(c);

			String action = "page/wap/synchronized?timestamp=" + timestamp
					+ "&userId=" + userid;
			// Code 1 is the case in requestData that runs isUpdate. Passing false here, as
			// checkIsUpdateApp passes its flag.
			super.startThread(context, action, null, 1, false);
		} else {
			if (context instanceof StartService) {
				((StartService) context).stopSelf();
			}
		}
	}

	/**
	 * 解析同步数据并更新本地信息
	 * 
	 * @param request
	 */
	private void isUpdate(String request) {
		
		try {
			JSONObject jo = new JSONObject(request);

			// 时间戳， memberDetail，memberPhoto，friendList
			String timestamp = jo.optString("timestamp");// 要保存的时间戳
			JSONObject memberDetail = jo.optJSONObject("memberDetail");
			JSONObject memberPhoto = jo.optJSONObject("memberPhoto");
			JSONArray friendList = jo.optJSONArray("friendList");
			JSONArray friendDistance = jo.optJSONArray("friendDistance");
			int baskCount = jo.optInt("baskCount");
			// A missing baskCount is saved as 0. Each update step below catches its own
			// exceptions, so a failing step does not stop the later ones, and the new timestamp is
			// stored even if profile or friend updates fail.
			context.getSharedPreferences("bask", context.MODE_PRIVATE).edit().putInt("baskCount", baskCount).commit();
			// 修改时间戳
			updateTimestamp(timestamp);

			// 修改我头像
			updateMemberPhoto(memberPhoto);

			// 修改我信息
			updateMyinfo(memberDetail);

			// 修改好友资料
			updateFriend(friendList);

			// 更新我与好友的距离和位置
			updatefriendDistance(friendDistance);

		} catch (JSONException e) {
		}

	}

	/**
	 * 修改时间戳
	 * 
	 * @param timestamp
	 */
	private void updateTimestamp(String timestamp) {
		Log.d("mv", "更新:updateTimestamp");
		Log.d("mv", "--更新前时间--" + timestamp);
		// The server's yyyyMMddHHmmss value is converted to the database format. If parsing fails,
		// the server string is stored as is. Single quotes are doubled for the SQL literal.
		if (timestamp != null && !"".equals(timestamp)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				try {
					Date date = sdf.parse(timestamp);
					timestamp = DateFormat.format("yyyy-MM-dd kk:mm:ss", date).toString();
				} catch (Exception e) {
				}

				String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
				sc.update("update my_info set timestamp='" + timestamp.replace("'", "''") + "' where serid='" + userid + "'");
			} catch (Exception e) {
			}
		}
		Log.d("mv", "--更新后时间--" + timestamp);
	}


	/**
	 * 修改头像
	 * 
	 * @param memberPhoto
	 */
	private void updateMemberPhoto(JSONObject memberPhoto) {
		Log.d("mv", "更新:updateMemberPhoto");
		if (memberPhoto != null
				&& !"".equals(memberPhoto)) {
			try {
				String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
				
				Cursor c = sc.query("my_info", "serid='" + userid + "'");
				String tx_file = null;
				while (c.moveToNext()) {
					tx_file = c.getString(c.getColumnIndex("tx_file"));
				}
				sc.closeCursor(c);
				// With no stored file name, the avatar file defaults to "mytx" plus the member id,
				// for example "mytx7". The photo is requested before its URL is saved.
				if (tx_file == null) {
					tx_file = "mytx" + userid;
				}
				String url = memberPhoto.optString("photo");
				
				this.updateTx(url,tx_file);
				sc.update("update my_info set tx_url='" + url.replace("'", "''") + "' where serid='" + userid + "'");
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 更新图片
	 * @param url
	 * @param filename
	 */
	private void updateTx(String url,String filename){
		// Builds the one-entry list that getImageThread takes: the url, a null iv and the file
		// name.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("url", url);
		hm.put("iv", null);
		hm.put("filename", filename);
		list.add(hm);
		super.getImageThread(context, list);
	}

	/**
	 * 更新我的个人信息及推广、聊天和定位设置
	 * 
	 * @param memberDetail
	 */
	private void updateMyinfo(JSONObject memberDetail) {
		Log.d("mv", "更新:updateMyinfo");
		if (memberDetail != null && !"".equals(memberDetail)) {
			try {
				String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
				ContentValues cv = new ContentValues();
				String name = memberDetail.optString("memberName");
				String signature = memberDetail.optString("signature");
				
				String areaName = memberDetail.optString("areaName");
				String cityName = memberDetail.optString("cityName");
				String provinceName = memberDetail.optString("provinceName");
				String adress = memberDetail.optString("addreess");
				
				//推广、聊天和定位设置
				int promotion = memberDetail.optInt("promotion");
				int visble = memberDetail.optInt("visble");
				int forthwith = memberDetail.optInt("forthwith");
				// returnBoolean maps 1 to false and any other value to true. The raw ints are also
				// stored in my_info below.
				boolean promotionB = returnBoolean(promotion);
				boolean visbleB = returnBoolean(visble);
				boolean forthwithB = returnBoolean(forthwith);
				// The keys map as follows: promotion goes to shops_sms, forthwith to shops_chat
				// and visble to show_myloacl.
				context.getSharedPreferences("system_wobian", context.MODE_PRIVATE).edit().putBoolean("shops_sms", promotionB).commit();
				context.getSharedPreferences("system_wobian", context.MODE_PRIVATE).edit().putBoolean("shops_chat", forthwithB).commit();
				context.getSharedPreferences("system_wobian", context.MODE_PRIVATE).edit().putBoolean("show_myloacl", visbleB).commit();
				
				String phone = memberDetail.optString("mobilePhone");
				int age = memberDetail.optInt("age");
				int sex = memberDetail.optInt("sexId");
				
				cv.put("forthwith", forthwith);
				cv.put("visble", visble);
				cv.put("phone", phone);
				cv.put("promotion", promotion);
				
				cv.put("area_name",areaName );
				cv.put("city_name", cityName);
				cv.put("province_name",provinceName );
				cv.put("adress",adress );
				
				cv.put("sex", sex);
				cv.put("name", name);
				cv.put("signature", signature);
				cv.put("age", age);

				// All profile fields are written to this member's my_info row in a single update.
				sc.update("my_info", cv, " serid='" + userid + "'");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 修改好友
	 * 
	 * @param ja
	 */
	private void updateFriend(JSONArray ja) {
		Log.d("mv", "更新:updateFriend");
		if (ja != null && !"".equals(ja)) {
			String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");

			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject jo = ja.optJSONObject(i);
					// A missing friendId reads as 0.
					int friendId = jo.optInt("friendId"); 
					Cursor c = sc.query("my_friend", "friend_id='" + friendId + "' and my_id ='" + userid + "'");
					ContentValues cv = new ContentValues();
					cv.put("my_id", userid);
					cv.put("friend_id", "" + friendId);
					String friendName = jo.optString("friendName");
					cv.put("nick_name", friendName);
					cv.put("note_name", friendName );
					cv.put("person_note", jo.optString("signature"));
					cv.put("person_address", jo.optString("addreess"));
					cv.put("friend_type", jo.optString("friendType"));
					cv.put("person_hot", jo.optInt("moods"));
					cv.put("person_sex", jo.optInt("sexId"));
					String tx_url = ""+ jo.optString("photo");
					cv.put("tx_url", tx_url);
					// Each member and friend pair gets its own avatar file, so member 7 and friend
					// 12 give "my_7FirendtTx_12".
					String tx_file = "my_" + userid + "FirendtTx_" + friendId;
					
					// For an existing row, the avatar is fetched again and tx_file is set only
					// when the URL differs from the stored one. An unchanged URL keeps the stored
					// file.
					while (c.moveToNext()) {
						String sqlUrl = c.getString(c.getColumnIndex("tx_url"));
						Log.v("mv", sqlUrl + "----" + tx_url);
						if ( !tx_url.equals(sqlUrl)) {
							updateTx(tx_url, tx_file);//刷新头像
							cv.put("tx_file", tx_file);
						}
					}
					// A matching row is updated. Otherwise the friend is inserted and the avatar
					// is downloaded first.
					if (c.getCount() > 0) {
						Log.d("mv", "update好友");
						sc.update("my_friend", cv, "friend_id='" + friendId+ "' and my_id='" + userid + "'");
					} else {
						Log.d("mv", "add好友");
						updateTx(tx_url, tx_file);//下载头像
						cv.put("tx_file", tx_file);
						sc.addData("my_friend", cv);
					}
					sc.closeCursor(c);
				} catch (Exception e) {
					Log.e("mv", e.getMessage());
				}
			}
		}
	}

	/**
	 * 更新我与好友距离
	 * 
	 * @param ja
	 */
	private void updatefriendDistance(JSONArray ja) {
		Log.d("mv", "更新:updatefriendDistance");
		
		if (ja != null && !"".equals(ja)) {
			String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject jo = ja.optJSONObject(i);
					int friendId = jo.optInt("friendId");
					ContentValues cv = new ContentValues();
					cv.put("need_to_me", jo.optString("distance"));
					cv.put("person_status", jo.optString("friendStatus"));
					cv.put("person_hot", jo.optInt("moods"));
					cv.put("person_address_now", jo.optString("addreess2"));
					Log.d("aaaa", "-----"+ jo.optString("distance")+"-------"+jo.optString("addreess2"));
					// Coordinates are stored as text. A missing value gives "NaN", because
					// optDouble returns NaN by default.
					cv.put("person_latitude", jo.optDouble("posX")+"");
					cv.put("person_longitude", jo.optDouble("posY")+"");

					// Only existing friend rows are updated, so distances for friends not yet in
					// my_friend have no effect.
					sc.update("my_friend", cv,"friend_id='" + friendId + "' and my_id='" + userid+ "'");
				} catch (Exception e) {
					Log.e("mv", e.getMessage());
				}
			}
		}
	}

	/**
	 * 1 gives false, and 0 or any other value gives true.
	 */
	private boolean returnBoolean(int i) {
		boolean flag = true;
		if (i == 1) {
			flag = false;
		}
		return flag;
	}

	@Override
	public void requestData(Message msg) {
		int who = msg.arg1;
		switch (who) {
		case 1:
			isUpdate(msg.obj.toString());
			
			// The service stops once the sync reply has been processed.
			if (context instanceof StartService) {
				((StartService) context).stopSelf();
			}
			
			// The flag is set even when no AddressList context exists. When one does exist,
			// myResume is also called right away.
			AddressList.isResumeFriendList = true;
			if (AddressList.context != null) {
				Log.d("oooo", "aaaaaaaa2");
				AddressList.isResumeFriendList = true;
				AddressList.context.myResume();
			}
			break;
		case 13:
			try {
				// A non-null versionInfo opens the update screen, with explan, downlaod and
				// versionNo copied under the same key names.
				JSONObject jo = new JSONObject(msg.obj.toString()).optJSONObject("versionInfo");
				if(jo!=null){
					Intent intent = new Intent();
					intent.setClass(context, UpdateAppInfoActivity.class);
					intent.putExtra("message", jo.optString("explan"));
					intent.putExtra("downlaod", jo.optString("downlaod"));
					intent.putExtra("versionNo", jo.optString("versionNo"));
					context.startActivity(intent);
				}else if(isShow){
					MyDialog md = new MyDialog();
					md.requestDialog(context, "您已经是最新版本!");
				}
				
			} catch (Exception e) {
				
			}
			
			break;
			

		default:
			break;
		}
	}

}
