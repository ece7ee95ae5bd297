// Stand-in for the Baidu map SDK 1.x (not available here): answers reverse geocodes from a small table of city
// centres and route searches with an L-shaped route, each posted to the main looper with error code 0; a route
// from or to the unset point 0,0 is not found (null result).
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class MKSearch {
	/** province, city, district, street, business area; centre in micro-degrees below. */
	static final String[][] PLACES = {
			{ "上海", "上海", "黄浦区", "南京东路", "人民广场" },
			{ "北京", "北京", "东城区", "东长安街", "王府井" },
			{ "广东", "广州", "越秀区", "中山五路", "北京路" },
			{ "广东", "深圳", "福田区", "深南大道", "华强北" },
			{ "浙江", "杭州", "上城区", "延安路", "湖滨" },
			{ "江苏", "南京", "秦淮区", "中山南路", "新街口" } };
	static final int[][] CENTRES = { { 31230400, 121473700 }, { 39904200, 116407400 }, { 23129100, 113264400 },
			{ 22543100, 114057900 }, { 30274100, 120155100 }, { 32060300, 118796900 } };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** The address of the nearest city centre in the table. */
	public int reverseGeocode(GeoPoint point) {
		int best = 0;
		double bestSquare = Double.MAX_VALUE;
		for (int i = 0; i < CENTRES.length; i++) {
			double dLat = point.getLatitudeE6() - CENTRES[i][0], dLon = point.getLongitudeE6() - CENTRES[i][1];
			if (dLat * dLat + dLon * dLon < bestSquare) {
				bestSquare = dLat * dLat + dLon * dLon;
				best = i;
			}
		}
		MKGeocoderAddressComponent c = new MKGeocoderAddressComponent();
		c.province = PLACES[best][0];
		c.city = PLACES[best][1];
		c.district = PLACES[best][2];
		c.street = PLACES[best][3];
		c.streetNumber = "1号";
		final MKAddrInfo info = new MKAddrInfo();
		info.addressComponents = c;
		info.strAddr = c.city + c.district + c.street + c.streetNumber;
		info.strBusiness = PLACES[best][4];
		handler.post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	/** The policy does not change the stand-in's route. */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int setTransitPolicy(int policy) {
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKDrivingRouteResult result = found(start, end) ? new MKDrivingRouteResult(plan(start, end)) : null;
		handler.post(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(result, 0);
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKWalkingRouteResult result = found(start, end) ? new MKWalkingRouteResult(plan(start, end)) : null;
		handler.post(new Runnable() {
			public void run() {
				listener.onGetWalkingRouteResult(result, 0);
			}
		});
		return 0;
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKTransitRouteResult result = found(start, end) ? new MKTransitRouteResult(plan(start, end)) : null;
		handler.post(new Runnable() {
			public void run() {
				listener.onGetTransitRouteResult(result, 0);
			}
		});
		return 0;
	}

	/** A route needs both ends placed; 0,0 is where an unset location lies. */
	private static boolean found(MKPlanNode start, MKPlanNode end) {
		return (start.pt.getLatitudeE6() != 0 || start.pt.getLongitudeE6() != 0)
				&& (end.pt.getLatitudeE6() != 0 || end.pt.getLongitudeE6() != 0);
	}

	/** Start, then along the start's latitude to the end's longitude, then to the end. */
	private static MKRoutePlan plan(MKPlanNode start, MKPlanNode end) {
		GeoPoint corner = new GeoPoint(start.pt.getLatitudeE6(), end.pt.getLongitudeE6());
		return new MKRoutePlan(new MKRoute(Arrays.asList(start.pt, corner, end.pt)));
	}
}
