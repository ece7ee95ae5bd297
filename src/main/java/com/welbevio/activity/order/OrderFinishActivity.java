/*
 * Shows the order-success screen and, from its one button, closes the shopping screens that led
 * here and jumps to the user's order list under the main tab bar. onCreate wires the button and
 * reads the order code and id from the launching intent. onClick finishes each earlier screen
 * through its static context field, then finishes itself, starts the order list and switches
 * MainActivity's static tab host to the personal tab.
 */
package com.welbevio.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.serchwobian.GoodsDetailActivity;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.activity.serchwobian.ShopsListActivity;
import com.welbevio.activity.serchwobian.ShopsSpecialtyActivity;
import com.welbevio.activity.serchwobian.ShopsSpecialtyBrowseActivity;
import com.welbevio.util.ControllActivity;

public class OrderFinishActivity extends MyActivity implements View.OnClickListener {
	Button button;
	String code;
	int orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_finish);
		setMyTitle(true, "订单成功");
		prepare();
		prepareFeild();
	}

	/**
	 * Reads the extras; order_id becomes 0 when the launching intent did not supply it.
	 */
	private void prepareFeild() {
		Intent intent = getIntent();
		code = intent.getStringExtra("order_code");
		orderId = intent.getIntExtra("order_id", 0);
	}

	private void prepare() {
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button:
			// Each screen is finished through overActivity, so one whose static context is null
			// does not stop the rest of the chain.
			overActivity(MyOrderActivity.context);
			overActivity(GoodsDetailActivity.context);
			overActivity(ShopDetailsActivity.context);
			overActivity(ShopsListActivity.context);
			overActivity(ShopsSpecialtyActivity.context);
			overActivity(ShopsSpecialtyBrowseActivity.context);
			overActivity(this);
			ControllActivity.startActivity(this, MyOrderWobianActivity.class);
			// Rebuilds the main view first, so the tab host, button and current-tab id set below
			// are the rebuilt ones.
			MainActivity.initView();
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_MY_WOBIAN);
			MainActivity.mBut4.setBackgroundResource(R.drawable.font2_15);
			MainActivity.mCurTabId = R.id.channel4;
			break;
		default:
			break;
		}
	}

	/**
	 * Swallows any exception from finish, for example the NullPointerException raised when a
	 * screen was never opened and its context is still null.
	 */
	private void overActivity(Activity context) {
		try {
			context.finish();
		} catch (Exception e) {
		}
	}
}
