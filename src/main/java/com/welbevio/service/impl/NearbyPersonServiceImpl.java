/*
 * Queries members near the stored location, filtered by distance and sex, renders each as a
 * clickable row, and opens that member's profile on click. getNearByPerson builds the request with
 * tag 1; requestData then renders the rows, starts avatar loading and closes the loading dialog.
 * Each row's view id holds the member id, so onClick reads it back without any other state.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.dialog.LoadingPublic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据距离、性别查找附近的人
 * 
 *
 */
public class NearbyPersonServiceImpl extends FServiceImpl implements View.OnClickListener{

	Context context;
	
	public NearbyPersonServiceImpl(Context context)
	{
		this.context = context;
	}
	
	public void getNearByPerson(String distance,String sex)
	{
		int sexCode = 0;
		// Labels map to codes as follows: all gives 0, women only 2, men only 1; any other label
		// keeps 0.
		if("全部".equals(sex))
		{
			sexCode = 0;
		}
		else if("只看女生".equals(sex))
		{
			sexCode = 2;
		}
		else if("只看男生".equals(sex))
		{
			sexCode = 1;
		}
		
		SharedPreferences sp = context.getSharedPreferences("person",Context.MODE_PRIVATE);
		String userid = sp.getString("memberId", "");
		SharedPreferences sp2 = context.getSharedPreferences("location",Context.MODE_PRIVATE);
		// Coordinates are stored as integer millionths of a degree, e.g. 31230416 becomes
		// 31.230416 after the division below; a missing value sends 0.0.
		double la = sp2.getInt("latitude", 0);
		double lo = sp2.getInt("longitude", 0);
		String action = "page/wap/nearbyPersonInfo?userId="+userid
				+"&distance="+distance
				+"&sex="+sexCode
				+"&posX="+la/1e6
				+"&posY="+lo/1e6;
		
		super.startThread(context, action, null, 1,true);
	}
	
	@Override
	public void requestData(Message msg)
	{
		int who = msg.arg1;
		switch(who)
		{
			case 1:
				// showPersons fills this before getImageThread runs, so avatar loading starts only
				// after every row exists.
				List<HashMap<String,Object>> listTx = new ArrayList<HashMap<String,Object>>();
				showPersons(listTx,msg.obj.toString());
				super.getImageThread(context, listTx);
				LoadingPublic.closeLoading();
				break;
		}
	}
	private void showPersons(List<HashMap<String,Object>> list,String request)
	{
		try 
		{
			JSONObject jo = new JSONObject(request);
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Requires the context to be an Activity whose layout contains list_layout; rows are
			// appended without clearing earlier ones.
			LinearLayout flayout= (LinearLayout)((Activity)context).findViewById(R.id.list_layout);
			JSONArray ja = jo.optJSONArray("nearby_list");
			if(ja!=null)
			{
				for(int i=0;i<ja.length();i++)
				{
					JSONObject info = ja.optJSONObject(i);
					
					View v = inflater.inflate(R.layout.tabsitem_nearby_person_item, null);
					ImageView tx = (ImageView)v.findViewById(R.id.tx);
					TextView name = (TextView)v.findViewById(R.id.name);
					TextView signature = (TextView)v.findViewById(R.id.signature);
					TextView distance = (TextView)v.findViewById(R.id.distance);
					name.setText(""+info.optString("memberName"));
					signature.setText(""+info.optString("signature"));
					distance.setText("距我"+info.optString("distance"));
					String url = info.optString("photo");
					HashMap<String,Object> hm = new HashMap<String,Object>();
					hm.put("url", url);
					hm.put("iv", tx);
					list.add(hm);
					// The view id carries the member id that onClick sends as personId.
					v.setId(info.optInt("memberId"));
					v.setOnClickListener(this);
					flayout.addView(v);
				}
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		Intent intent = new Intent();
		intent.setClass(context, PersonInformActivity.class);
		// Profiles opened from this list are marked as not friends.
		intent.putExtra("isfriend", false);
		intent.putExtra("personId",id);
		context.startActivity(intent);
	}
	
}
