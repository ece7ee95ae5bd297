package com.welbevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 取得照片：isCreate为true时拍照，false时从相册选取。
 * 相册返回结果码2和图片Uri，拍照返回结果码1和extras中的"data"图片。
 */
public class PhotoGraphActivity extends Activity {
	public static boolean isCreate = false;

	/** 返回给调用者的结果码 */
	private static final int RESULT_CAMERA = 1;
	private static final int RESULT_ALBUM = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 重建时系统界面已打开
		if (savedInstanceState != null) {
			return;
		}
		if (isCreate) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, RESULT_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, RESULT_ALBUM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == RESULT_ALBUM && data.getData() != null) {
				Intent intent = new Intent();
				intent.setData(data.getData());
				setResult(RESULT_ALBUM, intent);
			} else if (requestCode == RESULT_CAMERA && data.getExtras() != null) {
				Intent intent = new Intent();
				intent.putExtra("data", (Bitmap) data.getExtras().get("data"));
				setResult(RESULT_CAMERA, intent);
			}
		}
		finish();
	}
}
