/*
 * Shows the message list for one menu entry, fetched from the server and kept in the local
 * database so it can still be shown when the request fails. getSomeData posts the editor, app
 * code, device id and paging settings; a reply with messages replaces this menu's cache and list,
 * skipping any id the database marks archived, while a failed request rebuilds the list from the
 * cache with the same filter. setListView then binds a new adapter to the shared list each time.
 * Search submit filters the adapter, closing search clears the filter, and pull-to-refresh,
 * allowed only while the list is at its top, runs the fetch again.
 */
package bvn.moball01.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import bvn.moball01.Constants;
import bvn.moball01.R;
import bvn.moball01.adapter.MessageListAdapter;
import bvn.moball01.customInterface.customMessage;
import bvn.moball01.datahandler.DBCache;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.datahandler.JsonMessage;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.MessageTouchListener;

import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, customMessage {
    private CommonHelper commonHelper;
    private AQuery aq;
    private ListView lv;
    private String url;
    private int menuId;
    private String module;
    /**
     * Holds the messages currently shown; every fetch or cache load clears and refills it before
     * setListView binds it.
     */
    private ArrayList<JsonMessage> jsonList=null;
    private Fragment fr = this;
    private MessageListAdapter listAdapter;
    private MessageTouchListener mTouch;
    private SwipeRefreshLayout swipeView;

    private DatabaseHandler db;

    public MessagesFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_messages, container, false);
        commonHelper = new CommonHelper(getActivity());
        aq = new AQuery(v);

        jsonList = new ArrayList<JsonMessage>();
        db = new DatabaseHandler(getActivity());

        final Bundle args = this.getArguments();
        // Arguments must carry the module name and the menu id; the id keys the cached rows for
        // this screen.
        module = args.getString("module");
        menuId = args.getInt("id");

        url = commonHelper.getCurrentApiServer() + getString(R.string.message_url);
        lv = (ListView) v.findViewById(R.id.list_center);

        swipeView = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        swipeView.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeView.setOnRefreshListener(this);

        getSomeData();

        SearchView sv = (SearchView)v.findViewById(R.id.search);

        // Looks up the platform SearchView's inner text field by its resource name so its hint can
        // be set directly; the bike shop branch reuses this field and the same kind of lookup for
        // the search icon.
        int searchPlateId = sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchPlate = (EditText) sv.findViewById(searchPlateId);
        searchPlate.setHint("");


        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (listAdapter != null) {
                    System.out.println("-----------------------onQueryTextSubmit");
                    listAdapter.filterAdapter(s);
                }
                // Returning false leaves the SearchView's default handling of the submitted query
                // in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                System.out.println("-----------------------onQueryTextChange");
                return false;
            }

        });

        sv.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (listAdapter != null) {
                    // An empty query resets the filter so the whole list shows again once search
                    // closes.
                    listAdapter.filterAdapter("");
                }
                return false;
            }

        });

        if(commonHelper.checkThemeBikeShop()) {
            aq.id(R.id.content).textColor(Color.rgb(254,254,254));

            searchPlate.setHint("Search for messages...");
            searchPlate.setHintTextColor(Color.rgb(189,191,188));

            int searchImgId = sv.getContext().getResources().getIdentifier("android:id/search_button", null, null);
            ImageView iconSearch = (ImageView) sv.findViewById(searchImgId);
            iconSearch.setImageResource(R.drawable.search);

            sv.setBackgroundColor(Color.rgb(245,244,243));
        }

        return v;
    }

    private void getSomeData(){
        // The dialog is dismissed in every callback path below, including after a caught
        // JSONException, unless the screen has gone.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "Loading...");
        RequestParams params = new RequestParams();
        params.put("username", commonHelper.getCurrentEditor());
        params.put("appcode", commonHelper.getPushWooshAppCode());
        params.put("deviceid", commonHelper.getDeviceId());
        // Page and size come from string resources, so each fetch asks for the same default page.
        params.put("page", getString(R.string.message_default_page));
        params.put("size", getString(R.string.message_default_size));
        AsyncHttpClient client = Constants.getNewHttpClient();

        client.post(url, params, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject json){
                // The screen was left before the answer came: its dialog and list are gone with it.
                if (getActivity() == null) return;
                try {
                    // Only a reply whose data array has entries changes anything; an empty array
                    // leaves the old list and cache as they were, and a missing data key throws
                    // JSONException, caught below.
                    if( json != null && json.getJSONArray("data").length() != 0){

                        //delete data local
                        db.deleteDBCacheByMenuId(menuId);

                        jsonList.clear();

                        //load list id archived.
                        List<Integer> listIdArchiveds = db.getAllDBMessagesArchived();

                        JSONArray data = json.getJSONArray("data");
                        for(int i=0;i < data.length();i++){
                            JSONObject message = data.getJSONObject(i);

                            //Check message was has been archived
                            if(listIdArchiveds.size() > 0 && listIdArchiveds.contains(Integer.parseInt(message.optString("id")))){
                                System.out.println("remove ID: "+message.optString("id"));
                            } else {
                                JsonMessage js=new JsonMessage(message);
                                jsonList.add(js);

                                //Store data messages
                                DBCache dbCache = new DBCache(menuId, module, message.toString(), String.valueOf(Calendar.getInstance().getTimeInMillis()));
                                db.addDBCache(dbCache);
                            }
                        }
                        setListView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                if (getActivity() == null) return;
                if(statusCode==0){
                    // Error classes are matched exactly, so subclasses of these exceptions get no
                    // toast; a status of 0 is where no HTTP status was received.
                    if(error.getClass().equals(IOException.class)){
                        Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
                    } else if(error.getClass().equals(MalformedURLException.class)){
                        Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
                    } else if(error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class)){
                        Toast.makeText(getActivity(), "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
                    }
                }

                System.out.println("CODE ERROR: " + statusCode);
                System.out.println("error:" + error.getCause()+" // "+error.getClass()+" // "+error.getMessage());

                //Load data local, less the archived messages
                jsonList.clear();
                // Falls back to the cached rows for this menu, parsing each and dropping archived
                // ids; a row that fails to parse is printed and skipped.
                List<DBCache> listDbCaches = db.getCachesByMenuId(menuId);
                List<Integer> listIdArchiveds = db.getAllDBMessagesArchived();
                for (DBCache dbCache : listDbCaches) {
                    JSONObject message;
                    try {
                        message = new JSONObject(dbCache.getData());
                        JsonMessage js=new JsonMessage(message);
                        if(!listIdArchiveds.contains(Integer.parseInt(message.optString("id"))))
                            jsonList.add(js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                setListView();

                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if (getActivity() == null) return;
                if(statusCode==0){
                    if(error.getClass().equals(IOException.class)){
                        Toast.makeText(getActivity(), "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
                    } else if(error.getClass().equals(MalformedURLException.class)){
                        Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
                    } else if(error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class)){
                        Toast.makeText(getActivity(), "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
                    }
                }

                System.out.println("CODE ERROR: " + statusCode);
                System.out.println("error:" + error.getCause()+" // "+error.getClass()+" // "+error.getMessage());

                //Load data local, less the archived messages
                jsonList.clear();
                List<DBCache> listDbCaches = db.getCachesByMenuId(menuId);
                List<Integer> listIdArchiveds = db.getAllDBMessagesArchived();
                for (DBCache dbCache : listDbCaches) {
                    JSONObject message;
                    try {
                        message = new JSONObject(dbCache.getData());
                        JsonMessage js=new JsonMessage(message);
                        if(!listIdArchiveds.contains(Integer.parseInt(message.optString("id"))))
                            jsonList.add(js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                setListView();

                dialog.dismiss();

            }

        });
    }

    private void setListView(){
        // A new touch listener and adapter are built on every call, with this fragment as delegate
        // so the adapter can call returnPosition.
        mTouch = new MessageTouchListener(getActivity());
        listAdapter = new MessageListAdapter(getActivity(), R.layout.messages_listview, jsonList, mTouch);
        listAdapter.delegate = this;
        lv.setAdapter(listAdapter);
        lv.smoothScrollToPosition(10);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The refresh gesture is enabled only while the first row is the top visible item,
                // so scrolling up inside the list does not trigger a reload.
                if(firstVisibleItem == 0) {
                    swipeView.setEnabled(true);
                } else {
                    swipeView.setEnabled(false);
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // The spinner shows for 800 ms, then the fetch starts and the spinner stops at once; the
        // progress dialog covers the wait for the reply.
        swipeView.setRefreshing(true);
        (new Handler(Looper.getMainLooper())).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to reload once the screen has been left.
                        if (getActivity() == null) return;
                        getSomeData();
                        swipeView.setRefreshing(false);
                    }
                }, 800);

    }

    @Override
    public void returnPosition(int position, int totalRow) {
        // Only a report on the last row moves the list: with 8 rows, position 7 matches and is
        // selected, while any lower position is ignored.
        if ((position + 1) == totalRow) {
            lv.setSelection(position);
        }
    }

}
