/*
 * Queries shops by keyword and turns the reply into row maps appended to the search screen's list,
 * then refreshes its adapter.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.os.Message;

import com.welbevio.activity.R;
import com.welbevio.activity.serchwobian.SearchShopsActivity;
import com.welbevio.util.Tools;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopsServiceImpl extends FServiceImpl {
	Context context;
	
	public SearchShopsServiceImpl(Context context){
		this.context = context;
	}
	
	/**
	 * 处理从服务器中获取到的商家数据
	 * @param json
	 */
	private void requestSearchData(String json){
		try {
			SearchShopsActivity tempContext = null;
			// Replies are ignored unless the context is the search screen, since only it owns the
			// list and adapter.
			if(context instanceof SearchShopsActivity)tempContext = (SearchShopsActivity)context;
			if(tempContext != null){
				JSONArray ja = new JSONArray(json);
				// The shop rows sit in the data array of the first reply object; with no such
				// array nothing is added and the adapter is not notified.
				ja = ja.optJSONObject(0).optJSONArray("data");
				if(ja != null){
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						HashMap<String, Object> hm = new HashMap<String, Object>();
						hm.put("shopId", jo.optInt("shopId"));
						hm.put("shops_msg", jo.optInt("userCount")+"人正在玩");
						// num is the one-based position within this reply, so a second reply
						// numbers its rows from 1 again while its rows are appended after the
						// earlier ones.
						hm.put("num", i + 1);
						hm.put("name", jo.optString("shopName"));
						hm.put("shops_need_me", "据我"+jo.optInt("distance")+"米");
						hm.put("shops_type", jo.optString("shopLabelName"));
						hm.put("ratingBar", jo.optDouble("score"));
						String comment = jo.optString("comment");
						// An empty comment shows the address instead, with one icon; a present
						// comment shows itself, with the other icon.
						if(comment == null || "".equals(comment)){
							hm.put("shops_comments", jo.optString("address"));
							hm.put("image", R.drawable.wu_font_11);
						}else{
							hm.put("shops_comments", jo.optString("comment"));
							hm.put("image", R.drawable.wu_font_09);
						}
						tempContext.list.add(hm);
					}
					tempContext.msa.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 搜索商家列表
	 * @param keyword
	 */
	public void searchShopList(String keyword) {
		String action = "page/wap/queryShopSearch?keyword=" + Tools.encode(keyword);
		super.startThread(context, action, null, 1, true);
	}

	@Override
	public void requestData(Message msg) {
		switch (msg.arg1) {
		case 1:
			requestSearchData(msg.obj.toString());
			break;
		}
	}

}
