/*
 * Shows a list of locations as markers on a map, with one popup bubble that follows the selected
 * marker. The caller must set the static list before starting the screen. onCreate adds the marker
 * overlay and a my-location overlay, then places the bubble over entry 0. The previous and next
 * buttons step MyItemizedOverlay.bannerId around the list with wraparound, and moveFocus recentres
 * the map and moves the bubble. Tapping the bubble opens ShopDetailsActivity for
 * MyItemizedOverlay.selectId, or just closes the map when isOnlyOne was passed.
 */
package com.welbevio.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.bean.MyLocation;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.MyItemizedOverlay;

import java.util.List;

/**
 * ***************************************************
 * <br/>ClassName: MyMapActivity
 * <br/>Description: 定位附近我便汪的具体位置
 * <br/><br/>
 */
public class MyMapActivity extends MapActivity implements View.OnClickListener {

	MapView mMapView = null;
	MapController mMapController;
	/**
	 * Static and filled by the caller before start; onCreate reads index 0, so an empty or null
	 * list fails here.
	 */
	public static List<MyLocation> list;
	/**
	 * Static so other classes can reach the bubble; replaced each time onCreate runs.
	 */
	public static View mPopView = null;
	/**
	 * Marker width and height in pixels, taken in init from the marker drawable.
	 */
	public static int pointWith = 0, pointHight = 0;
	/**
	 * Any message sent here must carry a GeoPoint in obj; the handler recentres the map on it.
	 */
	public static Handler moveHandler;
	BMapManager mBMapMan = null;
	MKLocationManager mLocationManager;// 定位
	MyLocationOverlay mylocTest;
	/**
	 * From the isOnlyOne intent extra, false when absent; when true, a bubble tap closes the map
	 * instead of opening shop details.
	 */
	boolean isOnlyOne = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_map);
		this.setMyTitle(true, "地图结果");

		isOnlyOne = this.getIntent().getBooleanExtra("isOnlyOne", false);

		// Both run after setContentView; init creates mMapView, which the bubble setup below
		// needs.
		this.getView();
		this.init();

		mPopView = super.getLayoutInflater().inflate(R.layout.test, null);
		// onClick matches this fixed id to recognise a tap on the bubble.
		mPopView.setId(778899);
		mMapView.addView(mPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));

		// Fills the bubble for entry 0, then anchors it over that entry's point, matching the
		// first camera target set in init.
		MyItemizedOverlay.setPointMsg(list, 0);
		mMapView.updateViewLayout(
				mPopView,
				new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						MyItemizedOverlay.getGeoPoint(list, 0), MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setOnClickListener(this);

	}

	/**
	 * 
	 * setMyTitle(设置标题)
	 * 
	 * @param flag
	 * @param title
	 */
	public void setMyTitle(boolean flag, String title) {
		TextView tv = (TextView) this.findViewById(R.id.title_text3);
		tv.getPaint().setFakeBoldText(true);
		tv.setText(title);
		if (flag) {
			ImageView iv = (ImageView) this.findViewById(R.id.title_button_back);
			iv.setImageResource(R.drawable.back);
			iv.setOnClickListener(this);
		}
	}

	ImageView lastFocus, nextFocus, myLocation;

	private void getView() {
		lastFocus = (ImageView) this.findViewById(R.id.lastFocus);
		nextFocus = (ImageView) this.findViewById(R.id.nextFocus);
		myLocation = (ImageView) this.findViewById(R.id.myLocation);

		lastFocus.setOnClickListener(this);
		nextFocus.setOnClickListener(this);
		myLocation.setOnClickListener(this);
	}

	/**
	 * 
	 * init(初始化地图和图层)
	 * 
	 */
	private void init() {

		moveHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				GeoPoint point = (GeoPoint) msg.obj;
				mMapController.setCenter(point);
			}
		};

		mBMapMan = MainActivity.mBMapMan;

		// The map manager from MainActivity must already exist, and initMapActivity must run
		// before the MapView is looked up.
		super.initMapActivity(mBMapMan);

		mMapView = (MapView) this.findViewById(R.id.bmapsView);
		mMapController = mMapView.getController();

		Drawable marker = this.getResources().getDrawable(R.drawable.mappoint);

		pointWith = marker.getIntrinsicWidth();
		pointHight = marker.getIntrinsicHeight();

		// Places the image's bottom centre on the point. For a 40x60 marker the bounds are left
		// -20, top -60, right 20, bottom 0.
		marker.setBounds(-pointWith + pointWith / 2, -pointHight, pointWith / 2, 0);

		mMapView.getOverlays().add(new MyItemizedOverlay(marker, list, this, mMapView));

		// 当前位置定位-------------------
		mLocationManager = mBMapMan.getLocationManager();
		mLocationManager.enableProvider(1);
		mylocTest = new MyLocationOverlay(this, mMapView);

		mylocTest.enableMyLocation();
		mylocTest.enableCompass();

		mMapView.getOverlays().add(mylocTest);

		mMapController.animateTo(MyItemizedOverlay.getGeoPoint(list, 0));
		mMapController.setZoom(16);
	}

	/**
	 * 
	 * dingwei(移动到保存的当前位置)
	 * 
	 */
	public void dingwei() {
		try {
			// Reads the stored position as the integer coordinates GeoPoint takes; when nothing is
			// stored both are 0 and the map moves to point (0,0) instead of failing.
			int latitude = this.getSharedPreferences("location", MODE_PRIVATE).getInt("latitude", 0);
			int longitude = this.getSharedPreferences("location", MODE_PRIVATE).getInt("longitude", 0);
			GeoPoint point = new GeoPoint(latitude, longitude);
			mMapController.animateTo(point);
			mMapController.setZoom(16);
		} catch (Exception e) {
			Toast.makeText(this, "无法定位", 20).show();
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the location and compass updates that init started.
		mylocTest.disableMyLocation();
		mylocTest.disableCompass();
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// bannerId is the index of the highlighted entry and is shared statically with
		// MyItemizedOverlay; the arrow cases below update both copies.
		int focusId = MyItemizedOverlay.bannerId;

		Intent intent = null;
		MyLocation ml = null;
		switch (id) {
			case 778899:
				if (isOnlyOne) {
					this.finish();
					break;
				}
				intent = new Intent();
				intent.setClass(MyMapActivity.this, ShopDetailsActivity.class);
				// Picks the shop by selectId, which moveFocus sets, rather than by bannerId.
				ml = list.get(MyItemizedOverlay.selectId);
				intent.putExtra("shop", ml);
				ControllActivity.startActivity(this, intent);
				this.finish();
				break;
			case R.id.lastFocus:
				// Wraps backwards; with 5 entries and focus 0 the new focus is 4.
				if (focusId == 0) {
					focusId = list.size() - 1;
					MyItemizedOverlay.bannerId = list.size() - 1;
				} else {
					focusId = focusId - 1;
					MyItemizedOverlay.bannerId = focusId;
				}
				this.moveFocus(focusId);
				break;
			case R.id.nextFocus:
				// Wraps forwards; with 5 entries and focus 4 the new focus is 0.
				if (focusId == list.size() - 1) {
					focusId = 0;
					MyItemizedOverlay.bannerId = 0;
				} else {
					focusId = focusId + 1;
					MyItemizedOverlay.bannerId = focusId;
				}
				this.moveFocus(focusId);
				break;
			case R.id.myLocation:
				this.dingwei();
				break;
			case R.id.title_button_back:
				this.finish();
				break;
			default:
				break;
		}

	}

	/**
	 * 
	 * moveFocus(移动到指定的点并显示气泡)
	 * 
	 * @param focusId
	 */
	private void moveFocus(int focusId) {
		// selectId is set first, so a later bubble tap opens the shop now shown.
		MyItemizedOverlay.selectId = focusId;
		mMapView.getController().animateTo(MyItemizedOverlay.getGeoPoint(list, focusId));
		MyItemizedOverlay.setPointMsg(list, focusId);

		mMapView.updateViewLayout(
				mPopView,
				new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						MyItemizedOverlay.getGeoPoint(list, focusId), MapView.LayoutParams.BOTTOM_CENTER));
		// The bubble is re-shown in case it was hidden while another marker was handled.
		mPopView.setVisibility(View.VISIBLE);

	}

}
