/*
 * Sends the QQ profile, extended with the openid and access token held in QQManage, to the app
 * server's QQ login action; the reply comes back through LoginWBW.requestData as case 1.
 */
package com.welbevio.activity.qqsinalogin;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginWBW extends LoginWBW {

	public QQLoginWBW(Context context) {
		super(context);
	}

	/**
	 * jo comes from QQManage.getUserInfo, so QQManage must already hold the token from a completed
	 * authorization.
	 */
	public void login(JSONObject jo) {
		String action = "page/wap/qqLogin";
		try {
			jo.put("openId", QQManage.openid);
			jo.put("access_token", QQManage.access_token);
		} catch (JSONException e) {
		}
		super.startThread(context, action, jo, 1, true);
	}
	
}
