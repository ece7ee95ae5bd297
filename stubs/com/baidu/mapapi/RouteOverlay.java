// Stand-in for the Baidu map SDK 1.x (not available here): draws a route's points as plain joined lines.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Collections;
import java.util.List;

public class RouteOverlay extends Overlay {
	List<MKRoute> routes = Collections.emptyList();
	private final Paint paint = new Paint();

	public RouteOverlay(Activity activity, MapView mapView) {
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(6);
	}

	public void setData(MKRoute route) {
		routes = Collections.singletonList(route);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (MKRoute route : routes) {
			Point last = null;
			for (GeoPoint g : route.getPoints()) {
				Point p = mapView.getProjection().toPixels(g, null);
				if (last != null) {
					canvas.drawLine(last.x, last.y, p.x, p.y, paint);
				}
				last = p;
			}
		}
	}
}
