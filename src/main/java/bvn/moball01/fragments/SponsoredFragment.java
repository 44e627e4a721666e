/*
 * Shows a rotating sponsor banner bar. When the view is created, it fetches a banner list for the
 * current editor from the API server and fills jsonList. If the list is not empty, it shows the
 * bar and starts a Timer. Each tick posts animateShow to the main thread, which shows one banner,
 * makes it open its link on click, reads that banner's rotation time and moves the index on. The
 * timer lives only as long as the view.
 */
package bvn.moball01.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bvn.moball01.R;
import bvn.moball01.WebViewActivity;
import bvn.moball01.datahandler.JsonSponsor;
import bvn.moball01.helper.CommonHelper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SponsoredFragment extends Fragment {
    /**
     * Bound to the inflated view, so the ajax callback and animateShow both find the bar and its
     * image through it.
     */
    private AQuery aq;
    private ArrayList<JsonSponsor> jsonList = new ArrayList();

    /**
     * Index of the banner the next tick shows; it stays within 0 to jsonList.size() - 1.
     */
    private int currentimageindex = 0;
    /**
     * Milliseconds between banners, 4500 until a banner gives its own rotation_time.
     */
    private int period = 4500;
    private Timer timer;

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // After detaching, the support Fragment's private child manager field is set to null
            // by reflection; if the field is missing or can't be written, the error is rethrown
            // unchecked and stops the detach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sponsoredbar, container, false);
        aq = new AQuery(v);
        CommonHelper commonHelper = new CommonHelper(getActivity());
        // The request URL is the API server, then the sponsor path from resources, then the
        // editor's name as the username query value.
        String url = commonHelper.getCurrentApiServer() + getString(R.string.sponsor_url) + "?username=" + commonHelper.getCurrentEditor();
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A null response leaves the bar as the layout defines it. A parse error is
                // printed and swallowed, and the rotation is not started, nor is it for a view
                // already gone.
                if (json != null && getView() != null) {
                    try {
                        // Expects {"data":{"banners":[...]}}; a missing key throws JSONException,
                        // which the catch below swallows.
                        JSONArray banners = json.getJSONObject("data").getJSONArray("banners");

                        if (banners.length() != 0) {
                            // A view made again loads the banners again, so the list starts anew.
                            jsonList.clear();
                            currentimageindex = 0;
                            for (int i = 0; i < banners.length(); i++) {
                                JSONObject banner = banners.getJSONObject(i);
                                JsonSponsor js = new JsonSponsor();
                                // optString yields "" for a missing field instead of throwing, so
                                // a banner with gaps is still added.
                                js.setPath(banner.optString("path"));
                                js.setUrl(banner.optString("url"));
                                js.setCreate_date(banner.optString("create_date"));
                                js.setRotation_time(banner.optString("rotation_time"));
                                jsonList.add(js);
                            }
                            aq.id(R.id.sponsorBar).visibility(View.VISIBLE);
                            // Only reached with at least one banner, which animateShow relies on
                            // when it indexes the list.
                            setSponsorView();
                        } else {
                            aq.id(R.id.sponsorBar).visibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rotation goes with the view; a new view loads the banners and starts it again.
        if (timer != null) timer.cancel();
    }

    public void setSponsorView() {
        // TimerTask runs on the Timer's own background thread, and views may only be touched on
        // the main thread, so each tick hands its work to this main-looper Handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable mUpdateResults = new Runnable() {
            public void run() {
                animateShow();
            }
        };

        // A delay of 0 shows the first banner at once, not after one period.
        int delay = 0;

        // Kept in the field so onDestroyView can cancel it.
        timer = new Timer();

        // Rotates the banners on the main thread
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                handler.post(mUpdateResults);
            }
        }, delay, period);

    }

    private void animateShow() {
        // Final so the click listener below keeps the banner that was showing when it was set.
        final JsonSponsor itJS = jsonList.get(currentimageindex);
        // The image loads from its path, cached in memory and on file, and fades in. The click
        // listener is replaced on each tick, so a tap always opens the banner now shown.
        aq.id(R.id.sponsoredPlaceholder).image(itJS.getPath(), true, true, 0, 0, null, AQuery.FADE_IN).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WebViewActivity gets the banner's url and the sponsored-by label as extras.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", itJS.getUrl());
                intent.putExtra("label", getString(R.string.sponsored_by));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // rotation_time is in seconds, for example "6" gives 6000. A missing field gives "" from
        // optString, and that or any other non-number keeps the period as it is.
        try {
            period = Integer.valueOf(itJS.getRotation_time()) * 1000;
        } catch (NumberFormatException e) {
        }
        // Wraps back to the start; with 3 banners the order is 0, 1, 2, 0, 1.
        currentimageindex++;
        currentimageindex = (currentimageindex == jsonList.size()) ? 0 : currentimageindex;
    }
}
