// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android, not available here): an SDK error (the stand-in never reports one).
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
