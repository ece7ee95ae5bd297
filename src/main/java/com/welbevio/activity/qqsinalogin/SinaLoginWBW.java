/*
 * Sends the Sina uid and access token captured by SinaManage to the app server's Sina login
 * action, reusing LoginWBW's reply handling with request code 1.
 */
package com.welbevio.activity.qqsinalogin;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaLoginWBW extends LoginWBW {

	public SinaLoginWBW(Context context) {
		super(context);
	}

	public void login() {
		String action = "page/wap/sinaLogin";
		JSONObject jo = new JSONObject();
		try {
			// String concatenation turns a null uid or token into the text null instead of leaving
			// the key out.
			jo.put("uid", "" + SinaManage.uid);
			jo.put("access_token", "" + SinaManage.token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.startThread(context, action, jo, 1, true);
	}
}
