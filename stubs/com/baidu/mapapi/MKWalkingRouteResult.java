// Stand-in for the Baidu map SDK 1.x (not available here): the answer to a walking search: one plan.
package com.baidu.mapapi;

import java.util.Collections;
import java.util.List;

public class MKWalkingRouteResult {
	private final List<MKRoutePlan> plans;

	MKWalkingRouteResult(MKRoutePlan plan) {
		plans = Collections.singletonList(plan);
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
