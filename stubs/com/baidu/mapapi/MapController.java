// Stand-in for the Baidu map SDK 1.x (not available here): moves the centre and zoom of a MapView (no animation).
package com.baidu.mapapi;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.refresh();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(int zoom) {
		map.zoom = zoom;
		map.refresh();
	}
}
