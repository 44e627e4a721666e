/*
 * Builds the top menu screen for one parent entry: it loads that parent's menu items from the
 * local database, works out how many grid pages they need on this screen and hands that count to a
 * pager. The count comes from the screen height in dp, less a reserved height, divided by a row
 * height, with the column count setting how many items make a row. Under the bike shop theme it
 * uses its own layout, two columns and taller rows, and asks the server for unread messages to
 * show a badge. With more than one page, a strip of circles follows the selected page.
 */
package bvn.moball01.fragments;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bvn.moball01.R;
import bvn.moball01.adapter.PaginationCircleAdapter;
import bvn.moball01.adapter.ScreenSlidePagerAdapter;
import bvn.moball01.datahandler.DBMenu;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.HorizontalListView;
import bvn.moball01.helper.ZoomOutPageTransformer;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainMenuFragment extends Fragment {
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private DatabaseHandler db;
    private String parent;
    private String icon;
    private CommonHelper commonHelper;
    private HorizontalListView paginationCircles;

    /**
     * Standard theme grid settings: items per row, dp per row and dp of height kept for other
     * content. The page fragments derive their own slice size from the same numbers, so the two
     * must stay in step.
     */
    private int columnTotal = 3;
    private int rowDefaultHeight = 90;
    private int usedHeight = 155;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle args = this.getArguments();

        parent = args.getString("parent");
        icon = args.getString("icon");

        super.onCreate(savedInstanceState);

        commonHelper = new CommonHelper(getActivity());
        db = new DatabaseHandler(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView;

        // The bike shop values are set here, before any of the page math below reads them.
        if(commonHelper.checkThemeBikeShop()) {
            rootView = inflater.inflate(R.layout.bikeshop_activity_main_menu, container, false);
            columnTotal = 2;
            rowDefaultHeight = 150;
            usedHeight = 255;
            checkMessageUnreadBikeShop();
        } else {
            rootView = inflater.inflate(R.layout.activity_main_menu, container, false);
        }

        AQuery aq = new AQuery(rootView);
        aq.id(R.id.splash_logo).image(commonHelper.getImageInternal(icon, "mainLogo"));

        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        List<DBMenu> menus = db.getAllMenuWithParent(parent);

        //get screen width and height
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        int width;
        int height;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else{
            width = display.getWidth();
            height = display.getHeight();
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts the pixel height to dp and takes off the reserved part: a 1920 px screen at
        // density 3 is 640 dp, leaving 385 dp under the bike shop theme, which at 150 dp a row
        // gives 2 rows per page.
        int remainHeight = (int)(height/metrics.density - usedHeight);
        System.out.println("remainHeight " + remainHeight);
        // At least one row per page, even when less than a row's height is left (landscape).
        int containerRows = Math.max(1, remainHeight/rowDefaultHeight);
        System.out.println("containerRows " + containerRows);

        int rows;
        // Rounds items up to whole rows: 10 items in 3 columns give 3 full rows plus 1 for the
        // remainder, so 4.
        if(menus.size() % columnTotal == 0) {
            rows = menus.size()/columnTotal;
        } else {
            rows = menus.size()/columnTotal + 1;
        }
        System.out.println("rows " + rows);

        int pages;
        // Rounds rows up to whole pages the same way: 4 rows at 3 per page make 2 pages, and no
        // menus at all make 0 pages.
        if(rows % containerRows == 0) {
            pages = rows/containerRows;
        } else {
            pages = rows/containerRows + 1;
        }
        System.out.println("pages " + pages);

        // Only the page count and parent are passed on, so rows per page must be worked out again
        // wherever a page loads its own slice of menus.
        mPagerAdapter = new ScreenSlidePagerAdapter(getActivity().getSupportFragmentManager(), pages, parent);
        mPager.setAdapter(mPagerAdapter);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());

        if(pages > 1) {
            final int totalPages = pages;
            paginationCircles = (HorizontalListView) rootView.findViewById(R.id.pagination_circles);
            // Centres the strip by treating it as pages times 10 dp wide: 2 pages at density 3
            // span 60 px, so on a 1080 px screen it starts at 540 − 30 = 510 px.
            paginationCircles.setX(width/2 - (pages*10*(metrics.density)/2));
            paginationCircles.setAdapter(new PaginationCircleAdapter(getActivity(), totalPages, 0));
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int position) {}
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {}

                // A fresh adapter is set on each page change, given the new position where the
                // first one was given 0.
                public void onPageSelected(int position) {
                    paginationCircles.setAdapter(new PaginationCircleAdapter(getActivity(), totalPages, position));
                }
            });
        }

        return rootView;
    }

    /**
     * Asks the server for the unread total of the current editor and device; the badge shows only
     * when success is "1" and total is neither "0" nor "null", and a null reply or other success
     * value hides it.
     */
    private void checkMessageUnreadBikeShop() {
        final AQuery aq = new AQuery(getActivity());
        String url = commonHelper.getCurrentApiServer() + getActivity().getString(R.string.message_total_unread_url);

        Map<String,Object> params = new HashMap<String, Object>();
        params.put("editor", commonHelper.getCurrentEditor());
        params.put("deviceid", commonHelper.getDeviceId());

        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    System.out.println("get meassage" + json);

                    if( json != null && json.optString("success").equals("1")){
                        // Android's optString gives the text null for a JSON null and an empty
                        // string for a missing key; the empty string passes both checks, so the
                        // badge shows.
                        if(!json.optString("total").equals("0") && !json.optString("total").equals("null")) {
                            aq.id(R.id.notification_badge).visibility(View.VISIBLE);
                        } else {
                            aq.id(R.id.notification_badge).visibility(View.GONE);
                        }
                    } else {
                        aq.id(R.id.notification_badge).visibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
