/*
 * Handles signing in and out against the server, keeping the signed-in user in SharedPreferences
 * "person" and in the local my_info table. login posts account and password to
 * page/wap/loginSubmit and passes the reply to loginFinish. On status 1, loginFinish stores
 * loginFlag and memberId, then copies user_info into my_info through inserSqliteInfo. abancan and
 * logout both end the session by setting memberId to an empty string; abancan also tells the user
 * and reinitialises the MyWobian tab.
 */
package com.welbevio.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.util.Log;

import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.tabs.MyWobian;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.dao.impl.SqliteControll;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInOutServiceImpl {

	GetHttpDaoImpl ghdi;

	public LogInOutServiceImpl() {
		ghdi = GetHttpDaoImpl.getGDI();
	}

	public String login(Context context, String username, String password) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("account", username);
			jo.put("password", password);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String json = ghdi.getJson("page/wap/loginSubmit", jo);
		return loginFinish(context, json);
	}

	/**
	 * Returns null on success, the server's message for status 0, null for any other status, and
	 * "登录错误" when the reply can't be parsed or lacks user_info. It is static so it can be fed a
	 * reply fetched elsewhere.
	 */
	public static String loginFinish(Context context, String json) {
		JSONObject jsonO;
		String message = null;
		try {
			jsonO = new JSONObject(json);
			// 登录成功,获取user_info(status=1)
			int status = jsonO.optInt("status");
			if (status == 0) {
				message = jsonO.optString("message");
			} else if (status == 1) {
				JSONObject user_info = jsonO.optJSONObject("user_info");
				// 保存在本地
				int id = user_info.optInt("id");
				int loginFlag = user_info.optInt("loginFlag");
				SharedPreferences pe = context.getSharedPreferences("person",
						Context.MODE_PRIVATE);
				Editor edit2 = pe.edit();
				// The login flag is stored under the key "loginverson".
				edit2.putInt("loginverson", loginFlag).commit();

				SharedPreferences sp3 = context.getSharedPreferences("person",
						Context.MODE_PRIVATE);
				Editor edit3 = sp3.edit();
				edit3.putString("memberId", id + "").commit();
				inserSqliteInfo(context, user_info);
			}
		} catch (Exception e) {
			message = "登录错误";
		}

		return message;
	}

	/**
	 * 被别人抢登录
	 * 
	 * @param context
	 */
	public void abancan(Context context) {
		SharedPreferences sp3 = context.getSharedPreferences("person",
				Context.MODE_PRIVATE);
		Editor edit3 = sp3.edit();
		// memberId is blanked rather than removed, so readers using an empty default see the same
		// value either way.
		edit3.putString("memberId", "").commit();
		MyDialog m = new MyDialog();
		m.requestDialog(context, "对不起您已在其他地方登录，您已被迫下线");
		try {
			// Any exception, such as when MyWobian has no live instance yet, is ignored so the
			// dialog still stands.
			MyWobian.context.init();
		} catch (Exception e) {
		}

	}

	/**
	 * 退出登录
	 * 
	 * @param context
	 */
	public void logout(Context context) {
		SharedPreferences sp3 = context.getSharedPreferences("person",
				Context.MODE_PRIVATE);
		Editor edit3 = sp3.edit();
		edit3.putString("memberId", "").commit();
	}

	/**
	 * 删除登录信息
	 * 
	 * @param context
	 */
	private void delSqliteInfo(Context context) {
		SqliteControll sct = new SqliteControll(context);
		sct.delete("my_info", null);
	}

	/**
	 * 插入登录信息
	 * 
	 * @param context
	 * @param user_info
	 */

	private static void inserSqliteInfo(Context context, JSONObject user_info) {
		SqliteControll sct = new SqliteControll(context);
		ContentValues cv = new ContentValues();

		String serid = user_info.optString("id");
		String name = user_info.optString("name");// 姓名
		SharedPreferences so = context.getSharedPreferences("person",
				Context.MODE_PRIVATE);
		so.edit().putString("loginname", name).commit();

		String signature = user_info.optString("signature");// 个性签名

		String age = "" + user_info.optInt("age");// 年龄

		String sexName = user_info.optString("sexName");

		String txUrl = user_info.optString("photo");

		String phone = user_info.optString("mobilePhone");

		// 女 becomes 2, 男 becomes 1, and 不公开 or any other or missing value becomes 3.
		int sex = 3;
		if ("女".equals(sexName)) {
			sex = 2;
		} else if ("男".equals(sexName)) {
			sex = 1;
		} else if ("不公开".equals(sexName)) {
			sex = 3;
		}
		cv.put("sex", sex);// 性别
		cv.put("serid", serid);
		cv.put("tx_url", txUrl);
		cv.put("name", name);
		cv.put("signature", signature);
		cv.put("age", age);// 年龄
		cv.put("phone", phone);

		String adress = user_info.optString("addreess");
		cv.put("adress", adress);
		// 判断我的信息表有的话更新内容,没有的话插入内容
		Cursor c = sct.query("my_info", "serid='" + serid + "'");
		if (c.getCount() != 0) {
			Log.e("mv", "已经有登录信息,更新我的信息");
			sct.update("my_info", cv, "serid='" + serid + "'");
		} else {
			Log.e("mv", "没有,添加我的信息");
			sct.addData("my_info", cv);
		}
		sct.closeCursor(c);

		// The display name ends up in prefs twice, as loginname earlier and as myname here,
		// alongside the account.
		SharedPreferences mName = context.getSharedPreferences("person",
				Context.MODE_PRIVATE);
		mName.edit().putString("myname", name).commit();
		String account = user_info.optString("account");
		SharedPreferences m2Name = context.getSharedPreferences("person",
				Context.MODE_PRIVATE);
		m2Name.edit().putString("account", account).commit();

	}

}
