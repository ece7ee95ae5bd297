/*
 * Loads pages of posts related to the signed-in member from page/wap/RelatedBaskInfo. getData
 * fetches a page asynchronously, and requestData(Message) with type 1 handles the reply. getData2
 * instead returns the raw response string for the caller to pass on. requestData(String) turns
 * each "baskList" entry into a PYOGA, with its image URLs and Comment list, and adds it to an
 * AndIRelated context's list. It then clears that activity's loading flag and removes its refresh
 * view.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;

import com.welbevio.activity.tabs.AndIRelated;
import com.welbevio.bean.Comment;
import com.welbevio.bean.PYOGA;
import com.welbevio.dao.impl.SqliteControll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndIRelatedServiceImpl extends FServiceImpl {
	/**
	 * page and isRefresh are recorded by getData2 from its arguments.
	 */
	int page;
	HashMap<Object,Object> hmimage = new HashMap<Object, Object>();  
	boolean isRefresh  = false;  
	Context context;
	SqliteControll sc;
	LayoutInflater inflater;
	public AndIRelatedServiceImpl(Context context) {
		super();
		this.context = context;
		sc=new SqliteControll(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
	}
    public void getData(int page,boolean flag){
    	 String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
    	String action ="page/wap/RelatedBaskInfo?userId="+userid+"&page="+page;   
        super.startThread(context, action, null, 1,flag); 
    }
    public String getData2(int page,boolean flag){
    	this.page=page;
    	this.isRefresh=flag;
    	String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
    	String action ="page/wap/RelatedBaskInfo?userId="+userid+"&page="+page;   
       // The returned string is the JSON that requestData(String) expects.
       return super.getRequestData( action, null);
    }
	@Override
	public void requestData(Message msg) {
		int who = msg.arg1;
		switch(who){
		case 1:
			try{
				// Any exception from the parse or from a null obj is ignored here.
				requestData(msg.obj.toString());
			}catch(Exception e){
				
			}
		   break;
		}
	}
	public void requestData(String json){
		AndIRelated tempContext=null;
		// With any other context, tempContext stays null: entries are still parsed but discarded.
		if(context instanceof AndIRelated){
			tempContext=(AndIRelated) context;
		}
		
		try {
			JSONObject tempjo = new JSONObject(json);
			JSONArray ja = tempjo.optJSONArray("baskList");
			if (ja != null) {
				for(int i=0;i<ja.length();i++){
					JSONObject jo = ja.optJSONObject(i);
					PYOGA p = new PYOGA();
					p.setPersonName(jo.optString("memberName"));
					// Numeric fields are stored as strings, and optInt yields 0 when a field is
					// absent.
					p.setCommentCount(""+jo.optInt("commentCount"));
					p.setMessage(jo.optString("baskContent"));
					p.setPersonUrl(jo.optString("photo"));
					p.setShareTimes(""+jo.optInt("baskSharetimes"));
					p.setDate(jo.optString("baskCreateTime"));
					p.setBaskId(""+jo.optInt("baskId"));
					p.setAdress(""+jo.optString("addreess"));
					p.setBaskFlag(jo.optInt("baskFlag"));
					p.setBeShareId(jo.optInt("beShareId"));
					p.setBeShareName(jo.optString("beShareName"));
					JSONArray imagesja = jo.optJSONArray("imagePathMin");
					List<String> image_url=new ArrayList<String>();
					for(int l=0;l<imagesja.length();l++){
						JSONObject jjj=imagesja.optJSONObject(l);
						String imageUrl = jjj.optString("imagePathMin");
						image_url.add(imageUrl);
					}
					p.setListImages(image_url);
					List<Comment> listC=new ArrayList<Comment>();
					JSONArray commentsJa = jo.optJSONArray("baskComments");
					for(int k=0;k<commentsJa.length();k++){
						Comment c=new Comment();
						JSONObject comJo = commentsJa.optJSONObject(k);
						Log.d("tt", "comJo----"+comJo);
						c.setContent(""+comJo.optString("commentContent"));
						c.setDate(""+comJo.optString("commentCreateTime"));
						c.setNickname(""+comJo.optString("memberName"));
						c.setUrl(""+comJo.optString("photo"));
						c.setId(comJo.optInt("memberId"));
						listC.add(c);
					}
					p.setListComment(listC);
					if(tempContext!=null){
					  tempContext.list.add(p);
					  // The adapter is notified after every appended post, not once per page.
					  tempContext.ma.notifyDataSetChanged();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			// Each cleanup call has its own try block. A null tempContext, or a failing first
			// call, therefore does not stop the second call.
			try{
				tempContext.isLoadingPage=false;
			}catch(Exception e){
				
			}
			try{
				tempContext.removeRefreshView();
			}catch(Exception e){
				
			}
		}
	}
	
}
