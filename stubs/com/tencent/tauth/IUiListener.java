// Stand-in for the Tencent QQ open SDK (com.tencent.tauth, not available here): the login callbacks.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
