/*
 * Shows the user's vouchers when logged in, handing the voucher text view and the two voucher rows
 * to MyVoucherServiceImpl to fill.
 */
package com.welbevio.activity.mywobian;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.service.impl.MyVoucherServiceImpl;

public class MyVoucherAvtivity extends MyActivity implements View.OnClickListener {

	/**
	 * Created when the object is built, before onCreate, and takes no context; the activity is
	 * passed later in init.
	 */
	MyVoucherServiceImpl mvsi = new MyVoucherServiceImpl();
	LinearLayout get_voucher, pay_voucher;
	TextView my_voucher;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_voucher);
		// The layout is always set, but when not logged in no title is set and nothing is filled.
		if (isLogin) {
			super.setMyTitle(true, "我的代金券");
			prepareView();
			init();
		}
	}

	private void init() {
		mvsi.getMyVouchers(this, my_voucher, get_voucher, pay_voucher);
	}

	private void prepareView() {
		get_voucher = (LinearLayout) findViewById(R.id.get_voucher);
		pay_voucher = (LinearLayout) findViewById(R.id.pay_voucher);
		my_voucher = (TextView) findViewById(R.id.my_voucher);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_button_back:
			finish();
			break;
		}
	}

}
