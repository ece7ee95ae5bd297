package com.welbevio.activity.appservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welbevio.bean.Person;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.util.GetPhoneAdressList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册后上传手机通讯录，上传完停止
 */
public class UploadFriendsService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new UploadThread().start();
		return START_NOT_STICKY;
	}

	class UploadThread extends Thread {
		@Override
		public void run() {
			try {
				String userid = getSharedPreferences("person", Context.MODE_PRIVATE)
						.getString("memberId", "");
				List<Person> list = new GetPhoneAdressList(UploadFriendsService.this).getPhoneNums();
				JSONArray friends = new JSONArray();
				for (Person p : list) {
					JSONObject jo = new JSONObject();
					jo.put("name", "" + p.getName());
					jo.put("phone", "" + p.getPhone());
					friends.put(jo);
				}
				JSONObject jo = new JSONObject();
				jo.put("userId", userid);
				jo.put("friends", friends);
				GetHttpDaoImpl.getGDI().getJson("page/wap/uploadFriends", jo);
			} catch (Exception e) {
			}
			stopSelf();
		}
	}
}
