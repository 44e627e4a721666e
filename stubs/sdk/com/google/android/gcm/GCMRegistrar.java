// Stand-in for Google Cloud Messaging's GCMRegistrar (a push service): the registration id that
// the push stand-in stores when it registers this device, or "" before that, as GCM answers.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	static final String PREFS = "com.google.android.gcm";
	static final String REG_ID = "regId";

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(REG_ID, "");
	}

	/** Kept by the push service once it has registered the device. */
	public static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(REG_ID, regId).commit();
	}
}
