/*
 * One page of the menu grid: onCreate recomputes, from screen height, theme and the parent's total
 * item count, how many rows fit on a page and how many pages there are, and onCreateView loads
 * only this page's items into a grid. The sizing math repeats the main menu screen's, so both must
 * keep the same theme values to agree on where pages split. Taps on grid items go to a click
 * listener that is given the page number and parent.
 */
package bvn.moball01.fragments;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import bvn.moball01.ActivityMenuClickListener;
import bvn.moball01.R;
import bvn.moball01.adapter.GridviewAdapter;
import bvn.moball01.datahandler.DBMenu;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.helper.CommonHelper;

import java.util.List;

public class MainPagerFragment extends Fragment {
    /**
     * Page number and parent travel in the arguments bundle, so a page rebuilt by the system still
     * finds them; create is how a page is made.
     */
    public static final String ARG_PAGE = "page";
    /**
     * Static, so all page instances share it; each onCreate overwrites it with the count it
     * computes.
     */
    public static int NUM_PAGES;
    private String parent;

    private int mPageNumber;
    private int containerRows;

    private GridviewAdapter mAdapter;
    private DatabaseHandler db;
    private GridView gridView;
    private CommonHelper commonHelper;

    /**
     * Standard theme values, replaced in onCreate under the bike shop theme before containerRows
     * is derived from them.
     */
    private int columnTotal = 3;
    private int rowDefaultHeight = 90;
    private int usedHeight = 155;

    public static MainPagerFragment create(int pageNumber, String _parent) {
        MainPagerFragment fragment = new MainPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        args.putString("parent", _parent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle args = this.getArguments();

        super.onCreate(savedInstanceState);

        db = new DatabaseHandler(getActivity().getApplicationContext());
        commonHelper = new CommonHelper(getActivity());

        if (commonHelper.checkThemeBikeShop()) {
            columnTotal = 2;
            rowDefaultHeight = 150;
            usedHeight = 255;
        }

        mPageNumber = args.getInt(ARG_PAGE);
        parent = args.getString("parent");

        List<DBMenu> menus = db.getAllMenuWithParent(parent);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width;
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else{
            width = display.getWidth();
            height = display.getHeight();
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int remainHeight = (int)(height/metrics.density - usedHeight);
        // Example: 485 dp left / 90 dp per row = 5 rows per page; at least one row, even when less
        // than a row's height is left (landscape).
        containerRows = Math.max(1, remainHeight/rowDefaultHeight);

        // Ceiling division: 7 items in 3 columns give 2 full rows plus 1, so 3 rows.
        int rows;
        if(menus.size() % columnTotal == 0) {
            rows = menus.size()/columnTotal;
        } else {
            rows = menus.size()/columnTotal + 1;
        }

        //rows to pages
        if(rows % containerRows == 0) {
            NUM_PAGES = rows/containerRows;
        } else {
            NUM_PAGES = rows/containerRows + 1;
        }

        System.out.println("remainHeight " + remainHeight + "container " + containerRows+" rows "+rows+" pages "+NUM_PAGES);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Loads only this page's items, the page size being rows per page times columns, for
        // example 5 × 3 = 15.
        List<DBMenu> menus = db.getAllMenuWithParent(parent, mPageNumber, containerRows*columnTotal);

        ViewGroup rootView;
        if(commonHelper.checkThemeBikeShop()) {
            rootView = (ViewGroup) inflater.inflate(R.layout.bikeshop_activity_menu_grid, container, false);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.activity_menu_grid, container, false);
        }

        // Parallel arrays in the order of menus, so icon, text and module at index i belong to one
        // item.
        String[] mThumbIds = new String[menus.size()];
        String[] mTextsIds = new String[menus.size()];
        String[] mModules = new String[menus.size()];

        for (int i = 0; i < menus.size(); i++) {
            mThumbIds[i] = menus.get(i).getIcon();
            mTextsIds[i] = menus.get(i).getText();
            mModules[i] = menus.get(i).getModule();
        }

        mAdapter = new GridviewAdapter(getActivity(), mThumbIds, mTextsIds, mModules);

        gridView = (GridView) rootView.findViewById(R.id.menuGrid);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new ActivityMenuClickListener(getActivity(), mPageNumber, parent));

        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("MAINMENU on resume");
        mAdapter.notifyDataSetChanged();
    }

}
