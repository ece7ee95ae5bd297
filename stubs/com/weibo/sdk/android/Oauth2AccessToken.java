// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android, not available here): an access token with its lifetime in seconds.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;
	private final String expiresIn;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresIn = expiresIn;
	}

	public String getToken() {
		return token;
	}

	public String getExpiresIn() {
		return expiresIn;
	}
}
