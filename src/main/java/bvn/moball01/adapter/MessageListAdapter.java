/*
 * Backs a message list in which each JsonMessage becomes a row showing its title, its body, a date
 * in local time and, outside the bike-shop theme, a dot for its read state. getView binds each row
 * and wires its handlers. Tapping a row marks the message read in memory and in DatabaseHandler,
 * posts the read state to the server through readMessage, and opens MessagesDetailsActivity. The
 * share and archive buttons and the five share targets act on the same bound message.
 * filterAdapter swaps the shown list between a filtered copy and the backup list, and archiving
 * removes the message from both.
 */
package bvn.moball01.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import bvn.moball01.MessagesDetailsActivity;
import bvn.moball01.R;
import bvn.moball01.customInterface.customMessage;
import bvn.moball01.datahandler.DBMessage;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.datahandler.JsonMessage;
import bvn.moball01.fragments.MessagesDetailFragment;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.MessageTouchListener;

import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class MessageListAdapter extends ArrayAdapter<JsonMessage> {

	/**
	 * Used as the context for dialogs, toasts, inflation and starting activities.
	 */
	private Activity thisActivity;
	/**
	 * The list currently shown; getCount, getItem and getView read it, and filterAdapter replaces
	 * it.
	 */
	private List<JsonMessage> jsonList = null;
	/**
	 * The unfiltered list that filtering draws from; it starts as the very list the caller passed,
	 * as does jsonList.
	 */
	private List<JsonMessage> backupList;
	/**
	 * Attached as each row's touch listener in getView.
	 */
	private MessageTouchListener mTouch;
	// Set by the class that wants to be notified when a share button is clicked.
	public customMessage delegate = null;

	public MessageListAdapter(Activity context, int textviewid,
			List<JsonMessage> objects, MessageTouchListener touchLstn) {

		super(context, textviewid, objects);

		this.thisActivity = context;
		this.jsonList = objects;
		this.backupList = objects;
		this.mTouch = touchLstn;

	}

	/*
	 * @override GET the count of the position
	 */
	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		return jsonList != null ? jsonList.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the shown list, so it changes when a filter is applied.
		return position;
	}

	/*
	 * @override FIND the current item of the list view
	 */
	@Override
	public JsonMessage getItem(int position) {
		return jsonList != null ? jsonList.get(position) : null;
	}

	/*
	 * Filter Adapter by Title and Description
	 */
	@SuppressLint("DefaultLocale")
	public void filterAdapter(String query) {

		// An empty query restores the full list; any other query builds a new list and leaves
		// backupList untouched.
		if (query.length() != 0) {

			jsonList = new ArrayList<JsonMessage>();

			for (JsonMessage jm : this.backupList) {

				// Case-insensitive substring match on the title or the body; for example, the
				// query "Sale" keeps a message titled "Big sale today".
				if (jm.getTitle().toLowerCase().contains(query.toLowerCase())
						|| jm.getMessage_body().toLowerCase()
								.contains(query.toLowerCase())) {
					jsonList.add(jm);
				}

			}

			// When nothing matches, the toast tells the user and the list still refreshes to
			// empty.
			if (jsonList.isEmpty()) {
				Toast.makeText(this.thisActivity, "No Result Found",
						Toast.LENGTH_LONG).show();
			}

		} else {
			jsonList = this.backupList;
		}

		// Needed in both branches so the ListView redraws from the replaced list.
		this.notifyDataSetChanged();
	}

	/**
	 * Posts the editor, the device id and the message id to the current API server's read URL
	 * while a modal progress dialog is shown. The success callback and both failure callbacks
	 * dismiss the dialog, so every outcome closes it. The response body is not used.
	 */
	private void readMessage(AQuery aq, final JsonMessage data) {

		CommonHelper commonHelper = new CommonHelper(this.thisActivity);
		String url = commonHelper.getCurrentApiServer()
				+ this.thisActivity.getString(R.string.message_send_unread_url);

		final ProgressDialog dialog = ProgressDialog.show(this.thisActivity,
				null, "Loading...");

		RequestParams params = new RequestParams();
		params.put("editor", commonHelper.getCurrentEditor());
		params.put("deviceid", commonHelper.getDeviceId());
		params.put("messageid", data.getID());

		AsyncHttpClient client = new AsyncHttpClient();

		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			// If the response is JSONObject
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dialog.dismiss();
			}

			@Override
			// When the response returned by REST has Http response code other
			// than '200'
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject errorResponse) {

				// Status 0 means no HTTP response arrived. The checks compare exact classes, so a
				// subclass such as SocketTimeoutException skips the IOException branch and reaches
				// the timeout branch.
				if (statusCode == 0) {
					if (error.getClass().equals(IOException.class)) {
						Toast.makeText(thisActivity,
								"Please turn on WIFI/3G.", Toast.LENGTH_LONG)
								.show();
					} else if (error.getClass().equals(
							MalformedURLException.class)) {
						Toast.makeText(thisActivity, "", Toast.LENGTH_LONG)
								.show();
					} else if (error.getClass().equals(
							ConnectTimeoutException.class)
							|| error.getClass().equals(
									SocketTimeoutException.class)) {
						// Show timeout error message
						Toast.makeText(
								thisActivity,
								"Connection timed out. Device cannot connect to server, please try again later.",
								Toast.LENGTH_LONG).show();
					}

				}
				// Logged for every failure, including those with a real HTTP status that show no
				// toast.
				System.out.println("CODE ERROR: " + statusCode);
				System.out.println("error:" + error.getCause() + " // "
						+ error.getClass() + " // " + error.getMessage());
				dialog.dismiss();
			}

			@Override
			// When the response returned by REST has Http response code other
			// than '200'
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {

				// Same handling as the JSON failure callback, for responses whose body is not
				// JSON.
				if (statusCode == 0) {
					if (error.getClass().equals(IOException.class)) {
						Toast.makeText(thisActivity,
								"Please turn on WIFI/3G.", Toast.LENGTH_LONG)
								.show();
					} else if (error.getClass().equals(
							MalformedURLException.class)) {
						Toast.makeText(thisActivity, "", Toast.LENGTH_LONG)
								.show();
					} else if (error.getClass().equals(
							ConnectTimeoutException.class)
							|| error.getClass().equals(
									SocketTimeoutException.class)) {
						// Show timeout error message
						Toast.makeText(
								thisActivity,
								"Connection timed out. Device cannot connect to server, please try again later.",
								Toast.LENGTH_LONG).show();
					}

				}
				System.out.println("CODE ERROR: " + statusCode);
				System.out.println("error:" + error.getCause() + " // "
						+ error.getClass() + " // " + error.getMessage());
				dialog.dismiss();
			}

		});

	}

	/*
	 * @override GET view for each position
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reads jsonList directly, so the rows follow the current filter.
		final JsonMessage data = jsonList.get(position);
		CommonHelper ch = new CommonHelper(this.getContext());

		// The layout is chosen by theme only when a row is first inflated; a recycled view keeps
		// the layout it was built with.
		if (convertView == null) {
			if (ch.checkThemeBikeShop()) {
				convertView = this.thisActivity.getLayoutInflater()
						.inflate(R.layout.bikeshop_messages_listview, null);
			} else {
				convertView = this.thisActivity.getLayoutInflater()
						.inflate(R.layout.messages_listview, null);
			}

		}

		if (data != null) {

			// Created on each bind and captured by the click handlers below.
			final DatabaseHandler db = new DatabaseHandler(this.thisActivity);
			final AQuery aq = new AQuery(convertView);

			// Reset on every bind, so a recycled row never shows a panel left open for an earlier
			// message.
			aq.id(R.id.below_item).visibility(View.GONE);
			aq.id(R.id.share).visibility(View.GONE);
			aq.id(R.id.archive).visibility(View.GONE);

			String title;
			// An empty title falls back to the word Message.
			if (data.getTitle().equals("")) {
				title = "Message";
			} else {
				title = data.getTitle();
			}

			aq.id(R.id.title).text(title);
			aq.id(R.id.content).text(data.getMessage_body());

			// Parse date from UTC into the device time zone
			SimpleDateFormat sourceFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Stored times are read as UTC and then reformatted in the device's default zone; for
			// example, 12:00:00 UTC becomes 14:00:00 on a device two hours ahead.
			sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			String result = "";
			try {
				Date parsed = sourceFormat.parse(data.getDate_time());
				TimeZone tz = TimeZone.getDefault();
				SimpleDateFormat destFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				destFormat.setTimeZone(tz);
				result = destFormat.format(parsed);
				System.out.println("RESULTTTTTTTTTTTTTTTTTTTTTTTTT " + result);
				System.out.println("OOOOOOOOOOOOOOOOOOOOOOOOOOOOOO "
						+ data.getDate_time());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// If parsing failed, result is still empty and the raw stored string is used instead.
			if (result.length() <= 0) {
				result = data.getDate_time();
			}

			if (!ch.checkThemeBikeShop()) {
				String date = ch.convertStringDateToString(result, "dd/MM kk:mm");
				aq.id(R.id.date).text(date);
				// Check read
				Boolean unRead = data.getIs_read().equals("0");
				if (!unRead) {
					aq.id(R.id.roundImage).background(R.drawable.circle_grey);
				} else {
					aq.id(R.id.roundImage).background(R.drawable.circle_blue);
				}
			} else {
				// In the bike-shop theme the row shows the day of the month and the month name
				// instead of a dot.
				if (result.length() > 0) {
					aq.id(R.id.day).text(
							ch.convertStringDateToString(result, "dd"));
					aq.id(R.id.month).text(
							ch.convertStringDateToString(result, "MMMM"));
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Updates the dot and the in-memory flag before the server call, so the row
					// looks read even if that call fails.
					aq.id(R.id.roundImage).background(R.drawable.circle_grey);
					data.setIs_read("1");
					// The message ID must be numeric text, otherwise parseInt throws here.
					db.addDBMessage(new DBMessage(Integer.parseInt(data
							.getID()), 1, 0));

					// Set message detail on click in list
					readMessage(aq, data);

					Intent intent = new Intent(thisActivity,
							MessagesDetailsActivity.class);
					intent.putExtra(MessagesDetailFragment.ARG_JSONMESSAGE,
							data);

					thisActivity.startActivity(intent);

				}
			});

			// Set message detail when view has touched on click in list
			convertView.setOnTouchListener(mTouch);

			aq.id(R.id.share).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Toggles the row's hidden panel between GONE and VISIBLE.
					View belowItems = aq.id(R.id.below_item).getView();
					if (belowItems.getVisibility() == View.GONE) {
						belowItems.setVisibility(View.VISIBLE);
					} else {
						belowItems.setVisibility(View.GONE);
					}

					// Tells the listener which row was toggled and how many rows are shown.
					if (delegate != null) {
						delegate.returnPosition(position,
								MessageListAdapter.this.getCount());
					}
				}
			});

			aq.id(R.id.archive).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					readMessage(aq, data);
					// When no filter is active both fields hold the same list, so the second
					// remove finds nothing. While a filter is active, the second remove also drops
					// the message from the unfiltered list, so clearing the filter does not bring
					// it back.
					jsonList.remove(data);
					backupList.remove(data);
					notifyDataSetChanged();

					// Stored like a row tap, but with 1 as the third argument.
					db.addDBMessage(new DBMessage(Integer.parseInt(data
							.getID()), 1, 1));

				}
			});

			aq.id(R.id.message_facebook).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT,
							data.getMessage_body());
					shareIntent.putExtra(Intent.EXTRA_TITLE, data.getTitle());

					PackageManager pm = view.getContext().getPackageManager();
					List<ResolveInfo> activityList = pm
							.queryIntentActivities(shareIntent, 0);

					// Stays true unless an ACTION_SEND text handler whose activity name contains
					// "facebook" is found.
					Boolean noFBapp = true;
					for (final ResolveInfo app : activityList) {

						// The first matching activity is targeted explicitly, and the loop stops
						// there.
						if ((app.activityInfo.name).contains("facebook")) {
							final ActivityInfo activity = app.activityInfo;
							final ComponentName name = new ComponentName(
									activity.applicationInfo.packageName,
									activity.name);
							shareIntent
									.addCategory(Intent.CATEGORY_LAUNCHER);
							shareIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							shareIntent.setComponent(name);
							view.getContext().startActivity(shareIntent);
							noFBapp = false;
							break;
						}

					}

					if (noFBapp) {
						Toast.makeText(thisActivity,
								"There are no facebook app installed.",
								Toast.LENGTH_LONG).show();
					}

				}

			});

			aq.id(R.id.message_twitter).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The body is URL-encoded into the web intent's text parameter.
					final String tweetUrl = String.format(
							"https://twitter.com/intent/tweet?text=%s",
							urlEncode(data.getMessage_body()));
					final Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(tweetUrl));

					final List<ResolveInfo> matches = thisActivity
							.getPackageManager().queryIntentActivities(intent,
									0);
					// If several packages match, the last one wins; if none match, the URL opens
					// in whatever app handles it, such as a browser.
					for (final ResolveInfo info : matches) {
						if (info.activityInfo.packageName.toLowerCase()
								.startsWith("com.twitter")) {
							intent.setPackage(info.activityInfo.packageName);
						}
					}

					thisActivity.startActivity(intent);

				}

			});

			aq.id(R.id.message_google).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					final String message = data.getMessage_body();
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, message);

					// Opens the system chooser over every plain-text share target, titled with the
					// message title.
					thisActivity.startActivity(Intent.createChooser(
							shareIntent, "Share Message: " + data.getTitle()));

				}

			});

			aq.id(R.id.message_mail).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A mailto URI with no address leaves the recipient to the user and limits the
					// handlers to mail apps.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.fromParts("mailto", "", null));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "RE: "
							+ data.getTitle());
					emailIntent
							.putExtra(Intent.EXTRA_TEXT, data.getMessage_body());
					// The catch shows the toast if starting the activity throws.
					try {
						thisActivity.startActivity(Intent.createChooser(
								emailIntent, "Send email..."));
					} catch (Exception e) {
						Toast.makeText(thisActivity,
								"There are no email clients installed.",
								Toast.LENGTH_LONG).show();
					}

				}

			});

			aq.id(R.id.message_sms).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("sms:"));
					// The sms_body extra pre-fills the text; the bare sms: URI leaves the
					// recipient blank.
					smsIntent.putExtra("sms_body", data.getMessage_body());
					try {
						thisActivity.startActivity(smsIntent);
					} catch (Exception e) {
						Toast.makeText(thisActivity,
								"There are no sms clients installed.",
								Toast.LENGTH_LONG).show();
					}

				}

			});

		}

		return convertView;

	}

	/**
	 * Encodes as UTF-8 form data, so "hi there" becomes "hi+there". The checked exception is
	 * rethrown unchecked because every Java platform supports UTF-8.
	 */
	private String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("URLEncoder.encode() failed for " + s);
		}
	}

}
