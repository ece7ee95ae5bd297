/*
 * Fetches one page of a member's bask posts and renders each post as an inflated item appended to
 * a caller-supplied LinearLayout. getData stores the target layout and starts a request tagged 1,
 * and requestData passes the response for that tag to addView. addView builds each post with its
 * comment rows and image grid, creating every ImageView empty. It collects each ImageView with its
 * URL in a list, which it hands to getImageThread once at the end. flayout is shared state, so
 * getData must set it before its response is handled.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.dao.impl.SqliteControll;
import com.welbevio.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPYOGAServiceImpl extends FServiceImpl {

	GetHttpDaoImpl ghdi = GetHttpDaoImpl.getGDI();
	
	Activity context;
	
	LinearLayout flayout;
	
	SqliteControll sc;
	
	public MyPYOGAServiceImpl(Activity context)
	{
		this.context = context;
		sc =new SqliteControll(context);
	}
	
	/**
	 * addView appends to whatever layout was passed here last, and existing rows are never
	 * cleared, so consecutive pages accumulate in the same layout.
	 */
	public void getData(LinearLayout flayout,int id,int page,boolean showLoading)
	{
		this.flayout = flayout;
		String action = "page/wap/baskInfo?userId="+id+"&page="+page;
		super.startThread(context, action, null, 1,showLoading);
	}
	
	
	/**
	 * Each entry pairs an ImageView under key iv with its URL under key url, the map shape that
	 * getImageThread receives; an empty URL is still added.
	 */
	private void addListTx(List<HashMap<String,Object>> listTx,ImageView iv,String url)
	{
		HashMap<String,Object> hm = new HashMap<String,Object>();
		hm.put("iv", iv);
		hm.put("url", url);
		listTx.add(hm);
		
		
	}
	
	@Override
	public void requestData(Message msg)
	{
		// Only tag 1, the tag getData passes to startThread, is handled; any other arg1 is
		// ignored, and the missing break is harmless because the case is the last one.
		int result = msg.arg1;
		switch(result)
		{
			case 1:
				addView(msg.obj.toString());
		}
	}
	
	/**
	 * Any exception thrown while removing the view is discarded.
	 */
	private void removeView(ViewGroup layout,View v)
	{
		try
		{
			layout.removeView(v);
		}catch(Exception e){}
	}
	
	private void addView(String requestData)
	{
		// Declared outside the try so that images queued before a parse failure still reach
		// getImageThread at the end.
		List<HashMap<String,Object>> listTx = new ArrayList<HashMap<String,Object>>();
		try
		{
		JSONObject jo = new JSONObject(requestData);
		JSONArray ja = jo.optJSONArray("baskList");
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If baskList is missing, ja is null and ja.length() throws; the catch then skips the
		// rest, and getImageThread still runs with whatever was queued.
		for(int i=0;i<ja.length();i++)
		{
			JSONObject tempJo = ja.optJSONObject(i);
			View v = inflater.inflate(R.layout.person_pyoga_item	, null);
			TextView name = (TextView)v.findViewById(R.id.name);
			TextView create_time = (TextView)v.findViewById(R.id.create_time);
			TextView message = (TextView)v.findViewById(R.id.message);
			TextView commentCount = (TextView)v.findViewById(R.id.commentCount);
			TextView baskSharetimes = (TextView)v.findViewById(R.id.baskSharetimes);
			TextView day = (TextView)v.findViewById(R.id.day);
			TextView month = (TextView)v.findViewById(R.id.month);
			LinearLayout slayout = (LinearLayout)v.findViewById(R.id.slayout);
			ImageView tx = (ImageView)v.findViewById(R.id.tx);

			String createTime = tempJo.optString("baskCreateTime");
			// Code 5 classifies the post date: the today result fills only the day view, the
			// last-year result fills only the month view using code 1, and anything else fills day
			// with code 3 and month with code 2.
			String isToday = Tools.getTime(createTime, 5);
			if("今天".equals(isToday))
			{
				day.setText("今天");
			}
			else if("去年".equals(isToday))
			{
				month.setText(""+Tools.getTime(createTime, 1));
			}
			else
			{
				day.setText(""+Tools.getTime(createTime, 3));
				month.setText(""+Tools.getTime(createTime, 2));
			}
			baskSharetimes.setText(""+tempJo.optInt("baskSharetimes"));
			commentCount.setText(""+tempJo.optInt("commentCount"));
			name.setText(""+tempJo.optString("memberName"));
			create_time.setText(""+Tools.getTime(createTime, 4));
			message.setText(""+tempJo.optString("baskContent"));
			// The poster's avatar is queued before that post's comment avatars, so listTx follows
			// on-screen order.
			addListTx(listTx,tx,tempJo.optString("photo"));
			JSONArray tempJa = tempJo.optJSONArray("baskComments");
			// A missing baskComments array skips the loop, so slayout keeps its default background
			// unless at least one comment exists.
			for(int j=0;tempJa!=null && j<tempJa.length();j++)
			{
				JSONObject jo2 = tempJa.optJSONObject(j);
				View v2 = inflater.inflate(R.layout.person_pyoga_item_item, null);
				ImageView stx = (ImageView)v2.findViewById(R.id.tx);
				TextView sname = (TextView)v2.findViewById(R.id.name);
				TextView smsg = (TextView)v2.findViewById(R.id.msg);
				TextView screateDate = (TextView)v2.findViewById(R.id.createDate);
				addListTx(listTx,stx,jo2.optString("photo"));
				sname.setText(""+jo2.optString("memberName"));
				smsg.setText(""+jo2.optString("commentContent"));
				screateDate.setText(""+Tools.getTime(jo2.optString("commentCreateTime"), 4));
				slayout.setBackgroundResource(R.drawable.person_pyoga_item_bg3);
				slayout.addView(v2);
				Tools.showLog("dddd", "myPYOGA-----");
				// Dividers go only between comments: with three comments, lines follow the first
				// and second but not the third.
				if(j!=tempJa.length()-1)
				{
					Tools.addLine(context,slayout);
				}
			}
			
			//图片信息
			LinearLayout imageLyaout = (LinearLayout)v.findViewById(R.id.images);
			
			JSONArray imageJa = tempJo.optJSONArray("imagePathMin");
			// Treating a missing array as empty routes the post to the no-image path below.
			if(imageJa==null) imageJa = new JSONArray();
			// A lone image gets a fixed 250 by 250 view instead of a grid cell.
			if(imageJa.length()==1)//显示一个照片
			{
				ImageView iv = new ImageView(context);
				iv.setLayoutParams(new LinearLayout.LayoutParams(250	,250));
				imageLyaout.addView(iv);
				JSONObject imagJo = imageJa.optJSONObject(0);
				addListTx(listTx,iv,imagJo.optString("imagePathMin"));
			}
			else
			{
				if(imageJa.length()!=0)//没有图片不显示图片
				{
					LinearLayout ll = new LinearLayout(context);
					// k runs from 1 to the image count, so k equals the count exactly on the last
					// image, which the padding step tests.
					for(int k=1;k<imageJa.length()+1;k++)
					{
						JSONObject imagJo = imageJa.optJSONObject(k-1);
						
						// At k equal 1 the initially created row is attached while still empty;
						// each later attach commits a full row of three, e.g. 5 images give an
						// empty row, a row of images 1 to 3, then images 4 and 5.
						if((k-1)%3==0)//每三个照片换一行
						{
							imageLyaout.addView(ll);
							ll = new LinearLayout(context);
						}
						
						ImageView iv = new ImageView(context);
						// Equal weight 1.0 splits the row width among three cells, so padded short
						// rows keep their images the same width as full rows.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(80,100,1.0f);
						lp.setMargins(5, 0, 0, 0);
						iv.setLayoutParams(lp);
						ll.addView(iv);
						addListTx(listTx,iv,imagJo.optString("imagePathMin"));
						
						if(k==imageJa.length())//判断是否是最后一个
						{
							// Example with 5 images: the last k is 5, k%3 is 2, so 1 blank
							// cell follows images 4 and 5 in the final row; a full row gets none.
							int tempInt = (3-k%3)%3;
							for(int o=0;o<tempInt;o++)
							{
								ImageView iv2 = new ImageView(context);
								iv2.setLayoutParams(new LinearLayout.LayoutParams	(80,100,1.0f));
								
								ll.addView(iv2);//补全没有满三个的照片位置
							}
							imageLyaout.addView(ll);
						}
					}
				}
			}
			//图片结束
			flayout.addView(v);
		}
		// Inside the try, so the loading dialog is closed only after every post was rendered.
		LoadingPublic.closeLoading();
		}catch(Exception e){e.printStackTrace();}
		// Called once per response, after all views exist, with every avatar and thumbnail
		// collected above.
		super.getImageThread(context, listTx);
	}
	
	private void myStartActivity(Activity context,Class cls)
	{
		Intent intent = new Intent();
		intent.setClass(context, cls);
		context.startActivity(intent);
	}
	
	private void addToSqliteData(int id)
	{
		Cursor c = sc.query("person_pyoga", "pyoga_id='"+id+"'");
		c.moveToNext();
		ContentValues cv = new ContentValues();
		cv.put("pyoga_id",""+ id);
	}
}
