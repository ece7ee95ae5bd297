/*
 * Splash screen that opens the next screen after one second and then finishes. The next screen is
 * Welcome when the isFrist flag in the "wbw" preferences is absent or true, and MainActivity
 * otherwise. While it waits, it resets ShopsListServiceImpl.total and creates the image folder. It
 * also stores the screen size in the "location" preferences, marks the user online, schedules a
 * repeating broadcast alarm and starts StartService.
 */
package com.welbevio.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.welbevio.activity.appservice.StartService;
import com.welbevio.activity.welcome.Welcome;
import com.welbevio.service.impl.ShopsListServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.FileUtil;

/**
 * ***************************************************
 * <br/>ClassName: Startloadactivity
 * <br/>Description: 欢迎界面
 * <br/><br/>
 */
public class Startloadactivity extends MyActivity {

	Class cls;
	StringBuffer temp = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.splashscreen);

		this.getMyLocation();

		ShopsListServiceImpl.total = -1;

		FileUtil.mkdirs(this, "/sdcard/wbw/img/");

		SharedPreferences sp = this.getSharedPreferences("wbw", MODE_PRIVATE);
		boolean isFrist = sp.getBoolean("isFrist", true);

		cls = MainActivity.class;
		if (isFrist) {
			cls = Welcome.class;
		}
		// The runnable reads cls when it fires, after onCreate has already chosen the target.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent mainIntent = new Intent(Startloadactivity.this, cls);
				mainIntent.putExtra("iszhuce", temp.toString());
				ControllActivity.startActivity(Startloadactivity.this, mainIntent);
				Startloadactivity.this.finish();
			}
		}, 1000);
		
		// These run right after the delay is scheduled, well before the one second ends.
		this.getFbl();
		this.startNaozhong();
		this.init();
	}
	/**
	 * 
	 * init(后台服务)
	 * 
	 */
	private void init() {
		Intent intent = new Intent();
		intent.setClass(this, StartService.class);
		this.startService(intent);
	}

	private void getFbl() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width and height go in with two separate commits; a 720x1280 display stores 720 and
		// 1280.
		this.getSharedPreferences("location", MODE_PRIVATE).edit().putInt("widthPixels", dm.widthPixels)
				.commit();
		this.getSharedPreferences("location", MODE_PRIVATE).edit().putInt("heightPixels", dm.heightPixels)
				.commit();
	}

	/**
	 * 
	 * startNaozhong(启动每10秒重复的闹钟广播)
	 * 
	 */
	private void startNaozhong() {
		// isOnline is written before the alarm is scheduled.
		this.getSharedPreferences("person", MODE_PRIVATE).edit().putBoolean("isOnline", true).commit();
		AlarmManager alarms = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		String ALARM_ACTION = "wobianwangnaozhongjizhi";
		Intent intentToFire = new Intent(ALARM_ACTION);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intentToFire, 1);
		// The first broadcast fires at once, using the current elapsed time, and then every 10,000
		// ms, waking the device when it is asleep.
		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 10 * 1000,
				pi);
	}

	private void getMyLocation() {

	}

}
