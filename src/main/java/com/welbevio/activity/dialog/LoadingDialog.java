package com.welbevio.activity.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welbevio.activity.R;

/**
 * 在指定布局中显示加载画面
 */
public class LoadingDialog {
	ViewGroup vg;
	View v;

	public void show(Context context, ViewGroup vg) {
		this.vg = vg;
		v = LayoutInflater.from(context).inflate(R.layout.loading, vg, false);
		vg.addView(v);
	}

	public void disShow() {
		vg.removeView(v);
	}
}
