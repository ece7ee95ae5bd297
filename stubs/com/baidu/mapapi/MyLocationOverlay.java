// Stand-in for the Baidu map SDK 1.x (not available here): draws the device's latest fix as a blue dot; there is no compass.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final MKLocationManager locationManager;
	private final MapView mapView;
	private final Paint paint = new Paint();
	private Location fix;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = new MKLocationManager(context.getApplicationContext());
		this.mapView = mapView;
		paint.setColor(Color.BLUE);
	}

	public boolean enableMyLocation() {
		locationManager.requestLocationUpdates(this);
		return true;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	public void onLocationChanged(Location location) {
		fix = location;
		mapView.invalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (fix != null) {
			Point p = mapView.getProjection().toPixels(
					new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6)), null);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
