/*
 * Base for the service classes: subclasses queue HTTP requests with startThread, and each reply
 * comes back as a Message on a Handler created in the constructor, which calls the subclass's
 * requestData with arg1 set to the caller's type and obj set to the response string. Requests and
 * image loads each run on their own single-thread pool, so jobs of one kind run one at a time in
 * submission order. Uploads use the request pool too, reporting progress to a separate handler and
 * results to a handler the caller passes in. shutDownNow stops both pools for good, while
 * refreshExecutorService replaces them.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.util.MyGetImageThread;
import com.welbevio.util.Tools;
import com.welbevio.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 线程底层类
 */
public abstract class FServiceImpl {
	public GetHttpDaoImpl ghdi = GetHttpDaoImpl.getGDI();
	private Handler handler;
	/**
	 * Created by initFHandler only when startImageThread runs; it shows which image number is
	 * being uploaded.
	 */
	Handler fHandler;// 专门用于上传使用的Handle

	public FServiceImpl() {
		// A no-argument Handler binds to the constructing thread's Looper, so subclasses are built
		// on a Looper thread such as the main thread to get requestData callbacks there.
		initHandler();
	}

	/**
	 * 调试
	 * 
	 * @param key
	 * @param value
	 */
	public void showLog(String key, String value) {
		Tools.showLog(key, value);
	}

	/**
	 * 单线程线程池，用于图像加载
	 */
	ExecutorService imageThreadPool = Executors.newFixedThreadPool(1);
	/**
	 * 单线程线程池，用于网络请求
	 */
	ExecutorService requestThreadPool = Executors.newFixedThreadPool(1);

	/**
	 * Hold the progress dialog and its view for the current upload; a new startImageThread
	 * replaces them, and MyImageThread reads these fields when it runs.
	 */
	MyDialog md;
	View v;

	/**
	 * 关闭并重建线程池
	 */
	public void refreshExecutorService() {
		// shutdownNow interrupts running jobs and drops queued ones; fresh pools are created
		// because a shut-down executor rejects new work.
		imageThreadPool.shutdownNow();
		requestThreadPool.shutdownNow();
		imageThreadPool = Executors.newFixedThreadPool(1);
		requestThreadPool = Executors.newFixedThreadPool(1);
	}

	/**
	 * 请求数据并返回
	 * 
	 * @param action
	 * @param param
	 * @return
	 */
	public String getRequestData(String action, JSONObject param) {
		return ghdi.getJson(action, param);
	}

	/**
	 * 申请线程
	 * 
	 * @param context
	 * @param action
	 * @param param
	 * @param type
	 */
	public void startThread(Context context, String action, JSONObject param,
			int type, boolean isShowLoding) {
		// This overload waits 500 ms before sending the request.
		requestThreadPool.execute(new MyThread(context, handler, action, param, type,
				isShowLoding, 500));
	}

	/**
	 * 申请线程
	 * 
	 * @param context
	 * @param action
	 * @param param
	 * @param type
	 */
	public void startThread(Context context, String action, JSONObject param,
			int type, boolean isShowLoding, int sleep) {
		requestThreadPool.execute(new MyThread(context, handler, action, param, type,
				isShowLoding, sleep));
	}

	/**
	 * 用于上传提交使用的线程
	 * 
	 * @param context
	 * @param list
	 * @param parName
	 * @param content
	 * @param handler
	 * @param action
	 * @param type
	 */
	public void startImageThread(Context context, List<File> list,
			String parName, String content, Handler handler, String action,
			int type) {
		// 显示上传进度对话框并提交上传任务
		initFHandler();
		md = new MyDialog();
		// The progress dialog is sized to the number of files to upload.
		v = md.progressBarDialog(context, list.size());
		requestThreadPool.execute(new MyImageThread(context, list, parName, content,
				handler, action, type));
	}

	/**
	 * 加载图片线程
	 * 
	 * @param list
	 */
	public void getImageThread(Context context,
			List<HashMap<String, Object>> list) {
		imageThreadPool.execute(new MyGetImageThread(context, list, null, 0, true));
	}

