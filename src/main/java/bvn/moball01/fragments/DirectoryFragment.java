/*
 * Shows a paged list of directory entries fetched as JSON from the URL in the fragment arguments,
 * and passes a tapped entry to the hosting activity through OnDirectorySelectedListener.
 * onCreateView reads the arguments and may switch to nearest-first sorting. It then calls
 * getSomeData, which requests one page of 50 rows and either replaces or extends jsonList,
 * depending on page. Each received row is also written to the database cache under menuId.
 * usingCache rebuilds the list from those rows when there is no URL or the request fails. The sort
 * spinner, pull-to-refresh and the page, sort, lat and lng fields all feed into the next request
 * URL.
 */
package bvn.moball01.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import bvn.moball01.DirectoryActivity;
import bvn.moball01.R;
import bvn.moball01.adapter.DirectoryListAdapter;
import bvn.moball01.adapter.EventListAdapter;
import bvn.moball01.datahandler.DBCache;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.datahandler.JsonDirectory;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.swiperefreshlayout.SwipeRefreshLayoutBottom;

import com.androidquery.AQuery;
import com.google.android.gms.location.LocationClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryFragment extends Fragment implements SwipeRefreshLayoutBottom.OnRefreshListener {

	/**
	 * Argument keys read in onCreateView; ADAPTER is the fallback key for the module when no
	 * "module" argument is given.
	 */
	public static String URL = "getURL";
	public static String TYPE = "getType";
	public static String ICON = "getIcon";
    public static String ADAPTER = "getAdapter";

	/**
	 * Set in onAttach from the hosting activity, which must implement the listener; item taps are
	 * forwarded to it.
	 */
	OnDirectorySelectedListener mCallback;
	
	private String type;
	/**
	 * Chooses the list adapter: "events" gets EventListAdapter and anything else gets
	 * DirectoryListAdapter. It is also stored with each cached row.
	 */
	private String module;
	String mainUrl;
    int menuId;
    String icon;
    /**
     * True while the list's first visible row is index 0; onRefresh uses it to choose between
     * reloading from page 1 and appending the next page.
     */
    boolean isRefresh;

	private ArrayList<JsonDirectory> jsonList = null;
	private ArrayAdapter<JsonDirectory> listAdapter = null;
	/**
	 * Static, so one client is shared by every instance of this fragment.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	CommonHelper commonHelper;
	private AQuery aq;
	ListView lv;
    SwipeRefreshLayoutBottom swipeView;
	/**
	 * Only the first page-1 response with entries builds the spinner options; later loads keep
	 * them.
	 */
	boolean firstLoad = true;
	/**
	 * Number of the next page to request: reset to 1 to reload, and incremented after each
	 * non-empty response.
	 */
	int page = 1;
	List<String> dropdowndata = new ArrayList<String>();
    /**
     * sort is the server sort id (1 by default, 5 means nearest). lat and lng hold the device
     * position rounded to whole degrees and stay 0 until a location is read.
     */
    int sort = 1, lat, lng = 0;
    /**
     * Maps each spinner label to its sort id string, filled from the server's sort_value object.
     */
    HashMap<String, String> dropdownMap = new HashMap<String, String>();
    /**
     * Label of the sort currently applied; onItemSelected reloads only when the chosen label
     * differs from it.
     */
    String previousText;
    Spinner spinner;

	public static interface OnDirectorySelectedListener {
		public void onDirectorySelected(JsonDirectory directory, int position);
	}
	
	@Override
	public void onAttach(Activity activity) {
		try {
			mCallback = (OnDirectorySelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDirectorySelectedListener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_directory, container, false);
		aq = new AQuery(v);
		jsonList = new ArrayList<JsonDirectory>();
		commonHelper = new CommonHelper(getActivity());
		Bundle args = getArguments();
		// Missing TYPE, URL or ICON arguments fall back to the offers type string, an empty URL
		// (which makes getSomeData use the cache) and icon_offer.
		this.type = args.getString(TYPE) != null ? args.getString(TYPE) : getString(R.string.offers_type);
		this.module = args.getString("module", args.getString(ADAPTER, ""));
		this.mainUrl = args.getString(URL) != null ? args.getString(URL) : "";
		// menuId keys the cached rows; it is 0 when the argument is absent.
		this.menuId = args.getInt("id");
		this.icon = args.getString(ICON) != null ? args.getString(ICON) : "icon_offer";
        swipeView = (SwipeRefreshLayoutBottom) v.findViewById(R.id.swipe);
        lv = (ListView) v.findViewById(R.id.list_center);
        swipeView.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeView.setOnRefreshListener(this);
		aq.id(R.id.icon_center).image(commonHelper.getImageInternal(icon, "logo"));
        spinner = (Spinner) v.findViewById(R.id.relevance_spinner);

        //if user want to default sort by nearest
        //always get the latlongs or else the sort order wont change
        String sortNearest = commonHelper.getAppSettingByKey("DirectoryDefaultOrderNearest");
            if(sortNearest != null && !sortNearest.equals("") && Integer.parseInt(sortNearest) == 1){
                try{
                    // The cast requires the host to be DirectoryActivity; any exception here is
                    // swallowed and the default sort stays. With a fix at 48.86, 2.35 the request
                    // carries lat=49 and lng=2.
                    LocationClient mLocationClient = ((DirectoryActivity)getActivity()).getLocationClient();
                    Location location = mLocationClient.getLastLocation();
                    if(location != null){
                        lat = (int) Math.round(location.getLatitude());
                        lng = (int) Math.round(location.getLongitude());
                        sort = 5;
                        previousText = "Nearest to me";
                    } else {
                        Toast.makeText(getActivity(), "Please enable GPS to sort by Nearest location!", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    //error getting Lats
                }
            }
		// Loads page 1 before the spinner listener is attached; the spinner options are filled in
		// later from the response.
		getSomeData(true);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                boolean reload = false;
                String selectedText = dropdowndata.get(position);
                // This check also absorbs the automatic selection made when the adapter is set,
                // because previousText is set to that label beforehand.
                if (!selectedText.equals(previousText)) {
                    previousText = selectedText;
                    try{
                        // If the label has no id or the id is not a number, the exception is
                        // swallowed and sort keeps its previous value.
                        sort = Integer.parseInt(dropdownMap.get(selectedText));
                    }catch (Exception e){
                        //error parsing int
                    }
                    //if sort by NEAREST, get current LATLON
                    if(sort == 5){
                        LocationClient mLocationClient = ((DirectoryActivity)getActivity()).getLocationClient();
                        Location location = mLocationClient.getLastLocation();
                        if(location != null){
                            lat = (int) Math.round(location.getLatitude());
                            lng = (int) Math.round(location.getLongitude());
                            reload = true;
                        } else {
                            Toast.makeText(getActivity(), "Please enable GPS to sort by Nearest location!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        reload = true;
                    }
                    if(reload){
                        // Back to page 1 so the response replaces the list instead of appending to
                        // it.
                        page = 1;
                        getSomeData(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0)
                    isRefresh = true;
                else
                    isRefresh = false;
            }});

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes jsonList directly, which holds the same rows in the same order
                // as the adapter.
                JsonDirectory data = jsonList.get(position);
                // The fragment's type is set on the entry before it is handed to the activity.
                data.setType(type);
                mCallback.onDirectorySelected(data, position);
            }
        });
		return v;
	}
	
	/**
	 * With isPulled true, shows a blocking progress dialog and dismisses it once the cache is used
	 * or the request completes while the fragment is still attached. With isPulled false, reads
	 * the cache and fetches only if the cache is empty.
	 */
	private void getSomeData(boolean isPulled)
	{
		// A new handler for each call; the response callbacks capture it.
		final DatabaseHandler db = new DatabaseHandler(getActivity());
		if(isPulled)
		// Pull new data from server using JSON
		{
			//prepare the loading box
			final ProgressDialog dialog = ProgressDialog.show(getActivity(),
					 null, "Loading...");

            // For example, page 2 with the defaults gives
            // mainUrl+"&start=2&rows=50&sort=1&lat=0&lng=0". Each parameter is joined with '&', so
            // mainUrl is expected to already hold a query string.
            String url = mainUrl+"&start="+page+"&rows=50&sort="+sort+"&lat="+lat+"&lng="+lng;
            System.out.println(url);

			if(mainUrl.length() == 0)
			{
				// No url to call -> Using cache
				usingCache(db , false);
				dialog.dismiss();
			}
			else
			{
				RequestParams params = new RequestParams();
				// The params object is empty; every value travels in the URL built above.
				client.get(url,params, new JsonHttpResponseHandler() {
				    @SuppressWarnings("deprecation")
					@Override
				    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
						// The screen was left before the answer came: its dialog and list are gone with it.
						if (getActivity() == null) return;
						try
						{ 	
							// A missing "data" or "entry" key throws JSONException, which is
							// printed and leaves the list and cache unchanged.
							JSONObject datalink = json.getJSONObject("data"); //split data link

							JSONArray data = datalink.getJSONArray("entry");
							if (data.length() == 0)
							{
								// Nothing to add, keep the current list
							}
							else
							{
								// A first page replaces everything: the cached rows for menuId are
								// deleted and jsonList is cleared. This happens only once the
								// server has returned entries, so an empty reply keeps the old
								// list and cache.
								if(page == 1) {
                                    if(firstLoad){
                                        JSONObject sortValues = datalink.getJSONObject("sort_value");
                                        // sort_value maps each sort id to a label; every label
                                        // becomes a spinner option and is mapped back to its id.
                                        JSONArray sortId = sortValues.names();
                                        dropdowndata.clear();
                                        for(int i=0; i<sortId.length(); i++){
                                            String key = sortId.optString(i);
                                            String option = sortValues.optString(key);
                                            dropdownMap.put(option, key);
                                            dropdowndata.add(option);
                                        }
                                        //sort the options by their sort id
                                        Collections.sort(dropdowndata, new Comparator<String>() {
                                            @Override
                                            public int compare(String s1, String s2) {
                                                // Ids are compared as strings, so "1" < "2" < "5",
                                                // and a two-digit "10" would sort before "2".
                                                return dropdownMap.get(s1).compareToIgnoreCase(dropdownMap.get(s2));
                                            }
                                        });
                                        // Set before setAdapter so the automatic selection matches
                                        // and does not trigger a second load. The option of the
                                        // sort already applied is selected, else option 0.
                                        previousText = dropdowndata.get(0);
                                        for(String option : dropdowndata)
                                            if(dropdownMap.get(option).equals(String.valueOf(sort)))
                                                previousText = option;
                                        ArrayAdapter<String> adap = new ArrayAdapter<String>(getActivity(),
                                                R.layout.spinner_directory_item, dropdowndata);
                                        adap.setDropDownViewResource(R.layout.spinner_checked_item);
                                        spinner.setAdapter(adap);
                                        spinner.setSelection(dropdowndata.indexOf(previousText));
                                    }
                                    firstLoad = false;
									db.deleteDBCacheByMenuId(menuId);
									jsonList.clear();
								}
								// page now names the next page, so a later refresh away from the
								// top fetches the following 50 rows.
								page++;
					    		for(int i = 0; i < data.length(); i ++)
								{
									JSONObject jsonObject = data.getJSONObject(i);
									JsonDirectory js = new JsonDirectory(jsonObject);
						    		jsonList.add(js);
						    		//Save this data to Cache
						    		DBCache dbCache = new DBCache(menuId, module, jsonObject.toString(), String.valueOf(Calendar.getInstance().getTimeInMillis()));
						    		db.addDBCache(dbCache);
								}
					    		
								// The adapter is rebuilt over the same jsonList after every page
								// and reattached to the ListView.
								if(!module.equals("events"))
						    		listAdapter = new DirectoryListAdapter(getActivity(),
											R.layout.json_listview, jsonList);
							    else
			                        listAdapter = new EventListAdapter(getActivity(),
					                        R.layout.json_listview, jsonList);
						    	setListView();
							}
				    	}
				    	catch (JSONException e)
						{
							e.printStackTrace();
						}
				    	
				    	// The dialog is dismissed whether or not parsing succeeded, unless the screen has gone.
				    	dialog.dismiss();
				    }
					
					@Override
				    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
						if (getActivity() == null) return;
				    	if (statusCode == 0)
						{   //NO internet
							// Matches the exact exception class. A SocketTimeoutException
							// therefore skips this branch and reaches the timeout branch, and any
							// other failure only logs and falls back to the cache.
							if(error.getClass().equals(IOException.class))
							{
								Toast.makeText(getActivity(), "Please turn on WIFI/3G.",
										Toast.LENGTH_LONG).show();
							}
							else if(error.getClass().equals(MalformedURLException.class))
							{
								Toast.makeText(getActivity(),"", Toast.LENGTH_LONG).show();
							}
                            else if (error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class))
                            {   //Time out
                                Toast.makeText(getActivity(),
                                        "Connection timed out. Device cannot connect to server, please try again later.",
                                        Toast.LENGTH_LONG).show();
                            }
						}
						
						System.out.println("CODE ERROR: " + statusCode);
						System.out.println("error:" + error.getCause() + " // " + error.getClass() + " // " + error.getMessage());
						// isCreated false: an empty cache does not start another request, which
						// would fail the same way.
						usingCache(db , false);
						
						dialog.dismiss();
				    }

			        @Override
			        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
						if (getActivity() == null) return;
						if (statusCode == 0)
						{   //NO internet
							if(error.getClass().equals(IOException.class))
							{
								Toast.makeText(getActivity(), "Please turn on WIFI/3G.",
										Toast.LENGTH_LONG).show();
							}
							else if(error.getClass().equals(MalformedURLException.class))
							{
								Toast.makeText(getActivity(),"", Toast.LENGTH_LONG).show();
							}
                            else if (error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class))
                            {   //Time out
                                Toast.makeText(getActivity(),
                                        "Connection timed out. Device cannot connect to server, please try again later.",
                                        Toast.LENGTH_LONG).show();
                            }
						}
						
						System.out.println("CODE ERROR: " + statusCode);
						System.out.println("error:" + error.getCause() + " // " + error.getClass() + " // " + error.getMessage());
						usingCache(db , false);
						
						dialog.dismiss();
			        }
				});
				
			}
		}
		else
		{
			// Using cache, load from server if it is empty
			usingCache(db , true);
		}
	}
	/**
	 * Replaces jsonList with the rows cached under menuId, in the order the database returns them,
	 * and attaches a new adapter. With no rows the list is left empty and, if isCreated, a server
	 * load starts. Any exception, such as a row that is not valid JSON, is printed and the
	 * remaining rows are skipped.
	 */
	private void usingCache(DatabaseHandler db, boolean isCreated)
	{
		try
		{
			// Cleared first so cached rows never mix with rows loaded earlier.
			jsonList.clear();
    		JSONObject jsonObject;
    		//Get data from Cache
    		List<DBCache> listDbCaches = db.getCachesByMenuId(menuId);
    		if (listDbCaches.size() > 0)
    		{
    			for(DBCache dbCache : listDbCaches)
    	        {
    	            jsonObject = new JSONObject(dbCache.getData());
    	            JsonDirectory js = new JsonDirectory(jsonObject);
    	    		jsonList.add(js);
    	        }
    			if(!module.equals("events"))
			    	listAdapter = new DirectoryListAdapter(getActivity(),
							R.layout.json_listview, jsonList);
				else
			    	listAdapter = new EventListAdapter(getActivity(),
			 			    R.layout.json_listview, jsonList);
		    	setListView();
    		}
    		else
    		{
    			if(isCreated)
    			{
    				getSomeData(true);
    			}
    		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private void setListView()
	{
    	lv.setAdapter(listAdapter);
	}

    /**
     * Away from the top, page keeps its value, so the refresh appends the next page instead of
     * reloading.
     */
    @Override
    public void onRefresh() {
        swipeView.setRefreshing(true);
        if(isRefresh) {
            page = 1;//refresh if list is at top
        }
        (new Handler(Looper.getMainLooper())).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to load once the screen has been left.
                        if (getActivity() == null) return;
                        // Runs 800 ms later on the main thread. The spinner stops as soon as the
                        // request is sent, not when the response arrives.
                        getSomeData(true);
                        swipeView.setRefreshing(false);
                    }
                }, 800);
    }
}
