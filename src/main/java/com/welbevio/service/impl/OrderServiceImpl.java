/*
 * Confirms receipt of an order and, when the server reports status 1, opens CommentGoods for that
 * order with fromType 3.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.welbevio.activity.order.CommentGoods;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderServiceImpl extends FServiceImpl {

	Context context;
	
	int orderId = 0;
	
	public OrderServiceImpl(Context context)
	{
		this.context=context;
	}
	
	/**
	 * 确认收货
	 */
	public void ReceiptSure(int orderId)
	{
		// Kept in a field because the response handler has no other source for the order id it
		// forwards.
		this.orderId =orderId;
		String action = "page/wap/notarizeOrder";
		JSONObject jo = new JSONObject();
		try {
			jo.put("orderId", orderId);
		} catch (JSONException e) {
			
		}
		super.startThread(context, action, jo, 1,true);
	}
	
	@Override
	public void requestData(Message msg)
	{
		int who = msg.arg1;
		switch(who)
		{
			case 1:
				try 
				{
					JSONObject jo = new JSONObject(msg.obj.toString());
					// Any other status leaves the screen unchanged; a body that is not JSON is
					// only logged.
					if(jo.optInt("status")==1)
					{
						Intent intent = new Intent(context,CommentGoods.class);
						intent.putExtra("fromType", 3);//确认收货
						intent.putExtra("orderId", this.orderId);
						context.startActivity(intent);
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				break;
		}
	}
	
}
