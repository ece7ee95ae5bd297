/*
 * Opens OrderDialog when the view is clicked, passing the type and orderId given at construction
 * as the intent extras "type" and "orderId".
 */
package com.welbevio.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welbevio.activity.dialog.OrderDialog;

/**
 * 显示订单确认操作框
 */
public class OrderSureButtonListener implements View.OnClickListener{
	int type=1;
	int orderId;
	Context context;
	public OrderSureButtonListener(Context context,int type,int orderId){
		this.type=type;
		this.orderId=orderId;
		this.context=context;
	}

	public void onClick(View v) {
		Intent intent=new Intent(context,OrderDialog.class);
		intent.putExtra("type", type);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}

}
