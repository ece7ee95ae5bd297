/*
 * Map overlay that puts one marker on each location in the list and draws the 1-based index on
 * each marker as white text. It also drives the popup view held by MyMapActivity. Tapping a marker
 * fills that popup with the location's name and grade, anchors it above the point and pans the map
 * there. A tap on the map first hides the popup.
 */
package com.welbevio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.welbevio.activity.MyMapActivity;
import com.welbevio.activity.R;
import com.welbevio.bean.MyLocation;

import java.util.List;

/**
 * 标注
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * These are static, so all instances share the last tapped index; a new overlay (a new map)
	 * starts again at the first point.
	 */
	public static int bannerId = 0;
	public static int selectId = 0;
	public List<MyLocation> list;
	Context context;
	MapView mMapView;
	int hight;
	int size;
	Paint paint;
	public MyItemizedOverlay(Drawable defaultMarker,
			List<MyLocation> list, Context context, MapView mMapView) {
		super(defaultMarker);
		this.list = list;
		this.context = context;
		this.mMapView = mMapView;
		bannerId = 0;
		selectId = 0;
		hight = MyMapActivity.pointHight;
		// The text size is a third of the marker height: for a height of 60, 27.48 - 7.5 truncates
		// to 19.
		size = (int) (hight * 0.458 - hight * 0.125);
		paint = new Paint();
		paint.setTextSize(size);
		paint.setColor(Color.WHITE);
		// populate builds the items through size and createItem, which read list, so it runs after
		// the fields are set.
		populate();
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		for (int i = 0; i < list.size(); i++) {
			MyLocation myLocation = list.get(i);
			GeoPoint geoPoint = new GeoPoint(myLocation.getLatitude(),
					myLocation.getLongitude());
			Point point = mMapView.getProjection().toPixels(geoPoint, null);
			int offsetX = 0;
			// Labels 1 to 9 have one digit and shift left by a quarter of the text size; longer
			// labels shift by half, so each is roughly centred.
			if (i < 9) {
				offsetX = size / 4;
			} else {
				offsetX = size / 2;
			}
			System.out.println("hight=====" + hight + "--" + hight * 0.125
					+ "--" + hight * 0.458 + "--" + offsetX + "--" + size);
			// The baseline is the marker top plus an eighth of its height plus the text size; with
			// a height of 60 and a size of 19 it is point.y - 34.
			canvas.drawText((i + 1) + "", point.x - offsetX, point.y - hight
					+ (int) (hight * 0.125) + size, paint);
		}
	}

	@Override
	protected boolean onTap(int i) {
		// 设置popupWindow 显示的页面
		selectId = i;
		bannerId = i;
		setPointMsg(list, i);
		mMapView.updateViewLayout(MyMapActivity.mPopView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, getGeoPoint(list, bannerId),
						MapView.LayoutParams.BOTTOM_CENTER));
		// 设置popupWindow可见
		MyMapActivity.mPopView.setVisibility(View.VISIBLE);
		mMapView.getController().animateTo(getGeoPoint(list, i));
		return true;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Hiding the popup first leaves it shown only if the base hit test passes the tap on to
		// onTap(int) for a marker.
		MyMapActivity.mPopView.setVisibility(View.GONE);
		return super.onTap(p, mapView);
	}

	@Override
	protected OverlayItem createItem(int i) {
		System.out.println("createItem=" + i);
		GeoPoint p = getGeoPoint(list, i);
		OverlayItem oli = new OverlayItem(p, "P" + i, "point" + i);
		return oli;
	}

	public int size() {
		return list.size();
	}

	public static void setPointMsg(List<MyLocation> list, int i) {
		TextView title = (TextView) MyMapActivity.mPopView
				.findViewById(R.id.title);
		RatingBar ratingBar = (RatingBar) MyMapActivity.mPopView
				.findViewById(R.id.ratingBar);
		TextView msg = (TextView) MyMapActivity.mPopView.findViewById(R.id.msg);
		MyLocation ml = list.get(i);
		title.setText(ml.getName());
		ratingBar.setRating(ml.getGrade());
		// The message line is always cleared, so only the name and grade show.
		msg.setText("");
	}

	public static GeoPoint getGeoPoint(List<MyLocation> list, int i) {
		// An index at or past the end is clamped to the last location; an empty list still throws.
		i = i >= list.size() ? list.size() - 1 : i;
		MyLocation myLocation = list.get(i);
		GeoPoint p = new GeoPoint(myLocation.getLatitude(),
				myLocation.getLongitude());
		return p;
	}
}
