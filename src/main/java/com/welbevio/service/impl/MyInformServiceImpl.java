/*
 * Reads and updates the signed-in user's profile, stored in the my_info row whose serid equals
 * memberId from SharedPreferences "person". updateSqliteTx and updateSqliteInfo call the server on
 * the calling thread and update my_info only when the reply has status 1. Both report through the
 * given handler, with arg1 naming the operation (1 avatar, 2 profile) and arg2 the outcome (1
 * success, 2 failure). getSqliteMyInfo fills the edit views from my_info, then shows the avatar
 * through getSqliteTx, which uses the local file or queues a download of tx_url.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.dao.impl.SqliteControll;
import com.welbevio.util.FileUtil;
import com.welbevio.util.Tools;
import com.welbevio.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInformServiceImpl extends FServiceImpl {
	Activity context;
	SqliteControll scon;
	GetHttpDaoImpl gdi;

	public MyInformServiceImpl(Activity context) {
		super();
		this.context = context;
		scon = new SqliteControll(context);
		gdi = GetHttpDaoImpl.getGDI();
	}

	/**
	 * 上传头像并更新数据库
	 * 
	 * @param fileUrl
	 * @param file
	 * @param handler
	 * @param bt
	 */
	public void updateSqliteTx(String fileUrl, File file, Handler handler,
			Bitmap bt) {
		SharedPreferences sp = context.getSharedPreferences("person",
				Context.MODE_PRIVATE);
		String userid = sp.getString("memberId", "");
		// Blocks until the upload returns. The reply is expected as a JSON array whose first
		// object carries status and image_path.
		String request = UploadUtil
				.uploadFile(
						file,
						GetHttpDaoImpl.http_url
								+ "page/wap/ajaxUpload?userId=" + userid);
		// 更新数据库,上传头像
		System.out.println("--------request:" + request);
		Message msg = new Message();

		try {
			JSONArray ja = new JSONArray(request);
			JSONObject jo = ja.optJSONObject(0);
			int status = jo.optInt("status");
			if (status == 1) {

				// 设置图片
				msg.arg1 = 1;
				msg.arg2 = 1;
				// 更新数据库

				String tx_url = jo.optString("image_path");
				// The bitmap is saved under temp/ with the server's image_path as its name, while
				// tx_file keeps the caller's fileUrl.
				FileUtil.saveMyBitmap("temp/", tx_url, bt);

				ContentValues cv = new ContentValues();
				cv.put("tx_file", fileUrl);
				cv.put("tx_url", tx_url);
				scon.update("my_info", cv, "serid='" + userid + "'");
			} else {
				msg.arg1 = 1;
				msg.arg2 = 2;
			}
		} catch (JSONException e) {
			msg.arg1 = 1;
			msg.arg2 = 2;
		}

		handler.sendMessage(msg);

	}

	public void updateSqliteInfo(EditText my_name, TextView my_age,
			EditText my_intro, TextView my_adress, TextView my_sex,
			Handler handler) {
		SharedPreferences sp = context.getSharedPreferences("person",
				Context.MODE_PRIVATE);
		String userid = sp.getString("memberId", "");
		// action - page/wap/updateMemberInfo
		// userId 用户id
		// addreess - 地址
		// name - 姓名
		// age - 年龄
		// sexName - 性别名称（不公开/男/女）
		// signature - 签名

		String action = "page/wap/updateMemberInfo?userId=" + userid
				+ "&addreess=" + Tools.encode(my_adress.getText().toString()) + "&name="
				+ Tools.encode(my_name.getText().toString()) + "&age="
				+ Tools.encode(my_age.getText().toString()) + "&sexName="
				+ Tools.encode(my_sex.getText().toString()) + "&signature="
				+ Tools.encode(my_intro.getText().toString());
		String json = gdi.getJson(action, null);
		Message msg = new Message();
		try {
			System.out.println("json=====:" + json);
			JSONObject object = new JSONObject(json);
			int status = object.optInt("status");
			if (status == 1) {
				String sex_name = my_sex.getText().toString();
				// Maps 不公开 to 3, 男 to 1, 女 to 2, and anything else to 0, which getSqliteMyInfo
				// later leaves unshown.
				int sex = 0;
				if ("不公开".equals(sex_name)) {
					sex = 3;
				} else if ("男".equals(sex_name)) {
					sex = 1;
				} else if ("女".equals(sex_name)) {
					sex = 2;
				}

				ContentValues cv = new ContentValues();
				cv.put("name", my_name.getText().toString());
				cv.put("signature", my_intro.getText().toString());
				cv.put("sex", "" + sex);
				cv.put("age", my_age.getText().toString());
				cv.put("adress", my_adress.getText().toString());
				System.out.println("sql=" + cv);
				// The local row changes only on status 1, so a rejected edit leaves my_info as it
				// was.
				scon.update("my_info", cv, "serid='" + userid + "'");
				// 更新成功
				msg.arg1 = 2;
				msg.arg2 = 1;
			} else {
				msg.arg1 = 2;
				msg.arg2 = 2;
			}

		} catch (Exception e) {
			msg.arg1 = 2;
			msg.arg2 = 2;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 读取本地头像文件
	 * 
	 * @param faceImage
	 */
	public void getSqliteTx(ImageView faceImage) {
		SharedPreferences sp = context.getSharedPreferences("person",
				Context.MODE_PRIVATE);
		String userid = sp.getString("memberId", "");

		File file = null;
		Cursor c = scon.query("my_info", "serid='" + userid + "'");
		if (c != null) {

			if (c.moveToNext()) {
				String filePath = c.getString(c.getColumnIndex("tx_file"));
				Log.d("mv", "filePath:" + filePath);
				// new File(null) throws NullPointerException, which is caught here and leaves file
				// null, so a missing tx_file also takes the download branch.
				try {
					file = new File(filePath);
				} catch (Exception e) {

				}
				// An empty path, a null file or a file no longer on disk all fall back to
				// downloading tx_url.
				if (filePath == null || "".equals(filePath) || file == null
						|| !file.exists()) {
					System.out.println("获取远程图");
					// 图像不存在,下载
					// 获取远程图
					List<HashMap<String, Object>> listtx = new ArrayList<HashMap<String, Object>>();

					HashMap<String, Object> hm = new HashMap<String, Object>();
					String image_url = "" + c.getString(c.getColumnIndex("tx_url"));
					hm.put("url", image_url);
					hm.put("iv", faceImage);

					// The filename mytx<userid> matches the tx_file path stored below, so the next
					// call can find the file locally.
					hm.put("filename", "mytx" + userid);
					listtx.add(hm);
					super.getImageThread(context, listtx);
					// 将路径保存下来
					ContentValues cv = new ContentValues();
					// tx_file is recorded right after the download is queued, before it finishes;
					// until the file exists, later calls keep taking the download branch.
					cv.put("tx_file", FileUtil.imageFilePath + "mytx" + userid
							+ ".png");
					cv.put("tx_url", image_url);
					scon.closeCursor(c);
					scon.update("my_info", cv, "serid='" + userid + "'");
				} else {
					System.out.println("获取本地图");
					faceImage.setImageURI(Uri.fromFile(file));
				}
			}
			scon.closeCursor(c);
		}

	}

	/**
	 * 获取保存在本地数据库的头像URL
	 */
	public String getMyTxUrl() {
		SharedPreferences sp = context.getSharedPreferences("person",
				Context.MODE_PRIVATE);
		String userid = sp.getString("memberId", "");
		// Returns an empty string when no my_info row matches memberId.
		String url = "";
		Cursor c = scon.query("my_info", "serid='" + userid + "'");
		if (c.moveToNext()) {
			url = c.getString(c.getColumnIndex("tx_url"));
		}
		scon.closeCursor(c);
		return url;

	}

	/**
	 * 从数据库获取信息
	 * 
	 * @param my_name
	 * @param my_age
	 * @param my_intro
	 * @param my_adress
	 * @param my_sex
	 * @param faceImage
	 */
	public void getSqliteMyInfo(EditText my_name, TextView my_age,
			EditText my_intro, TextView my_adress, TextView my_sex,
			ImageView faceImage) {
		SharedPreferences sp = context.getSharedPreferences("person",
				Context.MODE_PRIVATE);
		String userid = sp.getString("memberId", "");
		if (userid != null) {
			Cursor c = scon.query("my_info", "serid='" + userid + "'");
			if (c != null) {
				if (c.moveToNext()) {
					String name = c.getString(c.getColumnIndex("name"));
					String signature = c.getString(c
							.getColumnIndex("signature"));
					int sex = c.getInt(c.getColumnIndex("sex"));
					String age = c.getString(c.getColumnIndex("age"));
					String adress = c.getString(c.getColumnIndex("adress"));
					scon.closeCursor(c);
					Log.d("tt", "adress:" + adress);
					// Only non-null columns overwrite the views, and a sex other than 1, 2 or 3
					// leaves my_sex unchanged.
					if (name != null) {

						my_name.setText("" + name);
					}
					if (age != null) {
						my_age.setText("" + age);
					}

					if (signature != null) {
						my_intro.setText("" + signature);
					}
					if (adress != null) {
						my_adress.setText("" + adress);
					}

					if (sex == 1) {
						my_sex.setText("男");
					} else if (sex == 2) {
						my_sex.setText("女");
					} else if (sex == 3) {
						my_sex.setText("不公开");
					}

					// Called after this cursor is closed, since getSqliteTx opens its own query on
					// the same row.
					getSqliteTx(faceImage);
				} else {
					scon.closeCursor(c);
				}
			}
		}
	}

	@Override
	public void requestData(Message msg) {

	}

}
