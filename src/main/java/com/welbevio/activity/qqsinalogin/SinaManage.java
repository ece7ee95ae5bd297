/*
 * Runs the Sina Weibo authorization and, on success, stores the returned token, expiry and uid in
 * static fields. It then starts the app's own Sina login with them. Cancel, dialog errors and
 * Weibo exceptions are ignored.
 */
package com.welbevio.activity.qqsinalogin;

import android.content.Context;
import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class SinaManage {
	public static Oauth2AccessToken oToken;
	public static String token = "";
	public static String expiresIn = "";
	public static String uid = "";
	
	Context context;
	
	public SinaManage(Context context) {
		this.context = context;
	}
	
	public void login() {
		Weibo mWeiBo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
				"http://www.app.example");
		mWeiBo.authorize(context, new MyWeiboAuthListener());
	}
	
	/**
	 * Only onComplete acts, and it must store the static fields before SinaLoginWBW.login reads
	 * them.
	 */
	class MyWeiboAuthListener implements WeiboAuthListener{

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Bundle bundle) {
			token = bundle.getString("access_token");
			expiresIn = bundle.getString("expires_in");
			uid = bundle.getString("uid");
			oToken = new Oauth2AccessToken(token, expiresIn);
			SinaLoginWBW sl = new SinaLoginWBW(context);
			sl.login();
			
		}

		@Override
		public void onError(WeiboDialogError e) {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			
		}
		
	}

}
