// Stand-in for the Baidu map SDK 1.x (not available here): hands on the device's fixes from android.location.LocationManager (GPS and network).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Fixes come from both the GPS and the network provider whichever is enabled here. */
	public boolean enableProvider(int provider) {
		return true;
	}

	public void requestLocationUpdates(final LocationListener listener) {
		final android.location.LocationListener relay = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		relays.put(listener, relay);
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, relay, Looper.getMainLooper());
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, relay, Looper.getMainLooper());
		final Location known = lastKnown();
		if (known != null) {
			handler.post(new Runnable() {
				public void run() {
					if (relays.get(listener) == relay) {
						relay.onLocationChanged(known);
					}
				}
			});
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener relay = relays.remove(listener);
		if (relay != null) {
			manager.removeUpdates(relay);
		}
	}

	private Location lastKnown() {
		Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
}
