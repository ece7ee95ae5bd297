package com.welbevio.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevio.activity.R;
import com.welbevio.activity.appservice.StartService;
import com.welbevio.activity.voucher.VoucherManage;
import com.welbevio.service.impl.LogInOutServiceImpl;
import com.welbevio.util.Tools;

/**
 * 登录等待界面
 */
public class LoadingActivity extends Activity {
	/** 发起登录的界面，登录成功后关闭 */
	public static Activity superContext;

	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		((TextView) findViewById(R.id.loading_text2)).setText("正在登录...");
		handler = new Handler();
		String username = getIntent().getStringExtra("username");
		String password = getIntent().getStringExtra("password");
		new LoginThread(username, password).start();
	}

	/** 登录线程 */
	class LoginThread extends Thread {
		String username, password;

		public LoginThread(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		public void run() {
			final String message = new LogInOutServiceImpl().login(
					LoadingActivity.this, username, password);
			if (message == null) {
				Tools.uploadXY(LoadingActivity.this);
			}
			handler.post(new Runnable() {
				public void run() {
					loginFinish(message);
				}
			});
		}
	}

	/**
	 * 登录结束, message为null表示成功
	 */
	private void loginFinish(String message) {
		if (message == null) {
			getSharedPreferences("bask", MODE_PRIVATE).edit().putInt("baskCount", 0).commit();

			Intent intent = new Intent();
			intent.setClass(this, StartService.class);
			startService(intent);
			Toast.makeText(this, "登录成功", 10).show();

			VoucherManage vm = new VoucherManage(getApplicationContext());
			vm.getVoucherFromUrl(false);

			if (superContext != null) {
				superContext.finish();
				superContext = null;
			}
		} else {
			Toast.makeText(this, "登录失败", 10).show();
			MyDialog md = new MyDialog();
			md.requestDialog(this, "" + message, false);
		}
		finish();
	}
}
