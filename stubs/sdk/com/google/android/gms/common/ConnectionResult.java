// Stand-in for Google Play services' ConnectionResult (Play services is not available here): the
// outcome of a failed connection. The stand-in clients never fail, and no failure has a resolution.
package com.google.android.gms.common;

public class ConnectionResult {

	public boolean hasResolution() {
		return false;
	}
}
