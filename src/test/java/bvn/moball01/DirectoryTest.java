/*
 * Robolectric tests that drive the directory and event screens through AppRunner and check their
 * behaviour against the stub server. The open helper reaches the main menu, opens a titled menu
 * and polls until the list holds an expected number of rows. The list, row, rowOf and tapRow
 * helpers read and tap rows of the list_center ListView by their JsonDirectory titles. Tests set
 * up state through app database settings, a cache row or a shadowed device location. They then
 * check row order, toasts, view visibility and the intents that next() returns. Some tests point a
 * screen at an unreachable or second server, either through the DirectoryFragment.URL extra or
 * through the CurrentApiServer setting.
 */
package bvn.moball01;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static bvn.moball01.AppRunner.next;
import static bvn.moball01.AppRunner.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import bvn.moball01.datahandler.DBCache;
import bvn.moball01.datahandler.DBSetting;
import bvn.moball01.datahandler.JsonDirectory;
import bvn.moball01.fragments.DirectoryFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Directory and events: the list with paging, sort and nearest, the presets, the detail and registering. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own runner and
	 * starts with no screens.
	 */
	private final AppRunner runner = new AppRunner();

	/** From the main menu (the app started first if need be), opens this menu and waits for its list to fill. */
	private Activity open(String title, int rows) throws Exception {
		// The app is started only when no screen exists yet. A test that has already reached the
		// main menu, such as the nearest-order test, is not restarted.
		if (runner.screens.isEmpty()) runner.toMainMenu();
		Activity list = runner.open(title);
		// The list fills asynchronously, so this polls with a limit of 20000. The assertion fails
		// if the count never equals rows.
		assertTrue(runner.until(() -> list(list).getCount() == rows, 20000));
		return list;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list_center);
	}

	/**
	 * This casts each adapter item to JsonDirectory, so it only suits directory lists.
	 */
	private static String row(Activity a, int i) {
		return ((JsonDirectory) list(a).getAdapter().getItem(i)).getTitle();
	}

	private static int rowOf(Activity a, String title) {
		// The loop has no bound. It stops only on a match or when row throws for a position past
		// the end, so callers pass titles known to be listed.
		for (int i = 0;; i++) if (row(a, i).equals(title)) return i;
	}

	private Activity tapRow(Activity a, String title) throws Exception {
		int i = rowOf(a, title);
		// The position and the id are both passed as i. The run call then gives the click time to
		// start the next screen, and callers treat the returned activity as that screen.
		list(a).performItemClick(null, i, i);
		return runner.run(500, 10000);
	}

	@Test
	public void dealersComeFiftyAPageMoreOnPullingUpResortOnChoiceButNearestNeedsGpsAndShowOfflineFromTheCache() throws Exception {
		// 50 rows is one page of dealers.
		Activity dealers = open("Dealers", 50);
		assertEquals("Shearer Supply Online", row(dealers, 0));
		Spinner sort = (Spinner) dealers.findViewById(R.id.relevance_spinner);
		// The four labels are checked in spinner order, so position 1 is A - Z and position 3 is
		// Nearest to me.
		assertEquals("Latest|A - Z|Z - A|Nearest to me", sort.getItemAtPosition(0) + "|" + sort.getItemAtPosition(1) + "|"
				+ sort.getItemAtPosition(2) + "|" + sort.getItemAtPosition(3));

		// Scrolling to row 49, the last row of the first page, puts the list at its end, where
		// pulling up asks for more.
		list(dealers).setSelection(49);
		runner.until(() -> list(dealers).getLastVisiblePosition() == 49, 5000);
		View swipe = dealers.findViewById(R.id.swipe);
		// This drags upward by 600 pixels, starting 10 pixels above the bottom of the swipe view.
		AppRunner.drag(swipe, swipe.getWidth() / 2f, swipe.getHeight() - 10, swipe.getWidth() / 2f, swipe.getHeight() - 610);
		// 58 rows means the second page added 8 rows after the first 50.
		assertTrue(runner.until(() -> list(dealers).getCount() == 58, 20000));
		assertEquals("Wagga Wagga Rural Supplies", row(dealers, 57));

		sort.setSelection(1);
		// Choosing A - Z reloads from the first page. The count drops back to 50 and a different
		// first row shows the new order.
		assertTrue(runner.until(() -> row(dealers, 0).equals("Albany Shearing Gear"), 20000));
		assertEquals(50, list(dealers).getCount());
		// Nearest with no location known: the app asks for GPS and keeps the order.
		sort.setSelection(3);
		// This gives the Nearest choice time to act, so the toast and the unchanged first row can
		// be read afterwards.
		runner.run(1000, 5000);
		assertEquals("Please enable GPS to sort by Nearest location!", ShadowToast.getTextOfLatestToast());
		assertEquals("Albany Shearing Gear", row(dealers, 0));

		// The same menu with its server out of reach shows the rows cached last.
		Activity offline = runner.start(new Intent(dealers.getIntent()).putExtra(DirectoryFragment.URL,
				"http://127.0.0.1:9/api/directory/entries?type=directory"));
		// Port 9 on the loopback address refuses the connection, so the screen falls back to the
		// cache. Its first row is the A - Z first row, which shows that the cache holds the most
		// recent list that was loaded.
		assertTrue(runner.until(() -> list(offline).getCount() == 50, 60000));
		assertEquals("Albany Shearing Gear", row(offline, 0));

		// pulled again and left before the answer came: it finds no screen and is dropped
		((DirectoryFragment) AppRunner.content(dealers)).onRefresh();
		// Idling the main looper for 800 ms lets the refresh request get under way before the
		// screen is left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		AppRunner.leave(dealers);
		// The run lasts long enough for the refresh answer to arrive after leave. The test passes
		// only if handling that late answer throws nothing.
		runner.run(1500, 10000);
		assertEquals(null, dealers.findViewById(R.id.list_center));
	}

	@Test
	public void nearestOrderByDefaultSendsTheDevicesLocation() throws Exception {
		// This builds a fresh GPS fix, with its time set to now, to serve as the last known
		// location.
		Location masterton = new Location(LocationManager.GPS_PROVIDER);
		masterton.setLatitude(-40.95);
		masterton.setLongitude(175.66);
		masterton.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, masterton);
		runner.toMainMenu();
		// The setting is written after the main menu is reached and before Dealers opens, so the
		// list is first loaded in nearest order.
		AppRunner.db().addDBSetting(new DBSetting(0, "DirectoryDefaultOrderNearest", "1"));
		Activity dealers = open("Dealers", 50);
		// The first two rows are the nearest entries to the given coordinates.
		assertEquals("Masterton Wool & Stock", row(dealers, 0));
		assertEquals("Feilding Rural Supplies", row(dealers, 1));

		// a server that labels the nearest order otherwise: one load, each row once, the sort list on that order
		Path from = Paths.get("stubs/server/data"), to = Paths.get("target/relabelled");
		// Every stub file is copied to target/relabelled with the quoted label changed. ISO_8859_1
		// maps each byte to one char and back, so all other bytes, even in binary files, stay the
		// same.
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
			if (Files.isDirectory(p)) continue;
			Files.createDirectories(to.resolve(from.relativize(p)).getParent());
			Files.write(to.resolve(from.relativize(p)), new String(Files.readAllBytes(p), ISO_8859_1).replace("\"Nearest to me\"", "\"Closest\"").getBytes(ISO_8859_1));
		}
		// The second stub server listens on the port after the main one, so both can run at once.
		StubServer relabelling = new StubServer(StubServer.PORT + 1, to.toFile(), new File("src/main/res/values/strings.xml"));
		relabelling.start();
		// This reuses the dealers intent and changes only the list URL, so the default nearest
		// order still applies.
		Activity closest = runner.start(new Intent(dealers.getIntent()).putExtra(DirectoryFragment.URL, relabelling.base + "/api/directory/entries?type=directory"));
		// The server is stopped right after this run. Later assertions therefore see only what
		// arrived during the run.
		runner.run(2000, 20000);
		relabelling.stop();
		// Exactly 50 rows means one page was loaded and no row was added twice.
		assertEquals(50, list(closest).getCount());
		assertEquals("Masterton Wool & Stock", row(closest, 0));
		// The spinner shows the server's label for the nearest order, not the app's own label.
		assertEquals("Closest", ((Spinner) closest.findViewById(R.id.relevance_spinner)).getSelectedItem());
	}

	@Test
	public void presetsShowTheCachedListWithTheirLabelAndTheRowsOfTheirType() throws Exception {
		Activity menu = runner.toMainMenu();
		// A single event is cached under the key events, with start and end dates on the same day.
		AppRunner.db().addDBCache(new DBCache(0, "events", "{\"id\":\"202\",\"title\":\"Handpiece servicing workshop\","
				+ "\"startdate\":\"2026-03-14 09:00:00\",\"enddate\":\"2026-03-14 16:00:00\"}", ""));
		Activity events = runner.start(new Intent(menu, EventsActivity.class));
		runner.run(500, 5000);
		assertTrue(AppRunner.text(events).contains("Events\n"));
		// The stored dates 2026-03-14 show in dd/MM form as 14/03 - 14/03.
		assertTrue(AppRunner.text(events).contains("Handpiece servicing workshop\n14/03 - 14/03\n"));
		Activity offers = runner.start(new Intent(menu, OffersActivity.class));
		runner.run(500, 5000);
		assertTrue(AppRunner.text(offers).contains("Offers\n"));
		assertTrue(AppRunner.text(offers).contains("Handpiece servicing workshop\n"));
		// The offers screen lists the same cached title but without a date line.
		assertFalse(AppRunner.text(offers).contains("14/03"));
	}

	@Test
	public void eventDetailShowsTheEntryAndItsActions() throws Exception {
		// The events list shows 6 rows.
		Activity events = open("Events", 6);
		Activity detail = tapRow(events, "Handpiece servicing workshop");
		assertTrue(detail instanceof DirectoryDetailsActivity);
		String text = AppRunner.text(detail);
		// The full screen text is the assertion message, so a failure shows what was actually
		// rendered.
		assertTrue(text, text.contains("Handpiece servicing workshop\nSat Mar 14 til Sat Mar 14 2026\n"));
		assertTrue(text.contains("Voucher code\nWORKSHOP10\n"));
		// This entry has no video, so the video container is hidden and the register button shows.
		assertEquals(View.GONE, detail.findViewById(R.id.directory_videocontainer).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.button_register).getVisibility());

		GridView actions = (GridView) detail.findViewById(R.id.menu_bottom);
		actions.performItemClick(null, 0, 0);
		// next() returns the next intent the app started. Action 0 builds a map URL from the
		// entry's latitude and longitude.
		assertEquals("https://maps.google.com/?q=-35.12,147.37", next().getStringExtra("url"));
		actions.performItemClick(null, 1, 1);
		// Action 1 starts nothing, because the entry has no website.
		assertNull("no website", next());
		actions.performItemClick(null, 2, 2);
		// The mail intent is wrapped in a chooser and carried in EXTRA_INTENT.
		Intent email = next().getParcelableExtra(Intent.EXTRA_INTENT);
		// For a mailto URI, the scheme-specific part is the address itself.
		assertEquals("waggawagga@dealers.example", email.getData().getSchemeSpecificPart());
		assertEquals("RE: Handpiece servicing workshop", email.getStringExtra(Intent.EXTRA_SUBJECT));
		actions.performItemClick(null, 3, 3);
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+61 2 5550 1000", call.getData().toString());
		// Tapping the top image opens the image viewer with the image's URL on the stub server.
		detail.findViewById(R.id.topImage).performClick();
		Intent image = next();
		assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(AppRunner.server().base + "/api/directory/images/dealer.png", image.getStringExtra("url"));

		// This entry has a video, so its container shows and a tap opens the player with an embed
		// URL built from the video id.
		Activity withVideo = tapRow(events, "Golden Shears practice day");
		assertEquals(View.VISIBLE, withVideo.findViewById(R.id.directory_videocontainer).getVisibility());
		withVideo.findViewById(R.id.directory_video).performClick();
		Intent video = next();
		assertEquals(YoutubePlayerWebviewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://www.youtube.com/embed/goldenShears26", video.getStringExtra("video"));
	}

	@Test
	public void registeringNeedsEveryFieldAndIsRememberedForThisDevice() throws Exception {
		Activity detail = tapRow(open("Events", 6), "Learner shearer course");
		detail.findViewById(R.id.button_register).performClick();
		Activity form = runner.run(500, 10000);
		assertTrue(form instanceof RegisterDirectoryActivity);
		// Sending the form with every field empty only shows a toast.
		form.findViewById(R.id.register_button).performClick();
		assertEquals("All of the fields are required!", ShadowToast.getTextOfLatestToast());

		type(form, R.id.register_name, "Sam Tui");
		type(form, R.id.register_number, "2");
		type(form, R.id.register_phone, "021 555 0199");
		form.findViewById(R.id.register_button).performClick();
		assertTrue(runner.until(() -> "You have registered for the event successfully!".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// The toast count is recorded so the next wait can tell a new toast from the success toast
		// already shown.
		int toasts = ShadowToast.shownToastCount();
		form.findViewById(R.id.register_button).performClick();
		assertTrue(runner.until(() -> ShadowToast.shownToastCount() > toasts, 20000));
		assertEquals("You have already registered for this event!", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.button_register).performClick();
		// Opening the form again for the same event fills in the details stored at registration
		// and shows the already-registered toast.
		Activity again = runner.run(500, 10000);
		assertTrue(runner.until(() -> AppRunner.text(again, R.id.register_name).equals("Sam Tui"), 20000));
		assertEquals("021 555 0199", AppRunner.text(again, R.id.register_phone));
		assertEquals("You have already registered for this event!", ShadowToast.getTextOfLatestToast());

		// sent with the server out of reach, and the form left before the failure came: nothing to tell it on
		AppRunner.db().addDBSetting(new DBSetting(0, "CurrentApiServer", "http://offline.invalid"));
		// The send goes to an unresolvable host, and the form is left straight away.
		again.findViewById(R.id.register_button).performClick();
		AppRunner.leave(again);
		runner.run(1500, 10000);
		// The latest toast is still the earlier one, so the late failure showed nothing.
		assertEquals("You have already registered for this event!", ShadowToast.getTextOfLatestToast());
	}
}
