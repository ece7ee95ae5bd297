// Stand-in for the Baidu map SDK 1.x (not available here): a route as the list of its points, with its length in metres.
package com.baidu.mapapi;

import java.util.List;

public class MKRoute {
	private final List<GeoPoint> points;
	private final int distance;

	MKRoute(List<GeoPoint> points) {
		this.points = points;
		double metres = 0;
		for (int i = 1; i < points.size(); i++) {
			GeoPoint a = points.get(i - 1), b = points.get(i);
			double dy = (b.getLatitudeE6() - a.getLatitudeE6()) * 0.11132;
			double dx = (b.getLongitudeE6() - a.getLongitudeE6()) * 0.11132
					* Math.cos(Math.toRadians((a.getLatitudeE6() + (double) b.getLatitudeE6()) / 2e6));
			metres += Math.sqrt(dx * dx + dy * dy);
		}
		distance = (int) Math.round(metres);
	}

	public List<GeoPoint> getPoints() {
		return points;
	}

	public int getDistance() {
		return distance;
	}
}
