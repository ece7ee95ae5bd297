/*
 * Lets the user choose driving, walking or transit and runs a Baidu map route search from the
 * stored current location to a shop whose coordinates and name arrive in the starting intent.
 * onCreate binds the views, reads the extras, then builds an MKSearch on the BMapManager held by
 * MainActivity, with results going to MyMkSearchListener. Tapping the title button runs the search
 * for the current serchType. The mode icons act as one selection, with the unsuffixed drawable
 * marking the chosen mode.
 */
package com.welbevio.activity.serchwobian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKSearch;
import com.welbevio.activity.MainActivity;
import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.listeners.MyMkSearchListener;

public class ShopsBusActivity extends MyActivity implements View.OnClickListener{
	
	/**搜索类型（0：自驾，1走路，2：公交）*/ 
	int serchType=1;
	
	TextView end_adress;/** 百度地图所需对象*/ 
	BMapManager mBMapMan=null;
	MKSearch mMKSearch = null;
	MKPlanNode start;
	MKPlanNode end;
	/**
	 * Shop coordinates as ints, passed unchanged into GeoPoint, in the same units as the stored
	 * "location" ints; 0 when the extra is missing.
	 */
	int latitude;
	int longitude;
	String shopname;
	ImageView title_text1;
	ImageView title_text2;
	ImageView title_text3;
	/** 标题栏按钮*/
	FrameLayout title_button;
	/** 标题栏信息*/
	TextView title_button_text;
	/** 标题标题栏按后退按钮*/
	ImageView title_button_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shops_bus);
		prepareView();
		// prepareView must run before init, because init writes the shop name into end_adress.
		init();
		initBaidu();
	}

	private void init() {
		Intent intent=getIntent();
		latitude=intent.getIntExtra("latitude", 0);
		longitude=intent.getIntExtra("longitude", 0);
		shopname=intent.getStringExtra("shopname");
		end_adress.setText(shopname);
	}

	private void prepareView() {
		title_text1=(ImageView) findViewById(R.id.title_iv1);
		title_text2=(ImageView) findViewById(R.id.title_iv2);
		title_text3=(ImageView) findViewById(R.id.title_iv3);
		title_button_back=(ImageView) findViewById(R.id.title_button_back);
		end_adress=(TextView) findViewById(R.id.end_adress);
		title_button_text=(TextView)findViewById(R.id.title_button_text);
		title_button=(FrameLayout) findViewById(R.id.title_button);
		title_text1.setBackgroundResource(R.drawable.here_to_there_car2);
		title_text2.setBackgroundResource(R.drawable.here_to_there_walk);
		title_text3.setBackgroundResource(R.drawable.here_to_there_bus2);
		title_button_back.setImageResource(R.drawable.back);
		title_button_text.setText("路线");
		title_button.setBackgroundResource(R.drawable.go_to_bg);
		title_button_back.setOnClickListener(this);
		title_button.setOnClickListener(this);
		title_text1.setOnClickListener(this);
		title_text2.setOnClickListener(this);
		title_text3.setOnClickListener(this);
	}

	/**
	 * The ifs are not chained with else, but each compares against a different id, so at most one
	 * branch runs per click.
	 */
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.title_button_back){
			finish();
		}
		if(id==R.id.title_button){
			System.out.println("点击");
			serchBaidu();
		}
		if(id==R.id.title_iv1){
			serchType=0;
			// Resets all three icons to the unselected look before the chosen one is highlighted,
			// so only one mode ever appears selected.
			setDefTitleImage();
			title_text1.setBackgroundResource(R.drawable.here_to_there_car);
		}
		if(id==R.id.title_iv2){
			serchType=1;
			setDefTitleImage();
			title_text2.setBackgroundResource(R.drawable.here_to_there_walk);
		}
		if(id==R.id.title_iv3){
			serchType=2;
			setDefTitleImage();
			title_text3.setBackgroundResource(R.drawable.here_to_there_bus);
		}
	}

	private void setDefTitleImage() {
		title_text1.setBackgroundResource(R.drawable.here_to_there_car2);
		title_text2.setBackgroundResource(R.drawable.here_to_there_walk2);
		title_text3.setBackgroundResource(R.drawable.here_to_there_bus2);
	}
	
	private void initBaidu() {
		// Uses the BMapManager instance from MainActivity, so that activity must have created it
		// first; start() is called on it here.
		mBMapMan=MainActivity.mBMapMan;
		mBMapMan.start();
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapMan, new MyMkSearchListener(this));
		// Both plan nodes are created once and reused; serchBaidu overwrites their pt on every
		// search.
		start = new MKPlanNode();
		end = new MKPlanNode();
	}
	
	/**
	 * 从本地获取当前位置，并按所选方式搜索到商家的路线
	 */
	private void serchBaidu() {
		// Current location comes from the "location" preferences; if nothing was stored, both
		// values are 0.
		int mylatitude = this.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("latitude",
				0);
		int mylongitude = this.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("longitude",
				0);
		start.pt = new GeoPoint(mylatitude, mylongitude);// 起始点
		end.pt = new GeoPoint(latitude, longitude);// 终点
		
		switch (serchType) {
		case 0:
			//查询驾车路线
			mMKSearch.setDrivingPolicy(0);
			// The city arguments are null, so only the start and end points define the route.
			mMKSearch.drivingSearch(null, start, null, end);
			break;
		case 1:
			//查询步行路线
			mMKSearch.walkingSearch(null, start, null, end);
			break;
		case 2:
			//查询公车线路
			mMKSearch.setTransitPolicy(4);
			String city = getSharedPreferences("city", Context.MODE_PRIVATE).getString("my_city",
					"上海");
			System.out.println("city=" + city);
			mMKSearch.transitSearch(city, start, end);
			break;
		}

	}
}
