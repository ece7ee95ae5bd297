// Stand-in for the Baidu map SDK 1.x (not available here): draws every route of a transit plan as plain joined lines.
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends RouteOverlay {
	public TransitOverlay(Activity activity, MapView mapView) {
		super(activity, mapView);
	}

	public void setData(MKRoutePlan plan) {
		routes = plan.routes;
	}
}
