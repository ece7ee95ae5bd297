package com.welbevio.activity.appservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welbevio.service.impl.StartServiceServiceImpl;

/**
 * 后台同步服务，同步结束后由StartServiceServiceImpl停止
 */
public class StartService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new StartServiceServiceImpl(this).checkIsUpdate();
		return START_NOT_STICKY;
	}
}
