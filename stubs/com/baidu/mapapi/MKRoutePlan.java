// Stand-in for the Baidu map SDK 1.x (not available here): one plan of a route search, made of routes.
package com.baidu.mapapi;

import java.util.Collections;
import java.util.List;

public class MKRoutePlan {
	final List<MKRoute> routes;

	MKRoutePlan(MKRoute route) {
		routes = Collections.singletonList(route);
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
