/*
 * Shows the images named in the "listTp" extra in a swipeable pager, opened at index "item".
 * getTpList creates one MyImageView per name and loads each bitmap through showImage before
 * ViewPageUtil builds the pager. The view at the start index is published in the static image
 * field and cleared in onDestroy.
 */
package com.welbevio.activity.showimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.welbevio.activity.MyActivity;
import com.welbevio.util.MyGetImageThread;
import com.welbevio.widget.MyImageView;
import com.welbevio.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 利用ViewPage显示图片
 * 
 */
public class ViewPagerActivity extends MyActivity {
	/**
	 * Static so other code can reach the view shown at the start index. It is cleared in
	 * onDestroy.
	 */
	public static MyImageView image;
	List<String> listTp;
	int item = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyViewPager vp = new MyViewPager(this);
		vp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setContentView(vp);
		
		Intent intent = getIntent();
		// listTp must be non-null, and item must be a valid index into it, for getTpList and
		// list.get(item) to succeed.
		listTp = intent.getStringArrayListExtra("listTp");
		item = intent.getIntExtra("item", 0);
		ArrayList<View> list = getTpList(listTp);
		image=(MyImageView) list.get(item);
		ViewPageUtil vpu = new ViewPageUtil(this, vp, list, item);
		vpu.createVp();
	}

	/**
	 * 显示图片
	 * 
	 * @param name
	 *            图片名
	 * @param imageView
	 *            显示图片的组件
	 */
	private void showImage(String name, MyImageView imageView) {
		// The bitmap is fetched in the calling thread, and the view is then sized to the stored
		// screen size, defaulting to 480x800.
		Bitmap bm = MyGetImageThread.getImage(this, name);
		int w = this.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("widthPixels",
				480);
		int h = this.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("heightPixels",
				800);
		imageView.setScreenSize(this, w, h, bm);
	}

	/***
	 * 获取ViewPager 中显示的组件（每个可缩放的ImageView）
	 * 
	 * @param list
	 *            图片名列表
	 * @return 组件列表
	 */
	private ArrayList<View> getTpList(List<String> list) {
		// Every image is loaded here, one per name, before the pager is created, so the work grows
		// with the list length.
		ArrayList<View> mPageViews = new ArrayList<View>();
		for (int i = 0; i < list.size(); i++) {
			MyImageView iv = new MyImageView(this);
			showImage(list.get(i), iv);
			mPageViews.add(iv);
		}
		return mPageViews;
	}
 
	@Override
	protected void onDestroy() {
		// Clearing the static field stops it holding a view of this destroyed activity.
		image= null;
		super.onDestroy();
		
	}

}
