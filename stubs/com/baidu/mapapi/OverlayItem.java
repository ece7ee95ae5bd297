// Stand-in for the Baidu map SDK 1.x (not available here): one marked point of an ItemizedOverlay.
package com.baidu.mapapi;

public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
