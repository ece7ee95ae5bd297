/*
 * Avatar cropping screen. It decodes the image at the intent's data URI, passes it through
 * Tools.rotateImage, shows it and hands the ImageView to an ImageViewZoom helper. The rotate
 * button passes the decoded bitmap to that helper's rotate. Confirming captures a square from the
 * view's drawing cache, gives it to saveImage on MyInformActivity's static context and closes the
 * screen.
 */
package com.welbevio.activity.mywobian;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.util.ImageViewZoom;
import com.welbevio.util.Tools;

import java.io.FileNotFoundException;

public class ClipTxActivity extends MyActivity implements OnClickListener {

	ImageView back, button, imageView, rotate;
	/**
	 * Kept so the rotate button can work on the decoded image; stays null if the URI cannot be
	 * opened.
	 */
	Bitmap bt = null;
	Intent intent;
	int selected;
	ImageViewZoom ivz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clip_tx);

		ivz = new ImageViewZoom();
		intent = this.getIntent();
		selected = intent.getIntExtra("selected", 0);

		back = (ImageView) this.findViewById(R.id.back);
		button = (ImageView) this.findViewById(R.id.button);
		rotate = (ImageView) this.findViewById(R.id.rotate);
		imageView = (ImageView) this.findViewById(R.id.imageView);

		button.setOnClickListener(this);
		back.setOnClickListener(this);
		rotate.setOnClickListener(this);

		start();
	}

	private void start() {
		ContentResolver cr;
		Uri uri = intent.getData();
		cr = this.getContentResolver();
		// A FileNotFoundException is caught silently, which leaves bt null and the view without an
		// image.
		try {

			// Only with a content resolver is the URI decoded and shown. Otherwise a default
			// resource is decoded into bt but not set on the view.
			if (cr != null) {
				bt = BitmapFactory.decodeStream(cr.openInputStream(uri));
				bt = Tools.rotateImage(bt);
				imageView.setImageBitmap(bt);
			} else
				bt = BitmapFactory.decodeResource(getResources(),
						R.drawable.tx);

		} catch (FileNotFoundException e) {
		}

		// Runs even when decoding failed, so the helper is always given the view.
		ivz.setImage(this, imageView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.button:
			Bitmap bitmap = takeScreenShot(imageView);
			// The crop reaches MyInformActivity through its static context field, which must be
			// set when this screen is confirmed.
			MyInformActivity.context.saveImage(bitmap);
			finish();
			break;
		case R.id.rotate:
			ivz.rotate(this, imageView, bt);
			break;
		}
	}

	// 从视图缓存中截取一块正方形区域，顶部偏移为高度的20%
	private static Bitmap takeScreenShot(ImageView view) {

		// The drawing cache has to be enabled and built before getDrawingCache returns the
		// rendered view.
		view.setDrawingCacheEnabled(true);

		view.buildDrawingCache();

		Bitmap cache = view.getDrawingCache();
		int w = cache.getWidth();
		float h = cache.getHeight();
		double wbi = 0.2;

		// A 720×1280 cache gives a 720×720 crop starting at y = 256. The crop fits only if
		// 0.2·height + width ≤ height, meaning the width is at most 80% of the height; otherwise
		// createBitmap throws IllegalArgumentException.
		Bitmap screenShot = Bitmap.createBitmap(cache, 0, (int) (h * wbi), w, w);

		// The cache is released once the crop has been made from it.
		view.destroyDrawingCache();

		return screenShot;
	}
}
