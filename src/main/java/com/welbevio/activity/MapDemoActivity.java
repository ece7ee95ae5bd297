package com.welbevio.activity;

import android.os.Bundle;
import android.view.Window;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;

/**
 * Draws one stored route result. Transit comes first, then driving, then walking. Plan 0 is always
 * used, and route 0 for driving or walking.
 */
public class MapDemoActivity extends  MapActivity {
	public static  MKDrivingRouteResult drivingResult;
	public static  MKWalkingRouteResult walkingResult;
	public static  MKTransitRouteResult transitResult;
	
	MapController mMapController;
    MapView mMapView = null;
    BMapManager mBMapMan = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

    	setContentView(R.layout.map_serch);
    	/*初始化地图相关*/
    	mBMapMan=MainActivity.mBMapMan;
		// Shares MainActivity's map manager, which is null once MainActivity has been destroyed.
		super.initMapActivity(mBMapMan);		
		mMapView=(MapView)findViewById(R.id.bmapsView);
		mMapController=mMapView.getController();		

		
		/*绘制路径*/
		if(transitResult!=null){
			TransitOverlay toverlay=new TransitOverlay(this, mMapView);
			toverlay.setData(transitResult.getPlan(0));
			//添加路线图层
			mMapView.getOverlays().add(toverlay);
		}else{
			// If neither driving nor walking is set, an empty overlay is added.
			RouteOverlay oberlay = new RouteOverlay(this, mMapView);
			if(drivingResult!=null){
			//设置路线数据
			oberlay.setData(drivingResult.getPlan(0).getRoute(0));
			}else if(walkingResult!=null){
			//设置路线数据
			oberlay.setData(walkingResult.getPlan(0).getRoute(0));	
			}
			//添加路线图层
			mMapView.getOverlays().add(oberlay);
		}
		// Centers on the last stored location in microdegrees, or at 0,0 if none was saved.
		int mylatitude=getSharedPreferences("location", MODE_PRIVATE).getInt("latitude", 0);
		int mylongitude=getSharedPreferences("location", MODE_PRIVATE).getInt("longitude", 0);
		mMapController.setCenter(new GeoPoint(mylatitude,mylongitude));
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	protected void onDestroy() {
			super.onDestroy();		
			// These are cleared so the next open does not redraw an old route. Callers must set
			// them again before each start.
			drivingResult=null;
			walkingResult=null;
			transitResult=null;
	}
}
