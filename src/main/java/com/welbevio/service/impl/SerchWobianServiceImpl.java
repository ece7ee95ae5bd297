/*
 * Sends the stored location to the server to look up an address, and writes a non-empty result
 * into the static place label of the search tab.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.os.Message;

import com.welbevio.activity.tabs.SerchWobian;
import com.welbevio.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class SerchWobianServiceImpl extends FServiceImpl {
	Context context;
	
	public SerchWobianServiceImpl(Context c){
		context = c;
	}
	
	
	
	/**
	 * 查询我的新地址
	 */
	public void getMyAdress(){
		// Stored coordinates are integers scaled by a million; 31230416 becomes the string
		// 31.230416.
		double la = (double)context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt(
				"latitude", 0);
		double lo = (double)context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt(
				"longitude", 0);
				
		String action = "page/wap/queryPostionInfo";
		JSONObject jo = new JSONObject();
		try {
			jo.put("posX", (""+la/1E06)); 
			jo.put("posY", (""+lo/1E06));
		} catch (JSONException e) {
		}
		super.startThread(context, action, jo, 1,false);
		
	}

	
	@Override
	public void requestData(Message msg) {
		switch (msg.arg1) {
		case 1:
			// uploadXY runs before parsing, so it happens even when the reply is not valid JSON or
			// has no address.
			Tools.uploadXY(context);
			try {
				JSONObject jo = new JSONObject(msg.obj.toString());
				String adress = jo.optString("addreess");
				if(adress!=null && !"".equals(adress)){
					SerchWobian.myplace.setText(""+adress);
				}
				break;
			} catch (JSONException e) {
			}
			
		}
	}

}
