/*
 * Base class for the tab screens. It stores each new instance in a static field and keeps the
 * inherited isLogin flag in step with the stored member id on create and on every resume. It also
 * makes back need two presses to exit, with a three-second window counted down on a background
 * thread.
 */
package com.welbevio.activity.tabs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.voucher.VoucherManage;

public class TabsActivity extends MyActivity{
	public static Activity context;
	boolean fristIsLogin=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	
		// Captures the login state at creation; isLogin is refreshed again on every resume.
		fristIsLogin =isLogin();
		isLogin = isLogin();
	}
	@Override
	protected void onResume() {
		super.onResume();
		isLogin = isLogin();
	}
	volatile int exitSecondsLeft=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			event.startTracking();
			// First press: open the three-second window, start the countdown, show the hint and
			// return false so super never sees the press. A second press inside the window deletes
			// the local vouchers and falls through to super.onKeyDown.
			if (exitSecondsLeft==0) {
				exitSecondsLeft=3;
				timer();
				Toast.makeText(this, "再按一次退出程序", 10).show();
				return false;
			}
			VoucherManage.deleteVoucherFromLocal(this);
		}
		
		
		
		   
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Decrements exitSecondsLeft once per second, from 3 to 0, after which back acts as a first
	 * press again.
	 */
	private void timer(){
		new Thread(){
			  public void run(){
				 for(int i=exitSecondsLeft;i>0;i--){
					 exitSecondsLeft--;
					 Log.d("oooo", "exitSecondsLeft="+exitSecondsLeft);
					 try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				 }
			  }
		}.start();
	}
	private boolean isLogin(){
		String memberId = getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		// Logged in means a non-empty member id is stored.
		if("".equals(memberId)){
			return false;
		}else{
			return true;
		}
	}

	
}
