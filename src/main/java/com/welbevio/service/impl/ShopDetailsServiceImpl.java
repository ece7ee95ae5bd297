/*
 * Fetches shop details and comment pages with gdi.getJson and parses each reply in the same call,
 * returning beans instead of using message tags. getInform maps the first element of the reply
 * array into a MyLocation. It reads shop fields from the nested shop object and counts and lists
 * from the outer one, and returns null on any parsing failure. getComments reads one page of
 * comments from a start offset and returns a list that is never null.
 */
package com.welbevio.service.impl;

import android.util.Log;

import com.welbevio.bean.Comment;
import com.welbevio.bean.Goods;
import com.welbevio.bean.MyLocation;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDetailsServiceImpl{
	GetHttpDaoImpl gdi = GetHttpDaoImpl.getGDI();

	public MyLocation getInform (final int id){
		MyLocation ml = null;
		final String json = gdi.getJson("page/wap/queryShopInfo" +
				"?shopId="+id,null);
		try {
			JSONArray jsonArray = new JSONArray(json);
			JSONObject jsonO = (JSONObject) jsonArray.opt(0);
			JSONObject jsonO2 = jsonO.getJSONObject("shop");
			ml = new MyLocation();
			ml.setId(id);
			// Coordinates are scaled by a million and truncated by the int cast; posX 31.2304169
			// becomes 31230416.
			ml.setLatitude((int)(jsonO2.getDouble("posX")*1000000));
			ml.setLongitude((int)(jsonO2.getDouble("poxY")*1000000));
			ml.setPlace(jsonO2.getString("address"));
			ml.setName(jsonO2.getString("shopName"));
			ml.setPhone(jsonO2.getString("telephone"));
			// get methods throw on a missing key, so any absent required field sends control to
			// the catch and the whole result becomes null. payType uses opt instead and may simply
			// be null.
			ml.setOnline_person(jsonO.getInt("using_count"));
			ml.setNote(jsonO2.getString("shopBrief"));
			ml.setGrade((float)jsonO2.getDouble("score"));
			ml.setPayType(jsonO2.optJSONArray("payType"));
			ml.setCount_comment(jsonO.getInt("comment_count"));
			ml.setHotName(jsonO2.getString("scoreName"));
			ml.setAttitudeName(jsonO2.getString("attitudeName"));
			ml.setTasteName(jsonO2.getString("tasteName"));
			ml.setEnvironmentName(jsonO2.getString("environmentName"));
			ml.setOnline_person_url(jsonO.getJSONArray("using_list"));
			ml.setCount_food(jsonO.getInt("sell_count"));
			ml.setCount_food_url(jsonO.getJSONArray("sell_list"));
			JSONArray goods_list = jsonO.getJSONArray("discount_list");
			List<Goods> list_goods = new ArrayList<Goods>();
			for(int i=0 ; i < goods_list.length() ; i++){
				JSONObject tempJsonO =(JSONObject)goods_list.opt(i);
				Goods g = new Goods();
				g.setGoods_name(tempJsonO.getString("productName"));
				g.setProductId(tempJsonO.getInt("productId"));
				g.setZoomOut(tempJsonO.getString("zoomOut"));
				g.setGoods_buy_persons(""+tempJsonO.getString("dealCount"));
				// optDouble gives NaN for a missing price, so the stored text would be NaN; a
				// price of 12 is stored as 12.0.
				g.setGoods_old_price(""+tempJsonO.optDouble("sellPrice"));
				g.setGoods_price(""+tempJsonO.optDouble("discountPrice"));
				list_goods.add(g);
			}
			ml.setList_discount(list_goods);
			JSONArray comment_list = jsonO.getJSONArray("comment_list");
			List<Comment> list = new ArrayList<Comment>();
			for(int i=0 ;  i < comment_list.length() ; i ++){
				JSONObject tempJsonO = (JSONObject)comment_list.opt(i);
				Comment c = new Comment();
				c.setId(tempJsonO.getInt("commentId"));
				c.setContent(tempJsonO.getString("content"));
				c.setDate(tempJsonO.getString("createTime"));
				c.setGrade((float)tempJsonO.getDouble("score"));
				c.setNickname(tempJsonO.getString("userName"));
				c.setUrl(tempJsonO.getString("userPhoto"));
				list.add(c);
			}
			ml.setComment(list);
		} catch (Exception e) {
			Log.e("aaaa","----"+e.getMessage());
			ml = null;
		}
		return ml;
	}
	
	public List<Comment> getComments(int shopId,String productId,int start){
		List<Comment> list = new ArrayList<Comment>();
		String url= "page/wap/queryCommentList?"
				+ "shopId="+shopId
				+ "&productId="+Tools.encode(productId)
				+ "&start="+start;
		String json = gdi.getJson(url, null);
		try {
			// Comments are appended one by one, so a failure midway returns the entries parsed
			// before it, and a missing comment_list returns an empty list.
			JSONArray comment_list = new JSONArray(json);
			comment_list = ((JSONObject)comment_list.opt(0)).optJSONArray("comment_list");
			for(int i=0 ;  i < comment_list.length() ; i ++){
				JSONObject tempJsonO = (JSONObject)comment_list.opt(i);
				Comment c = new Comment();
				c.setId(tempJsonO.getInt("commentId"));
				c.setContent(tempJsonO.getString("content"));
				c.setDate(tempJsonO.getString("createTime"));
				c.setGrade((float)tempJsonO.getDouble("score"));
				c.setNickname(tempJsonO.getString("userName"));
				c.setUrl(tempJsonO.getString("userPhoto"));
				list.add(c);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
