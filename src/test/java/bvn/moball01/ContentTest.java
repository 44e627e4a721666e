package bvn.moball01;

import static bvn.moball01.AppRunner.text;
import static bvn.moball01.AppRunner.type;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import bvn.moball01.helper.CustomScrollView;

import com.androidquery.callback.AbstractAjaxCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Photos and videos: the popular and latest strips, the detail with likes and comments, the full view. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/** The title under a tile: column i of a strip, row 0 or 1 (the latest strip stacks two). */
	static String title(Activity screen, int strip, int i, int row) {
		return ((TextView) ((ViewGroup) ((ViewGroup) screen.findViewById(strip)).getChildAt(i)).getChildAt(row * 2 + 1)).getText().toString();
	}

	/** Taps a tile and follows the screen it opens. */
	static Activity tap(AppRunner runner, Activity screen, int strip, int i, int row) throws Exception {
		((ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(strip)).getChildAt(i)).getChildAt(row * 2)).getChildAt(0).performClick();
		return runner.run(2000, 20000);
	}

	/**
	 * Scrolls a strip to its right edge: its next page comes and it holds this many columns; then
	 * again: that was the last page, and nothing more is asked for.
	 */
	static void pagesTo(AppRunner runner, Activity screen, int hsv, int strip, int columns) throws Exception {
		CustomScrollView view = (CustomScrollView) screen.findViewById(hsv);
		int requests = 0;
		for (int i = 0; i < 2; i++) {
			requests = ShadowDialog.getShownDialogs().size();
			view.scrollTo(view.getChildAt(0).getMeasuredWidth() - view.getMeasuredWidth(), 0);
			runner.run(1500, 10000);
			assertEquals(columns, ((ViewGroup) screen.findViewById(strip)).getChildCount());
		}
		assertEquals(requests, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * The strips' view is made anew, as when the screen comes back to it, and they ask for their
	 * first pages; with leave, the strips are gone before the answers come.
	 */
	static void remake(AppRunner runner, Activity screen, boolean leave) throws Exception {
		FragmentManager fm = ((FragmentActivity) screen).getSupportFragmentManager();
		android.support.v4.app.Fragment strips = AppRunner.content(screen);
		fm.beginTransaction().detach(strips).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(strips).commit();
		fm.executePendingTransactions();
		if (leave) AppRunner.leave(screen);
		runner.run(1500, 10000);
	}

	@Test
	public void popularStripShowsTheMostLikedFirstAndPagesAtItsRightEdge() throws Exception {
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		Activity photos = runner.open("Photos");
		assertEquals(20, ((ViewGroup) photos.findViewById(R.id.popular_list)).getChildCount());
		// 9 likes each, the newer first
		assertEquals("Moccasins", title(photos, R.id.popular_list, 0, 0));
		assertEquals("Fleece skirting", title(photos, R.id.popular_list, 1, 0));
		pagesTo(runner, photos, R.id.popular_list_hsv, R.id.popular_list, 22);
		// made anew, the strip starts again from its first page and pages to its end again
		remake(runner, photos, false);
		assertEquals(20, ((ViewGroup) photos.findViewById(R.id.popular_list)).getChildCount());
		pagesTo(runner, photos, R.id.popular_list_hsv, R.id.popular_list, 22);

		// left before the answers came: they find no screen and are dropped
		remake(runner, photos, true);
		assertEquals(null, photos.findViewById(R.id.popular_list));
	}

	@Test
	public void latestStripsPageThroughFlickrAndYouTubeUntilTheirEnd() throws Exception {
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		Activity photos = runner.open("Photos");
		assertEquals(10, ((ViewGroup) photos.findViewById(R.id.latest_list)).getChildCount());
		assertEquals("Blade handpiece on the bench", title(photos, R.id.latest_list, 0, 0));
		assertEquals("New combs in stock", title(photos, R.id.latest_list, 0, 1));
		pagesTo(runner, photos, R.id.latest_list_hsv, R.id.latest_list, 13);
		assertEquals("Clip finished", title(photos, R.id.latest_list, 12, 0));

		Activity videos = runner.open("Videos");
		assertEquals("Latest videos", text(videos, R.id.content_latest_text));
		assertEquals(10, ((ViewGroup) videos.findViewById(R.id.latest_list)).getChildCount());
		assertEquals("How to set a comb", title(videos, R.id.latest_list, 0, 0));
		// made anew halfway through, the strip starts again from the newest video
		remake(runner, videos, false);
		assertEquals(10, ((ViewGroup) videos.findViewById(R.id.latest_list)).getChildCount());
		assertEquals("How to set a comb", title(videos, R.id.latest_list, 0, 0));
		pagesTo(runner, videos, R.id.latest_list_hsv, R.id.latest_list, 13);
	}

	@Test
	public void detailCountsTakeOneLikePerDeviceAndCommentsButNoBlankOne() throws Exception {
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		Activity photos = runner.open("Photos");
		assertEquals("New combs in stock", title(photos, R.id.popular_list, 2, 0));
		Activity detail = tap(runner, photos, R.id.popular_list, 2, 0);
		assertTrue(detail instanceof ContentDetailsActivity);
		String shown = AppRunner.text(detail);
		assertTrue(shown, shown.contains("New combs in stock\nby Kate Rowe 2026-11-27\n7\n0\n"));

		detail.findViewById(R.id.button_like).performClick();
		runner.run(1000, 5000);
		assertEquals("8", text(detail, R.id.detail_number_likes));
		assertFalse(detail.findViewById(R.id.button_like).isEnabled());

		detail.findViewById(R.id.button_comment).performClick();
		type(detail, R.id.txtComment, "Sharp and even");
		detail.findViewById(R.id.button_send).performClick();
		runner.run(1000, 5000);
		ListView comments = (ListView) detail.findViewById(R.id.detail_list_comments);
		assertEquals(1, comments.getAdapter().getCount());
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("Guest", ((TextView) row.findViewById(R.id.comment_name)).getText().toString());
		assertEquals("Sharp and even", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());
		assertEquals("1", text(detail, R.id.detail_number_comments));
		assertEquals("", text(detail, R.id.txtComment));

		// blank: the app sends it, the server refuses it, the field keeps it and nothing reloads
		detail.findViewById(R.id.button_comment).performClick();
		type(detail, R.id.txtComment, "   ");
		detail.findViewById(R.id.button_send).performClick();
		runner.run(1000, 5000);
		assertEquals("   ", text(detail, R.id.txtComment));
		assertEquals(1, comments.getAdapter().getCount());

		// the same device again: the server remembers its like
		detail.finish();
		Activity again = tap(runner, photos, R.id.popular_list, 2, 0);
		assertEquals("8", text(again, R.id.detail_number_likes));
		assertFalse(again.findViewById(R.id.button_like).isEnabled());
		assertEquals(1, ((ListView) again.findViewById(R.id.detail_list_comments)).getAdapter().getCount());

		// turned: the detail made anew shows the same item
		ActivityController<ContentDetailsActivity> turned = Robolectric.buildActivity(ContentDetailsActivity.class, again.getIntent()).setup();
		turned.recreate();
		runner.run(1000, 5000);
		assertEquals("New combs in stock", text(turned.get(), R.id.detail_title));
		assertEquals("8", text(turned.get(), R.id.detail_number_likes));

		// left while its answer waits on the main looper: the answer finds no screen and is dropped
		ActivityController<ContentDetailsActivity> left = Robolectric.buildActivity(ContentDetailsActivity.class, again.getIntent()).create().start().postCreate(null).resume();
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		left.pause().stop().destroy();
		runner.run(1000, 5000);
	}

	@Test
	public void fullViewShowsThePhotoAndPlaysTheVideo() throws Exception {
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		Activity photos = runner.open("Photos");
		Activity detail = tap(runner, photos, R.id.popular_list, 0, 0);
		detail.findViewById(R.id.detail_thumbnail).performClick();
		Activity image = runner.run(1000, 5000);
		assertTrue(image instanceof ImageViewActivity);
		assertEquals(AppRunner.server().base + "/content/images/photo2.png", image.getIntent().getStringExtra("url"));
		assertEquals("Moccasins", text(image, R.id.detail_title));

		Activity videos = runner.open("Videos");
		assertEquals("Handpiece maintenance", title(videos, R.id.popular_list, 0, 0));
		tap(runner, videos, R.id.popular_list, 0, 0).findViewById(R.id.detail_thumbnail).performClick();
		Activity player = runner.run(1000, 5000);
		assertTrue(player instanceof YoutubePlayerWebviewActivity);
		assertEquals("http://www.youtube.com/embed/Ci08wOhMIxw", ((YoutubePlayerWebviewActivity) player).getUrlWebView());
	}

	@Test
	public void latestTilesOpenTheirOwnDetailAndTheirLikesReachTheServer() throws Exception {
		AppRunner runner = new AppRunner();
		runner.toMainMenu();
		Activity photos = runner.open("Photos");
		// a Flickr item: its id comes from the link, and the server's 2 likes are its own
		assertEquals("Cutters sharpened", title(photos, R.id.latest_list, 1, 0));
		assertEquals("2", text(tap(runner, photos, R.id.latest_list, 1, 0), R.id.detail_number_likes));

		Activity videos = runner.open("Videos");
		Activity detail = tap(runner, videos, R.id.latest_list, 0, 0);
		assertEquals("How to set a comb", text(detail, R.id.detail_title));
		assertEquals("0", text(detail, R.id.detail_number_likes));
		detail.findViewById(R.id.button_like).performClick();
		runner.run(1000, 5000);
		assertEquals("1", text(detail, R.id.detail_number_likes));

		// the server had no record of this video: it keeps the one the like carried
		JSONArray popular = post(AppRunner.server().path("getpopular_url"), "type=videos&ownerid=UCshearersupply&page=1&perpage=50").getJSONArray("data");
		JSONObject liked = null;
		for (int i = 0; i < popular.length(); i++)
			if (popular.getJSONObject(i).getString("contentid").equals("dvwQYFKRfaz")) liked = popular.getJSONObject(i);
		assertEquals("How to set a comb", liked.getString("title"));
		assertEquals("http://www.youtube.com/watch?v=dvwQYFKRfaz", liked.getString("url"));
		assertEquals(AppRunner.server().base + "/content/images/video1.png", liked.getString("thumbnail"));
		assertEquals(1, liked.getInt("totallikes"));

		// no network for the outside hosts: Flickr's feed does not come, and the app says so
		AbstractAjaxCallback.setSSF(new SocketFactory() {
			public Socket createSocket() throws IOException {
				throw new IOException("no network");
			}

			public Socket connectSocket(Socket s, String host, int port, InetAddress local, int localPort, HttpParams p) throws IOException {
				throw new IOException("no network");
			}

			public boolean isSecure(Socket s) {
				return true;
			}
		});
		try {
			Activity offline = runner.open("Photos");
			assertEquals("Please turn on WIFI/3G.", ShadowToast.getTextOfLatestToast());
			assertEquals(0, ((ViewGroup) offline.findViewById(R.id.latest_list)).getChildCount());
			assertEquals(20, ((ViewGroup) offline.findViewById(R.id.popular_list)).getChildCount());
		} finally {
			AbstractAjaxCallback.setSSF(null);
		}
	}

	static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.server().base + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
