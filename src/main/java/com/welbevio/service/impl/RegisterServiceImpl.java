/*
 * Sends the three account-verification requests (SMS code, code check and registration) as JSON
 * bodies through the inherited startThread, tagging them 1, 2 and 3, and handles the replies in
 * requestData by the same tags. Each reply first closes the shared loading dialog, then reads a
 * status field where 1 means success; otherwise the server's message is toasted. The code-check
 * reply is the only one parsed as an array, and what its success does depends on which screen owns
 * the service. The context must be an Activity because successful replies finish it after starting
 * the next screen.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.activity.forgotpassword.ForgotPassword2;
import com.welbevio.activity.forgotpassword.ForgotPassword3;
import com.welbevio.activity.mywobian.PhoneSetting3Activity;
import com.welbevio.activity.register.Register3Activity;
import com.welbevio.activity.register.Register5Activity;
import com.welbevio.dao.impl.GetHttpDaoImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterServiceImpl extends FServiceImpl {
	GetHttpDaoImpl ghdi = GetHttpDaoImpl.getGDI();
	Activity context;

	public RegisterServiceImpl(Activity context) {
		this.context = context;
	}

	/**
	 * 注册请求接口
	 * @param username 用户名
	 * @param password 密码
	 * @param phone 手机号码
	 */
	public void register(String username, String password, String phone) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("account", username);
			jo.put("mobilePhone", phone);
			jo.put("password", password);
		} catch (JSONException e) {
		}
		String action = "page/wap/register";
		super.startThread(context, action, jo, 3,true);
	}
	
	
	/**
	 * 验证所输入的验证码正确性
	 * @param code
	 * @param phone
	 */
	public void checkAuthCode(String code,String phone){
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobilePhone", phone);
			jo.put("code", code);
		} catch (JSONException e) {
		}
		String action = "/page/wap/checkCode";
		super.startThread(context, action, jo, 2,true);
	}

	
	/**
	 * 获取短信验证码
	 * @param phone 手机号码
	 */
	public void getAuthCode(String phone){
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobilePhone", phone);
		} catch (JSONException e) {
		}
		String action = "/page/wap/registerCode";
		super.startThread(context, action, jo, 1,true);
	}

	
	
	@Override
	public void requestData(Message msg) {
		int who = msg.arg1;
		LoadingPublic.closeLoading();
		switch (who) {
			case 1: {// requestRegisterCode发送
					try {
						// Status is read with optInt, so a missing or non-numeric status gives 0
						// and is treated as a failure.
						JSONObject jo = new JSONObject(msg.obj.toString());
						int status = jo.optInt("status");
						if (1 == status)
							Toast.makeText(context, "已发送", 10).show();
						else {
							Toast.makeText(context, "发送失败" + 
								":"+jo.optString("message"), 10).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2: {// checkCode返回
					try {
						JSONArray ja = new JSONArray(msg.obj.toString());
						// Only the first element of the reply array carries the status and
						// message.
						JSONObject jo = ja.optJSONObject(0);
						int status = jo.optInt("status");
						if (1 == status) {
							// The owning screen picks the next step: password recovery moves on to
							// its third screen, the phone-setting screen applies the new number
							// itself without navigating, and any other caller is treated as
							// registration and goes to step three.
							if (context instanceof ForgotPassword2) {
								Intent intent = new Intent();
								intent.setClass(context, ForgotPassword3.class);
								context.startActivity(intent);
								context.finish();
							} else if (context instanceof PhoneSetting3Activity) {
								((PhoneSetting3Activity) context).updatePhone();
							} else {
								Intent intent = new Intent();
								intent.setClass(context,Register3Activity.class);
								context.startActivity(intent);
								context.finish();
							}
						} else {
							String message = jo.optString("message");
							Toast.makeText(context, ""+message, 10).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 3: {// requestRegister
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
						int status = jo.optInt("status");
						// A successful registration replaces the current screen with the fifth
						// registration screen, since finish removes the current one from the back
						// stack.
						if (1 == status) {
							Intent intent = new Intent();
							intent.setClass(context, Register5Activity.class);
							context.startActivity(intent);
							context.finish();
						} else {
							String message = jo.optString("message");
							Toast.makeText(context, ""+message, 10).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}
	
	
}
