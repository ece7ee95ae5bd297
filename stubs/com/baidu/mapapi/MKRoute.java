// Stand-in for the Baidu map SDK 1.x (not available here): a route as the list of its points.
package com.baidu.mapapi;

import java.util.List;

public class MKRoute {
	private final List<GeoPoint> points;

	MKRoute(List<GeoPoint> points) {
		this.points = points;
	}

	public List<GeoPoint> getPoints() {
		return points;
	}
}
