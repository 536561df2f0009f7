/*
 * Wraps LocationManager.requestSingleUpdate so that a caller gets a plain GPSCoordinates pair
 * through LocationCallback instead of a Location. The anonymous listener converts the fix and
 * ignores provider status, enable and disable events.
 */
package com.PriveTix.Final;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Asks the GPS provider for one fix and hands it to the callback once, on the main thread.
 */
public class SingleShotLocationProvider {

	public interface LocationCallback {
		void onNewLocationAvailable(GPSCoordinates location);
	}

	/**
	 * Plain mutable holder of the fix in degrees; nothing else from the Location, such as accuracy
	 * or time, is kept.
	 */
	public static class GPSCoordinates {
		public double latitude;
		public double longitude;

		public GPSCoordinates(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	public static void requestSingleUpdate(Context context, final LocationCallback callback) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					callback.onNewLocationAvailable(new GPSCoordinates(location.getLatitude(), location.getLongitude()));
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			// Without location permission the request is only logged and callback is never called,
			// so callers must not wait on it.
			Log.e("SingleShotLocation", "no location permission", e);
		}
	}
}
