/*
 * Turns the server's reply to a third-party login into app state. requestData receives the
 * finished request, and LogInOutServiceImpl.loginFinish returns null on success or an error
 * message otherwise. isLoginOk then either reports the failure or runs the post-login setup. The
 * QQ and Sina subclasses start the request through startThread with code 1, the only case handled
 * here.
 */
package com.welbevio.activity.qqsinalogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.appservice.StartService;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.voucher.VoucherManage;
import com.welbevio.service.impl.FServiceImpl;
import com.welbevio.service.impl.LogInOutServiceImpl;
import com.welbevio.util.Tools;

public class LoginWBW extends FServiceImpl{
	
	Context context;
	
	public LoginWBW(Context context) {
		this.context = context;
	}

	/**
	 * Status 0 shows a toast and a dialog with the server message, and status 1 runs the setup
	 * steps; any other value skips both. The screen is finished in every case, and the cast fails
	 * silently when the context is not an Activity.
	 */
	public void isLoginOk(int status, String message) {
		if (status == 0) {
			Toast.makeText(context, "登录失败", 10).show();
			MyDialog md = new MyDialog();
			md.requestDialog(context, "" + message, false);
		} else if (status == 1) {
			Tools.uploadXY(context);
			// Resets the stored baskCount to 0 for the newly logged-in user.
			context.getSharedPreferences("bask", Context.MODE_PRIVATE).edit().putInt("baskCount", 0).commit();
			
			Intent intent = new Intent();
			intent.setClass(context, StartService.class);
			context.startService(intent);
			Toast.makeText(context, "登录成功", 10).show();
			
			VoucherManage vm = new VoucherManage(MainActivity.context);
			vm.getVoucherFromUrl(false);
		}
		try {
			((Activity)context).finish();
		} catch (Exception e) {
		}
	}

	@Override
	public void requestData(Message msg) {
		switch (msg.arg1) {
		case 1:
			// 用户登录
			String message = LogInOutServiceImpl.loginFinish(context,
					msg.obj.toString());
			// A null message means success, so status 1; any returned text is treated as a failure
			// to show.
			int status = (message == null) ? 1 : 0;
			this.isLoginOk(status, message);
			break;
		default:
			break;
		}

	}
}
