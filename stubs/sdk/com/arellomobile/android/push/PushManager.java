// Stand-in for Pushwoosh's PushManager (a push service). There is no push server here: onStartup
// registers the device at once and broadcasts the register event, and a run or test delivers a
// push with sendPush; both reach the app's receivers under the actions the SDK uses.
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;

import com.arellomobile.android.push.utils.GeneralUtils;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

public class PushManager {
	private final String appId;

	public PushManager(Context context, String appId, String projectId) {
		this.appId = appId;
	}

	/** Geo pushes need the push server's zones; there are none here. */
	public void startTrackingGeoPushes() {
	}

	public void onStartup(Context context) {
		String token = appId + ":" + GeneralUtils.getDeviceUUID(context);
		GCMRegistrar.setRegistrationId(context, token);
		Intent intent = new Intent(context.getPackageName() + "." + RegisterBroadcastReceiver.REGISTER_BROAD_CAST_ACTION);
		intent.putExtra("REGISTER_EVENT", token);
		context.sendBroadcast(intent);
	}

	/** A push message arrives for this app. */
	public static void sendPush(Context context, String jsonData) {
		Intent intent = new Intent(context.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		intent.putExtra("pw_data_json_string", jsonData);
		context.sendBroadcast(intent);
	}
}
