/*
 * Broadcast receiver that, after boot, schedules a repeating 5-second alarm that broadcasts its
 * own action, and on each alarm may start MessageService. A counter kept in the "chat" preferences
 * paces those starts.
 */
package com.welbevio.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.appservice.MessageService;

/**
 * 
 * @Description: 接收开机广播,和闹钟广播
 */
public class NaoZhongBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		String ALARM_ACTION = "wobianwangnaozhongjizhi";
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// 每5秒发送一次闹钟
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0,
					new Intent(ALARM_ACTION), 1);
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), 5*1000, pi);

		} else if (ALARM_ACTION.equals(action)) {

			int times_times = context.getSharedPreferences("chat",
					Context.MODE_PRIVATE).getInt("times", 0);
			System.out.println("times:"+times_times);
			// While the counter is below 120, even ticks (about every 10 seconds) start the
			// service only when MainActivity.context is set and a memberId is stored. At 120 the
			// counter resets and the service starts regardless, so 121 ticks, about 605 seconds,
			// make one cycle.
			if (times_times < 120) {
				if (times_times % 2 == 0) {
					if (MainActivity.context != null) {
						// 如果存在用户信息,则启动服务拉取最新消息
						String ownId = context.getSharedPreferences("person",
								Context.MODE_PRIVATE).getString("memberId", "");
						if (!"".equals(ownId)) {
							startPush(context);
						}
					}
				}
				times_times++;
			}else {
				times_times = 0;
				startPush(context);
			}
			// Written on every alarm so the count carries over between broadcasts, even if the
			// process is restarted.
			context.getSharedPreferences("chat", Context.MODE_PRIVATE)
			.edit().putInt("times", times_times).commit();
		}
	}

	private void startPush(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MessageService.class);
		context.startService(intent);
	}
}
