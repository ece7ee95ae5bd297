package com.welbevio.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * Paths are built by plain concatenation, so every directory part must end with "/".
	 */
	public static String imageFilePath = "/sdcard/wbw/img/";

	/**
	 * 创建目录
	 * 
	 * @param Path
	 */
	public static void mkdirs(Activity context, String Path) {
		// When there is no SD card, no directory is created and only the toast is shown.
		if (Tools.hasSdcard()) { // 判断SD卡是否存在
			File destDir = new File(Path);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
		} else {// 没有SD卡的情况下的提示
			// saveMyBitmap passes a null context here, so the toast is wrapped to keep a failure
			// from propagating.
			try {
				Toast.makeText(context, "没有sd卡", 20).show();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * 创建文件
	 * 
	 * @param Path
	 * @param filename
	 */
	public static void newFile(Activity context, String Path, String filename) {
		try {

			// Path must end with a separator, because it is joined directly to filename.
			File file = new File(Path + filename);
			/* 建立文件 */
			file.createNewFile();
		} catch (IOException e) {
			Toast.makeText(context, "创建文件失败", 20).show();
		}
	}

	/**
	 * 保存位图到本地
	 * 
	 * @param bitName
	 *            文件名
	 * @param mBitmap
	 *            位图
	 * @return 保存的文件, null when it could not be written
	 */
	public static File saveMyBitmap(String bitName, Bitmap mBitmap) {
		return saveImage(imageFilePath, bitName, mBitmap);
	}

	/**
	 * 保存位图
	 * 
	 * @param filePath
	 * @param bitName
	 * @param mBitmap
	 */
	public static File saveMyBitmap(String filePath, String bitName,
			Bitmap mBitmap) {
		// filePath is relative to imageFilePath and needs a trailing "/".
		mkdirs(null, imageFilePath + filePath);
		return saveImage(imageFilePath + filePath, bitName, mBitmap);
	}

	/**
	 * 删除本地图片
	 * 
	 * @param filePath
	 * @param bitName
	 */
	private static void delFile(String filePath, String bitName) {
		File f = new File(filePath + bitName + ".png");
		Log.d("mv", "删除文件");
		f.delete();
	}

	/**
	 * 保存位图
	 * 
	 * @param filePath
	 * @param bitName
	 * @param mBitmap
	 */
	private static File saveImage(String filePath, String bitName,
			Bitmap mBitmap) {
		// 确保名字不带文件类型后缀
		String[] tempstr = bitName.split("/");
		// The length check covers names made only of "/", which split into an empty array.
		if (tempstr.length != 0)
			bitName = tempstr[tempstr.length - 1];

		// The name is cut at the first ".pn": "img/b.png" gives "b" and is saved as "b.wbw", and
		// "shopname.png" gives "shopname".
		String[] tempname = bitName.split("\\.pn");
		if (tempname.length != 0)
			bitName = tempname[0];
		Log.d("tp", filePath + bitName + ".wbw");
		File f = new File(filePath + bitName + ".wbw");
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality argument has no effect. compress returns false when
			// the stream cannot be written, for example on a full card.
			if (!mBitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut))
				throw new IOException("compress");
			fOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("mv", "图片保存出错");
			f = null;
		}
		try {
			if (fOut != null)
				fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The caller gets null when the bitmap was not written.
		if (f != null)
			Log.d("mv", "图片保存成功");
		return f;
	}
}
