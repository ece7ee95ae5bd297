/*
 * Publishes a post in two stages: sendPYOG sends the text, visibility and optional location as
 * query parameters, and a successful reply carrying a baskId triggers sendImage, which writes each
 * selected bitmap to a file and uploads them under that id. The photos come from the static
 * listPhotos of the release screen. Completion is reported with a dialog and by setting isFromSend
 * on the static MyPYOGAActivity context. Replies tagged 1 and 2 are handled by identical code in
 * two places, the Handler given to startImageThread and the inherited requestData, so the two
 * copies have to be kept in step.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.mywobian.MyPYOGAActivity;
import com.welbevio.activity.mywobian.ReleasePYOGAActivity;
import com.welbevio.util.FileUtil;
import com.welbevio.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleasePYOGServiceImpl extends FServiceImpl {
	Handler handler;
	Activity context;
	
	public ReleasePYOGServiceImpl(Activity context)
	{
		this.context = context;
		initHandler();
	}
	
	
	public void sendPYOG(String content,String isShare,String visble){
		float tempx = 0;
		float tempy = 0;
		// Location is shared only when isShare equals the show label; otherwise addreessVisble
		// stays 2, both coordinates stay 0 and the address text is empty.
		int addreessVisble = 2;
		String ad = "";
		if("显示".equals(isShare)){
			addreessVisble = 1;
			// Coordinates are stored as integers scaled by a million and divided back when the URL
			// is built; for example 31230416 is sent as pos_x=31.230416.
			tempx = context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt(
					"latitude", 0);
			tempy = context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt(
					"longitude", 0);
			ad = "我正在" +
					context.getSharedPreferences("city", Context.MODE_PRIVATE).getString("my_adreess", "")
					+"附近";
		}
		Log.v("tt","isShare----"+isShare);
		int visibility = 1;
		// Visibility is 1 only for the public label and 2 for any other value, including null.
		if("公开".equals(visble))visibility = 1;
		else visibility = 2;
		String userId = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		String action = "page/wap/releaseBask?content="+Tools.encode(content)+
				"&userId="+Tools.encode(userId) +
				"&visble="+visibility+"" +
				"&addreessVisble="+addreessVisble+
				"&pos_x="+tempx/1E06+
				"&pos_y="+tempy/1E06+
				"&addreess="+Tools.encode(ad);
		super.startThread(context, action, null, 1,true);
	}

	private void sendImage(int baskId){
		System.out.println("发送图片");
		List<File> list = new ArrayList<File>();
		// With no photos there is nothing to upload, so success is reported at once and no upload
		// thread starts.
		if(ReleasePYOGAActivity.listPhotos == null ||
				ReleasePYOGAActivity.listPhotos.size() ==0) {
			MyDialog md = new MyDialog();
			md.requestDialog(context, "发送成功", true);
			try{
				// The catch lets this flag update fail quietly, for example when the static
				// context is null.
				MyPYOGAActivity.context.isFromSend = true;
			}catch (Exception e) {
			}
			return;
		}
		for(int i= 0 ; i < ReleasePYOGAActivity.listPhotos.size() ; i ++){
			// File names join the index, the baskId and a random number below 1000; index 0,
			// baskId 57 and random 312 give 057312.
			int random =(int)(Math.random()*1000);
			File file =
					FileUtil.saveMyBitmap(i+""+baskId+""+random,ReleasePYOGAActivity.listPhotos.get(i));
			list.add(file);
			System.out.println("添加文件");
		}
		super.startImageThread(context, list, "baskId", baskId+"", handler, null, 2);
	}
	
	
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int who = msg.arg1;
				switch (who) {
				case 1: {
					LoadingPublic.closeLoading();
					String request = msg.obj.toString();
					try {
						JSONObject jo = new JSONObject(request);
						String status = jo.optString("status");
						if ("1".equals(status)) {
							int baskId = jo.optInt("baskId");
							sendImage(baskId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				case 2:
					// Only arg2 equal to 2 is handled. msg.obj is then cast to a list: an empty
					// list reports success, while any entries are printed in the failure text and
					// make the dialog flag false.
					if (msg.arg2 == 2) {
						List<Integer> list = (List<Integer>) msg.obj;
						String rMsg = "上传成功";
						boolean flag = true;
						if(list.size() != 0){
							rMsg = "图片"+list.toString()+"上传失败";
							flag = false;
						}
						MyDialog md = new MyDialog();
						md.requestDialog(context, rMsg, flag);
						try{
							MyPYOGAActivity.context.isFromSend = true;
						}catch (Exception e) {
						}
					}
					break;
				}
			}
		};
	}
	
	@Override
	public void requestData(Message msg) {
		int who = msg.arg1;
		switch (who) {
		case 1: {
			LoadingPublic.closeLoading();
			String request = msg.obj.toString();
			try {
				JSONObject jo = new JSONObject(request);
				String status = jo.optString("status");
				if ("1".equals(status)) {
					int baskId = jo.optInt("baskId");
					sendImage(baskId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		case 2:
			if (msg.arg2 == 2) {
				List<Integer> list = (List<Integer>) msg.obj;
				String rMsg = "上传成功";
				boolean flag = true;
				if(list.size() != 0){
					rMsg = "图片"+list.toString()+"上传失败";
					flag = false;
				}
				MyDialog md = new MyDialog();
				md.requestDialog(context, rMsg, flag);
				try{
					MyPYOGAActivity.context.isFromSend = true;
				}catch (Exception e) {
				}
			}
			break;
		}
	}

}
