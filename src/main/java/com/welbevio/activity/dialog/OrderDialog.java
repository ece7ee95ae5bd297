package com.welbevio.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.order.CommentGoods;
import com.welbevio.service.impl.OrderServiceImpl;

/**
 * 订单操作框, type为订单状态(1-5)
 */
public class OrderDialog extends Activity implements View.OnClickListener {
	int type;
	int orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		type = getIntent().getIntExtra("type", 1);
		orderId = getIntent().getIntExtra("orderId", 0);
		if (type == 5) {
			// 去评论
			Intent intent = new Intent(this, CommentGoods.class);
			intent.putExtra("fromType", 5);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			finish();
			return;
		}
		setContentView(R.layout.my_dialog);
		TextView message = (TextView) findViewById(R.id.message);
		findViewById(R.id.ok).setOnClickListener(this);
		View cancle = findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("提示");
		switch (type) {
		case 1:
			message.setText("在线付款正在开发中");
			cancle.setVisibility(View.GONE);
			break;
		case 2:
			message.setText("等待发货...");
			cancle.setVisibility(View.GONE);
			break;
		case 3:
			message.setText("是否确认收货?");
			break;
		default:
			message.setText("交易结束");
			cancle.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok && type == 3) {
			// 确认收货,成功后进入评论
			new OrderServiceImpl(this).ReceiptSure(orderId);
		}
		finish();
	}
}
