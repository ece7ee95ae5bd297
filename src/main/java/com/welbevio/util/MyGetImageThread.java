/*
 * Loads pictures for a list of entries off the main thread and hands each result to a Handler.
 * Online, each entry's "url" goes through getImage, which tries a cached file, then a download
 * that it caches, then a bundled drawable. The bitmap is posted with its "iv" view as arg1 1.
 * Offline, each entry is posted unchanged as arg1 2, and the handler shows the file named by "url"
 * as a local path.
 */
package com.welbevio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.welbevio.activity.R;
import com.welbevio.dao.impl.GetHttpDaoImpl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class MyGetImageThread extends Thread{
		Context context;
	List<HashMap<String,Object>> list;
	Handler handler;
	boolean isOnline=false;
	int sleep;
	public MyGetImageThread(Context context,List<HashMap<String,Object>> list,Handler handler,int sleep,boolean isOnline){
		this.context=context;
		this.list=list;
		this.handler=handler;
		this.sleep=sleep;
		this.isOnline=isOnline;
		// The default Handler is created on the constructing thread and binds to that thread's
		// Looper, so building the thread on the main thread makes the view updates run there.
		if(this.handler==null){
			this.handler=this.getImageHandler();
		}
	}
	@Override
	public void run() {
		super.run();
		Log.d("mv","启动获取图片线程");
		
		try {
			// Waits sleep milliseconds before loading; an interrupt just ends the wait early.
			Thread.sleep(sleep);
		} catch (Exception e) {
		}
		if(isOnline){
			if(list!=null&&list.size()!=0){
				for(int i=0;i<list.size();i++){
					HashMap<String,Object> hm;
					// Each entry has its own catch, so an entry lacking "iv" or "url" is skipped
					// and the rest still load.
					try {
						hm = list.get(i);
						ImageView iv=(ImageView)hm.get("iv");
					String url=hm.get("url").toString().trim();
					Log.d("tp", "图片 url="+url);
					Bitmap bt=this.getImage(context, url);
					 Message msg=new Message();
					 HashMap<String,Object> tempHm=new HashMap<String,Object>();
					 tempHm.put("iv", iv);	
					 tempHm.put("bt", bt);	
					 msg.arg1=1;
					 msg.obj=tempHm;
					 handler.sendMessage(msg);
					} catch (Exception e) {
						
					}
					
					
				}
			}
		}else{
			// This branch needs a non-null list and posts entries without checking their keys.
			for(int i=0;i<list.size();i++){
				HashMap<String,Object> hm=list.get(i);
				 Message msg=new Message();
				 msg.arg1=2;
				 msg.obj=hm;
				 handler.sendMessage(msg);
			}
			
		}
	}
	
	
	public static Bitmap getImage(Context context,String url){
		Bitmap bt=getFileImageBitmap("temp/",url);	
		
		Log.d("tp", "bitmap:-----"+bt);
         // Only a downloaded bitmap is written to the cache; the fallback drawable is not, so a
         // failed URL is tried again on the next call.
         if(bt==null){
        	bt=getImageBitmap(context,url);
			if(bt==null){
				bt=BitmapFactory.decodeResource(context.getResources(), R.drawable.tx);
			}else if(url!=null&&!"".equals(url)){
				FileUtil.saveMyBitmap("temp/", url, bt);
			}
		}
		return bt;
	}
	/**
	 * 获取文件图片
	 * @param filePath
	 * @param image_file
	 * @return
	 */
	private  static Bitmap getFileImageBitmap(String filePath,String image_file){
		Bitmap bt=null;
		try {
			if(image_file!=null&&!"".equals(image_file)){
				// The cache name is the last path segment cut at the first ".pn", as FileUtil
				// saves it. "a/b/photo.png" becomes "photo".
				String tempstr[]=image_file.split("/");
				// The length check covers a string made only of separators, for which split
				// returns an empty array.
				if(tempstr.length!=0){
					image_file=tempstr[tempstr.length-1];
				}
				String tempname[]=image_file.split("\\.pn");
				if(tempname.length!=0){
					image_file=tempname[0];
				}
				image_file=FileUtil.imageFilePath+filePath+image_file+".wbw";
				BitmapFactory.Options options = new BitmapFactory.Options();
				   // A sample size of 2 decodes cached files at half width and half height, a
				   // quarter of the pixels.
				   options.inSampleSize = 2;
				bt=BitmapFactory.decodeFile(image_file,options);
			}
		} catch (Exception e) {
		}
		
		return bt;
	}
	/**
	 * handler
	 * @return
	 */
	private Handler getImageHandler(){
		Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				HashMap<String,Object> hm=(HashMap<String,Object>)msg.obj;
				ImageView iv=(ImageView)hm.get("iv");				
				// arg1 1 carries a ready bitmap under "bt"; arg1 2 carries the original entry,
				// whose "url" is treated as a file path.
				switch(msg.arg1){
				case 1:
					try {
						Bitmap bt=(Bitmap)hm.get("bt");
						iv.setImageBitmap(bt);
					} catch (Exception e) {
						Log.e("tp", "----"+e.getMessage());
						e.printStackTrace();
					}
					
					break;
				case 2:
					String url=hm.get("url").toString();
					setImageFileBitmap(iv,url);
					break;
				}
			}
		};
		return handler;
	 }
	private static Bitmap getImageBitmap(Context context,String url){
		Bitmap pngBM=null;
		try {
				// The stored path is appended to the server prefix. A null url throws inside the
				// try and yields null, as does any read or decode failure.
				URL picUrl=new URL(GetHttpDaoImpl.http_url+url.trim());
				System.out.println("图片地址:"+GetHttpDaoImpl.http_url+url);
				InputStream in=picUrl.openStream();
				try {
					pngBM=BitmapFactory.decodeStream(in);
				} finally {
					// Closing in finally releases the stream even when decoding throws.
					in.close();
				}
		} catch (Exception e) {
			pngBM=null;
			Log.v("mv", "获取图片出错");
		}
		return pngBM;
	} 
   /**
    * 通过本地路径获取图片
    * @param image_file
    * @return
    */
	private  static Bitmap getFileImageBitmapAll(String filePath,String image_file){
		Bitmap bt=null;
		try {
			if(image_file!=null&&!"".equals(image_file)){
				Log.v("tp", "---------"+image_file);
				String tempstr[]=image_file.split("/");
				if(tempstr.length!=0){
					image_file=tempstr[tempstr.length-1];
				}
				String tempname[]=image_file.split("\\.pn");
				if(tempname.length!=0){
					image_file=tempname[0];
				}
				// Unlike getFileImageBitmap, this decodes the cached file at full resolution.
				bt=BitmapFactory.decodeFile(FileUtil.imageFilePath+filePath+image_file+".wbw");
			}
		} catch (Exception e) {
		}
		
		return bt;
	}
	
	private static boolean setImageFileBitmap(ImageView tx,String image_file) {
		boolean flag=false;
		File file=null;
		try {
			file=new File(image_file);
		} catch (Exception e) {
		}
		Log.v("mv","file:"+file+"---"+file.exists());
	    
		//本地取头像不为空
		if(image_file!=null&&!"".equals(image_file)&&file!=null&&file.exists()){
			Log.v("mv","获取本地图");
			tx.setImageURI(Uri.fromFile(file));			
			flag=true;
		}else{
			Log.v("mv","获取本地图出错");
		}
		return flag;
	}
}
