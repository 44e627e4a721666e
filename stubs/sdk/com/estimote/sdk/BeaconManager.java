// Stand-in for the Estimote SDK's BeaconManager (a beacon device SDK). There is no Bluetooth here:
// a run or test moves a beacon in or out of range with beaconEntered / beaconLeft, and every
// connected manager monitoring a region that holds the beacon calls its listener, as the SDK does.
// Managers of an earlier run of the app (another Application) are gone once this run's manager connects.
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BeaconManager {
	private static final List<BeaconManager> connected = new ArrayList<BeaconManager>();
	private final List<Region> monitored = new ArrayList<Region>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context app;
	private MonitoringListener monitoringListener;

	public interface MonitoringListener {
		void onEnteredRegion(Region region, List<Beacon> beacons);

		void onExitedRegion(Region region);
	}

	public interface ServiceReadyCallback {
		void onServiceReady();
	}

	public BeaconManager(Context context) {
		app = context.getApplicationContext();
	}

	public void setMonitoringListener(MonitoringListener listener) {
		this.monitoringListener = listener;
	}

	public void connect(final ServiceReadyCallback callback) {
		synchronized (connected) {
			connected.removeIf(m -> m.app != app);
			if (!connected.contains(this)) connected.add(this);
		}
		handler.post(new Runnable() {
			public void run() {
				callback.onServiceReady();
			}
		});
	}

	/** As the SDK does, a region replaces any monitored region of the same identifier. */
	public void startMonitoring(Region region) throws RemoteException {
		monitored.removeIf(r -> r.getIdentifier().equals(region.getIdentifier()));
		monitored.add(region);
	}

	public void disconnect() {
		synchronized (connected) {
			connected.remove(this);
		}
		monitored.clear();
	}

	/** The device sees the beacon: each monitoring region that holds it is entered. */
	public static void beaconEntered(Beacon beacon) {
		for (BeaconManager manager : managers()) {
			for (Region region : new ArrayList<Region>(manager.monitored)) {
				if (region.contains(beacon) && manager.monitoringListener != null)
					manager.monitoringListener.onEnteredRegion(region, Collections.singletonList(beacon));
			}
		}
	}

	/** The beacon is out of range: each monitoring region that holds it is left. */
	public static void beaconLeft(Beacon beacon) {
		for (BeaconManager manager : managers()) {
			for (Region region : new ArrayList<Region>(manager.monitored)) {
				if (region.contains(beacon) && manager.monitoringListener != null)
					manager.monitoringListener.onExitedRegion(region);
			}
		}
	}

	private static List<BeaconManager> managers() {
		synchronized (connected) {
			return new ArrayList<BeaconManager>(connected);
		}
	}
}
