// Stand-in for Google Play services' LocationClient (Play services is not available here): it
// hands on to Android's own LocationManager, so the last location is whatever the device (or a
// test, through the LocationManager) last reported.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	private Context mContext;
	private GooglePlayServicesClient.ConnectionCallbacks mCallbacks;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		mContext = context;
		mCallbacks = callbacks;
	}

	// The LocationManager is always there, so connecting succeeds at once.
	public void connect() {
		mCallbacks.onConnected(null);
	}

	public void disconnect() {
	}

	/**
	 * The most recent last-known fix over all providers, or null when there is none.
	 */
	public Location getLastLocation() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}
}
