/*
 * Shows a centre icon and two horizontal strips of photo or video tiles, one for popular items and
 * one for the latest, with the mode taken from the fragment arguments. Popular items come from the
 * app's own API server by POST. Latest items come from the Flickr RSS search in photo mode or the
 * YouTube search API in video mode. Scrolling a strip to its right end raises that strip's page
 * counter and appends the next page, until an end flag stops it. Tapping a tile opens
 * ContentDetailsActivity with that tile's data.
 */
package bvn.moball01.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bvn.moball01.Constants;
import bvn.moball01.ContentDetailsActivity;
import bvn.moball01.R;
import bvn.moball01.datahandler.JsonContent;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.CustomImageView;
import bvn.moball01.helper.CustomScrollView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own tile clicks. The arguments must hold TYPE, where "photos" selects photo mode and
 * any other value selects video mode, and ICON.
 */
public class ContentFragment extends Fragment implements View.OnClickListener{
	// variables to handle fragment
	OnDirectorySelectedListener mCallback;
	/**
	 * Bundle keys for the fragment arguments; onCreateView reads TYPE and ICON.
	 */
	public static String URL = "getURL";
	public static String TYPE = "getType";
	public static String ICON = "getIcon";

	// declarations
	private CommonHelper commonHelper; // common helper lib
	/**
	 * Static, so one client is shared by every instance; only the video branch of loadLatestView
	 * uses it, while loadPopularView builds a fresh client per call.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient(); // used in http client
	private AQuery aq; // android query lib (image view, xml handling, etc)

	// pagination variable
	private int latestpage = 1, latestperpage = 20;
	/**
	 * Page numbers start at 1 and go straight into the requests. The per-page sizes also set the
	 * end test: a response with fewer items than the size closes that list.
	 */
	private int popularpage = 1, popularperpage = 20;
	/**
	 * Holds the nextPageToken from the last YouTube response and is sent with the next request, so
	 * video paging follows this token instead of latestpage.
	 */
	private String pageToken = "";

	// check to see if pagination has reached end
	private boolean isLatestEnd = false;
	/**
	 * Once true, the scroll listener stops requesting more pages for that list; only onCreateView
	 * clears them.
	 */
	private boolean isPopularEnd = false;

	// fragment settings, set from arguments
	private String type;

