/*
 * Draws one marker bitmap from the app's resources at a fixed map coordinate. It projects the
 * point to screen pixels on every draw, so the marker follows panning and zooming.
 */
package com.welbevio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.welbevio.activity.R;

/**
 * 一个标记图片 (x,y)位置(有经纬度改变成像素)
 */
public class MyOverlay extends Overlay {
	public static float rating=0;
	MapView mMapView;
	Paint paint=new Paint();
	Context  context;
	public GeoPoint geoPoint;
	Bitmap bt;
	int hight,halfWidth;
	public MyOverlay(MapView mMapView,Context context,int latitude,int longitude){
		this.mMapView=mMapView;
		this.context=context;
		geoPoint=new GeoPoint(latitude, longitude);
		bt=this.getImageBitmap();
		// The bitmap size is stored once and used for the anchor offsets in draw.
		hight=bt.getHeight();
		halfWidth=bt.getWidth()/2;
	}
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point point=mMapView.getProjection().toPixels(geoPoint, null);
		// The offsets put the bitmap's bottom centre on the point: a 40x60 bitmap at (100,200) is
		// drawn from (80,140).
		canvas.drawBitmap(bt,  point.x-halfWidth, (point.y-hight), paint);
	}
	private Bitmap getImageBitmap(){
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.mappoint);
	}
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		System.out.println("onTap---");
		return super.onTap(p, mapView);
	}
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return super.onTouchEvent(e, mapView);
	}
	
	
}
