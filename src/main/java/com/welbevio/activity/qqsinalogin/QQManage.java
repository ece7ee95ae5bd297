/*
 * Holds the QQ session in static fields and talks to the QQ open API. login creates the SDK
 * instance and starts authorization; on success the returned openid, token and expiry are stored,
 * pushed into the SDK and handed on to QQLoginFinish. getUserInfo, faShuoShuo and faWeibo all
 * build their query strings from the SDK's openid and token plus APP_ID. They therefore work only
 * after a login has completed and mTencent is set.
 */
package com.welbevio.activity.qqsinalogin;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.welbevio.dao.impl.GetHttpDaoImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QQManage {
	/**
	 * Set by login and null before it; every request helper reads it.
	 */
	public static Tencent mTencent = null;
	public static String APP_ID = "YOUR_QQ_APP_ID";
	public static String openid = "";
	public static String access_token = "";
	public static String expires_in = "";
	/** The QQ open API address that the profile is fetched from. */
	public static String qq_url = "https://graph.qq.com/";

	/**
	 * 登录QQ 
	 * */
	public static void login(final Activity context) {
		mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
		// The scope string requests the simple profile plus the topic, microblog and share
		// permissions used by the methods below.
		mTencent.login(context, "get_simple_userinfo,add_topic,add_t,add_share",
				new IUiListener() {

					@Override
					public void onComplete(JSONObject response) {
						doComplete(response);
					}

					protected void doComplete(JSONObject jo) {
						// A response without openid is dropped, so the stored token stays
						// unchanged and no login request is sent.
						if (!jo.isNull("openid")) {
							openid = jo.optString("openid");
							access_token = jo.optString("access_token");
							expires_in = jo.optString("expires_in");
							setinfo();
							QQLoginFinish.finish(context);
						}
					}

					@Override
					public void onError(UiError e) {
						QQLoginFinish.error(context, e);
					}

					@Override
					public void onCancel() {
						QQLoginFinish.cancel(context);
					}
				});
	}

	private static void setinfo() {
		// 给QQSDK设置openId等信息
		mTencent.setOpenId(openid);
		mTencent.setAccessToken(access_token, expires_in);
	}
	
	/**
	 * 获取用户信息
	 * */
	public static JSONObject getUserInfo() {
		String action = qq_url + "user/get_simple_userinfo?"
				+ getChongFu(mTencent);
		String json = GetHttpDaoImpl.getGDI().getGetJson(action);
		JSONObject jo = null;
		try {
			// Returns null when the reply cannot be parsed as JSON.
			jo = new JSONObject(json);
		} catch (JSONException e) {
		}
		return jo;
	}
	
	/**
	 * 获取公共参数
	 * */
	private static String getChongFu(Tencent mTencent) {
		// Values are joined without URL encoding; for example, openid A1 and token T9 give
		// openid=A1&access_token=T9&oauth_consumer_key= followed by APP_ID.
		String chongyong = "openid=" + mTencent.getOpenId()
				+ "&access_token=" + mTencent.getAccessToken()
				+ "&oauth_consumer_key=" + APP_ID;
		return chongyong;
	}
	
	/**
	 * 编码
	 * */
	private static String getBianma(String temp) {
		// If the encoding fails, the input is returned unencoded.
		try {
			temp = URLEncoder.encode(temp, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * 发表心情
	 * */
	public static String faShuoShuo(Tencent mTencent, String title,
			String summary, String url, String site, String fromurl) {
		// Each user value is URL-encoded as UTF-8 before being appended, and the raw JSON reply
		// text is returned.
		String action = "https://graph.qq.com/share/add_share?";
		action += getChongFu(mTencent);
		String bianma = getBianma(summary);
		String canshu = "&title=" + getBianma(title) + "&summary="
				+ bianma + "&url=" + getBianma(url) + "&site="
				+ getBianma(site) + "&fromurl=" + getBianma(fromurl);
		action += canshu;
		String json = GetHttpDaoImpl.getGDI().getGetJson(action);
		return json;
	}
	
	/**
	 * 发表微博
	 * */
	public static String faWeibo(Tencent mTencent, String content) {
		String action = "https://graph.qq.com/t/add_t?";
		action += getChongFu(mTencent);
		String bianma = getBianma(content);
		action += ("&content=" + bianma);
		// Sends all parameters in the query string with a null body.
		String json = GetHttpDaoImpl.getGDI().getPostJson(action, null);
		return json;
	}
	
}
