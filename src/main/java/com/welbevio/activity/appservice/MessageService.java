package com.welbevio.activity.appservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welbevio.service.impl.ChatMessageServiceimpl;

/**
 * 拉取最新消息，收到回复后由ChatMessageServiceimpl停止
 */
public class MessageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new ChatMessageServiceimpl(this).checkUpMsg();
		return START_NOT_STICKY;
	}
}
