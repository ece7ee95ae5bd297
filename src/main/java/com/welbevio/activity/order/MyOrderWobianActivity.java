/*
 * Shows the order hub with one count per order state and opens the order list for the state that
 * was tapped. Setup happens only when the inherited isLogin is true. The static context field lets
 * CommentGoods call getCounts for a refresh while this screen is alive.
 */
package com.welbevio.activity.order;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.service.impl.MyOrderWobianSeviceImpl;
import com.welbevio.util.ControllActivity;

public class MyOrderWobianActivity extends MyActivity implements OnClickListener{
	public static MyOrderWobianActivity context;
	MyOrderWobianSeviceImpl mowsi;
	LinearLayout layout_button1,layout_button2,layout_button3,layout_button4,layout_button5;
	TextView tv1,tv2,tv3,tv5;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_order_wobian);
		context=this;
		// When not logged in, no views are found and mowsi stays null, so getCounts would throw.
		// CommentGoods wraps its call in a try.
		if(isLogin){
			super.setMyTitle(true, "我的订单");
			mowsi=new MyOrderWobianSeviceImpl(this);
			prepareView();
			init();
		}
	}
	private void init() {
		String userid=context.getSharedPreferences("person", MODE_PRIVATE).getString("memberId", "");
		// Resets this member's stored order count to 0 under the memberId key. The key is the
		// empty string when no member is saved.
		context.getSharedPreferences("orderCount", MODE_PRIVATE).edit().putInt(userid, 0).commit();
		getCounts();
	}
	public void getCounts(){
		// Only four counters are filled, for buttons 1, 2, 3 and 5. Button 4 has none.
		mowsi.getOrderWobianListInfo(tv1, tv2, tv3,tv5);
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_button1:
			myStartActivity(MyOrderWobianListActivity.class,1);
			break;
		case R.id.layout_button2:
			myStartActivity(MyOrderWobianListActivity.class,2);
			break;
		case R.id.layout_button3:
			myStartActivity(MyOrderWobianListActivity.class,3);
			break;
		case R.id.layout_button5:
			myStartActivity(MyOrderWobianListActivity.class,5);
			break;
		case R.id.layout_button4:
			myStartActivity(MyOrderWobianListActivity.class,4);
			break;
		case R.id.title_button_back:
			finish();
			break;
		}
	}
	private void prepareView(){
		layout_button1=(LinearLayout)findViewById(R.id.layout_button1);
		layout_button2=(LinearLayout)findViewById(R.id.layout_button2);
		layout_button3=(LinearLayout)findViewById(R.id.layout_button3);
		layout_button4=(LinearLayout)findViewById(R.id.layout_button4);
		layout_button5=(LinearLayout)findViewById(R.id.layout_button5);
		tv1=(TextView)findViewById(R.id.tv1);
		tv2=(TextView)findViewById(R.id.tv2);
		tv3=(TextView)findViewById(R.id.tv3);
		tv5=(TextView)findViewById(R.id.tv5);
		
		
		layout_button1.setOnClickListener(this);
		layout_button2.setOnClickListener(this);
		layout_button3.setOnClickListener(this);
		layout_button4.setOnClickListener(this);
		layout_button5.setOnClickListener(this);
	}
	private void myStartActivity(Class gotoClass,int type){
		// The type is passed under "type", which MyOrderWobianListActivity reads.
		ControllActivity.startOneParameter(this, gotoClass, "type", type);
	}
	@Override
	protected void onDestroy() {
		// Cleared so that callers reaching through the static field find null rather than a
		// destroyed screen.
		context=null;
		super.onDestroy();
	}

}
