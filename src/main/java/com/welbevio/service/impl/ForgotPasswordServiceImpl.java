/*
 * Drives password reset: isHaveUser checks that a phone number has an account, and updatePassword
 * submits the new password, both as background requests whose replies reach requestData by type.
 * When the account is found, its name and the phone are saved in the "register" preferences and
 * ForgotPassword2 opens. A successful reset opens Register5Activity with isRegister false. In both
 * steps a status of "0" instead shows the server's message in a dialog.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.forgotpassword.ForgotPassword2;
import com.welbevio.activity.register.Register5Activity;
import com.welbevio.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgotPasswordServiceImpl extends FServiceImpl {

	Context context;
	String phoneNum = "";

	public ForgotPasswordServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * 判断用户电话号是否存在
	 * 
	 * @param phone
	 */
	public void isHaveUser(String phone) {
		// Kept so the type 1 reply can save and forward the number that was checked.
		this.phoneNum = phone;
		String action = "page/wap/accountIsExits?mobilePhone=" + phone;
		super.startThread(context, action, null, 1, true);
	}

	/**
	 * 忘记密码的修改
	 */
	public void updatePassword() {
		// Phone and password come from the "register" preferences, filled by earlier steps; absent
		// values are sent as empty strings.
		String phone = context.getSharedPreferences("register", Context.MODE_PRIVATE).getString(
				"phone", "");
		String password = context.getSharedPreferences("register", Context.MODE_PRIVATE).getString(
				"password", "");
		String action = "page/wap/forgetPassword?mobilePhone=" + Tools.encode(phone)
				+ "&password=" + Tools.encode(password);
		super.startThread(context, action, null, 2, true);
	}

	/**
	 * 当请求结束后
	 */
	@Override
	public void requestData(Message msg) {
		switch (msg.arg1) {
		case 1:
			// 判断是否有用户
			try {
				JSONObject jo = new JSONObject(msg.obj.toString());
				String status = jo.optString("status");
				if ("0".equals(status)) {
					String message = jo.optString("message");
					MyDialog md = new MyDialog();
					md.requestDialog(context, "" + message, true);
				} else {
					// 设置即跳
					JSONObject tempjo = jo.optJSONObject("AccountInfo");
					// The account name is stored under "username" before the next screen opens.
					context
							.getSharedPreferences("register", Context.MODE_PRIVATE)
							.edit()
							.putString("username",
									"" + tempjo.optString("account")).commit();
					Intent intent = new Intent();
					intent.setClass(context, ForgotPassword2.class);
					context.getSharedPreferences("register", Context.MODE_PRIVATE).edit()
							.putString("phone", phoneNum).commit();
					intent.putExtra("phone", phoneNum);
					context.startActivity(intent);
					// Wrapped because the context may not be an Activity.
					try {
						((Activity) context).finish();
					} catch (Exception e) {
					}
				}
			} catch (JSONException e) {
				Toast.makeText(context, "发生错误", 10).show();
			}
			break;
		case 2:
			try {
				JSONObject jo = new JSONObject(msg.obj.toString());
				String status = jo.optString("status");
				if ("0".equals(status)) {
					String message = jo.optString("message");
					MyDialog md = new MyDialog();
					md.requestDialog(context, "" + message, true);
				} else {
					// 跳转
					Intent intent = new Intent(context, Register5Activity.class);
					intent.putExtra("isRegister", false);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			} catch (Exception e) {
			}
			break;
		}
	}
}
