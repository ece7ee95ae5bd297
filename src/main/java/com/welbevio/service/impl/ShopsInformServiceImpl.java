/*
 * Loads a shop's brief profile and gallery images into ShopsInformActivity. getShopInfo passes
 * request code 1 to startThread, and requestData handles that same code. On code 1, showInfo fills
 * the name, brief and contact text views and collects the image URLs into a fresh list. getImage
 * then downloads each URL on a background thread and posts every bitmap to the Handler, which
 * appends it to the activity's static templist and refreshes its gallery adapter. showInfo must
 * run before getImage, because getImage iterates the list that showInfo fills.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.activity.serchwobian.ShopsInformActivity;
import com.welbevio.util.MyGetImageThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsInformServiceImpl extends FServiceImpl{
	
	Context context;
	Handler handler;
	
	public ShopsInformServiceImpl(Context context){
		this.context = context;
		initHandler();
	}
	
	
	public void getShopInfo(int id){
		String action = "page/wap/queryShopBrief?shopId="+id;
		super.startThread(context, action, null, 1,true);
	}
	
	private void initHandler(){
		// The no-argument Handler binds to the looper of the thread that runs the constructor, so
		// the adapter updates below run on that thread.
		handler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				int who = msg.arg1;
				switch (who) {
				// Code 2 marks a bitmap sent by getImage. Bitmaps are appended in the order they
				// arrive, one per image URL.
				case 2:
					ShopsInformActivity.templist.add((Bitmap) msg.obj);
					ShopsInformActivity.mGalleryAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void getImage(final List<String> list){
		new Thread(){
			public void run(){
				// One thread downloads the URLs one after another, so messages are posted in list
				// order.
				for (int i = 0; i < list.size(); i++) {
					Bitmap bt = MyGetImageThread.getImage(context, list.get(i));
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = bt;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	private void showInfo(List<String> list, String request){
		LoadingPublic.closeLoading();
		// When context is not an Activity, nothing is shown and the list stays empty, so getImage
		// then posts nothing.
		if(context instanceof Activity){
			Activity activity = (Activity)context;
			TextView tv = (TextView) activity.findViewById(R.id.name);
			TextView abstracttv = (TextView) activity.findViewById(R.id.shops_abstract);
			TextView informationtv = (TextView) activity.findViewById(R.id.shops_information);
			try {
				JSONObject jo = new JSONObject(request);
				JSONObject shop_info = jo.optJSONObject("shop_info");
				tv.setText(""+shop_info.optString("shopName"));
				abstracttv.setText(""+shop_info.optString("shopBrief"));
				JSONArray ja = jo.optJSONArray("shop_image");
				for (int i = 0; i < ja.length(); i++) {
					list.add(ja.optString(i));
				}
				
				String openTime = shop_info.optString("openTime");
				String busInfo = shop_info.optString("busInfo");
				String telephone = shop_info.optString("telephone");
				String mobile = shop_info.optString("mobile");
				// Only non-empty fields add a labelled line. Only the first label has no leading
				// newline, so an empty openTime makes the text begin with a newline.
				String tempInfo ="";
				if(!"".equals(openTime)){
					tempInfo+="营业时间："+openTime;
				}
				if(!"".equals(busInfo)){
					tempInfo+="\n附近公交："+busInfo;
				}
				if(!"".equals(telephone)){
					tempInfo+="\n电话："+telephone;
				}
				if(!"".equals(mobile)){
					tempInfo+="\n手机："+mobile;
				}
				informationtv.setText(tempInfo);
				
				
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public void requestData(Message msg) {
		switch (msg.arg1) {
		case 1:
			// Each response gets a new list, so images from an earlier shop are not fetched again.
			List<String> listimg = new ArrayList<String>();
			showInfo(listimg,msg.obj.toString());
			getImage(listimg);
			break;

		default:
			break;
		}
	}

}
