/*
 * Keeps a fixed list of 20 ImageViews created up front and hands them out round-robin through
 * getItem. Each view is detached from any parent first, so the caller can add it elsewhere.
 * Because the index wraps, the 21st request returns the same view as the first, pulled out of
 * wherever it was shown.
 */
package com.welbevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MyImageViewsPool {
	List<ImageView> list;
	int item = 0;
	int count = 20;
	Context context;

	public MyImageViewsPool(Context context) {
		super();
		this.context = context;
		createImageViews();
	}

	private void createImageViews() {
		list = new ArrayList<ImageView>();
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(context);
			list.add(iv);
		}
	}

	private void destroyImageView(ImageView iv) {
		try {
			iv.setDrawingCacheEnabled(true);
			Bitmap bmp = iv.getDrawingCache();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				Log.e("qqqq", "----新建imageview");
				iv = new ImageView(context);
			}
		} catch (Exception e) {
			Log.e("myerror", "----" + e.getMessage());
			return;
		}
	}

	public List<ImageView> getList() {
		return list;
	}

	public ImageView getItem() {
		// The index is advanced before use, so with 20 views the calls return indexes 1, 2, …, 19,
		// then 0, then 1 again.
		item++;
		if (item >= list.size()) {
			item = 0;
		}
		Log.d("qqqq", "item:" + item);
		ImageView iv = list.get(item);
		ViewGroup vg = (ViewGroup) iv.getParent();
		// Detached from its old parent only, leaving its siblings; addView rejects a view that
		// still has a parent.
		if (vg != null) {
			vg.removeView(iv);
		}
		return iv;
	}
	public int getCount(){
		return list.size();
	}
}
