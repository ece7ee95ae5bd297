/*
 * Loads images for views: from a local file when one exists, otherwise through MyGetImageThread,
 * or by fetching a batch on a background thread and handing each bitmap back to a caller's
 * Handler. getImages and setImageBit work as a pair. The first posts messages with arg1 7766 that
 * carry the view under "iv" and the bitmap under "bt", and the receiving handler calls the second
 * on its own thread. Fetched bitmaps are also appended to ShopsSpecialtyActivity.listbt when that
 * list exists.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.welbevio.activity.R;
import com.welbevio.activity.serchwobian.ShopsSpecialtyActivity;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.util.ImageUtil;
import com.welbevio.util.MyGetImageThread;
import com.welbevio.widget.MyImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetImageServiceImpl {

	/**
	 * 多图片下载
	 * 
	 * @param context
	 * @param list
	 * @param handler
	 */
	public void getImages(final Context context,
			final List<HashMap<String, Object>> list, final Handler handler) {
		new Thread() {
			public void run() {
				super.run();
				// A null list sends no messages; otherwise one message is sent per entry, in list
				// order, and each entry needs "iv" and "url" keys.
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						ImageView iv = (ImageView) list.get(i).get("iv");
						String url = list.get(i).get("url").toString();
						HashMap<String, Object> hm = new HashMap<String, Object>();
						Message msg = new Message();
						msg.arg1 = 7766;
						Bitmap bm = MyGetImageThread.getImage(context, url);
						if(ShopsSpecialtyActivity.listbt!=null){
							ShopsSpecialtyActivity.listbt.add(bm);
						}
						hm.put("iv", iv);
						hm.put("bt", bm);
						System.out.println("hm=" + hm);
						msg.obj = hm;
						handler.sendMessage(msg);
					}
				}
			};
		}.start();
	}

	/**
	 * 设置显示图片
	 * 
	 * @param context
	 * @param hm
	 */
	public void setImageBit(Context context, HashMap<String, Object> hm) {
		try {
			MyImageView iv = (MyImageView) hm.get("iv");
			// The view must be a MyImageView; a failed cast or a failure inside ImageUtil is
			// caught and printed.
			ImageUtil.setImage(context, iv, (Bitmap) hm.get("bt"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取网络上的图片
	 * 
	 * @param urin
	 *            图片的地址
	 * @return
	 */
	public static Bitmap getImageBitmap(Context context,String urin) {
		Bitmap pngBM = null;
		try {
			// urin is a path appended to the shared base address in GetHttpDaoImpl.http_url.
			URL picUrl = new URL(GetHttpDaoImpl.http_url + urin);
			Log.d("qqqq", "获取图片:"+GetHttpDaoImpl.http_url + urin);
			InputStream is = picUrl.openStream();
			pngBM = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			Log.e("myerror", "-------------" + e.getMessage());

		}
		
		
		// A failure to connect or decode leaves pngBM null, and the bundled tx drawable is used
		// instead.
		if (pngBM == null) {
			pngBM = BitmapFactory.decodeResource(context.getResources(), R.drawable.tx);
		}
		try{
			// A failure to append, such as when listbt is null, is ignored.
			ShopsSpecialtyActivity.listbt.add(pngBM);
		}catch(Exception e){
			
		}
		
		return pngBM;
	}

	
	/**
	 * 获取图片uri形式
	 * @param context
	 * @param image_url
	 * @param image_file
	 * @param tx
	 */
	public static void getImageFile(Context context, String image_url,
			String image_file,ImageView tx) {
		File file = null;
		try{
			// new File(null) throws, which leaves file null and sends the call to the download
			// branch.
			file = new File(image_file);
		}catch(Exception e){
			
		}
		// Only an existing local file is shown directly; an empty or missing path downloads from
		// image_url instead.
		if(image_file!=null&&!"".equals(image_file)&&file!=null&&file.exists()){
			tx.setImageURI(Uri.fromFile(file));
		}else{
			getImageUrl(context,image_url,image_file,tx);
		}
	}

	
	/**
	 * 从网路中下载图片
	 * @param context
	 * @param image_url
	 * @param image_file
	 * @param tx
	 */
	private static void getImageUrl(Context context, String image_url,
			String image_file,ImageView tx) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// Builds a one-entry list in the map form MyGetImageThread takes, with the target file
		// name, the view and the URL.
		hm.put("filename", image_file);
		hm.put("iv", tx);
		hm.put("url", image_url);
		list.add(hm);
		MyGetImageThread mgt = new MyGetImageThread(context,list,null,0,true);
		mgt.start();
		
	}

	/**
	 * 获取图片uri形式
	 * @param context
	 * @param image_file
	 * @param tx
	 */
	public static void getImageFile(Context context,
			String image_file,ImageView tx) {
		File file = null;
		try{
			file = new File(image_file);
		}catch(Exception e){
			
		}
		// Unlike the four-argument overload, nothing is downloaded here, so tx keeps its current
		// image when the file is absent.
		if(image_file!=null&&!"".equals(image_file)&&file!=null&&file.exists()){
			tx.setImageURI(Uri.fromFile(file));
		}
	}
}
