package bvn.moball01.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position from the LocationManager.
 */
public class GPSTracker {
	private Context mContext;

	public GPSTracker(Context context) {
		mContext = context;
	}

	/**
	 * The last GPS fix, else the last network fix; null when there is none.
	 */
	public Location getLocation() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
}
