/*
 * Changes or stops the current user's phone number on the server and copies a successful result
 * into the local my_info table. updatePhone (tag 1) and stopPhone (tag 2) store phone and userid
 * in fields before starting the request. requestData passes the reply to updateSqlitePhone, which
 * reads those fields, so each reply is applied with the values from the latest call. getMyPhoneNum
 * reads the stored number back.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.dao.impl.SqliteControll;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机设置
 *
 */
public class PhoneSettingServiceImpl extends FServiceImpl {
	Context context;
	SqliteControll sc;
	String phone;
	String userid;
	
	public PhoneSettingServiceImpl(Context context) {
		this.context = context;
		this.sc = new SqliteControll(context);
	}
	
	/**
	 * 设置手机停止使用
	 */
	public void stopPhone() { 
		// The phone is set to empty so a successful reply writes an empty number.
		phone = "";
		userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		String action = "page/wap/discontinuedMobilePhone?userId=" + userid;
		super.startThread(context, action, null, 2, true);
	}
	
	/**
	 * 系统设置
	 * @param phone
	 */
	public void updatePhone(String phone) {
		this.phone = phone;
		userid = this.context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		String action = "page/wap/systemSetting?mobilePhone="+phone+"&userId=" + userid;
		super.startThread(context, action, null, 1, true);
	}

	/**
	 * 获取手机号码
	 * @return
	 */
	public String getMyPhoneNum() {
		String userid = this.context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		Cursor c = sc.query("my_info", "serid='" + userid + "'");
		String phone = "";
		// If several rows match, the last one wins; with no row the result is "".
		while (c.moveToNext()) {
			phone = c.getString(c.getColumnIndex("phone"));
		}
		sc.closeCursor(c);
		return phone;
	}
	
	@Override
	public void requestData(Message msg) {
		int who = msg.arg1;
		switch (who) {
		case 1:
			updateSqlitePhone(msg.obj.toString(),1);
			break;
		case 2:
			updateSqlitePhone(msg.obj.toString(),2);
			break;
		}
	}
	private void updateSqlitePhone(String msg,int type) {
		try {
			JSONObject jo = new JSONObject(msg);
			String status = jo.optString("status");
			MyDialog md = new MyDialog();
			if("1".equals(status)) {
				// 转义单引号，避免号码内容破坏SQL语句
				String safePhone = phone == null ? null : phone.replace("'", "''");
				sc.update("update my_info set phone = '"+safePhone+"' where serid='"+userid+"'");
				// Type 1 reports the new number; type 2 reports that the number was stopped.
				if(type == 1) {
					md.requestDialog(context, "已修改为:"+phone, true);
				}else {
					md.requestDialog(context, "手机号已停止使用", true);
				}
			}else {
				md.requestDialog(context, "修改失败", true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
