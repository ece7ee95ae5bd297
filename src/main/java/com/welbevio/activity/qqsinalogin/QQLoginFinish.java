/*
 * Receives the outcome of the QQ authorization: on success it fetches the QQ profile and forwards
 * it to the app's own QQ login request, while errors and cancellation do nothing.
 */
package com.welbevio.activity.qqsinalogin;

import android.app.Activity;

import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginFinish {

	public static void finish(Activity context) {
		QQLoginWBW qqLogin = new QQLoginWBW(context);
		JSONObject jo = QQManage.getUserInfo();
		qqLogin.login(jo);
	}

	public static void error(Activity context, UiError e) {
		
	}

	public static void cancel(Activity context) {
		
	}

}
