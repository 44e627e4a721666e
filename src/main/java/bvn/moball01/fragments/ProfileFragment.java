/*
 * Shows the profile of the user stored in the local database: the avatar, display name, total
 * likes, strips of the user's photos and videos fetched from the API server a page at a time, and
 * a pager of that user's Twitter timeline texts. onActivityCreated loads the user. With no user it
 * shows the default avatar and a dialog that leads to the settings screen. Photos are requested
 * first, and a non-empty first photos page sets `type` to videos and requests the first videos
 * page. Scrolling a strip to its right end then asks for that strip's next page until its end flag
 * is set. The `type` field is shared by the request, its reply handler and setPopularView, so it
 * must name the kind of page in flight.
 */
package bvn.moball01.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import bvn.moball01.R;
import bvn.moball01.SettingsActivity;
import bvn.moball01.datahandler.DBUser;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.CustomImageView;
import bvn.moball01.helper.CustomScrollView;
import bvn.moball01.helper.ZoomOutPageTransformer;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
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

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class ProfileFragment extends Fragment implements
		DialogInterface.OnClickListener {

	private CommonHelper commonHelper;
	private AQuery aq;
	DBUser user;
	private String type;
	/**
	 * Page numbers start at 1 and are raised by the scroll listener before each further request.
	 * The perpage sizes also mark the last page, since a reply with fewer items than perpage sets
	 * the matching end flag.
	 */
	private int videopage = 1;
	private int videoperpage = 20;
	private int photopage = 1;
	private int photoperpage = 20;
	/**
	 * Once set, these flags stop the scroll listener from asking for more of that kind; nothing in
	 * this class clears them again.
	 */
	private boolean isVideosEnd = false;
	private boolean isPhotosEnd = false;
	/**
	 * Both strips share this listener and tell themselves apart by view id. A load starts only
	 * when a strip sits exactly at its right end.
	 */
	CustomScrollView.ScrollViewListener scrollerChanged = new CustomScrollView.ScrollViewListener() {
		@Override
		public void onScrollChanged(CustomScrollView scrollView, int x, int y,
				int oldx, int oldy) {
			// For example, 1000 px of content in a 360 px wide strip gives a maxScrollX of 640.
			int maxScrollX = scrollView.getChildAt(0).getMeasuredWidth()
					- scrollView.getMeasuredWidth();
			// The non-zero check stops a strip whose content fits on screen, where both values are
			// 0, from loading on every scroll event.
			if (scrollView.getScrollX() != 0
					&& scrollView.getScrollX() == maxScrollX) {
				if (scrollView.getId() == R.id.videos_list_hsv) {

					if (!isVideosEnd) {
						// `type` is set before the call because loadPopularView and its reply
						// handler both read it to pick the page, action and strip.
						type = "videos";
						videopage++;
						loadPopularView();
					}
				} else if (scrollView.getId() == R.id.photos_list_hsv) {
					if (!isPhotosEnd) {
						type = "photos";
						photopage++;
						loadPopularView();
					}
				}
			}
		}
	};
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * NUM_PAGES holds the tweet count and is set only when the timeline is non-empty. statusess is
	 * read later by the pager adapter.
	 */
	private int NUM_PAGES;
	private List<Status> statusess;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_profile, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The local database supplies the current user, and null means none is stored.
		DatabaseHandler db = new DatabaseHandler(getActivity()
				.getApplicationContext());
		user = db.getCurrentUser();
		commonHelper = new CommonHelper(getActivity());
		// These options ask for a square image with a target width of 100. Only the avatar uses
		// them.
		ImageOptions options = new ImageOptions();
		options.ratio = 1.0f;
		options.targetWidth = 100;
		aq = new AQuery(getActivity());
		// The pager is looked up here but gets an adapter only when tweets arrive.
		mPager = (ViewPager) getView().findViewById(R.id.pagerTwitter);
		
		if (user != null) {
			// The avatar source is the stored avatar URL, then the Facebook graph picture for the
			// Facebook id, then the app default. A blank or whitespace-only value counts as
			// missing.
			if (user.getAVATAR_URL() != null
					&& !user.getAVATAR_URL().trim().equals("")) {
				aq.id(R.id.imageAvatarProfile).image(user.getAVATAR_URL(),
						options);
			} else if (user.getFACEBOOK_ID() != null
					&& !user.getFACEBOOK_ID().trim().equals(""))
				aq.id(R.id.imageAvatarProfile).image(
						"http://graph.facebook.com/" + user.getFACEBOOK_ID()
								+ "/picture?type=large", options);
			else
				aq.id(R.id.imageAvatarProfile).image(
						commonHelper.getAppDefaultAvatar(), options);

			System.out.println("user.getAVATAR_URL() "
					+ user.getAVATAR_URL()
					+ " user.getFACEBOOK_ID() "
					+ user.getFACEBOOK_ID()
					+ " commonHelper.getAppDefaultAvatar() "
					+ commonHelper.getAppDefaultAvatar());

			TextView fullName = (TextView) getView().findViewById(
					R.id.textName);
			fullName.setText(user.getDISPLAY_NAME());
			// Paging restarts at 1 each time this runs on the same instance, so the first request
			// is always page 1.
			videopage = 1;
			photopage = 1;
			videoperpage = 20;
			photoperpage = 20;
			// Only photos are requested here. The photos reply handler chains the videos request.
			type = "photos";
			loadPopularView();
			// The likes request runs alongside the photos request and does not wait for it.
			loadTotalLikes();
			// Prepare configuration builder
			
			if (user.getTWITTER() != null && !user.getTWITTER().isEmpty()){
			// The timeline is read with these fixed credentials. user.getTWITTER() only names
			// whose timeline to fetch.
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
			builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
			builder.setOAuthAccessToken("YOUR_TWITTER_ACCESS_TOKEN");
			builder.setOAuthAccessTokenSecret("YOUR_TWITTER_ACCESS_TOKEN_SECRET");
			// Build configuration
			Configuration configuration = builder.build();
			// Create Twitter object
			Twitter twitter = new TwitterFactory(configuration).getInstance();
			// getUserTimeline returns only after Twitter answers. A TwitterException is printed
			// and leaves the pager without an adapter.
			try {
			// Query statuses (tweets) of the user's twitter account
			 statusess = twitter.getUserTimeline(user.getTWITTER());
				if (statusess.size() > 0){
					// NUM_PAGES is set before the adapter is attached, because getCount returns
					// it.
					NUM_PAGES = statusess.size();
					mPagerAdapter = new TwitterPagerAdapter(
							getActivity().getSupportFragmentManager());
					mPager.setAdapter(mPagerAdapter);
					// The first argument true makes the pager draw pages in reverse order, as the
					// transformer expects.
					mPager.setPageTransformer(true, new ZoomOutPageTransformer());
					
				}
			} catch (TwitterException e) {
			e.printStackTrace();
			}
			}
		} else {
			// Without a user, neither the photos nor the likes request is made, since both read
			// the user's email.
			aq.id(R.id.imageAvatarProfile).image(
					commonHelper.getAppDefaultAvatar(), options);
			new AlertDialog.Builder(getActivity())
					.setTitle("Notice")
					.setMessage(
							"This feature requires some basic information from you. Please go to our Settings page to set it up.")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent i = new Intent();
									i.setClass(getActivity()
											.getApplicationContext(),
											SettingsActivity.class);
									startActivity(i);
								}
							})
					.setNegativeButton("Close",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/**
	 * Posts the editor, app code, device id and email to the total-likes endpoint. When success is
	 * 1, the totallikes string goes into textNumberLikes. No progress dialog is shown.
	 */
	private void loadTotalLikes() {
		RequestParams params = new RequestParams();
		
		

		params.put("editor", commonHelper.getCurrentEditor());
		params.put("appcode", commonHelper.getPushWooshAppCode());
		params.put("deviceid", commonHelper.getDeviceId());
		params.put("email", user.getEMAIL());
	
		AsyncHttpClient client = Constants.getNewHttpClient();
		 client.post (
		 commonHelper.getCurrentApiServer()+
		 "/api/download/gettotallikes", params, new
		 JsonHttpResponseHandler() {
		 @Override
		 public void onSuccess(int statusCode, Header[] headers,
		 JSONObject mainObject) {
		 try {
		 System.out.println(mainObject);
		 // A screen left before the reply has no view to show the total in.
		 if (mainObject.getInt("success") == 1 && getView() != null) {
		 TextView numberLikes = (TextView) getView()
		 .findViewById(R.id.textNumberLikes);
		 numberLikes.setText(mainObject.getString("totallikes"));
		
		 } 
		 } catch (JSONException e) {
		 e.printStackTrace();
		 }
		 }
		 @Override
		 public void onFailure(int statusCode, Header[] headers,
		 String responseBody, Throwable error) {
		 // Status 0 means no HTTP response was received. The exact class comparisons mean
		 // subclasses of these exceptions show no toast, nor does a screen left before the reply.
		 if (statusCode == 0 && getActivity() != null) {
		 if (error.getClass().equals(IOException.class)) {
		 Toast.makeText(getActivity(),
		 "Please turn on WIFI/3G.", Toast.LENGTH_LONG)
		 .show();
		 } else if (error.getClass().equals(
		 MalformedURLException.class)) {
		 Toast.makeText(getActivity(), "",
		 Toast.LENGTH_LONG).show();
		 } else if (error.getClass().equals(
		 ConnectTimeoutException.class)
		 || error.getClass().equals(
		 SocketTimeoutException.class)) {
		 Toast.makeText(getActivity(),
		 "Connection timed out. Device cannot connect to server, please try again later.",
		 Toast.LENGTH_LONG).show();
		 }
		 }
		 // These lines log every failure, including those that raised no toast.
		 System.out.println("CODE ERROR: " + statusCode);
		 System.out.println("error:" + error.getCause() + " // "
		 + error.getClass() + " // " + error.getMessage());
		 }
		 });
	}

	/**
	 * Fetches one page of the kind named by `type` for the current user and hands it to
	 * setPopularView. It needs a non-null user and `type` set to "photos" or "videos". A
	 * ProgressDialog covers the screen until the reply handler or one of the two failure handlers
	 * dismisses it.
	 */
	private void loadPopularView() {

		String url = commonHelper.getCurrentApiServer()
				+ getString(R.string.getprofile_url);
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), null,
				"Loading...");
		RequestParams params = new RequestParams();
		params.put("editor", commonHelper.getCurrentEditor());
		params.put("appcode", commonHelper.getPushWooshAppCode());
		params.put("email", user.getEMAIL());
		params.put("type", type);
		params.put("deviceid", commonHelper.getDeviceId());

		// For example, the third videos page sends page=3, perpage=20 and action=getUserVideos.
		if (type == "photos") {
			params.put("page", String.valueOf(photopage));
			params.put("perpage", String.valueOf(photoperpage));
			params.put("action", "getUserPhotos");
		} else {
			params.put("page", String.valueOf(videopage));
			params.put("perpage", String.valueOf(videoperpage));
			params.put("action", "getUserVideos");
		}
		params.put("ownerid", commonHelper.getAppFlickrUserId());

		AsyncHttpClient client = Constants.getNewHttpClient();
		 client.post (url, params, new
		 JsonHttpResponseHandler() {
		 @Override
		 public void onSuccess(int statusCode, Header[] headers,
		 JSONObject json) {
		 // A screen left before the reply has no view to show the page in.
		 if (json != null && getView() != null) {
		 try {
		 // A success value other than 1 is only logged. No end flag is set, so a later scroll can
		 // ask for the same page again.
		 if (json.getInt("success") == 1) {
		 JSONArray data = json.getJSONArray("data");
		 System.out.println("data response " + data);
		 if (data.length() != 0){
		 if( type == "photos"){
		 TextView numberPhotos = (TextView) getView().
		 findViewById(R.id.textNumberPhotos);
		 // The count shown is this page's length, so each new page overwrites it with its own
		 // size.
		 numberPhotos.setText(String.valueOf(data.length()));
		 // A page of 12 with perpage 20 ends the photos. A full page of 20 leaves the flag false
		 // until an empty page arrives.
		 if (data.length() < photoperpage){
		 isPhotosEnd = true;
								}
							} else {
								TextView numberVideos = (TextView) getView().findViewById(R.id.textNumberVideos);
								numberVideos.setText(String.valueOf(data.length()));
								if (data.length() < videoperpage){
									isVideosEnd = true;
								}
							}
							// setPopularView reads `type`, so the items are added before `type` is
							// switched to videos below.
							setPopularView(data);
							// This chain runs only after the first photos page. Later photo pages
							// come from scrolling, which sets `type` itself.
							if (type == "photos" && photopage == 1){
								type = "videos";
								loadPopularView();
							}
						} else if (type == "photos") {
							// An empty page also marks the end, as when the total is a multiple of perpage.
							isPhotosEnd = true;
						} else {
							isVideosEnd = true;
						}
					
					
					} else {
						System.out.println("Failed response json: " + json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The dialog is dismissed even when the reply is null, the view is gone or the JSON
			// fails to parse.
			dialog.dismiss();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable error, JSONObject errorResponse) {
			// The two failure overloads handle error replies with a JSON body and with a plain
			// text body; both show the same toasts and dismiss the dialog.
			if (statusCode == 0 && getActivity() != null) {
				if (error.getClass().equals(IOException.class))
					Toast.makeText(getActivity(),
							"Please turn on WIFI/3G.",
							Toast.LENGTH_LONG).show();
				else if (error.getClass().equals(
						MalformedURLException.class)) {
					Toast.makeText(getActivity(), "",
							Toast.LENGTH_LONG).show();
				} else if (error.getClass().equals(
						ConnectTimeoutException.class)
						|| error.getClass().equals(
								SocketTimeoutException.class))
					Toast.makeText(getActivity(),
							"Connection timed out. Device cannot connect to server, please try again later.",
							Toast.LENGTH_LONG).show();
			}
			System.out.println("CODE ERROR: " + statusCode);
			System.out.println("error:" + error.getCause() + " // "
					+ error.getClass() + " // " + error.getMessage());
			dialog.dismiss();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseBody, Throwable error) {
			if (statusCode == 0 && getActivity() != null) {
				if (error.getClass().equals(IOException.class))
					Toast.makeText(getActivity(),
							"Please turn on WIFI/3G.",
							Toast.LENGTH_LONG).show();
				else if (error.getClass().equals(
						MalformedURLException.class)) {
					Toast.makeText(getActivity(), "",
							Toast.LENGTH_LONG).show();
				} else if (error.getClass().equals(
						ConnectTimeoutException.class)
						|| error.getClass().equals(
								SocketTimeoutException.class))
					Toast.makeText(getActivity(),
							"Connection timed out. Device cannot connect to server, please try again later.",
							Toast.LENGTH_LONG).show();
			}
			System.out.println("CODE ERROR: " + statusCode);
			System.out.println("error:" + error.getCause() + " // "
					+ error.getClass() + " // " + error.getMessage());
			dialog.dismiss();
		}

			});
	}

	/**
	 * Appends one tile per item to the strip picked by `type`, keeping earlier tiles so pages
	 * build up. Each tile has a bordered thumbnail above a small title. The scroll listener is
	 * attached again on each call, which replaces it with the same object.
	 */
	private void setPopularView(JSONArray data) {
		try {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			CustomScrollView hsv;
			if (type == "photos")
				hsv = (CustomScrollView) getView().findViewById(
						R.id.photos_list_hsv);
			else
				hsv = (CustomScrollView) getView().findViewById(
						R.id.videos_list_hsv);

			hsv.setScrollViewListener(scrollerChanged);

			// Tiles are 98 by 70 dp, and the image is 4 px narrower and 2 px shorter so the white
			// border shows. At density 2.0 this gives a 196x140 frame and a 192x138 image.
			LinearLayout.LayoutParams parentlayoutParams = new LinearLayout.LayoutParams(
					(int) (98 * metrics.density), (int) (70 * metrics.density));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) (98 * metrics.density) - 4, (int) (70 * metrics.density) - 2);

			LinearLayout popular;
			if (type == "photos")
				popular = (LinearLayout) getView().findViewById(
						R.id.photos_list);
			else
				popular = (LinearLayout) getView().findViewById(
						R.id.videos_list);
			for (int i = 0; i < data.length(); i++) {
				LinearLayout element = new LinearLayout(getActivity()
						.getApplicationContext());
				element.setOrientation(LinearLayout.VERTICAL);
				element.setPadding(10, 0, 0, 0);
				LinearLayout parent = new LinearLayout(getActivity()
						.getApplicationContext());
				// Each image view gets its item's JSON and the current type.
				CustomImageView iv = new CustomImageView(getActivity()
						.getApplicationContext(), data.getJSONObject(i));
				parent.setBackgroundResource(R.drawable.border_white_content);
				parent.setLayoutParams(parentlayoutParams);
				iv.setType(type);
				// For photos the item's link is loaded directly as the thumbnail.
				String thumburl = data.getJSONObject(i).getString("link");
				System.out.println(thumburl);
				try {
					Integer.parseInt(thumburl);
				} catch (NumberFormatException e1) {
				}
				// video is by youtube
				if (type == "videos") {
					// Removing the watch-page prefix leaves the video id. A link ending in
					// watch?v=abc gives the thumbnail for id abc, and a link of any other form
					// passes through whole.
					String videoid = data.getJSONObject(i).getString("link")
							.replace("http://www.youtube.com/watch?v=", "");
					thumburl = "http://img.youtube.com/vi/" + videoid + "/0.jpg";
					System.out.println(thumburl);
				}
				aq.id(iv).image(thumburl);
				iv.setX(1);
				iv.setY(1);
				iv.setPadding(1, 1, 1, 1);

				iv.setLayoutParams(layoutParams);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				TextView tv = new TextView(getActivity()
						.getApplicationContext());
				// The regex matches a single backslash and removes all of them, so It\'s shows as
				// It's.
				tv.setText(data.getJSONObject(i).getString("title")
						.replaceAll("\\\\", ""));

				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(8.0f);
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
	 * The dialogs in this class use their own anonymous listeners, so this method does nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	/**
	 * Builds one TwitterFragment per status from the tweet's text. The state adapter lets the
	 * fragments of pages off screen be destroyed and rebuilt on demand.
	 */
	private class TwitterPagerAdapter extends FragmentStatePagerAdapter {

		public TwitterPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Status statusTwitter = statusess.get(position);
			return new TwitterFragment(statusTwitter.getText());
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

	}

}
