package com.welbevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery显示图片,每项一张
 */
public class GalleryAdapter extends BaseAdapter {
	/**
	 * 已创建的图片组件
	 */
	public static List<ImageView> listiv = new ArrayList<ImageView>();
	Context mContext;
	List<Bitmap> res;

	public GalleryAdapter(Context cnt, List<Bitmap> bitmap) {
		mContext = cnt;
		res = bitmap;
		listiv.clear();
	}

	public int getCount() {
		return res.size();
	}

	public Object getItem(int position) {
		return res.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(mContext);
			iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			listiv.add(iv);
		}
		iv.setImageBitmap(res.get(position));
		return iv;
	}
}
