/*
 * Receives Baidu map search callbacks for one activity. A reverse-geocode result stores the
 * located city and a nearby place name in the city preferences. It offers a city switch through a
 * dialog when the address lacks the user's chosen city, updates the search tab's place label and
 * asks the search service for the address. Driving, transit and walking route results are handed
 * to MapDemoActivity through its static fields before it starts, and an empty result shows a
 * not-found toast instead. The bus detail, POI and suggestion callbacks do nothing.
 */
package com.welbevio.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.welbevio.activity.MapDemoActivity;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.tabs.SerchWobian;
import com.welbevio.service.impl.SerchWobianServiceImpl;

/**
 * 百度地图搜索监听器
 */
public class MyMkSearchListener implements MKSearchListener {
	
	/**
	 * Used for preferences, the dialog, toasts and starting MapDemoActivity.
	 */
	Activity context;
	
	public MyMkSearchListener(Activity context){
		this.context=context;
	}
	
	@Override
	public void onGetAddrResult(MKAddrInfo addrInfo, int errorCode) {
		System.out.println("获取地址");
		// The catch ignores every exception, so a null addrInfo or address component ends the
		// method at the first failing step and leaves the later preferences and labels unchanged.
		try{
			MKGeocoderAddressComponent mac=addrInfo.addressComponents;
			Log.d("oooo", addrInfo.strAddr+"----地址 -----"+ mac.city+"===="+mac.district+"===="+mac.province+"===="+mac.street+"====="+mac.streetNumber+"=====");
			// Keeps the text before the first 市, so 上海市 is stored as 上海; a name without that
			// character is stored whole.
			String city=addrInfo.addressComponents.city.split("市")[0];
			System.out.println("city:"+city);
			context.getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("local_city", city).commit();
			// Defaults to "no" when no city was ever chosen, so the switch dialog then shows
			// unless the address text happens to contain "no".
			String myCity=context.getSharedPreferences("city", Context.MODE_PRIVATE).getString("my_city","no");
			String addr=addrInfo.strAddr;
			boolean flag=addr.contains(myCity);
			if(!flag){
				MyDialog md=new MyDialog();
				// Code 2 routes the dialog's ok button to DialogOnclickListener.changeCity, which
				// copies local_city into my_city.
				md.dialog(context, 2, "是否切换到当前城市?", "提示");
			}
			
			String my=null;
			// Picks the most specific non-empty name: business area first, then street, then
			// district, and finally the city whatever its value.
			if(addrInfo.strBusiness!=null&&!"".equals(addrInfo.strBusiness)){
				my=addrInfo.strBusiness;
			}else if(mac.street!=null&&!"".equals(mac.street)){
				my=mac.street;
			}else if(mac.district!=null&&!"".equals(mac.district)){
				my=mac.district;
			}else {
				my=mac.city;
			}
			context.getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("my_adreess", my).commit();
			SerchWobian.myplace.setText("我正在"+my+"附近");
			SerchWobianServiceImpl swsi=new SerchWobianServiceImpl(context);
		    swsi.getMyAdress();
		}catch(Exception e){
			
		}
	}

	
	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int error) {
		
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result,
			int errorCode) {

		// A null result shows the toast and returns, leaving MapDemoActivity's static results as
		// they were.
		if (result == null) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}

		Intent intent = new Intent();
		intent.setClass(context, MapDemoActivity.class);

		// Each route callback sets one static result and clears the other two, so exactly one of
		// drivingResult, walkingResult and transitResult is non-null when MapDemoActivity starts.
		MapDemoActivity.drivingResult = result;
		MapDemoActivity.walkingResult = null;
		MapDemoActivity.transitResult = null;
		context.startActivity(intent);

	}

	@Override
	public void onGetPoiResult(MKPoiResult poiResult, int type, int errorCode) {
		
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult suggestionResult,
			int errorCode) {
		
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result,
			int errorCode) {

		if (result == null) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}

		Intent intent = new Intent();
		intent.setClass(context, MapDemoActivity.class);
		// Same hand-off as the driving case: set the transit result and clear the other two before
		// starting the map screen.
		MapDemoActivity.transitResult = result;
		MapDemoActivity.drivingResult = null;
		MapDemoActivity.walkingResult = null;
		context.startActivity(intent);

	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result,
			int errorCode) {

		if (result == null) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}

		Intent intent = new Intent();
		intent.setClass(context, MapDemoActivity.class);
		// Walking result set and the other two cleared, keeping exactly one result non-null.
		MapDemoActivity.walkingResult = result;
		MapDemoActivity.drivingResult = null;
		MapDemoActivity.transitResult = null;
		context.startActivity(intent);

	}

}
