package bvn.moball01.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bvn.moball01.R;
import bvn.moball01.WebViewActivity;
import bvn.moball01.datahandler.JsonMessage;
import bvn.moball01.helper.CommonHelper;

import com.androidquery.AQuery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Shows one inbox message: title, local send time and body. A message with a remote page gets a
 * button that opens that page.
 */
public class MessagesDetailFragment extends Fragment {
	public static final String ARG_JSONMESSAGE = "jsonMessage";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.details_message, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();
		if (args != null && args.getSerializable(ARG_JSONMESSAGE) != null) {
			updateMessageDetail((JsonMessage) args.getSerializable(ARG_JSONMESSAGE));
		}
	}

	public void updateMessageDetail(final JsonMessage data) {
		AQuery aq = new AQuery(getView());
		CommonHelper ch = new CommonHelper(getActivity());

		// An empty title is shown as "Message", as in the list.
		final String title = data.getTitle().equals("") ? "Message" : data.getTitle();
		aq.id(R.id.title).text(title);
		aq.id(R.id.content).text(data.getMessage_body());

		// The send time is stored in UTC and shown in the device time zone.
		SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String result = "";
		try {
			Date parsed = sourceFormat.parse(data.getDate_time());
			SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			destFormat.setTimeZone(TimeZone.getDefault());
			result = destFormat.format(parsed);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails, the raw server string is used.
		if (result.length() <= 0) {
			result = data.getDate_time();
		}
		aq.id(R.id.date).text(ch.convertStringDateToString(result, "dd/MM/yyyy kk:mm"));

		// "Read full text" opens the message's remote page in the app.
		if (data.getRemote_page().length() > 0) {
			aq.id(R.id.readFullText).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("url", data.getRemote_page());
					intent.putExtra("label", title);
					startActivity(intent);
				}
			});
		} else {
			aq.id(R.id.readFullText).visibility(View.GONE);
		}
	}
}
