// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android, not available here): authorize answers at once with a token and uid of its own making; no key is checked.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Weibo {
	private static int count;

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}

	/** Posts onComplete with access_token, expires_in and uid to the main looper. */
	public void authorize(Context context, final WeiboAuthListener listener) {
		count++;
		final Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "3600");
		values.putString("uid", String.valueOf(1000000000L + count));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
