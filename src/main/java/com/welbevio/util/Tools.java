/*
 * Static helpers used across the app: debug logging gated by Constans.DEBUG, date formatting
 * relative to today, lookups of the signed-in user (memberId in the "person" preferences) against
 * local SQLite tables, a background upload of the stored position, soft keyboard show and hide,
 * URL encoding, and small view and bitmap utilities. Each database helper opens its own database
 * through SqliteControll, runs one query and closes both the cursor and the database before
 * returning.
 */
package com.welbevio.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.dao.impl.SqliteControll;
import com.welbevio.widget.Constans;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Tools {

	/**
	 * 打印日志,只在Constans.DEBUG为true时打印
	 */
	public static void showLog(String tag, String msg) {
		if (Constans.DEBUG) {
			Log.d(tag, "" + msg);
		}
	}

	/**
	 * 时间显示
	 * date:yyyy-MM-dd HH:mm:ss
	 * mode 1:去年的月份(2012年6月) 2:月份(6月) 3:日(15) 4:列表显示的时间 5:"今天","去年"或"" 
	 * 不能解析的时间原样返回(mode 4)或返回""
	 */
	public static String getTime(String date, int mode) {
		Date d;
		try {
			// A new SimpleDateFormat is built per call; the class is not thread-safe, so sharing
			// one instance across threads would be unsafe.
			d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (Exception e) {
			return mode == 4 && date != null ? date : "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		Calendar now = Calendar.getInstance();
		boolean isThisYear = c.get(Calendar.YEAR) == now.get(Calendar.YEAR);
		// Today needs both the same year and the same day-of-year; the same day-of-year in another
		// year does not count.
		boolean isToday = isThisYear
				&& c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		// In mode 4 a timestamp from today shows "今天 HH:mm", one from earlier this year shows
		// "MM-dd HH:mm", and any other shows the full year. In mode 5 any earlier year, however
		// far back, gives "去年", and a future year gives "".
		switch (mode) {
		case 1:
			return new SimpleDateFormat("yyyy年M月").format(d);
		case 2:
			return new SimpleDateFormat("M月").format(d);
		case 3:
			return new SimpleDateFormat("d").format(d);
		case 4:
			if (isToday) {
				return "今天 " + new SimpleDateFormat("HH:mm").format(d);
			} else if (isThisYear) {
				return new SimpleDateFormat("MM-dd HH:mm").format(d);
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
		case 5:
			if (isToday) {
				return "今天";
			} else if (c.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
				return "去年";
			}
			return "";
		}
		// Modes outside 1 to 5 return the input unchanged.
		return date;
	}

	/**
	 * 判断是否是好友 1:自己 2:好友 3:陌生人
	 */
	public static int isFriend(Context context, int memberId) {
		// With no stored id the empty string never equals the text of an int, so the method goes
		// on to query the friend table with an empty my_id.
		String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		if (userid.equals("" + memberId)) {
			return 1;
		}
		int flag = 3;
		SQLiteDatabase sd = new SqliteControll(context).getSQLiteDatabase(0);
		Cursor c = sd.query("my_friend", null, "my_id=? and friend_id=?",
				new String[] { userid, "" + memberId }, null, null, null);
		// Only whether a matching row exists matters; none of its columns are read.
		if (c.moveToNext()) {
			flag = 2;
		}
		c.close();
		sd.close();
		return flag;
	}

	/**
	 * 我的头像地址
	 */
	public static String getMyTxUrl(Context context) {
		String url = "";
		String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		SQLiteDatabase sd = new SqliteControll(context).getSQLiteDatabase(0);
		// The serid column is matched against the stored memberId; when no row is found the result
		// stays the empty string.
		Cursor c = sd.query("my_info", null, "serid=?", new String[] { userid }, null, null, null);
		if (c.moveToNext()) {
			url = c.getString(c.getColumnIndex("tx_url"));
		}
		c.close();
		sd.close();
		return url;
	}

	/**
	 * 上传我的位置
	 */
	public static void uploadXY(Context context) {
		final String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		if ("".equals(userid)) {
			return;
		}
		// Coordinates are stored as integers scaled by one million, so dividing gives degrees, for
		// example 31230000 becomes 31.23. A missing value reads as 0.
		final double lat = context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("latitude", 0) / 1E6;
		final double lon = context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("longitude", 0) / 1E6;
		// The HTTP call runs on a new thread so a caller on the UI thread is not blocked; its
		// return value is ignored.
		new Thread() {
			@Override
			public void run() {
				GetHttpDaoImpl.getGDI().getJson("page/wap/uploadPosition?userId=" + userid
						+ "&posX=" + lat + "&posY=" + lon, null);
			}
		}.start();
	}

	/**
	 * 关闭软键盘
	 */
	public static void closeKey(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only an Activity has a focused view whose window token can close the keyboard; any other
		// context does nothing.
		if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * 弹出软键盘
	 */
	public static void popupKey(EditText et) {
		// Focus is requested first so the input method has a target view to show the keyboard for.
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 请求参数的URL编码(UTF-8),null编码为"null"
	 */
	public static String encode(String value) {
		try {
			// Every Java platform must support UTF-8, so the catch is not expected to run, and it
			// rethrows unchecked instead of forcing callers to handle a checked exception.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 添加分割线
	 */
	public static void addLine(Context context, LinearLayout ll) {
		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#DDDDDD"));
		// The height is 1 pixel, not dp, so the line stays a hairline at any screen density.
		ll.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * 压缩图片,长边不超过800
	 */
	public static Bitmap yaSuoBitmap(Bitmap bt) {
		int w = bt.getWidth();
		int h = bt.getHeight();
		int max = Math.max(w, h);
		if (max <= 800) {
			return bt;
		}
		// Example: 2000x1000 gives a scale of 0.4 and 800x400, while 3000x1001 gives 800x266
		// because the int cast truncates. Input whose long side is 800 or less is returned as the
		// same object, not a copy.
		float scale = 800f / max;
		return Bitmap.createScaledBitmap(bt, (int) (w * scale), (int) (h * scale), true);
	}

	/**
	 * 旋转90度
	 */
	public static Bitmap rotateImage(Bitmap bt) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Returns a new bitmap turned 90 degrees clockwise, so its width and height swap; the
		// source bitmap is left unchanged.
		return Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, true);
	}
}
