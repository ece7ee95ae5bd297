/*
 * Fetches one page of shop search results and turns each JSON entry into a MyLocation. The filters
 * (typeId, city, area and part names, radius, sort) and the paging totals are static fields shared
 * by every instance. clear resets the filters. getData builds the query from them, the saved
 * location and an optional keyword, then updates total and totalPage from the reply so that later
 * pages past the end are not requested. setListButton maps typeId to a label from GetInforms.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.welbevio.bean.Comment;
import com.welbevio.bean.MyLocation;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.util.GetInforms;
import com.welbevio.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商户列表数据获取
 * 
 */
public class ShopsListServiceImpl {

	GetHttpDaoImpl getdata = GetHttpDaoImpl.getGDI();
	
	Context context;
	/**
	 * -1 means no reply has been parsed yet, and in that case getData always sends the request.
	 */
	public static  int total=-1;//总条数
	public static  int totalPage=-1; //总页数
	public static  double posX=0;
	public static  double posY=0;
	public ShopsListServiceImpl(Context context){
		this.context = context;
	}
	
	public static String typeId;
	public static String cityName;
	public static String areaName;
	public static String partName;
	public static  int radius;
	public static  int sort;

	
	/**
	 * Resets only the filters, with a default radius of 1000. total and totalPage keep their last
	 * values.
	 */
	public void clear(){
		typeId = "";
		cityName = "";
		areaName = "";
		partName = "";
		radius = 1000;
		sort = 0;
	}
	public void getData(List<MyLocation> tempList,List<MyLocation> namesList,String keyWord,int page){
		try {
			System.out.println(totalPage+"----"+page);
			// page is zero-based and each page holds 10 rows, so page 2 sends start=20.
			if(totalPage==-1 || page<totalPage){
				int la = context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("latitude", 0);
				int lo = context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("longitude", 0);
				// The location is stored as an integer scaled by 1,000,000, so 39904200 becomes
				// 39.9042. A missing location gives 0.0.
				posX=(double)la/1000000;
				posY=(double)lo/1000000;
				String keywordParam="";
				
				// The keyword parameter is added only for a non-empty keyword, encoded through
				// Tools.encode.
				if(keyWord!=null && !"".equals(keyWord)){
					 keywordParam="&keyword="+Tools.encode(keyWord);
				}
				String url = "page/wap/queryShopList?start="+page*10+
				"&typeId="+typeId+"&cityName="+cityName+"&areaName="+areaName+
				"&partName="+partName+"&posX="+posX+"&posY="+posY+"&radius="+radius+
				"&sort="+sort+keywordParam;

				String json = getdata.getJson(url, null);
				JSONArray jsonArray = new JSONArray(json);
				// The reply is an array whose first element holds both total and the data rows.
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(0);
				total=jsonObject2.getInt("total"); //总条数
				// total 25 gives 3 pages, while total 30 gives 4, one more than the full pages.
				totalPage=total/10+1;
				JSONArray jsonArray2 = jsonObject2.getJSONArray("data");
				for (int i = 0; i < jsonArray2.length(); i++) {
					JSONObject jsonObject=null;
					jsonObject = (JSONObject) jsonArray2.opt(i);
					MyLocation ml=new MyLocation();
					Log.d("qqqq", "=-------------"+jsonObject.getDouble("score"));
					ml.setGrade((float)(jsonObject.getDouble("score")));
					ml.setOnline_person(jsonObject.getInt("userCount"));
					String  str_comment=	jsonObject.getString("comment");
					List<Comment> comments=new ArrayList<Comment>();
					// An empty comment string gives an empty list. Otherwise the list holds
					// exactly one Comment.
					if(!"".equals(str_comment)){
						Comment c=new Comment();
						c.setContent(str_comment);
						comments.add(c);
					}
					ml.setComment(comments);
					ml.setPlace(jsonObject.getString("address"));
					ml.setDistance("距我"+jsonObject.getString("distance")+"米");
					// Coordinates are scaled back to integers, and the cast truncates any
					// fraction.
					ml.setLatitude((int)(jsonObject.getDouble("posX")*1000000));
					ml.setLongitude((int)(jsonObject.getDouble("posY")*1000000));
					ml.setId(jsonObject.getInt("shopId"));
					ml.setType(jsonObject.getString("shopLabelName"));
					ml.setName(jsonObject.getString("shopName"));
					// tempList may be null, but namesList must not be.
					if(tempList!=null){
						tempList.add(ml);
					}
					namesList.add(ml);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("total======"+total);
	}

	public void setListButton(TextView tv){
		List<String> list = GetInforms.getDefault(0);
		// typeId is a 1-based index into the default list, so "3" selects list.get(2). A
		// non-numeric typeId throws NumberFormatException.
		int i = Integer.parseInt(typeId);
		tv.setText(list.get(i-1));
	}
}
