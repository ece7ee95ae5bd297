// Stand-in for the Tencent QQ open SDK (com.tencent.tauth, not available here): login answers at once with an openid and token of its own making; no key is checked.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private String openId;
	private String accessToken;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Posts onComplete with openid, access_token and expires_in to the main looper. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			response.put("expires_in", "3600");
		} catch (JSONException e) {
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
