/*
 * Sends a friend greeting from the stored member id to toId and shows the outcome in a dialog.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.os.Message;

import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.util.Tools;

import org.json.JSONObject;

public class SayHiServiceImpl extends FServiceImpl {
	Context context;
	public SayHiServiceImpl(Context c){
		context = c;
	}
	
	public void sendHi(String msg,String toId){
		String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		// Tag 1 routes the reply to the string overload of requestData.
		String action = "page/wap/addFriendRequest?from="+Tools.encode(userid)+"&to="+Tools.encode(toId)+"&content="+Tools.encode(msg);
		super.startThread(context, action, null, 1,true);
	}

	private void requestData(String msg){
		MyDialog md = new MyDialog();
		try{
			JSONObject jo = new JSONObject(msg);
			String message = jo.optString("message");
			String status = jo.optString("status");
			// A non-empty message always wins and is shown as a failure, even when status is 1.
			// Status 1 with no message shows success, and any other reply shows nothing. A reply
			// that is not a JSON object lands in the catch and shows the apology dialog.
			if(!"".equals(message)){
				md.requestDialog(context, ""+message, false);
			}else 
			if("1".equals(status)){
				md.requestDialog(context, "发送成功", true);
			}
		}catch(Exception e){
			md.requestDialog(context, "对不起,发送失败", false);
		}
	}
	
	@Override
	public void requestData(Message msg) {
		switch (msg.arg1) {
		case 1:
			requestData(msg.obj.toString());
			break;
		}
	}
}
