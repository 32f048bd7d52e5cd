/*
 * Keeps the latest device location in a static field. init seeds the field from a provider's last
 * known fix and subscribes to updates, the listener overwrites it on the main looper, and stop
 * unsubscribes. The nearest-leaderboard call reads it through getLastLocation, and the active flag
 * in Welvirix_Constants follows whether listening started.
 */
package com.welvirix.listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

/**
 * Listens to the device's location while the service runs; the last location picks the nearest
 * leaderboard.
 */
public class Welvirix_ListenerManager {

	/**
	 * Minimum time between updates, in milliseconds: one minute.
	 */
	private static final long MINTIME = 60000;
	/**
	 * Minimum move between updates, in meters.
	 */
	private static final float MINDISTANCE = 100;

	private static LocationManager locationManager;
	private static Location lastLocation;

	private static final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;
		}
	};

	/**
	 * Starts listening on every enabled provider and marks the location service active.
	 */
	public static void init(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getProviders(true)) {
				// Only the first provider with a known fix seeds the location, and a fix already
				// held from an earlier init is kept.
				if (lastLocation == null) {
					lastLocation = locationManager.getLastKnownLocation(provider);
				}
				// Updates are delivered on the main looper, so init can run on a thread that has
				// no looper.
				locationManager.requestLocationUpdates(provider, MINTIME, MINDISTANCE, locationListener, Looper.getMainLooper());
			}
			// This is reached only if every request succeeded. Without location permission the
			// SecurityException skips it, and the flag keeps its previous value.
			Welvirix_Constants.setLocationServiceActive(true);
		} catch (SecurityException e) {
			Log.d(Welvirix_ListenerManager.class.toString(), "No location permission: " + e.getMessage());
		}
	}

	/**
	 * Stops listening and marks the location service inactive.
	 */
	public static void stop() {
		// locationManager is null when init never ran, so stop() then only clears the flag.
		// lastLocation is not cleared, and a later init keeps the old fix until a newer one
		// arrives.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		Welvirix_Constants.setLocationServiceActive(false);
	}

	public static Location getLastLocation() {
		return lastLocation;
	}
}
