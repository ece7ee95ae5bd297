// Stand-in for the Baidu map SDK 1.x (not available here): turns GeoPoints into pixels around the map centre: 256 * 2^zoom pixels per 360 degrees, the same scale both ways.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	private double scale() {
		return 256.0 * (1 << map.zoom) / 360e6;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = map.getWidth() / 2 + (int) Math.round(((double) point.getLongitudeE6() - map.center.getLongitudeE6()) * scale());
		out.y = map.getHeight() / 2 - (int) Math.round(((double) point.getLatitudeE6() - map.center.getLatitudeE6()) * scale());
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		return new GeoPoint(map.center.getLatitudeE6() - (int) Math.round((y - map.getHeight() / 2) / scale()),
				map.center.getLongitudeE6() + (int) Math.round((x - map.getWidth() / 2) / scale()));
	}
}
