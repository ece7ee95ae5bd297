/*
 * Sends the user's account settings to the server and handles the replies. updateStatus and update
 * both read the member id from the "person" preferences and start a request through startThread.
 * updateStatus passes 2 as the fourth argument and update passes 1. requestData switches on
 * msg.arg1 with those same two values, sending each reply to statusRequestData or
 * updatePasswordRequest. The status reply is handled with the slipButton, pName and flag saved by
 * the most recent updateStatus call, so a second call before the first reply arrives replaces the
 * values the first reply will use.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.widget.SlipButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SystemSettingServiceImpl extends FServiceImpl {

	/**
	 * Written by updateStatus and read by statusRequestData when the reply arrives; only the
	 * values of the latest call are kept.
	 */
	Context context;
	String pName;
	SlipButton slipButton;
	boolean flag;

	public SystemSettingServiceImpl(Context context) {
		this.context = context;
	}

	// 状态
	public void updateStatus(SlipButton slipButton, String pName, String name,
			boolean flag) {
		this.slipButton = slipButton;
		this.pName = pName;
		this.flag = flag;
		// The value sent is the inverse of flag: flag true sends name=0 and flag false sends
		// name=1.
		int value = 0;
		if (!flag) {
			value = 1;
		}
		// An absent memberId gives an empty string, which is still sent as userId.
		String userid = context.getSharedPreferences("person",
				Context.MODE_PRIVATE).getString("memberId", "");
		String action = "page/wap/systemSetting?" + name + "=" + value
				+ "&userId=" + encodeParam(userid);
		super.startThread(context, action, null, 2, true);
	}

	private static String encodeParam(String value) {
		// String.valueOf turns a null argument into the text "null" before encoding, so null never
		// reaches URLEncoder.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the platform, so the catch only returns the unencoded
			// text as a fallback.
			return text;
		}
	}

	// 密码
	public void update(String oldPasswpord, String newPassword) {
		String userid = context.getSharedPreferences("person",
				Context.MODE_PRIVATE).getString("memberId", "");
		String action;
		action = "page/wap/systemSetting?password=" + encodeParam(oldPasswpord)
				+ "&newPassword=" + encodeParam(newPassword) + "&userId="
				+ encodeParam(userid);
		super.startThread(context, action, null, 1, true);
	}

	// 密码
	private void updatePasswordRequest(String request) {
		MyDialog md = new MyDialog();
		try {
			JSONObject jo = new JSONObject(request);
			String status = jo.optString("status");
			// Status "1" shows the success text, and "0" shows the server's message. Any other
			// status, or a reply that is not JSON, shows the generic failure text.
			if ("1".equals(status)) {
				md.requestDialog(context, "密码修改成功", true);
			} else if ("0".equals(status)) {
				String message = "" + jo.optString("message");
				md.requestDialog(context, message, true);
			} else {
				md.requestDialog(context, "修改失败!", true);
			}
		} catch (Exception e) {
			md.requestDialog(context, "修改失败!", true);
		}
	}

	// 状态
	private void statusRequestData(String request) {
		try {
			JSONObject jo = new JSONObject(request);
			String status = jo.optString("status");
			// On "1" the new state is stored under pName in "system_wobian". On "0" or a parse
			// error the button goes back to !flag. Any other status changes neither the button nor
			// the preferences.
			if ("1".equals(status)) {
				SharedPreferences sp1 = context.getSharedPreferences(
						"system_wobian", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp1
						.edit();
				ed.putBoolean(pName, flag).commit();
			} else if ("0".equals(status)) {
				slipButton.setChecked(!flag);
			}
		} catch (JSONException e) {
			Log.d("tt", e.getMessage());
			slipButton.setChecked(!flag);
		}
	}

	@Override
	public void requestData(Message msg) {
		int who = msg.arg1;
		switch (who) {
		case 1:
			// msg.obj must be non-null; its text is parsed as JSON by the handler.
			updatePasswordRequest(msg.obj.toString());
			break;
		case 2:
			statusRequestData(msg.obj.toString());
			break;
		default:
			break;
		}
	}
}
