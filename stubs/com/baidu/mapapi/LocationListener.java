// Stand-in for the Baidu map SDK 1.x (not available here): the listener for location fixes.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
