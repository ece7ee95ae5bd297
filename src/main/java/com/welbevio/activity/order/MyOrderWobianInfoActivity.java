/*
 * Shows one order's details. It reads the order id, code, state type, pay type and price from the
 * intent, sets the status text and action button for that state, and asks the service to fill the
 * item list and pay type text. The button's click handling goes to OrderSureButtonListener with
 * the state and numeric order id. The static context lets CommentGoods finish this screen.
 */
package com.welbevio.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.listeners.OrderSureButtonListener;
import com.welbevio.service.impl.MyOrderWobianSeviceImpl;

public class MyOrderWobianInfoActivity extends MyActivity implements OnClickListener{
	public static MyOrderWobianInfoActivity context;
	MyOrderWobianSeviceImpl mosi;
	LinearLayout flayout;
	TextView all_price,pay_type_text,code_text,status_text;
	Button button;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_order_wobian_info);
		context=this;
		mosi=new MyOrderWobianSeviceImpl(this);
		super.setMyTitle(true, "订单详情");
		prepareView();
		init();
	}
	private void init() {
		Intent intent=getIntent();
		String orderId=intent.getStringExtra("orderId");
		String code=intent.getStringExtra("code");
		// Both type and payType default to 1 when the extra is missing.
		int type=intent.getIntExtra("type", 1);
		int payType=intent.getIntExtra("payType", 1);
		String price=intent.getStringExtra("price");
		all_price.setText(""+price);
		code_text.setText(""+code);
		button.setOnClickListener(this);
		switch(type){
		case 0:
			button.setBackgroundDrawable(null);
			break;
		case 1:
			// With payType 1 the screen asks for payment. Any other pay type shows a
			// waiting-to-settle message and blanks the button.
			if(payType==1){
				status_text.setText("状态：未付款");
				button.setText("确认付款");
				button.setClickable(true);
			}else{
				status_text.setText("等待和商家结算付款");
				button.setText("");
				button.setTextColor(Color.parseColor("#FF0000"));
				button.setBackgroundDrawable(null);
			}
			break;
		case 2:
			status_text.setText("状态：等待发货...");
			button.setTextColor(Color.parseColor("#FF0000"));
			button.setBackgroundDrawable(null);
			break;
		case 3:
			status_text.setText("状态：等待确认");
			button.setText("确认收货");
			button.setClickable(true);
			break;
		case 4:
			status_text.setText("状态：已结束");
			button.setTextColor(Color.parseColor("#066601"));
			button.setBackgroundDrawable(null);
			break;
		case 5:
			status_text.setText("状态：等待评论");
			button.setText("点击评论");
			button.setClickable(true);
			break;
		}
		// This listener replaces the one set earlier. orderId must be a numeric string, since
		// Integer.parseInt throws on null or non-numeric text.
		button.setOnClickListener(new OrderSureButtonListener(this, type,Integer.parseInt(orderId)));
		mosi.getOrderWoboanInfo(flayout, orderId,pay_type_text);
	}
	private void prepareView(){
		flayout=(LinearLayout)findViewById(R.id.flayout);
		all_price=(TextView)findViewById(R.id.all_price);
		pay_type_text=(TextView)findViewById(R.id.pay_type);
		code_text=(TextView)findViewById(R.id.code);
		status_text=(TextView)findViewById(R.id.status);
		button=(Button)findViewById(R.id.button);
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Cleared so that CommentGoods finds null after this screen is gone.
		context=null;
		super.onDestroy();
	}
}
