// Stand-in for the Baidu map SDK 1.x (not available here): one end of a route search.
package com.baidu.mapapi;

public class MKPlanNode {
	public GeoPoint pt;
}
