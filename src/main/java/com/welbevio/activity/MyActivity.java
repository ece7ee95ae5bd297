/*
 * Base activity for screens that share a slide-in/slide-out transition, a bold title bar with an
 * optional back button, and a login gate. onCreate and onResume both call scan. scan sends the
 * user to LoginChooseActivity and finishes the screen when two things hold: the screen is one of
 * the subclasses listed in instanceofThis, and no memberId is stored in the "person" preferences.
 * The back key and the title back button both finish the screen with the exit animation. The one
 * difference is ShopDetailsActivity, which checks the current order first and asks for
 * confirmation when it holds goods.
 */
package com.welbevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.mywobian.MyInformActivity;
import com.welbevio.activity.mywobian.MyPYOGAActivity;
import com.welbevio.activity.mywobian.MyVoucherAvtivity;
import com.welbevio.activity.mywobian.ReleasePYOGAActivity;
import com.welbevio.activity.mywobian.SystemSetttingActivity;
import com.welbevio.activity.order.MyOrderActivity;
import com.welbevio.activity.order.MyOrderWobianActivity;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.activity.woxin.SayHiActivity;
import com.welbevio.bean.Goods;
import com.welbevio.service.impl.MyOrderServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.Tools;

import java.util.List;

/**
 * ***************************************************
 * <br/>ClassName: MyActivity
 * <br/><br/>
 */
public class MyActivity extends Activity {
	/**
	 * Cleared only by scan when the login gate rejects this screen; nothing here sets it back to
	 * true.
	 */
	public boolean isLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any subclass sets its content view, so the entry animation applies to the
		// transition that opens this screen.
		startAnim();
		
		// finish() inside scan only schedules the close, so a subclass's onCreate still continues
		// after super.onCreate returns.
		scan();

	}

	private void startAnim() {
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	private void closeAnim() {
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the exit animation; overridePendingTransition is called
		// after finish() so it applies to this closing. Other keys go to super.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		finish();
		closeAnim();
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks the login on every return to the screen, so a memberId removed while away sends
		// the user to login on coming back.
		scan();
	}
	/**
	 * 
	 * scan(退回登录)
	 * 
	 */
	private void scan() {
		// Both conditions must hold; a screen that instanceofThis does not list is never
		// redirected, whatever the login state.
		if (this.instanceofThis() && !this.ifLogin()) {
			this.isLogin = false;
			// The login screen is started before this one finishes, so the user is not left
			// without a screen.
			ControllActivity.startActivity(this, LoginChooseActivity.class);
			this.finish();
		}

	}

	/**
	 * 
	 * ifLogin(是否已登录)
	 * 
	 * @return
	 */
	private boolean ifLogin() {
		String memberId = this.getSharedPreferences("person", Activity.MODE_PRIVATE)
				.getString("memberId", "");
		// A missing key yields the default, so a missing memberId and an empty one both count as
		// logged out.
		return !"".equals(memberId);
	}

	/**
	 * The subclasses checked here are the only screens that need a login; a new protected screen
	 * must be added to this chain, or scan lets it open without one.
	 */
	private boolean instanceofThis() {
		boolean f = false;
		if (this instanceof SayHiActivity) {
			f = true;
		} else if (this instanceof MyOrderActivity) {
			f = true;
		} else if (this instanceof MyInformActivity) {
			f = true;
		} else if (this instanceof MyPYOGAActivity) {
			f = true;
		} else if (this instanceof MyOrderWobianActivity) {
			f = true;
		} else if (this instanceof SystemSetttingActivity) {
			f = true;
		} else if (this instanceof ReleasePYOGAActivity) {
			f = true;
		} else if (this instanceof MyVoucherAvtivity) {
			f = true;
		}
		return f;
	}

	/**
	 * 
	 * setMyTitle(设置标题)
	 * 
	 * @param flag
	 * @param title
	 */
	public void setMyTitle(boolean flag, String title) {

		// Needs title_text3 and, when flag is true, title_button_back in the current layout; call
		// it only after setContentView, or findViewById returns null and this throws.
		TextView tv = (TextView) this.findViewById(R.id.title_text3);
		tv.getPaint().setFakeBoldText(true);
		tv.setText(title);
		if (flag) {
			ImageView iv = (ImageView) this.findViewById(R.id.title_button_back);
			iv.setImageResource(R.drawable.back);
			// Clicks go through MyOnclick to isBack, the same exit path the back key uses for most
			// screens.
			iv.setOnClickListener(new MyOnclick());
		}
	}

	class MyOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.title_button_back:
				isBack();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 
	 * isBack(返回)
	 * 
	 */
	private void isBack() {
		// With an empty current order the shop screen closes at once; otherwise MyDialog asks
		// whether to abandon the order and the screen stays open.
		if (this instanceof ShopDetailsActivity) {
			MyOrderServiceImpl mosi = new MyOrderServiceImpl(this);
			List<Goods> list = mosi.queryCurrentOrder(this);
			if (list.size() == 0) {
				this.finish();
				this.closeAnim();
			} else {
				MyDialog md = new MyDialog();
				md.dialog(this, 0, "是否放弃此订单?", "提示");
			}

		} else {
			this.finish();
			this.closeAnim();
		}
	}

	/**
	 * 
	 * showLog(输出日志)
	 * 
	 * @param name
	 * @param msg
	 */
	public void showLog(String name, String msg) {
		Tools.showLog(name, msg);
	}
}
