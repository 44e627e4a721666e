// Stand-in for Pushwoosh's GeneralUtils (a push service SDK): a device id made once per install
// and kept in the app's preferences.
package com.arellomobile.android.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GeneralUtils {
	public static String getDeviceUUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.pushwoosh.pushprefs", Context.MODE_PRIVATE);
		String uuid = prefs.getString("device_uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("device_uuid", uuid).commit();
		}
		return uuid;
	}
}
