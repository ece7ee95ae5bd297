// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android, not available here): an access token, which the app only holds.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	public Oauth2AccessToken(String token, String expiresIn) {
	}
}
