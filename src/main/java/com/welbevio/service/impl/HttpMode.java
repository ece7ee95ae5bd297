/*
 * Base class for services that fetch JSON in the background and receive it back on the thread that
 * created them. startThread optionally shows a LoadingDialog, then queues a MyThread on a
 * one-thread pool, so requests run one at a time in call order. Each MyThread waits, fetches JSON
 * through the shared GetHttpDaoImpl, and posts the JSON and the dialog to handler. The handler
 * closes the dialog and calls requestData with the request type. Image downloads use a second
 * one-thread pool, so they never wait behind data requests.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.welbevio.activity.dialog.LoadingDialog;
import com.welbevio.bean.SendMessage;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.util.MyGetImageThread;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class HttpMode {

	public Context context;

	Handler handler;
	public GetHttpDaoImpl ghdi;

	public HttpMode(Context context) {

		super();
		this.context = context;

		ghdi = GetHttpDaoImpl.getGDI();
		// The no-argument Handler binds to the looper of the constructing thread. Subclasses must
		// therefore be built on a thread that has one, normally the UI thread, for requestData to
		// run there.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				
				SendMessage sm = (SendMessage) msg.obj;
				
				// 取消加载画面
				LoadingDialog l = sm.getL();
				Log.d("dddd", "l====" + l);
				if (l != null) {
					l.disShow();
				}
				// arg2 is never set by MyThread, so subclasses always receive 0 here.
				requestData(msg.arg1, msg.arg2, sm.getJson());
			}

		};

	}

	ExecutorService threadPool = Executors.newFixedThreadPool(1);

	ExecutorService threadPool2 = Executors.newFixedThreadPool(1);

	public void startGetimages(List<HashMap<String, Object>> list) {

		threadPool2.execute(new MyGetImageThread(context, list, null, 0, true));

	}

	public void startThread(ViewGroup vg, String action, JSONObject param,
			int type, boolean isShowLoding, int sleep) {
		LoadingDialog l = null;
		if (isShowLoding) {
			l = new LoadingDialog();
			l.show(context, vg);
		}
		threadPool.execute(new MyThread(context, l, action, param, type, sleep));
	}

	/**
	 * 本类的事件结束后，在此方法取到数据
	 * 
	 * @param type
	 * @param arg2
	 * @param json
	 */
	public abstract void requestData(int type, int arg2, Object json);

	/**
	 * Submitted to the pool as a Runnable: the pool's worker calls run, so this Thread is never
	 * started by itself.
	 */
	class MyThread extends Thread {
		String action;
		Context context;
		LoadingDialog l = null;
		int type;
		JSONObject param;
		int sleep;

		public MyThread(Context context, LoadingDialog l, String action,
				JSONObject param, int type, int s) {
			super();
			this.l = l;
			this.context = context;
			this.action = action;
			this.type = type;
			this.param = param;
			sleep = s;
		}

		@Override
		public void run() {
			super.run();
			try {

				// A negative sleep makes Thread.sleep throw IllegalArgumentException, which is
				// caught, so the request simply runs without delay.
				Thread.sleep(sleep);

			} catch (Exception e) {

			}
			Message msg = new Message();
			msg.arg1 = type;
			SendMessage sn = new SendMessage();
			sn.setJson(ghdi.getJson(action, param));
			sn.setL(l);
			msg.obj = sn;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

}