	// listener when a list is scrolled
	CustomScrollView.ScrollViewListener scrollerChanged = new CustomScrollView.ScrollViewListener() {
		// One listener instance is attached to both strips, so the view id decides which list's
		// counter and loader to use.
		@Override
		public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
			// The furthest scroll offset is content width minus viewport width; e.g. content 1200
			// px in a 480 px strip gives 720, so reaching scrollX 720 loads more. The non-zero
			// check stops a strip that is at rest at 0 from loading.
			int maxScrollX = (scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getMeasuredWidth());

			// scroll hit end
			if(scrollView.getScrollX() != 0 && scrollView.getScrollX() == maxScrollX){
				// latest list
				if(scrollView.getId() == R.id.latest_list_hsv){
					if(!isLatestEnd) {
						// The page is raised before the load so the request asks for the next
						// page; its tiles are appended after the ones already shown.
						latestpage++;
						loadLatestView();
					}
				// popular list
				} else if(scrollView.getId() == R.id.popular_list_hsv){
					if(!isPopularEnd) {
						popularpage++;
						loadPopularView();
					}
				}
			}
		}
	};

	@Override
	public void onAttach(Activity activity){
		try {
			// The cast fails fast at attach time if the host activity lacks the interface, and the
			// rethrow names the activity in the message.
			mCallback = (OnDirectorySelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnDirectorySelectedListener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.activity_content, container, false);

		// Binds AQuery to this layout's root, so aq.id(...) finds views inside it and aq can also
		// load images into views passed directly.
		aq = new AQuery(v);

		// initialize common helper
		commonHelper = new CommonHelper(getActivity());

		// get arguments
		Bundle args = getArguments();

		// set page settings based on arguments
		type = args.getString(TYPE);
		// The icon value is used twice: first as an image source, then passed to getImageInternal,
		// whose result replaces it in the same view.
		String icon = args.getString(ICON);

		// set image icon center
		aq.id(R.id.icon_center).image(icon);

		// set title
		if(type.equals("photos")) {
			// Only an exact "photos" gets the photo titles; every other type gets the video
			// strings.
			aq.id(R.id.content_popular_text).text(R.string.text_popular_photo);
			aq.id(R.id.content_latest_text).text(R.string.text_latest_photo);
		} else {
			aq.id(R.id.content_popular_text).text(R.string.text_popular_video);
			aq.id(R.id.content_latest_text).text(R.string.text_latest_video);
		}

		// set image icon center from internal image
		aq.id(R.id.icon_center).image(commonHelper.getImageInternal(icon, "logo"));

		// set and load popular view
		popularpage = 1;
		// Both lists restart from page 1 whenever the view is recreated, with their end flags and
		// pageToken reset.
		popularperpage = 20;
		isPopularEnd = false;
		// Both loads return at once and run concurrently, each with its own progress dialog.
		loadPopularView();

		// set and load latest view
		latestpage = 1;
		latestperpage = 20;
		isLatestEnd = false;
		pageToken = "";
		loadLatestView();

		return v;
	}

	private void loadPopularView(){
		// The endpoint is the current API server base joined with a path from string resources.
		String url = commonHelper.getCurrentApiServer() + getString(R.string.getpopular_url);
		// Every callback path below dismisses this dialog, including the one after a
		// JSONException, unless the screen has gone.
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "Loading...");

		// using async http client
		AsyncHttpClient client = Constants.getNewHttpClient();

		// add params request
		RequestParams params = new RequestParams();
		// Every value is sent as a string form field. page and perpage come from the popular
		// counters, so a scroll-triggered call asks for the next page.
		params.put("deviceid", commonHelper.getDeviceId());
		params.put("editor", commonHelper.getCurrentEditor());
		params.put("appcode", commonHelper.getPushWooshAppCode());
		params.put("page", String.valueOf(popularpage));
		params.put("type", type);
		params.put("perpage", String.valueOf(popularperpage));
		// The owner id depends on mode: a Flickr user id for photos and a YouTube username for
		// videos.
		if(type.equals("photos")){
			params.put("ownerid", commonHelper.getAppFlickrUserId());
		} else {
			params.put("ownerid", commonHelper.getAppYoutubeUsername());
		}

		// HTTP POST REQUEST
		client.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				// The screen was left before the answer came: its dialog and views are gone with it.
				if (getActivity() == null) return;
				// check if success
				try {
					// A success value of 1 means usable data; any other value is only logged,
					// leaving the strip and end flag unchanged.
					if (json.getInt("success") == 1) {
						JSONArray data = json.getJSONArray("data");
						// An empty data array adds nothing and does not set the end flag. A short
						// page does: with perpage 20, 20 items keep paging open, and 7 items are
						// shown and close it.
						if (data.length() != 0) {
							if (data.length() < popularperpage) {
								isPopularEnd = true;
							}
							setPopularView(data);
						}
					} else {
						System.out.println("Failed response json: " + json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				dialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
				if (getActivity() == null) return;
				// Status 0 means no HTTP response arrived. The checks compare exact classes, so a
				// subclass of IOException matches none of them and gets no toast, only the log
				// lines.
				if (statusCode == 0) {
					if (error.getClass().equals(IOException.class)) {
						Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
					} else if (error.getClass().equals(MalformedURLException.class)) {
						Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
					} else if (error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class)) {
						Toast.makeText(getActivity(), "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
					}
				}

				System.out.println("CODE ERROR: " + statusCode);
				System.out.println("error:" + error.getCause() + " // " + error.getClass() + " // " + error.getMessage());
				dialog.dismiss();
			}

			// The library calls this overload when the error body is not JSON; its handling is the
			// same, with a different log label.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				if (getActivity() == null) return;
				if (statusCode == 0) {
					if (error.getClass().equals(IOException.class)) {
						Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
					} else if (error.getClass().equals(MalformedURLException.class)) {
						Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
					} else if (error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class)) {
						Toast.makeText(getActivity(), "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
					}
				}

				System.out.println("GET POPULARCODE ERROR: " + statusCode);
				System.out.println("error:" + error.getCause() + " // " + error.getClass() + " // " + error.getMessage());
				dialog.dismiss();
			}
		});
    }

    /**
     * Builds one tile per item and appends it to popular_list. The scroll listener is attached
     * here on each page, so the strip pages only after the first data arrives.
     */
    private void setPopularView(JSONArray data){
		System.out.println("popular: " + data.length());
		try {
			DisplayMetrics metrics = getResources().getDisplayMetrics();

			CustomScrollView hsv = (CustomScrollView) getView().findViewById(R.id.popular_list_hsv);
			hsv.setScrollViewListener(scrollerChanged);

			// The outer frame is 98 x 70 dp in pixels, and the image is 4 px narrower and 2 px
			// shorter, offset by 2 and 1 so the border drawable shows around it. E.g. density 2.0
			// gives a 196 x 140 frame and a 192 x 138 image.
			LinearLayout.LayoutParams parentlayoutParams = new LinearLayout.LayoutParams((int) (98 * metrics.density), (int) (70 * metrics.density));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (98 * metrics.density) - 4, (int) (70 * metrics.density) - 2);

			LinearLayout popular = (LinearLayout) getView().findViewById(R.id.popular_list);
			for (int i = 0; i < data.length(); i++) {
				LinearLayout element = new LinearLayout(getActivity().getApplicationContext());
				element.setOrientation(LinearLayout.VERTICAL);
				element.setPadding(10, 0, 0, 0);
				element.setMinimumWidth((int) (70 * metrics.density));

				LinearLayout parent = new LinearLayout(getActivity().getApplicationContext());
				parent.setBackgroundResource(R.drawable.border_white_content);
				parent.setLayoutParams(parentlayoutParams);

				// no proper thumbnail url, fall back to the youtube thumbnail for videos
				String thumburl = data.getJSONObject(i).getString("thumbnail");
				// check stays 1 unless the thumbnail text parses as an integer, so a thumbnail of
				// "0" counts as missing just like an empty value.
				int check = 1;
				try {
					check = Integer.parseInt(thumburl);
				} catch (NumberFormatException nfe) {
				}
				// Only videos get a fallback. The id is the url with the watch prefix removed,
				// e.g. "...watch?v=abc123" becomes "abc123" and then the hqdefault.jpg path under
				// that id. Photos keep whatever thumbnail came back.
				if (("".equals(thumburl) || thumburl == null || check == 0) && type.equals("videos")) {
					String videoid = data.getJSONObject(i).getString("url").replace("http://www.youtube.com/watch?v=", "");
					thumburl = "https://i.ytimg.com/vi/" + videoid + "/hqdefault.jpg";
				}

				// load image url and fitting them into CustomImageView
				CustomImageView iv = new CustomImageView(getActivity().getApplicationContext(), data.getJSONObject(i));
				iv.setType(type);
				iv.setOnClickListener(this);
				// The image loads asynchronously into the view, so the tile is added before its
				// picture arrives.
				aq.id(iv).image(thumburl);
				iv.setX(2);
				iv.setY(1);
				iv.setPadding(1, 1, 1, 1);
				iv.setLayoutParams(layoutParams);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

				TextView tv = new TextView(getActivity().getApplicationContext());
				tv.setText(data.getJSONObject(i).getString("title"));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(8);
				tv.setTextColor(Color.WHITE);

				parent.addView(iv);
				element.addView(parent);
				element.addView(tv);
				popular.addView(element);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both branches show a dialog. The photo branch hands it to AQuery through progress(), so its
	 * callback has no dismiss call. The video branch dismisses it in each of its handlers.
	 */
	private void loadLatestView(){
		// start loading
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "Loading...");

		if(type.equals("photos")) {
			// Requests the user's photos as RSS 2.0, newest first, paged by latestpage and
			// latestperpage.
			String latesturl = "https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=" + commonHelper.getAppFlickrAPIKey() +
					"&user_id=" + commonHelper.getAppFlickrUserId() + "&format=feed-rss_200&sort=date-posted-desc&page=" + latestpage + "&per_page=" + latestperpage;

			System.out.println(latesturl);
			// The callback runs only after the XML has been parsed; each <item> element is one
			// photo.
			aq.progress(dialog).ajax(latesturl, XmlDom.class, new AjaxCallback<XmlDom>() {
				@Override
				public void callback(String url, XmlDom xml, AjaxStatus status) {
					// xml is null when the request failed: reported as the video branch does.
					if(xml == null) {
						if(status.getCode() == AjaxStatus.NETWORK_ERROR && getActivity() != null)
							Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
						System.out.println("CODE ERROR: " + status.getCode());
						return;
					}
					// With latestperpage 20, a full page of 20 keeps paging open; fewer sets the
					// end flag, but those items are still shown.
					List<XmlDom> entries = xml.tags("item");
					if(entries.size() < latestperpage){
						isLatestEnd = true;
					}
					setLatestView(entries);
				}
			});
		} else {
			// Asks for the channel's search results newest first, limited to latestperpage per
			// call. Paging goes through pageToken, so latestpage has no effect in this branch.
			String latesturl = "https://www.googleapis.com/youtube/v3/search?part=snippet" +
					"&channelId=" + commonHelper.getAppYoutubeUsername() + "&order=date" +
					"&key=" + commonHelper.getGoogleApiKeyForBrowser() +
					"&pageToken=" + pageToken +
					"&maxResults=" + latestperpage;
			System.out.println("video url: " + latesturl);

			RequestParams params = new RequestParams();
			client.get(latesturl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
					if (getActivity() == null) return;
					try {
						// optString yields a zero-length string when the response has no
						// nextPageToken, and that zero length is what ends video paging.
						pageToken = json.optString("nextPageToken");
						JSONArray data = json.getJSONArray("items");
						if(pageToken.length() == 0){
							isLatestEnd = true;
						}
						// The token is stored before the items are drawn, so the next
						// scroll-triggered call continues after this page.
						setLatestVideoView(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					dialog.dismiss();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
					if (getActivity() == null) return;
					if (statusCode == 0) {
						if (error.getClass().equals(IOException.class)) {
							Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
						} else if (error.getClass().equals(MalformedURLException.class)) {
							Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
						} else if (error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class)) {
							Toast.makeText(getActivity(), "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
						}
					}

					System.out.println("CODE ERROR: " + statusCode);
					System.out.println("error:" + error.getCause() + " // " + error.getClass() + " // " + error.getMessage());
					dialog.dismiss();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					if (getActivity() == null) return;
					if (statusCode == 0) {
						if (error.getClass().equals(IOException.class)) {
							Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
						} else if (error.getClass().equals(MalformedURLException.class)) {
							Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
						} else if (error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class)) {
							Toast.makeText(getActivity(), "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
						}
					}

					System.out.println("CODE ERROR: " + statusCode);
					System.out.println("error:" + error.getCause() + " // " + error.getClass() + " // " + error.getMessage());
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Groups results into columns of two stacked tiles, items i and i+1. E.g. 5 items give columns
	 * (0,1), (2,3) and (4), each appended to latest_list.
	 */
	private void setLatestVideoView(JSONArray data){
		System.out.println("latest: " + data.length());

		try {
			DisplayMetrics metrics = getResources().getDisplayMetrics();

			CustomScrollView hsv = (CustomScrollView) getView().findViewById(R.id.latest_list_hsv);
			hsv.setScrollViewListener(scrollerChanged);

			LinearLayout.LayoutParams parentlayoutParams = new LinearLayout.LayoutParams((int) (98 * metrics.density), (int) (70 * metrics.density));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (98 * metrics.density) - 4, (int) (70 * metrics.density) - 2);

			LinearLayout latest = (LinearLayout) getView().findViewById(R.id.latest_list);

			for (int i = 0; i < data.length(); i = i + 2) {
				LinearLayout element = new LinearLayout(getActivity().getApplicationContext());
				element.setOrientation(LinearLayout.VERTICAL);
				element.setPadding(10, 0, 0, 0);

				LinearLayout parent = new LinearLayout(getActivity().getApplicationContext());
				CustomImageView iv = null;

				// Each kept item's snippet fields go into a fresh JSONObject for CustomImageView.
				// The url is rebuilt as a watch link from the videoId, the form the popular
				// fallback strips to get an id.
				JSONObject obj = new JSONObject();
				String title = "", thumbnail = "", id = "";

				// first element inside the list
				JSONObject item = data.getJSONObject(i);
				id = item.getJSONObject("id").optString("videoId");
				// Items with no id.videoId get no tile, but their column element is still created,
				// and the paired item below may still fill it.
				if(id.length()>0) {
					thumbnail = item.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").optString("url");
					title = item.getJSONObject("snippet").optString("title");

					obj.put("type", type);
					obj.put("title", title);
					obj.put("description", item.getJSONObject("snippet").optString("description"));
					obj.put("url", "http://www.youtube.com/watch?v=" + id);
					obj.put("thumbnail", thumbnail);
					obj.put("createdon", item.getJSONObject("snippet").optString("publishedAt"));
					obj.put("id", id);

					iv = new CustomImageView(getActivity().getApplicationContext(), obj);
					iv.setOnClickListener(this);
					aq.id(iv).image(thumbnail);

					parent.setBackgroundResource(R.drawable.border_white_content);
					parent.setLayoutParams(parentlayoutParams);

					iv.setX(2);
					iv.setY(1);
					iv.setPadding(1, 1, 1, 1);
					iv.setLayoutParams(layoutParams);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

					TextView tv = new TextView(getActivity().getApplicationContext());
					tv.setText(title);
					tv.setGravity(Gravity.CENTER);
					tv.setTextSize(8);
					tv.setTextColor(Color.WHITE);

					parent.addView(iv);
					element.addView(parent);
					element.addView(tv);
				}

				// The lower frame gets a 13 dp top margin to separate it from the upper one; at
				// density 2.0 that is 26 px.
				LinearLayout.LayoutParams parentlayoutParams2 = new LinearLayout.LayoutParams((int) (98 * metrics.density), (int) (70 * metrics.density));
				parentlayoutParams2.setMargins(0, (int) (13 * metrics.density), 0, 0);

				// second element of the list (same as first element), if there is one
				if (i + 1 <= data.length() - 1) {
					LinearLayout parent2 = new LinearLayout(getActivity().getApplicationContext());

					obj = new JSONObject();

					item = data.getJSONObject(i+1);
					id = item.getJSONObject("id").optString("videoId");
					if(id.length()>0) {
						thumbnail = item.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").optString("url");
						title = item.getJSONObject("snippet").optString("title");

						obj.put("type", type);
						obj.put("title", title);
						obj.put("description", item.getJSONObject("snippet").optString("description"));
						obj.put("url", "http://www.youtube.com/watch?v=" + id);
						obj.put("thumbnail", thumbnail);
						obj.put("createdon", item.getJSONObject("snippet").optString("publishedAt"));
						obj.put("id", id);

						iv = new CustomImageView(getActivity().getApplicationContext(), obj);
						iv.setOnClickListener(this);
						aq.id(iv).image(thumbnail);

						parent2.setBackgroundResource(R.drawable.border_white_content);
						parent2.setLayoutParams(parentlayoutParams2);

						iv.setX(2);
						iv.setY(1);
						iv.setPadding(1, 1, 1, 1);
						iv.setLayoutParams(layoutParams);
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

						TextView tv = new TextView(getActivity().getApplicationContext());
						tv.setText(title);
						tv.setGravity(Gravity.CENTER);
						tv.setTextColor(Color.WHITE);
						tv.setTextSize(8);

						parent2.addView(iv);
						element.addView(parent2);
						element.addView(tv);
					}
				}

				latest.addView(element);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like setLatestVideoView, pairing RSS items into two-tile columns, but reads each field
	 * from the XML item.
	 */
	private void setLatestView(List<XmlDom> entries){
		System.out.println("latest: " + entries.size());

		try {
			DisplayMetrics metrics = getResources().getDisplayMetrics();

			CustomScrollView hsv = (CustomScrollView) getView().findViewById(R.id.latest_list_hsv);
			hsv.setScrollViewListener(scrollerChanged);

			LinearLayout.LayoutParams parentlayoutParams = new LinearLayout.LayoutParams((int) (98 * metrics.density), (int) (70 * metrics.density));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (98 * metrics.density) - 4, (int) (70 * metrics.density) - 2);

			LinearLayout latest = (LinearLayout) getView().findViewById(R.id.latest_list);

			for (int i = 0; i < entries.size(); i = i + 2) {
				LinearLayout element = new LinearLayout(getActivity().getApplicationContext());
				element.setOrientation(LinearLayout.VERTICAL);
				element.setPadding(10, 0, 0, 0);

				LinearLayout parent = new LinearLayout(getActivity().getApplicationContext());
				CustomImageView iv = null;

				String[] full;
				JSONObject obj = new JSONObject();
				String id = "";

				// first element inside the list
				if(type.equals("photos")) {
					// The id is the last path segment of the item's link. String.split drops
					// trailing empty strings, so "a/photos/u/12345/" yields "12345" as the last
					// element.
					full = entries.get(i).text("link").split("/");
					if(full[full.length -1] == ""){
						id = full[full.length-2];
					} else {
						id = full[full.length-1];
					}

					obj.put("type", type);
					obj.put("title", entries.get(i).text("title"));
					obj.put("description", entries.get(i).text("description"));
					// url takes the last media:thumbnail tag and thumbnail takes the one at index
					// 1. Each item needs at least two such tags, or get(1) throws and the catch
					// ends the loop.
					obj.put("url", entries.get(i).tags("media:thumbnail").get(entries.get(i).tags("media:thumbnail").size() - 1).attr("url"));
					obj.put("thumbnail", entries.get(i).tags("media:thumbnail").get(1).attr("url"));
					obj.put("createdon", entries.get(i).text("pubDate"));
					obj.put("id", id);

					iv = new CustomImageView(getActivity().getApplicationContext(), obj);
					iv.setOnClickListener(this);
					aq.id(iv).image(entries.get(i).tags("media:thumbnail").get(1).attr("url"));
				}

				parent.setBackgroundResource(R.drawable.border_white_content);
				parent.setLayoutParams(parentlayoutParams);

				iv.setX(2);
				iv.setY(1);
				iv.setPadding(1, 1, 1, 1);
				iv.setLayoutParams(layoutParams);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

				TextView tv = new TextView(getActivity().getApplicationContext());
				tv.setText(entries.get(i).text("title"));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(8);
				tv.setTextColor(Color.WHITE);

				parent.addView(iv);
				element.addView(parent);
				element.addView(tv);

				// Gives the lower tile of each column a top gap of 13 dp, for example 26 px at
				// density 2.0.
				LinearLayout.LayoutParams parentlayoutParams2 = new LinearLayout.LayoutParams((int) (98 * metrics.density), (int) (70 * metrics.density));
				parentlayoutParams2.setMargins(0, (int) (13 * metrics.density), 0, 0);

				// second element of the list (same as first element), if there is one
				if (i + 1 <= entries.size() - 1) {
					LinearLayout parent2 = new LinearLayout(getActivity().getApplicationContext());
					iv = null;

					obj = new JSONObject();

					if(type.equals("photos")) {
						full = entries.get(i + 1).text("link").split("/");
						if(full[full.length -1] == ""){
							id = full[full.length-2];
						} else {
							id = full[full.length-1];
						}

						obj.put("type", type);
						obj.put("title", entries.get(i + 1).text("title"));
						obj.put("description", entries.get(i + 1).text("description"));
						obj.put("url", entries.get(i + 1).tags("media:thumbnail").get(entries.get(i + 1).tags("media:thumbnail").size() - 1).attr("url"));
						obj.put("thumbnail", entries.get(i + 1).tags("media:thumbnail").get(1).attr("url"));
						obj.put("createdon", entries.get(i + 1).text("pubDate"));
						obj.put("id", id);

						iv = new CustomImageView(getActivity().getApplicationContext(), obj);
						iv.setOnClickListener(this);
						aq.id(iv).image(entries.get(i + 1).tags("media:thumbnail").get(1).attr("url"));
					}

					parent2.setBackgroundResource(R.drawable.border_white_content);
					parent2.setLayoutParams(parentlayoutParams2);

					iv.setX(2);
					iv.setY(1);
					iv.setPadding(1, 1, 1, 1);
					iv.setLayoutParams(layoutParams);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

					TextView tv2 = new TextView(getActivity().getApplicationContext());
					tv2.setText(entries.get(i + 1).text("title"));
					tv2.setGravity(Gravity.CENTER);
					tv2.setTextColor(Color.WHITE);
					tv2.setTextSize(8);

					parent2.addView(iv);
					element.addView(parent2);
					element.addView(tv2);
				}

				latest.addView(element);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// listener when img is clicked
	@Override
	public void onClick(View v) {
		// In the shown code only CustomImageView tiles register this listener, so the cast matches
		// every click it receives.
		CustomImageView civ = (CustomImageView)v;
		Intent i = new Intent();
		i.putExtra("title", civ.getTitle());
		i.putExtra("description", civ.getDescription());
		// The type comes from the fragment rather than the tile, so details always follow the
		// current mode.
		i.putExtra("type", type);
		i.putExtra("url", civ.getUrl());
		i.putExtra("thumbnail", civ.getThumbnail());
		i.putExtra("createdon", civ.getCreatedon());
		i.putExtra("contentid", civ.getContentid());
		// Every extra is a string read from the tapped tile, and the detail screen starts on top
		// of this one.
		i.setClass(getActivity().getApplicationContext(), ContentDetailsActivity.class);
		startActivity(i);
	}

	/**
	 * The host activity must implement this, which onAttach enforces by casting; the cast result
	 * is kept in mCallback.
	 */
	public interface OnDirectorySelectedListener {
		public void onDirectorySelected(JsonContent jc, int action_type);
	}
}
