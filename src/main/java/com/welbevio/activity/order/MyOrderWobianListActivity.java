/*
 * Lists the orders for the "type" extra, asking the service to fill flayout. It exposes itself
 * through a static context so CommentGoods can close it, and clears that field on destroy.
 */
package com.welbevio.activity.order;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.service.impl.MyOrderWobianSeviceImpl;

public class MyOrderWobianListActivity extends MyActivity implements OnClickListener{
	public static MyOrderWobianListActivity context;
	MyOrderWobianSeviceImpl mwsi;
	LinearLayout flayout;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_order_list_wobian);
		context=this;
		super.setMyTitle(true, "订单列表");
		mwsi=new MyOrderWobianSeviceImpl(this);
		prepareView();
		init();
	}

	private void init() {
		// The type defaults to 4 when the extra is absent.
		int type=getIntent().getIntExtra("type", 4);
		mwsi.getOrderList(flayout, type);
	}

	private void prepareView(){
		flayout=(LinearLayout)findViewById(R.id.flayout);
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_button_back:
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		context=null;
		super.onDestroy();
	}
}
