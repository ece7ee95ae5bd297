// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android, not available here): the authorization callbacks.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError error);

	void onWeiboException(WeiboException exception);

	void onCancel();
}