	public void getImageThread(Context context,
			List<HashMap<String, Object>> list, int sleep) {
		imageThreadPool.execute(new MyGetImageThread(context, list, null, sleep,
				true));
	}

	/**
	 * 初始化Handler
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				requestData(msg);
			}
		};
	}

	/**
	 * 初始化Handler,主要用于上传功能
	 */
	private void initFHandler() {
		this.fHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int who = msg.arg1;
				switch (who) {
				case 1:
					View v = (View) msg.obj;
					if (v != null) {
						TextView tv = (TextView) v.findViewById(R.id.message);
						tv.setText("正在上传第" + msg.arg2 + "张图片");
					}
					break;
				}
			}
		};
	}

	public abstract void requestData(Message msg);

	/**
	 * 提交线程[上传图片]
	 */
	class MyImageThread extends Thread {
		Context context;
		Handler handler;
		List<File> list;
		String action = "";
		int type;
		String parName, content;

		public MyImageThread(Context context, List<File> list, String parName,
				String content, Handler handler, String action, int type) {
			super();
			this.context = context;
			this.handler = handler;
			this.action = action;
			this.type = type;
			this.list = list;
			this.parName = parName;
			this.content = content;
		}

		@Override
		public void run() {
			// Collects the 1-based numbers of files whose upload threw, e.g. [2] when only the
			// second of three failed.
			List<Integer> tempList = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				try {
					Message msg2 = new Message();
					msg2.arg1 = 1;
					msg2.arg2 = i + 1;
					msg2.obj = v;
					ProgressBar progressBar = (ProgressBar) v
							.findViewById(R.id.progressBar);
					progressBar.setProgress(0);
					fHandler.sendMessage(msg2);
					String request = UploadUtil.uploadFile(progressBar, list
							.get(i), GetHttpDaoImpl.http_url
							+ "page/wap/ajaxUpload?" + parName + "=" + content);
					Message msg = new Message();
					msg.arg1 = type;
					// arg2 1 marks a per-file result; the final message with arg2 2 carries the
					// failure list, so the caller's handler tells them apart by arg2.
					msg.arg2 = 1;
					msg.obj = request;
					handler.sendMessage(msg);
				} catch (Exception e) {
					tempList.add(i + 1);
				}
			}
			Message msg = new Message();
			msg.arg1 = type;
			msg.arg2 = 2;
			msg.obj = tempList;
			handler.sendMessage(msg);

			try {
				// Wrapped so a missing dialog does not end the thread with an exception.
				md.dialog2.dismiss();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 请求线程
	 */
	class MyThread extends Thread {
		Context context;
		Handler handler;
		String action = "";
		int type;
		JSONObject param;
		boolean isShowLoding = false;
		int sleep;

		public MyThread(Context context, Handler handler, String action,
				JSONObject param, int type, boolean isShowLoding, int sleep) {
			super();
			this.context = context;
			this.handler = handler;
			this.action = action;
			this.type = type;
			this.isShowLoding = isShowLoding;
			this.param = param;
			this.sleep = sleep;
		}

		@Override
		public void run() {
			super.run();
			if (isShowLoding) {
				LoadingPublic.startLoading(context);
			}
			try {
				// An interrupt from shutdownNow only cuts the sleep short; the request below still
				// runs.
				Thread.sleep(sleep);
			} catch (Exception e) {
			}
			Message msg = new Message();
			msg.arg1 = type;
			msg.obj = ghdi.getJson(action, param);
			if (handler != null) {
				handler.sendMessage(msg);
			}
			if (isShowLoding) {
				// Closed from this worker thread right after posting, so it may close before
				// requestData has handled the reply.
				LoadingPublic.closeLoading();
			}
		}

	}

	/**
	 * 关闭掉所有的线程
	 */
	public void shutDownNow() {
		imageThreadPool.shutdownNow();
		requestThreadPool.shutdownNow();
	}
}
