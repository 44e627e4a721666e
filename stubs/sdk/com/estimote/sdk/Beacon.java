// Stand-in for the Estimote SDK's Beacon (a beacon device SDK): one beacon seen nearby.
package com.estimote.sdk;

public class Beacon {
	private final String proximityUUID;
	private final int major;
	private final int minor;

	public Beacon(String proximityUUID, int major, int minor) {
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
	}

	public String getProximityUUID() {
		return proximityUUID;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}
}
