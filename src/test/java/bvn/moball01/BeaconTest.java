/*
 * Drives the app to its main menu with AppRunner, then fires beacon enter and leave events through
 * BeaconManager and checks what follows: the notifications posted, the page a notification opens,
 * the inbox rows, and the message queue's "waiting" and "sent" rows in the database. Each test
 * builds its own AppRunner and runs the main looper with until or run so the app's posts and
 * answers can happen. The push test captures System.out to read the log lines the push receivers
 * print.
 */
package bvn.moball01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import bvn.moball01.datahandler.DBSetting;

import com.arellomobile.android.push.PushManager;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** iBeacon messages online and offline (queued), their cooldown, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
	/** The shop door beacon of the app's config. */
	static final Beacon DOOR = new Beacon("B9407F30-F5F8-466E-AFF9-25556B57FE6D", 100, 1);
	/** The wool shed beacon, with a page of its own. */
	static final Beacon SHED = new Beacon("B9407F30-F5F8-466E-AFF9-25556B57FE6D", 100, 2);

	/**
	 * Every notification posted so far, read through Robolectric's shadow of the
	 * NotificationManager; tests compare its size after each beacon event.
	 */
	static List<Notification> notifications() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Title and text joined by ": ", so an assertion reads like "Shop door: Welcome in!".
	 */
	static String shown(Notification n) {
		return n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void enteringAndLeavingTheShopPostTheServersMessagesAndFileThemInTheInbox() throws Exception {
		AppRunner runner = new AppRunner();
		Activity menu = runner.toMainMenu();
		BeaconManager.beaconEntered(DOOR);
		// until runs the main looper in 50 ms steps, at most 5000 ms of the app's clock, so the
		// post can happen.
		assertTrue(runner.until(() -> notifications().size() == 1, 5000));
		Notification n = notifications().get(0);
		assertEquals("Shop door: Welcome in!", shown(n));
		// a second beacon's notification leaves the first one's page as it was
		BeaconManager.beaconEntered(SHED);
		assertTrue(runner.until(() -> notifications().size() == 2, 5000));
		// The last intent saved in the door notification's PendingIntent is the page it opens;
		// read after SHED's notification is posted, so it shows the door's page kept /page/offers.
		Intent page = shadowOf(n.contentIntent).getSavedIntents()[shadowOf(n.contentIntent).getSavedIntents().length - 1];
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(AppRunner.server().base + "/page/offers", page.getStringExtra("url"));

		BeaconManager.beaconLeft(DOOR);
		// Waits until the first notification in the list shows the leave text.
		assertTrue(runner.until(() -> shown(notifications().get(0)).equals("Shop door: Thanks for visiting"), 5000));
		// A wait only, its result unused: Messages is opened once InboxTest.onServer returns any
		// text for "Shop door".
		runner.until(() -> InboxTest.onServer(menu, "shearersupply", "Shop door").length() > 0, 5000);
		String inbox = AppRunner.text(runner.open("Messages"));
		assertTrue(inbox, inbox.contains("Shop door\nThanks for visiting\n"));
		assertTrue(inbox, inbox.contains("Shop door\nWelcome in!\n"));

		// a beacon no longer stored posts nothing, coming or going
		AppRunner.db().deleteDBIbeacons();
		BeaconManager.beaconEntered(SHED);
		BeaconManager.beaconLeft(SHED);
		// Still 2, so neither the enter nor the leave of SHED posted anything.
		assertEquals(2, notifications().size());
	}

	@Test
	public void offlineTheStoredTextIsPostedAndQueuedThenSentOnTheNextStart() throws Exception {
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		AppRunner.online(false);
		BeaconManager.beaconEntered(DOOR);
		// No looper run here: offline, the notification is expected directly after the call.
		assertEquals("Shop door: Welcome in!", shown(notifications().get(0)));
		assertEquals(1, AppRunner.db().getAllMsgQueue("waiting").size());
		// a start that cannot reach the server keeps it waiting
		AppRunner.db().addDBSetting(new DBSetting(0, "CurrentApiServer", "http://127.0.0.1:9"));
		Activity loading = runner.launch();
		runner.until(() -> loading.findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE, 30000);
		assertEquals(1, AppRunner.db().getAllMsgQueue("waiting").size());
		// Points the app back at the stub server so the next toMainMenu can send the queue.
		AppRunner.db().addDBSetting(new DBSetting(0, "CurrentApiServer", AppRunner.server().base));

		AppRunner.online(true);
		runner.toMainMenu();
		// The queued message is expected to have moved from "waiting" to "sent".
		assertEquals(1, AppRunner.db().getAllMsgQueue("sent").size());
		String inbox = AppRunner.text(runner.open("Messages"));
		assertTrue(inbox, inbox.contains("Shop door\nWelcome in!\n"));
	}

	@Test
	public void withinItsCooldownABeaconIsNotPostedAgainOnlineOrOffline() throws Exception {
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		BeaconManager.beaconEntered(DOOR);
		assertTrue(runner.until(() -> notifications().size() == 1, 5000));

		// A new start forgets the beacon last seen but keeps when each zone was last sent.
		runner.toMainMenu();
		assertEquals(0, notifications().size());
		BeaconManager.beaconEntered(DOOR);
		// The result is ignored; this only lets up to 2000 ms pass so a late post would still be
		// counted.
		runner.until(() -> notifications().size() > 0, 2000);
		assertEquals(0, notifications().size());

		runner.toMainMenu();
		AppRunner.online(false);
		BeaconManager.beaconEntered(DOOR);
		assertEquals(0, notifications().size());
		// Offline within the cooldown, nothing is expected in the queue either.
		assertEquals(0, AppRunner.db().getAllMsgQueue().size());
	}

	@Test
	public void theSplashHandsPushRegisterAndMessagesToItsReceiversAndClearsThePushExtra() throws Exception {
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush makes each printed line reach the buffer at once; the finally block puts
		// System.out back even when an assertion fails.
		System.setOut(new PrintStream(log, true));
		try {
			// A tapped push opens the splash with the push's data.
			Activity welcome = runner.start(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
					.putExtra("PUSH_RECEIVE_EVENT", "{\"title\":\"Sale\"}"));
			// The splash is expected to have removed the push extra during setup.
			assertFalse(welcome.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));
			runner.until(() -> log.toString().contains("Pushwoosh: register"), 2000);
			PushManager.sendPush(welcome, "{\"title\":\"Spring\"}");
			// These waits' results are ignored; the assertions after the finally block check the
			// log.
			runner.until(() -> log.toString().contains("{\"title\":\"Spring\"}"), 2000);
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString().contains("Pushwoosh: push message is {\"title\":\"Sale\"}"));
		assertTrue(log.toString().contains("Pushwoosh: register"));
		assertTrue(log.toString().contains("Pushwoosh: push message is {\"title\":\"Spring\"}"));
		// turned (recreated from its saved state), the splash starts again
		Robolectric.buildActivity(WelcomeActivity.class).setup().recreate();
	}
}
