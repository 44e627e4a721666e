/*
 * Exercises the main menu built from the stub server's config: the paged tile grid, the side
 * drawer, sub-menus, what each kind of item starts, behaviour when offline, the sponsor bar's
 * rotation and screens started directly by intent. Each test makes its own AppRunner and reaches
 * the menu through it. Started activities are read with AppRunner.next and checked by action,
 * data, component and extras, and runner.start is used only where a screen must really run. tap
 * pages through the ViewPager to find a tile by its text, click searches a view tree for a
 * clickable TextView, and sponsorTapped returns the URL the banner opens at that moment.
 */
package bvn.moball01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import static bvn.moball01.AppRunner.next;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bvn.moball01.datahandler.DBSetting;
import bvn.moball01.helper.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Main menu, side menu, sub-menus, the menu items, the sponsor bar and the screens started by intent. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void mainMenuPagesTheGridAndAParentOpensItsSubMenu() throws Exception {
		AppRunner runner = new AppRunner();
		Activity menu = runner.toMainMenu();
		assertTrue(menu instanceof MainMenuActivity);
		// 18 menus, 3 rows of 3 fit the 470dp screen: 2 pages and 2 dots
		assertEquals(2, ((ViewPager) menu.findViewById(R.id.pager)).getAdapter().getCount());
		// The pagination dots have one entry per pager page.
		assertEquals(2, ((HorizontalListView) menu.findViewById(R.id.pagination_circles)).getAdapter().getCount());

		tap(menu, "Shop & service");
		// A parent item opens a sub-menu whose label is the parent's text.
		Activity sub = runner.run(1000, 10000);
		assertEquals("Shop & service", label(sub));
		tap(sub, "Opening hours");
		Activity page = runner.run(1000, 10000);
		assertEquals("Opening hours", label(page));
		// The leaf item opens a page on the stub server instead of a sub-menu.
		assertEquals(server() + "/page/hours", web(page).getLastLoadedUrl());
		page.onBackPressed();
		// Back on a page opened from a sub-menu just finishes it.
		assertTrue(page.isFinishing());
	}

	@Test
	public void sideMenuListsHomeMenusAndVersionAndItsPageGoesBackInsideThenToTheMenu() throws Exception {
		AppRunner runner = new AppRunner();
		final Activity menu = runner.toMainMenu();
		// The drawer only moves while the window is drawn, so the check below draws the decor view
		// on each poll.
		menu.findViewById(R.id.icon_menu).performClick();
		final ListView list = (ListView) menu.findViewById(R.id.left_drawer);
		final DrawerLayout drawer = (DrawerLayout) menu.findViewById(R.id.drawer_layout);
		// the drawer slides as the screen is drawn
		final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		assertTrue(runner.until(() -> {
			menu.getWindow().getDecorView().draw(canvas);
			return drawer.isDrawerOpen(list);
		}, 3000));
		// 20 rows: Home first, then the 18 top-level menus, then the version row at index 19.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("Home", list.getAdapter().getItem(0));
		assertEquals("Shop & service", list.getAdapter().getItem(1));
		assertEquals("Version 1.0", list.getAdapter().getItem(19));

		Activity page = runner.open("Shop online");
		assertTrue(page instanceof WebViewActivity);
		assertEquals("Shop online", label(page));
		String url = web(page).getLastLoadedUrl();
		assertEquals(server() + "/page/shop", url);
		// a link followed inside the page: Back goes back in the page, then (opened from the side
		// menu) to the main menu
		web(page).pushEntryToHistory(url);
		// Two entries are pushed so the shadow WebView has history to go back through.
		web(page).pushEntryToHistory(server() + "/page/catalogue");
		page.onBackPressed();
		// The first Back calls goBack on the WebView and starts no activity.
		assertEquals(1, web(page).getGoBackInvocations());
		assertNull(next());
		page.onBackPressed();
		// The second Back leaves the page and starts MainMenuActivity.
		assertEquals(MainMenuActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void menuItemsOpenTheBrowserMailDialerDonationAndInAppPages() throws Exception {
		AppRunner runner = new AppRunner();
		Activity menu = runner.toMainMenu();
		String server = server();

		tap(menu, "Blades catalogue");
		// A link item opens the browser with ACTION_VIEW on its URL.
		assertView(server + "/page/catalogue", next());
		tap(menu, "Email us");
		// A mail item is wrapped in a chooser, with the SENDTO intent carried in its EXTRA_INTENT
		// extra.
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:shop@shearersupply.example", Uri.decode(mail.getDataString()));
		tap(menu, "Call us");
		Intent call = next();
		// ACTION_CALL places the call directly instead of opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+61255501234", call.getDataString());
		tap(menu, "Support the club");
		assertView(server + "/page/club", next());
		// no link: the server answers the page for this app
		tap(menu, "Donate");
		// The donate intent only starts after the server has answered, so the test waits for it;
		// the wait's result is not checked, and assertView fails if no intent arrived.
		runner.until(() -> shadowOf(app()).peekNextStartedActivity() != null, 10000);
		// The page URL carries the current editor and the app code as query parameters.
		assertView(server + "/page/donate?editor=shearersupply&appcode=SHEAR-00001", next());

		tap(menu, "Find us");
		Intent other = next();
		// An in-app page starts WebViewActivity with the URL in the "url" extra, not ACTION_VIEW.
		assertEquals(WebViewActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(server + "/page/map", other.getStringExtra("url"));
		tap(menu, "About us");
		// The screen is really started so its WebView can be read; an HTML item loads its content
		// as data, not from a URL.
		Activity html = runner.start(next());
		assertEquals("About us", label(html));
		assertEquals("<h1>About us</h1><p>Shearing supplies since 1952.</p>", web(html).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void offlineTheBrowserMailAndDonateItemsAskForANetwork() throws Exception {
		AppRunner runner = new AppRunner();
		Activity menu = runner.toMainMenu();
		// online is static on AppRunner, so the whole app sees the change, not this runner alone.
		AppRunner.online(false);
		// a menu built online, and one built offline (Home builds a new one)
		Activity offline = runner.open("Home");
		assertNotEquals(menu, offline);
		// The count is taken here so that exactly one toast per tap can be checked after the loop.
		int toasts = ShadowToast.shownToastCount();
		for (String item : new String[] { "Shop online", "Email us", "Donate" }) {
			tap(menu, item);
			// The item name is the assertion message, so a failure says which item started
			// something.
			assertNull(item, next());
			tap(offline, item);
			assertNull(item, next());
			assertEquals("Please turn on WIFI/3G", ShadowToast.getTextOfLatestToast());
		}
		// 3 items tapped on 2 menus gives 6 toasts.
		assertEquals(toasts + 6, ShadowToast.shownToastCount());
		// back online, the menu built offline opens the item
		AppRunner.online(true);
		tap(offline, "Email us");
		// The network is checked when an item is tapped, not when the menu was built.
		assertEquals(Intent.ACTION_CHOOSER, next().getAction());
	}

	@Test
	public void sponsorBarShowsOnEveryScreenRotatesAndOpensTheSponsorsPage() throws Exception {
		AppRunner runner = new AppRunner();
		Activity menu = runner.toMainMenu();
		// Indices 1 and 2 of runner.screens are the welcome and sign-in screens; subList(1, 4)
		// covers indices 1 to 3, these two and the screen after them.
		assertTrue(runner.screens.get(1) instanceof WelcomeActivity);
		assertTrue(runner.screens.get(2) instanceof LoginActivity);
		for (Activity screen : runner.screens.subList(1, 4))
			assertEquals(screen.toString(), View.VISIBLE, screen.findViewById(R.id.sponsorBar).getVisibility());

		String first = sponsorTapped(menu);
		String second = first;
		// At most 24 waits of 500 ms, about 12 seconds, for the banner to open a different page.
		for (int i = 0; i < 24 && second.equals(first); i++) {
			Thread.sleep(500);
			second = sponsorTapped(menu);
		}
		// There are two sponsors, so whichever showed first, the second must be the other one.
		assertEquals(first.endsWith("/page/sponsor-shop") ? server() + "/page/sponsor-wool" : server() + "/page/sponsor-shop", second);

		// the bar's view goes (detached): it rotates no more; made again (attached), it rotates again
		FragmentManager fm = ((FragmentActivity) menu).getSupportFragmentManager();
		Fragment bar = fm.findFragmentById(R.id.sponsor_placeholder);
		View old = menu.findViewById(R.id.sponsoredPlaceholder);
		// Detaching destroys the fragment's view but keeps the fragment; old still refers to the
		// detached view.
		fm.beginTransaction().detach(bar).commit();
		fm.executePendingTransactions();
		// The URL tag that androidquery sets on the image view records which banner it shows.
		Object shown = old.getTag(com.androidquery.util.Constants.TAG_URL);
		// 12 waits of 500 ms, 6 seconds, with the main looper idled each time so any pending
		// rotation would run.
		for (int i = 0; i < 12; i++) {
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(shown, old.getTag(com.androidquery.util.Constants.TAG_URL));
		fm.beginTransaction().attach(bar).commit();
		fm.executePendingTransactions();
		// Reattaching builds a new view, which becomes clickable once a banner has loaded.
		assertTrue(runner.until(() -> menu.findViewById(R.id.sponsoredPlaceholder).hasOnClickListeners(), 10000));
		first = sponsorTapped(menu);
		second = first;
		for (int i = 0; i < 24 && second.equals(first); i++) {
			Thread.sleep(500);
			second = sponsorTapped(menu);
		}
		assertNotEquals(first, second);
	}

	@Test
	@Config(shadows = AppRunner.PreviewBuild.class)
	public void bikeShopMenuHasTheBottomBarAndThePreviewRowInTheSideMenu() throws Exception {
		AppRunner runner = new AppRunner();
		runner.launch();
		// Entering preview code "BIKE1" opens that app's main menu.
		Activity menu = runner.preview("BIKE1");
		assertTrue(menu instanceof MainMenuActivity);
		assertEquals(View.GONE, menu.findViewById(R.id.actionbar_placeholder).getVisibility());
		// 7 menus in 1 row of 2 per page
		assertEquals(4, ((ViewPager) menu.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(View.GONE, menu.findViewById(R.id.sponsorBar).getVisibility());
		ListView list = (ListView) menu.findViewById(R.id.left_drawer);
		// In preview mode the drawer starts with the "Submit Preview Code" row, so the first menu
		// is at index 2.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Submit Preview Code", list.getAdapter().getItem(0));
		assertEquals("Bike news", list.getAdapter().getItem(2));
		list.performItemClick(null, 0, 0);
		Intent code = next();
		assertEquals(PreviewAppCodeActivity.class.getName(), code.getComponent().getClassName());
		assertTrue(code.getBooleanExtra("clearApp", false));

		// the bottom bar, on the main menu and on a sub-menu
		tap(menu, "Workshop");
		Activity sub = runner.run(1000, 10000);
		assertTrue(sub instanceof SubMenuActivity);
		for (Activity screen : new Activity[] { menu, sub }) {
			// The bar's buttons are text views inside the content placeholder, so click searches
			// that whole tree by label.
			click(screen.findViewById(R.id.content_placeholder), "Settings");
			Intent settings = next();
			assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
			assertEquals("Settings", settings.getStringExtra("label"));
			assertTrue(settings.getBooleanExtra("isSideMenu", false));
			click(screen.findViewById(R.id.content_placeholder), "Messages");
			Intent messages = next();
			assertEquals(MessagesActivity.class.getName(), messages.getComponent().getClassName());
			assertEquals("Inbox", messages.getStringExtra("label"));
			assertEquals("message", messages.getStringExtra("module"));
			// The "id" extra must be the database id of the menu whose module is "message".
			assertEquals(AppRunner.db().getMenuByModule("message").getID(), messages.getIntExtra("id", 0));
		}

		// turned sideways, less than a row's height is left: each page still holds one row
		RuntimeEnvironment.setQualifiers("+land");
		// A copy of the sub-menu's intent starts the same sub-menu again under the landscape
		// qualifier.
		Activity sideways = runner.start(new Intent(sub.getIntent()));
		runner.run(1000, 10000);
		// Equal page counts show that each page still holds one row in landscape.
		assertEquals(((ViewPager) sub.findViewById(R.id.pager)).getAdapter().getCount(),
				((ViewPager) sideways.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void screensStartedByIntentDonateShowPagesAndAnImage() throws Exception {
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		String server = server();

		// Started directly, DonateActivity does what the Donate item does: it opens the donate
		// page with ACTION_VIEW.
		runner.start(new Intent(app(), DonateActivity.class));
		runner.until(() -> shadowOf(app()).peekNextStartedActivity() != null, 10000);
		assertView(server + "/page/donate?editor=shearersupply&appcode=SHEAR-00001", next());

		Activity facebook = runner.start(new Intent(app(), FacebookActivity.class));
		assertEquals("Facebook", label(facebook));
		assertEquals(server + "/page/facebook", web(facebook).getLastLoadedUrl());
		Activity twitter = runner.start(new Intent(app(), TwitterActivity.class));
		assertEquals("Twitter", label(twitter));
		assertEquals(server + "/page/twitter", web(twitter).getLastLoadedUrl());

		// a page opened from a notification goes back to the splash
		Activity notified = runner.start(new Intent(app(), WebViewActivity.class).putExtra("url", server + "/page/offers")
				.putExtra("label", "Shop door").putExtra("home", true));
		notified.onBackPressed();
		// The "home" extra set to true makes Back start WelcomeActivity.
		assertEquals(WelcomeActivity.class.getName(), next().getComponent().getClassName());

		final Activity image = runner.start(new Intent(app(), ImageViewActivity.class)
				.putExtra("url", server + "/page/sponsor_shop.png").putExtra("title", "Station Road Shears"));
		// The image loads asynchronously, so the test waits for a drawable.
		assertTrue(runner.until(() -> ((ImageView) image.findViewById(R.id.detail_fullscreen)).getDrawable() != null, 10000));
		assertTrue(AppRunner.text(image).contains("Station Road Shears"));
		image.findViewById(R.id.detail_done).performClick();
		assertTrue(image.isFinishing());

		// an app the server has no donations for: the screen leaves
		AppRunner.db().addDBSetting(new DBSetting(0, "CurrentEditor", "bikeshop"));
		final Activity none = runner.start(new Intent(app(), DonateActivity.class));
		assertTrue(runner.until(none::isFinishing, 10000));
		// The screen finishes without starting any activity.
		assertNull(next());
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String server() throws Exception {
		// The stub server's base address, on which every expected URL is built.
		return AppRunner.server().base;
	}

	private static void assertView(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private static String label(Activity screen) {
		return ((TextView) screen.findViewById(R.id.label)).getText().toString();
	}

	private static org.robolectric.shadows.ShadowWebView web(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webView));
	}

	/** Taps the menu tile with this text on whichever page of the grid holds it. */
	private static void tap(Activity menu, String text) {
		ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
		// After each page change the main looper is idled so the pager creates that page's views
		// before they are searched.
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			// A ViewPager keeps neighbouring pages as children too, so each child's grid is
			// searched.
			for (int c = 0; c < pager.getChildCount(); c++) {
				GridView grid = (GridView) pager.getChildAt(c).findViewById(R.id.menuGrid);
				for (int i = 0; i < grid.getAdapter().getCount(); i++)
					if (text.equals(grid.getAdapter().getItem(i))) {
						// The grid's adapter items are the tiles' texts, so the match is made on
						// the adapter, and the click passes no view.
						grid.performItemClick(null, i, i);
						return;
					}
			}
		}
		// Reached only when no page holds a tile with this text.
		fail("no tile " + text);
	}

	/** Clicks the clickable text view with this text. */
	private static void click(View root, String text) {
		// Only a TextView with a click listener and exactly this text is clicked. A match does not
		// stop the search, so every matching view in the tree is clicked.
		if (root instanceof TextView && root.hasOnClickListeners() && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
			return;
		}
		// The loop stops at once for a view that is not a ViewGroup.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			click(((ViewGroup) root).getChildAt(i), text);
	}

	/** Taps the sponsor banner shown now and returns the page it opens. */
	private static String sponsorTapped(Activity screen) {
		// Idling first lets any pending rotation run, so the tap hits the banner shown now.
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.sponsoredPlaceholder).performClick();
		Intent intent = next();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Sponsored by", intent.getStringExtra("label"));
		return intent.getStringExtra("url");
	}
}
