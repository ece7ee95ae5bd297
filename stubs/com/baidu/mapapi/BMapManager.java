// Stand-in for the Baidu map SDK 1.x (not available here): the manager; it holds the location manager and checks no key.
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	private final MKLocationManager locationManager;

	public BMapManager(Application application) {
		locationManager = new MKLocationManager(application);
	}

	public boolean init(String key, Object generalListener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
