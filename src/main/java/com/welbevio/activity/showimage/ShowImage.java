package com.welbevio.activity.showimage;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示图片
 */
public class ShowImage {

	/**
	 * 通过图片名称 显示图片 （有多张图片时，可以进行左右切换）
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            图片名
	 * @param listTp
	 *            图片列表[图片名]
	 * @param item
	 *            位置
	 */
	public static void startImageActivity(Context context, String name,
			List<String> listTp, int item) {
		Intent intent = new Intent();
		intent.setClass(context, ViewPagerActivity.class);
		intent.putExtra("filename", name);
		// The cast requires listTp to be an ArrayList. Any other List type throws
		// ClassCastException.
		intent.putStringArrayListExtra("listTp", (ArrayList<String>) listTp);
		intent.putExtra("item", item);
		context.startActivity(intent);
	}

	/**
	 * 通过图片名称 显示图片
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            图片名
	 */
	public static void startImageActivity(Context context, String name) {
		// Single-image variant: it opens ImageViewActivity with only the filename, with no list or
		// position, so there is no paging.
		Intent intent = new Intent();
		intent.setClass(context, ImageViewActivity.class);
		intent.putExtra("filename", name);
		context.startActivity(intent);
	}

}
