/*
 * Robolectric tests of the message inbox, driven through AppRunner against the stub server's
 * inbox, which is keyed by editor and device id. The helpers read list titles, find a row among
 * the laid-out children, drag a finger across a row, and look up a message's server state. Tests
 * that set the default time zone rely on the @After method to reset it. Equal start and end x in
 * swipe act as a tap that opens the detail, while a horizontal drag reveals the archive and share
 * controls.
 */
package bvn.moball01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static bvn.moball01.AppRunner.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import bvn.moball01.datahandler.DBSetting;
import bvn.moball01.datahandler.JsonMessage;
import bvn.moball01.fragments.MessagesFragment;
import bvn.moball01.helper.CommonHelper;

import java.time.Duration;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The message inbox: list, search, read, archive and share, pull to refresh, and the unread count. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	static ListView list(Activity messages) {
		return (ListView) messages.findViewById(R.id.list_center);
	}

	/**
	 * Each title is followed by a pipe, so an untitled message adds an empty entry. For example,
	 * "A||" means A followed by one untitled message.
	 */
	static String titles(Activity messages) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list(messages).getCount(); i++)
			out.append(((JsonMessage) list(messages).getItemAtPosition(i)).getTitle()).append('|');
		return out.toString();
	}

	/** The row on screen showing this title. */
	static View row(Activity messages, String title) {
		// Only children that are currently laid out are searched, so the row must be on screen.
		// The error reports how many children there were.
		ListView list = list(messages);
		for (int i = 0; i < list.getChildCount(); i++)
			if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString()))
				return list.getChildAt(i);
		throw new AssertionError("no row " + title + " of " + list.getChildCount());
	}

	/** A finger on the list at this row. */
	static void swipe(Activity messages, View row, float x0, float x1) {
		// The drag runs 10 pixels below the row's top, at a fixed height. Equal x values make it a
		// tap.
		AppRunner.drag(list(messages), x0, row.getTop() + 10, x1, row.getTop() + 10);
	}

	/** That device's message of this title in the server's inbox. */
	static JSONObject onServer(Activity activity, String editor, String title) {
		try {
			// The messages the server holds for this editor and this device's id are searched for
			// the title.
			for (JSONObject m : AppRunner.server().inbox.of(editor, new CommonHelper(activity).getDeviceId()))
				if (m.getString("title").equals(title)) return m;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// When no message matches, an empty object is returned, so optBoolean("read") gives false
		// and polling goes on.
		return new JSONObject();
	}

	@Test
	public void inboxListsNewestFirstInLocalTimeAndSearchFiltersIt() throws Exception {
		// In Sydney, 09:30 UTC on 3 June is 19:30 at +10, and 01:00 UTC on 28 March is 12:00 at
		// +11 while daylight time is on.
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		Activity messages = runner.open("Messages");
		// Sent 2024-06-03 09:30 and 2024-03-28 01:00 UTC; the untitled one shows as "Message".
		String text = AppRunner.text(messages);
		assertTrue(text, text.contains("Winter blade sale\nAll comb and cutter sets are 20% off until the end of June.\n03/06 19:30\n"
				+ "New handpiece in stock\n"));
		assertTrue(text, text.contains("Message\nShed hours over Easter: closed Friday, open Saturday 8 to 12.\n28/03 12:00\n"));
		// a date in none of the known forms shows as no date
		assertEquals("", new CommonHelper(messages).convertStringDateToString("next week", "dd/MM kk:mm"));

		SearchView search = (SearchView) messages.findViewById(R.id.search);
		search.setIconified(false);
		// An upper-case query still finds the lower-case title.
		search.setQuery("HANDPIECE", true);
		assertEquals("New handpiece in stock|", titles(messages));
		search.setQuery("easter", true);
		// Only the untitled message matches, so the search also looks at message bodies.
		assertEquals("|", titles(messages));
		search.setQuery("nothing like it", true);
		assertEquals("", titles(messages));
		// With no match, the list empties and a toast says so.
		assertEquals("No Result Found", ShadowToast.getTextOfLatestToast());
		search.setQuery("", false);
		search.setIconified(true);
		// Clearing the query and closing the search restores the full list, newest first.
		assertEquals("Winter blade sale|New handpiece in stock||", titles(messages));
	}

	@After
	public void deviceZone() {
		// Passing null returns the default zone to the system's own, so zones do not leak between
		// tests.
		TimeZone.setDefault(null);
	}

	@Test
	public void tapMarksAMessageReadAndShowsItWhole() throws Exception {
		// UTC makes the detail time 09:30, the time sent.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		Activity messages = runner.open("Messages");
		View row = row(messages, "Winter blade sale");
		// A drag with equal x acts as a tap and opens the message.
		swipe(messages, row, 200, 200);
		Activity detail = runner.run(2000, 10000);
		assertTrue(detail instanceof MessagesDetailsActivity);
		assertEquals("Messages\nWinter blade sale\n03/06/2024 09:30\nAll comb and cutter sets are 20% off until the end of June.\nRead full text\n",
				AppRunner.text(detail));
		assertEquals(R.drawable.circle_grey, shadowOf(row.findViewById(R.id.roundImage).getBackground()).getCreatedFromResId());
		// the row, recycled for a message not read, shows it unread
		list(messages).getAdapter().getView(1, row, list(messages));
		assertEquals(R.drawable.circle_blue, shadowOf(row.findViewById(R.id.roundImage).getBackground()).getCreatedFromResId());
		// drawn again for the message just read, it stays read
		list(messages).getAdapter().getView(0, row, list(messages));
		assertEquals(R.drawable.circle_grey, shadowOf(row.findViewById(R.id.roundImage).getBackground()).getCreatedFromResId());
		// The read flag reaches the server asynchronously, so this polls for it.
		assertTrue(runner.until(() -> onServer(messages, "shearersupply", "Winter blade sale").optBoolean("read"), 5000));
		// One message is recorded as read in the local database.
		assertEquals(1, AppRunner.db().getAllDBMessagesRead().size());

		detail.findViewById(R.id.readFullText).performClick();
		Intent web = next();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(AppRunner.server().base + "/page/offers", web.getStringExtra("url"));
	}

	@Test
	public void swipeShowsArchiveAndShareWhichOffersTheShareTargets() throws Exception {
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		Activity messages = runner.open("Messages");
		View row = row(messages, "New handpiece in stock");
		// after a swipe on another row, a finger that slips a few pixels is no swipe
		swipe(messages, row(messages, "Winter blade sale"), 100, 300);
		// A move of 6 pixels to the left must not reveal the controls, even after waiting up to
		// 1000.
		swipe(messages, row, 200, 194);
		runner.until(() -> row.findViewById(R.id.share).getVisibility() == View.VISIBLE, 1000);
		assertEquals(View.GONE, row.findViewById(R.id.share).getVisibility());
		// A drag of 200 pixels to the left reveals share and archive.
		swipe(messages, row, 300, 100);
		runner.until(() -> row.findViewById(R.id.share).getVisibility() == View.VISIBLE, 2000);
		assertEquals(View.VISIBLE, row.findViewById(R.id.archive).getVisibility());

		row.findViewById(R.id.share).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.below_item).getVisibility());
		row.findViewById(R.id.message_facebook).performClick();
		// No such app is installed under Robolectric, so a toast is shown instead.
		assertEquals("There are no facebook app installed.", ShadowToast.getTextOfLatestToast());
		String body = "The lightweight handpiece has arrived at the shop.";
		row.findViewById(R.id.message_twitter).performClick();
		// The tweet URL carries the body form-encoded, with spaces as plus signs.
		assertEquals("https://twitter.com/intent/tweet?text=The+lightweight+handpiece+has+arrived+at+the+shop.", next().getDataString());
		row.findViewById(R.id.message_google).performClick();
		assertEquals(body, ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		row.findViewById(R.id.message_mail).performClick();
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		// The mail has no address, only the mailto scheme, and its subject is the title prefixed
		// with RE:.
		assertEquals("mailto:", mail.getDataString());
		assertEquals("RE: New handpiece in stock", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		row.findViewById(R.id.message_sms).performClick();
		assertEquals(body, next().getStringExtra("sms_body"));

		row.findViewById(R.id.archive).performClick();
		// Archiving removes the row at once and leaves the other two messages.
		assertEquals("Winter blade sale||", titles(messages));
		// Archived on this device: left out when the list is loaded again, offline from the cache or online.
		AppRunner.db().addDBSetting(new DBSetting(0, "CurrentApiServer", "http://127.0.0.1:9"));
		assertEquals("Winter blade sale||", titles(runner.open("Messages")));
		AppRunner.db().addDBSetting(new DBSetting(0, "CurrentApiServer", AppRunner.server().base));
		assertEquals("Winter blade sale||", titles(runner.open("Messages")));
	}

	@Test
	public void pullToRefreshLoadsNewMessagesAndTheCacheShowsThemOffline() throws Exception {
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		Activity messages = runner.open("Messages");
		// A new message is added on the server for this device only.
		AppRunner.server().inbox.add("shearersupply", new CommonHelper(messages).getDeviceId(), "Shed closed", "Closed for stocktake.", "");
		// Dragging down by 590 pixels from near the top pulls the list to refresh.
		AppRunner.drag(messages.findViewById(R.id.swipe), 200, 10, 200, 600);
		runner.until(() -> list(messages).getCount() == 4, 5000);
		// The new message comes first, ahead of the older three.
		assertEquals("Shed closed|Winter blade sale|New handpiece in stock||", titles(messages));

		AppRunner.db().addDBSetting(new DBSetting(0, "CurrentApiServer", "http://127.0.0.1:9"));
		// With the server unreachable, a new screen shows all four messages from the cache.
		assertEquals("Shed closed|Winter blade sale|New handpiece in stock||", titles(runner.open("Messages")));

		// pulled again and left before the answer came: it finds no screen and is dropped
		AppRunner.db().addDBSetting(new DBSetting(0, "CurrentApiServer", AppRunner.server().base));
		((MessagesFragment) AppRunner.content(messages)).onRefresh();
		// Idling for 800 ms puts the refresh request in flight before the screen is left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		AppRunner.leave(messages);
		runner.run(1500, 5000);
		// Leaving removed the list, and the late answer threw nothing.
		assertEquals(null, messages.findViewById(R.id.list_center));
	}

	@Test
	@Config(shadows = AppRunner.PreviewBuild.class)
	public void bikeShopUnreadCountFallsAsMessagesAreRead() throws Exception {
		AppRunner runner = new AppRunner();
		runner.launch();
		// Entering the code BIKE1 loads that app and returns its main menu.
		Activity menu = runner.preview("BIKE1");
		// The Inbox tile shows the unread count of 2, and the badge is visible.
		assertTrue(AppRunner.text(menu).contains("2\nInbox\n"));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.notification_badge).getVisibility());

		// Read one, then the other: the count on the Inbox tile falls to 1, then tile and badge go.
		for (String[] read : new String[][] { { "Spring service", "Stores\n1\nInbox\n" }, { "Group ride", "Stores\nInbox\n" } }) {
			String title = read[0];
			((MainMenuActivity) menu).messageModuleClick(menu.findViewById(R.id.notification_badge));
			Activity messages = runner.run(2000, 20000);
			swipe(messages, row(messages, title), 200, 200);
			// Going back from the detail returns to the list.
			runner.run(2000, 20000).onBackPressed();
			// The test waits for the server's read flag before going back, so the menu shows the
			// lower count.
			runner.until(() -> onServer(messages, "bikeshop", title).optBoolean("read"), 5000);
			messages.onBackPressed();
			menu = runner.run(2000, 20000);
			assertTrue(AppRunner.text(menu), AppRunner.text(menu).contains(read[1]));
		}
		// With no unread messages left, the badge is hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.notification_badge).getVisibility());
	}
}
