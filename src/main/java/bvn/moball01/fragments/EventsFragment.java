/*
 * Fetches the event directory once when its view is created, shows it in a list, and passes a
 * tapped event to the hosting activity through OnEventSelectedListener. The request goes through
 * AQuery to the current API server with the editor, device id and events type. Its response fills
 * jsonList and builds the EventListAdapter. Two buttons then reorder the loaded list, by start
 * date or by distance from the device.
 */
package bvn.moball01.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import bvn.moball01.R;
import bvn.moball01.adapter.EventListAdapter;
import bvn.moball01.datahandler.JsonDirectory;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.GPSTracker;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsFragment extends Fragment implements View.OnClickListener {

	public static String TYPE = "getType";
	public static String ICON = "getIcon";

	/**
	 * Set in onAttach; the host must implement the listener.
	 */
	OnEventSelectedListener mCallback;

	private ArrayList<JsonDirectory> jsonList = null;
	/**
	 * Stays null until a response with at least one event arrives; onClick returns early until
	 * then.
	 */
	private EventListAdapter listAdapter = null;
	private AQuery aq;

	public static interface OnEventSelectedListener {
		public void onEventSelected(JsonDirectory event, int position);
	}
	
	@Override
	public void onAttach(Activity activity) {
		try {
			mCallback = (OnEventSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnEventSelectedListener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_events, container, false);
		aq = new AQuery(v);
		jsonList = new ArrayList<JsonDirectory>();
		final CommonHelper commonHelper = new CommonHelper(getActivity());
		
		// The type sent is the events type string, so the getDirectories action is asked for
		// events only.
		String url = commonHelper.getCurrentApiServer() + getString(R.string.directory_url);
		String type = getString(R.string.events_type);
		String icon = "icon_calendar";
		
		//prepare the loading box
		ProgressDialog dialog = ProgressDialog.show(getActivity(),
				 null, "Loading...");
		
		//Load JSON Data
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("editor", commonHelper.getCurrentEditor());
		params.put("action", "getDirectories");
		params.put("type", type);
		params.put("requestuser", "");
        params.put("email","");
        params.put("deviceid",commonHelper.getDeviceId());
		// aq.progress ties the dialog to this request, so it is not dismissed by hand here.
		aq.progress(dialog).ajax(url, params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
			    	public void callback(String url, JSONObject json, AjaxStatus status) {
				    	try
						{
							// json is null when the request fails or the body is not JSON. Only a
							// network error code shows a toast; other failures are just logged.
							if(json != null)
							{
								JSONArray data = json.getJSONArray("data");
								if (data.length() == 0)
								{
									// Nothing to show
								}
								else
								{
						    		// Appends to jsonList, which starts empty for each created
						    		// view, so rows from an earlier view are not repeated.
						    		for(int i = 0; i < data.length(); i ++)
									{
										JSONObject thisJson = data.getJSONObject(i);
										JsonDirectory js = new JsonDirectory(thisJson);
						        		jsonList.add(js);
									}
									listAdapter = new EventListAdapter(getActivity(),
										    R.layout.events_listview, jsonList);
						        	// setListView looks up the ListView through getView(), which
						        	// is available once onCreateView has returned the view.
						        	setListView();
								}
					    	}
							else
							{
								if(status.getCode() == AjaxStatus.NETWORK_ERROR)
								{
									Toast.makeText(getActivity(),
										"Please turn on WIFI/3G",
										Toast.LENGTH_LONG).show();
								}
								System.out.println("Event GOT NO JSON on " + url);
							}
				    	}
				    	catch (Exception e)
						{
							e.printStackTrace();
						}
				    	
			    	}
				});
		
		aq.id(R.id.icon_center).image(commonHelper.getImageInternal(icon, "logo"));
		aq.id(R.id.button_lastest).clicked(this);
		aq.id(R.id.button_nearest).clicked(this);
		return v;
	}
	
	private void setListView()
	{
    	final ListView lv = (ListView) getView().findViewById(R.id.list_center);
    	lv.setAdapter(listAdapter);
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The row is read from jsonList by its position in the list.
				JsonDirectory data = jsonList.get(position);
				
				mCallback.onEventSelected(data, position);
				
				// Highlight the selected item
				lv.setItemChecked(position, true);
			}
    	});
	}

	@Override
	public void onClick(View v) {
		int clickedId = v.getId();
		// Nothing to reorder until a non-empty list has loaded.
		if(listAdapter == null)
			return;
		if(clickedId == R.id.button_lastest)
		{
			// Compares js2 against js1, so the latest start date comes first.
			listAdapter.sort(new Comparator<JsonDirectory>() {
				@Override
				public int compare(JsonDirectory js1, JsonDirectory js2) {
					return js2.getStartdate().compareTo(js1.getStartdate());
				}
			});
			listAdapter.notifyDataSetChanged();
		}
		else if(clickedId == R.id.button_nearest)
		{
			// Reorders only when a location fix exists, by each event's distance from the device.
			GPSTracker gpsTracker = new GPSTracker(getActivity());
	        // A new tracker is created on every click.
	        final Location mobileLocation = gpsTracker.getLocation();
			if(mobileLocation != null) {
				System.out.println(mobileLocation.getLongitude());
				System.out.println(mobileLocation.getLatitude());
				
				listAdapter.sort(new Comparator<JsonDirectory>() {
					@Override
					public int compare(JsonDirectory js1, JsonDirectory js2) {
						// Distances are recomputed for every comparison; Float.compare puts the
						// nearest event first.
						return Float.compare(distance(js1), distance(js2));
					}

					// An event without a position sorts last.
					private float distance(JsonDirectory js) {
						// Starts at Float.MAX_VALUE. distanceBetween overwrites it with metres
						// only when both coordinates parse, so an event 1.2 km away sorts before
						// one 3 km away, and one whose coordinates do not parse keeps MAX_VALUE.
						float[] metres = { Float.MAX_VALUE };
						try {
							Location.distanceBetween(mobileLocation.getLatitude(), mobileLocation.getLongitude(),
									Double.parseDouble(js.getLatitude()), Double.parseDouble(js.getLongitude()), metres);
						} catch (NumberFormatException e) {
						}
						return metres[0];
					}
				});
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
