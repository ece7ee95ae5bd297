/*
 * Shows one image, named by the "filename" extra, full screen. showImage loads it through
 * MyGetImageThread.getImage and sizes it to the screen width and height stored in the "location"
 * preferences, defaulting to 480x800.
 */
package com.welbevio.activity.showimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import com.welbevio.activity.MyActivity;
import com.welbevio.util.MyGetImageThread;
import com.welbevio.widget.MyImageView;

import java.util.List;

/**
 * 显示图片的类
 * 
 */
public class ImageViewActivity extends MyActivity {
	MyImageView image;
	List<String> listTp;
	int item = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		image = new MyImageView(this);
		Intent intent = getIntent();
		String filename = intent.getStringExtra("filename");
		listTp = intent.getStringArrayListExtra("listTp");
		item = intent.getIntExtra("item", 0);

		showImage(filename);
		setContentView(image);

	}

	/**
	 * 显示图片
	 * 
	 * @param name
	 *            图片名
	 */
	private void showImage(String name) {
		Bitmap bmp = MyGetImageThread.getImage(this, name);
		// Reads the screen size from stored preferences rather than the display, so it is only as
		// current as the last value saved there.
		int w = this.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("widthPixels",
				480);
		int h = this.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("heightPixels",
				800);
		image.setScreenSize(this, w,h, bmp);
	}

}
