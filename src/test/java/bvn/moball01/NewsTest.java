/*
 * Tests the News screen against the stub server's RSS feed. Rows are first read from DBCache
 * entries stored under the News menu id; a pull on the swipe view fetches the feed and replaces
 * them; a tap on a row opens NewsDetailsActivity. The test and the app share the database handler
 * from AppRunner.db, so entries written here are what the screen reads, and the cache's size shows
 * whether a fetch happened.
 */
package bvn.moball01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bvn.moball01.datahandler.DBCache;
import bvn.moball01.datahandler.DBMenu;
import bvn.moball01.datahandler.DBSetting;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.datahandler.RSSItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News: the RSS feed list with its cache, and the article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * JUnit makes a new instance per test, so each test gets a fresh runner.
	 */
	private final AppRunner runner = new AppRunner();

	/** The id of the top-level News menu. */
	private static int newsMenu() {
		// Looks for the News entry among the menus getAllMenuWithParent returns for this argument;
		// returns 0 if there is none.
		for (DBMenu m : AppRunner.db().getAllMenuWithParent(""))
			if (m.getText().equals("News")) return m.getID();
		return 0;
	}

	private static RSSItem item(Activity news, int i) {
		return (RSSItem) ((ListView) news.findViewById(R.id.list)).getAdapter().getItem(i);
	}

	@Test
	public void feedListShowsTheCacheFirstAndFetchesAgainOnPull() throws Exception {
		runner.toMainMenu();
		DatabaseHandler db = AppRunner.db();
		int menuId = newsMenu();
		// Three items in RSS item XML are cached before News opens, so the screen can show them
		// without a fetch.
		db.addDBCache(new DBCache(menuId, "news",
				"<item><title>Yesterday's story</title><link>x</link><description>Kept offline</description></item>", ""));
		db.addDBCache(new DBCache(menuId, "news", "<item><title>Older story</title><link>y</link><description>Kept too</description></item>", ""));
		db.addDBCache(new DBCache(menuId, "news", "<item><title>Untold story</title><link>z</link></item>", ""));
		Activity news = runner.open("News");
		ListView list = (ListView) news.findViewById(R.id.list);
		runner.run(500, 5000);
		// 3 rows, all from the cache.
		assertEquals(3, list.getCount());
		assertTrue(AppRunner.text(news).contains("Yesterday's story\n"));
		// a third row with no description: its title alone
		View untold = list.getAdapter().getView(2, null, list);
		assertEquals("Untold story", ((TextView) untold.findViewById(R.id.titleNews)).getText().toString());
		// An item with no description gets empty description text.
		assertEquals("", ((TextView) untold.findViewById(R.id.descriptionNews)).getText().toString());

		// Dragging down from y 20 to y 620 pulls the swipe view to refresh.
		AppRunner.drag(news.findViewById(R.id.swipe), 100, 20, 100, 620);
		// The feed has 5 items, so a count of 5 shows the fetch replaced the 3 cached rows.
		assertTrue(runner.until(() -> list.getCount() == 5, 20000));
		runner.run(500, 5000);
		// The first two rows large, the others with title and text.
		assertTrue(AppRunner.text(news).startsWith("News\nNew narrow-gauge combs in stock\nGrinder servicing days announced\n"));
		View third = list.getAdapter().getView(2, null, list);
		assertEquals("Tally record at the Masterton shed", ((TextView) third.findViewById(R.id.titleNews)).getText().toString());
		assertEquals("A gang of six shore 3,412 ewes in a day.", ((TextView) third.findViewById(R.id.descriptionNews)).getText().toString().trim());
		String images = AppRunner.server().base + "/api/news/images/";
		// Image URLs are resolved under the server's images path, and a query string is kept; an
		// item with no image gets "empty".
		assertEquals(images + "combs.png?w=150", item(news, 0).imageURL);
		assertEquals(images + "woolshed.png", item(news, 2).imageURL);
		assertEquals(images + "shears.png", item(news, 3).imageURL);
		assertEquals("empty", item(news, 4).imageURL);
		// The cache now holds exactly the 5 fetched items.
		assertEquals(5, db.getCachesByMenuId(menuId).size());
		// Opened again, the list comes from this cache.
		Activity again = runner.open("News");
		assertEquals(5, ((ListView) again.findViewById(R.id.list)).getCount());
		assertEquals(images + "combs.png?w=150", item(again, 0).imageURL);
		assertEquals(images + "shears.png", item(again, 3).imageURL);

		// pulled, then left within the pull's delay: nothing is fetched for the screen that has gone
		AppRunner.drag(again.findViewById(R.id.swipe), 100, 20, 100, 620);
		AppRunner.leave(again);
		runner.run(1500, 5000);
		// Still the 5 entries from the earlier fetch.
		assertEquals(5, db.getCachesByMenuId(menuId).size());
	}

	@Test
	public void articleShowsTitleAndTheCleanedBodyWithTheLogoWhenItHasNoImage() throws Exception {
		runner.toMainMenu();
		Activity news = runner.open("News");
		ListView list = (ListView) news.findViewById(R.id.list);
		// No cache was seeded in this test, so it waits for the fetch to fill 5 rows.
		assertTrue(runner.until(() -> list.getCount() == 5, 20000));
		list.performItemClick(null, 3, 3);
		Activity article = runner.run(500, 10000);
		assertTrue(article instanceof NewsDetailsActivity);
		assertTrue(AppRunner.text(article).contains("Looking after your back in the catching pen\n"));
		// The cleaned body is loaded into the WebView as data, not from a URL.
		String body = shadowOf((WebView) article.findViewById(R.id.descriptionNews)).getLastLoadDataWithBaseURL().data;
		assertTrue(body, body.contains("Stretch before the first run and after smoko."));
		// The relative image src is made absolute against the server's base.
		assertTrue(body, body.contains("<img src=\"" + AppRunner.server().base + "/api/news/images/shears.png\">"));
		// The cleaned body keeps no onclick attribute.
		assertFalse(body, body.contains("onclick"));

		list.performItemClick(null, 0, 0);
		String first = shadowOf((WebView) runner.run(500, 10000).findViewById(R.id.descriptionNews)).getLastLoadDataWithBaseURL().data;
		assertTrue(first, first.contains("Ask at the counter for a trial set."));
		// Nor does it keep the script that held this alert.
		assertFalse(first, first.contains("alert"));

		// Item 4 has no image, so its header shows the app logo's bitmap.
		list.performItemClick(null, 4, 4);
		ImageView header = (ImageView) runner.run(500, 10000).findViewById(R.id.backgroundNews);
		assertNotNull(((BitmapDrawable) header.getDrawable()).getBitmap());

		// an app with no logo: the article of an item with no image shows no header image
		DatabaseHandler db = AppRunner.db();
		DBSetting logo = db.getSetting("IconAppLogo");
		// Renaming the key hides the logo setting from lookups by "IconAppLogo" without deleting
		// it.
		logo.setKey("IconAppLogoGone");
		db.updateDBSetting(logo);
		list.performItemClick(null, 4, 4);
		Activity plain = runner.run(500, 10000);
		assertTrue(AppRunner.text(plain).contains("Shop hours over the holidays\n"));
		// With no logo and no item image, the header has no drawable at all.
		assertEquals(null, ((ImageView) plain.findViewById(R.id.backgroundNews)).getDrawable());
	}
}
