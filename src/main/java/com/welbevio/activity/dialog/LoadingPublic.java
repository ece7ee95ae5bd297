package com.welbevio.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welbevio.activity.R;

/**
 * 全局加载框，可在任意线程调用，显示和关闭都在主线程按调用顺序执行
 */
public class LoadingPublic {
	/** 只在主线程读写 */
	private static Dialog dialog;

	public static void startLoading(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				close();
				// 只有未关闭的Activity才能显示对话框
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					dialog = new Dialog(context, R.style.dialog);
					dialog.setContentView(R.layout.loading);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		});
	}

	public static void closeLoading() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				close();
			}
		});
	}

	private static void close() {
		if (dialog != null) {
			try {
				// 所在Activity已销毁时窗口已不存在
				dialog.dismiss();
			} catch (Exception e) {
			}
			dialog = null;
		}
	}
}
