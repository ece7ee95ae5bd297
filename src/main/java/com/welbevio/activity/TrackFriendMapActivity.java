/*
 * Shows one friend's stored position on a map, with a bubble holding the friend's photo, name and
 * distance. onCreate reads the my_friend row that matches friendId and the logged-in memberId. It
 * converts that row's latitude and longitude to integer GeoPoint coordinates, adds MyOverlay at
 * the point, centres the map there and builds the bubble. Tapping the bubble closes the map, and
 * first opens the friend's profile when the whos extra is 2 or absent. The title back button only
 * closes the map.
 */
package com.welbevio.activity;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.dao.impl.SqliteControll;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.MyGetImageThread;
import com.welbevio.util.MyOverlay;

public class TrackFriendMapActivity extends MapActivity implements View.OnClickListener {

	MapView mMapView = null;
	MapController mMapController;
	BMapManager mBMapMan = null;
	MKLocationManager mLocationManager;// 定位
	public View mPopView = null;

	/**
	 * Filled from the friend row; they stay empty when no row matches.
	 */
	String txname = "", friendName = "", distance = "";
	String friendId = "";

	/**
	 * Chooses the bubble tap action in onClick; start sets it from the whos extra, defaulting to
	 * 2.
	 */
	int whos = 2;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.track_friend);
		this.setMyTitle(true, "好友当前位置");

		mBMapMan = MainActivity.mBMapMan;

		// MainActivity.mBMapMan must already exist, and initMapActivity must run before the
		// MapView is used.
		super.initMapActivity(mBMapMan);

		mMapView = (MapView) this.findViewById(R.id.bmapsView);
		mMapController = mMapView.getController();

		friendId = this.getIntent().getStringExtra("friendId");
		SqliteControll sc = new SqliteControll(this);
		String userid = this.getSharedPreferences("person", MODE_PRIVATE).getString("memberId", "");
		// sqlEscapeString quotes each id as an SQL string literal.
		Cursor c = sc.query("my_friend", "friend_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(friendId))
				+ " and my_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(userid)));
		// When no row matches, la and lo stay 0, so the marker, the camera and the bubble all go
		// to point (0,0).
		int la = 0, lo = 0;
		if (c.moveToNext()) {
			// Stored degrees are scaled to integer millionths, so 39.915 becomes 39915000; a
			// non-numeric value makes parseDouble throw.
			la = (int) (Double.parseDouble(c.getString(c.getColumnIndex("person_latitude"))) * 1E6);
			lo = (int) (Double.parseDouble(c.getString(c.getColumnIndex("person_longitude"))) * 1E6);

			txname = c.getString(c.getColumnIndex("tx_url"));
			friendName = c.getString(c.getColumnIndex("nick_name"));
			distance = c.getString(c.getColumnIndex("need_to_me"));

		}
		// The cursor is closed before the overlay and bubble are built; only the copied strings
		// are used after this.
		sc.closeCursor(c);
		MyOverlay mo = new MyOverlay(mMapView, this, la, lo);
		mMapView.getOverlays().add(mo);

		GeoPoint p = new GeoPoint(la, lo);

		mMapController.animateTo(p);
		mMapController.setZoom(16);

		// pop runs before start, but whos is read only in onClick, so this order does not affect
		// taps.
		this.pop(la, lo);

		this.start();

	}

	/**
	 * start 读取来源标识，默认为2
	 * @return void
	 */
	private void start() {
		this.whos = this.getIntent().getIntExtra("whos", 2);
	}

	/**
	 * pop(在好友位置显示气泡)
	 * 
	 * @param la
	 * @param lo
	 */
	private void pop(int la, int lo) {
		mPopView = super.getLayoutInflater().inflate(R.layout.pserson_location, null);
		// The bubble is added with no point, then moved onto the friend's point with bottom-centre
		// alignment so it sits above the marker.
		mMapView.addView(mPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));

		mMapView.updateViewLayout(
				mPopView,
				new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						new GeoPoint(la, lo), MapView.LayoutParams.BOTTOM_CENTER));
		ImageView tx = (ImageView) mPopView.findViewById(R.id.tx);
		tx.setImageBitmap(MyGetImageThread.getImage(this, txname));
		TextView name = (TextView) mPopView.findViewById(R.id.name);

		name.setText("" + friendName);

		TextView distance = (TextView) mPopView.findViewById(R.id.distance);
		// Shows the need_to_me column text after the prefix.
		distance.setText("距我" + this.distance);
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
			iv.setOnClickListener(new MyOnclick());
		}
	}

	class MyOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.title_button_back:
					TrackFriendMapActivity.this.finish();
					break;

				default:
					break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Cases 0 and 1 add nothing; every tap finishes this screen after the switch.
		switch (this.whos) {
			case 0:

				break;
			case 1:
				break;
			case 2:
				// friendId must be an integer string, or parseInt throws.
				ControllActivity.mpopoView(this, PersonInformActivity.class, true,
						Integer.parseInt(friendId));
				break;

			default:
				break;
		}
		this.finish();
	}

}
