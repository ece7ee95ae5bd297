/*
 * Loads pages of the signed-in member's activity feed into PYOGA beans and records shares of a
 * post. The member id comes from the person preferences under memberId. getData requests
 * asynchronously with tag 1, while getData2 returns the response text directly. requestData routes
 * tag 1 to the JSON parser and tag 5, sent by sharePyoga, to a result dialog. Parsed posts reach
 * the MyTrends list and adapter only when the context is that activity.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;

import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.tabs.MyTrends;
import com.welbevio.bean.Comment;
import com.welbevio.bean.PYOGA;
import com.welbevio.dao.impl.SqliteControll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的动态Service
 * 
 *
 */
public class MyTrendsServiceImpl extends FServiceImpl {

	Context context;
	
	SqliteControll sc;
	
	LayoutInflater inflater;
	
	HashMap<Object,Object> hmimage = new HashMap<Object,Object>();
	
	public MyTrendsServiceImpl(Context context)
	{
		this.context=context;
		
		sc = new SqliteControll(context);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	public void sharePyoga(String baskId)
	{
		// An empty memberId is not replaced here, so the share is sent with an empty userId.
		SharedPreferences sp2 = context.getSharedPreferences("person",Context.MODE_PRIVATE);
		String userid = sp2.getString("memberId", "");
		
		String action = "page/wap/saveBaskShare?baskId="+baskId+"&userId="+userid;
		super.startThread(context, action, null, 5,true);
	}
	
	int page;

	/**
	 * Set by both loaders; getData passes it on to startThread.
	 */
	boolean isRefresh = false;
	
	/**
	 * Unlike getData, an empty memberId is sent as is, and the response text goes back to the
	 * caller instead of through requestData.
	 */
	public String getData2(int page,boolean flag)
	{
		this.page = page;
		isRefresh = flag;
		
		SharedPreferences sp = context.getSharedPreferences("person",Context.MODE_PRIVATE);
		String userid = sp.getString("memberId", "");
		
		String action = "page/wap/dynamicInfo?userId="+userid+"&page="+page;

		return super.getRequestData(action, null);
	}
	
	public void getData(int page,boolean flag)
	{
		this.page = page;
		isRefresh = flag;
		
		SharedPreferences sp = context.getSharedPreferences("person",Context.MODE_PRIVATE);
		String userid = sp.getString("memberId", "");
		// A missing member id falls back to user 1.
		if("".equals(userid))
		{
			userid="1";
		}
		String action = "page/wap/dynamicInfo?userId="+userid+"&page="+page;

		super.startThread(context, action, null, 1,isRefresh,500);
	}

	@Override
	public void requestData(Message msg)
	{
		int who = msg.arg1;
		switch(who)
		{
			case 1:
				requestData(msg.obj.toString());
				break;
			case 5:
				// Any status other than the string 1, or a body that is not JSON, leads to the
				// failure message.
				boolean tempFlag = false;
				try
				{
					String status = new JSONObject(msg.obj.toString()).optString("status");
					if("1".equals(status))
						tempFlag=true;
				}catch (JSONException e) {}
				String message = "对不起,分享失败";
				if(tempFlag)
					message="分享成功";	
				MyDialog md = new MyDialog();
				md.requestDialog(context,message, false);
				break;
		}
		
	}
	
	public void requestData(String json)
	{
		// Stays null for any other context, so posts are parsed but not kept anywhere.
		MyTrends tempContext = null;
		if(context instanceof MyTrends)
		{
			tempContext = (MyTrends)context;
		}
		try
		{
			JSONObject jo = new JSONObject(json);
			
			JSONArray ja = jo.optJSONArray("baskList");
			
			// A missing baskList makes ja null; the resulting exception is swallowed, and posts
			// added before any failure remain in the list.
			for(int i=0;i<ja.length();i++)
			{
				JSONObject jo2 = ja.optJSONObject(i);
				
				PYOGA p = new PYOGA();
				p.setPersonName(jo2.optString("memberName"));
				p.setCommentCount(jo2.optInt("commentCount")+"");
				p.setMessage(jo2.optString("baskContent"));
				p.setPersonUrl(jo2.optString("photo"));
				p.setShareTimes(""+jo2.optInt("baskSharetimes"));
				p.setDate(jo2.optString("baskCreateTime"));
				p.setBaskId(jo2.optInt("baskId")+"");
				// The key addreess is read as spelled; when absent, optString yields an empty
				// string.
				p.setAdress(jo2.optString("addreess")+"");
				p.setBaskFlag(jo2.optInt("baskFlag"));
				p.setBeShareId(jo2.optInt("beShareId"));
				p.setBeShareName(jo2.optString("beShareName"));
				
				JSONArray imagesja = jo2.optJSONArray("imagePathMin");
				
				List<String> image_url = new ArrayList<String>();
				// Image URLs keep server order; a missing array gives an empty list rather than
				// null.
				for(int j=0;imagesja!=null && j<imagesja.length();j++)
				{
					JSONObject jjj = imagesja.optJSONObject(j);
					String imageUrl = jjj.optString("imagePathMin");
					image_url.add(imageUrl);
				}
				p.setListImages(image_url);
				
				
				List<Comment> listC = new ArrayList<Comment>();
				JSONArray commentsJa = jo2.optJSONArray("baskComments");
				for(int k=0;commentsJa!=null && k<commentsJa.length();k++)
				{
					Comment c = new Comment();
					JSONObject comJo = commentsJa.optJSONObject(k);
					Log.d("tt","comJo----"+comJo);
					c.setContent(""+comJo.optString("commentContent"));
					c.setDate(""+comJo.optString("commentCreateTime"));
					c.setNickname(""+comJo.optString("memberName"));
					c.setUrl(""+comJo.optString("photo"));
					c.setId(comJo.optInt("memberId"));
					listC.add(c);
				}
				p.setListComment(listC);
				
				if(tempContext!=null)
				{
					tempContext.list.add(p);
					// The adapter is notified once per post, not once per page.
					tempContext.ma.notifyDataSetChanged();
				}
			}
				
		
		}catch (Exception e) 
		{
			
		}finally
		{
			
			// Each reset has its own try, so a null tempContext failing the first does not skip
			// the second; both run whether parsing succeeded or not.
			try
			{
				tempContext.isLoadingPage=false;
			}catch(Exception e2){}
			try
			{
				tempContext.removeRefreshView();
			}catch(Exception e2){}
		}
	}
	
}
