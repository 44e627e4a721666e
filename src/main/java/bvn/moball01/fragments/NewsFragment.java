/*
 * Shows an RSS feed as a list, filled either from a cache table keyed by menu id or from a fresh
 * network fetch. On creation the cache is read, and the feed is fetched only when the cache holds
 * no rows for this menu id; a swipe-to-refresh gesture always fetches, after an 800 ms delay. Each
 * fetched item element is turned into an RSSItem in the shared itemlist and also stored as raw XML
 * in the cache, replacing that menu id's earlier rows. setListView then binds a new adapter over
 * itemlist, and a tapped row's item and position are handed to the host activity through
 * OnNewsSelectedListener.
 */
package bvn.moball01.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import bvn.moball01.R;
import bvn.moball01.datahandler.DBCache;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.datahandler.RSSItem;
import bvn.moball01.helper.CommonHelper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.xml.sax.SAXException;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Set in onAttach from the host activity, which receives every tapped item.
	 */
	OnNewsSelectedListener mCallback;
	private SwipeRefreshLayout swipeView;
	private ListView lv;
	private String url;
	private String module;
	private int menuId;
	/**
	 * Shared by the network callback, the cache path and the adapter; each load clears it before
	 * refilling, and every adapter holds this same list.
	 */
	private ArrayList<RSSItem> itemlist=null;
	private RSSListAdaptor rssadaptor = null;
	
	// Container Activity must implement this interface
    public interface OnNewsSelectedListener {
        public void onNewsSelected(RSSItem data, int position);
    }
    
    @Override
    public void onAttach(Activity activity) {
        try {
            // A host activity that does not implement the interface fails here, with a message
            // naming the activity.
            mCallback = (OnNewsSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNewsSelectedListener");
        }
        super.onAttach(activity);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_news, container, false);
		Bundle args = getArguments();
		// The fragment needs arguments with "url", "module" and "id"; if none were set,
		// getArguments returns null and this line throws.
		url = args.getString("url");
		module = args.getString("module");
		menuId = args.getInt("id");
		itemlist = new ArrayList<RSSItem>();
		lv = (ListView) v.findViewById(R.id.list);
		swipeView = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
		swipeView.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeView.setOnRefreshListener(this);
		// False takes the cache path with isCreated true, so an empty cache leads on to a network
		// fetch.
		getSomeData(false);
		
		return v;
	}

	/**
	 * True fetches the feed from url; false rebuilds the list from the cache.
	 */
	private void getSomeData(boolean isPulled){
		
		final DatabaseHandler db=new DatabaseHandler(getActivity());
		
			if(isPulled){
				// Shown before the request starts and dismissed at the end of the callback,
				// whether the fetch succeeded or fell back to the cache.
				final ProgressDialog  dialog=ProgressDialog.show(getActivity(), null, "Loading...");
				System.out.println("news url: "+ url);
				
				AQuery aq=new AQuery(getActivity());
				aq.ajax(url, XmlDom.class, new AjaxCallback<XmlDom>() {
					@Override
					public void callback(String url, XmlDom xml, AjaxStatus status) {
							// A null document means the request or the XML parse failed; the cache
							// is then used with isCreated false, so an empty cache does not start
							// another fetch.
							if(xml!=null){
								try {
									List<XmlDom> entries = xml.tags("item");
									
									// Delete all from DBCache table with menuId 
									db.deleteDBCacheByMenuId(menuId);
									// Cleared only after the cache rows are deleted, so the list
									// and the cache end up holding the same fetched items.
									itemlist.clear();
									for(XmlDom entry : entries){
										itemlistUpdate(entry);
										// Insert data in DBCache table
										DBCache dbCache=new DBCache(menuId,module, entry.toString(),String.valueOf(Calendar.getInstance().getTimeInMillis()));
										db.addDBCache(dbCache);
									}
									
									setListView();
									
								} catch (Exception e) {
									e.printStackTrace();
									// the list shows the items read before the failure
									setListView();
								}
								
				            } else usingCache(db,false);
							
							dialog.dismiss();
						 }
					});
				} else usingCache(db,true);
	}
	
	/**
	 * Each cached row stores one item element as XML, which is parsed again; a row that fails to
	 * parse is skipped and the others are still shown.
	 */
	private void usingCache(DatabaseHandler db,boolean isCreated){
		
		itemlist.clear();
		
		List<DBCache> listDbCaches=db.getCachesByMenuId(menuId);
		
		if(listDbCaches.size()>0){
			for(DBCache dbCache:listDbCaches){
				try {
					XmlDom entry = new XmlDom(dbCache.getData());
					itemlistUpdate(entry);
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
		} else {
			
			if(isCreated){
				// The fetch is asynchronous, so setListView below first shows an empty list, and
				// the callback replaces it when the response arrives.
				getSomeData(true);
			}
		}
		
		setListView();
		
	}
	
	private void itemlistUpdate(XmlDom entry){
		final RSSItem item = new RSSItem();
		item.title = entry.text("title");
		item.link = entry.text("link").trim();
		item.description = entry.text("description");
		// The body prefers a non-empty content:encoded and otherwise falls back to the
		// description.
		if(entry.text("content:encoded")!=null && !entry.text("content:encoded").equals("")){
			item.content = entry.text("content:encoded");
		}else{
			item.content = entry.text("description");
		}
		
		// A media:thumbnail url wins; otherwise the first img src found in content:encoded and
		// description is used, for example "a.jpg" from <p><img src="a.jpg"></p>, and "empty" is
		// stored when neither has an img.
		if(entry.child("media:thumbnail") != null){
			item.imageURL = entry.child("media:thumbnail").attr("url");
		}else {
			// jsoup is using here
			
			String imageurl = "empty";
			String searchIn = entry.text("content:encoded") + "." + entry.text("description");
			Element src = Jsoup.parse(searchIn).select("img").first();
			if(src!=null){
				imageurl = src.attr("src");
			}
			System.out.println(imageurl);
			item.imageURL = imageurl;
		}
		itemlist.add(item);
	}
	
	private void setListView(){
		
		// A new adapter is built on every load, over the same itemlist instance.
		rssadaptor = new RSSListAdaptor(getActivity(), R.layout.rssnews, itemlist);
		
		lv.setAdapter(rssadaptor);
		
		
		lv.setOnScrollListener(new ListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Swipe is enabled only while row 0 is the first visible row, so a pull made lower
				// in the list scrolls it instead of refreshing.
				if (firstVisibleItem == 0) {
					// enable swipe because list on top or empty
					swipeView.setEnabled(true);
				} else {
					// disable swipe
					swipeView.setEnabled(false);
				}
			}
		});
		
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	
				// The click position indexes itemlist directly, which matches the adapter's
				// getItemId returning the position.
				RSSItem data = itemlist.get(position);
				
				mCallback.onNewsSelected(data,position);
				lv.setItemChecked(position, true);
				
			}
		});
	}
	
	/**
	 * Rows 0 and 1 use the large rssnews_top layout with a full-width image; later rows use
	 * rssnews with a title, a plain-text description and a thumbnail. A new view is inflated for
	 * every call.
	 */
	private class RSSListAdaptor  extends ArrayAdapter<RSSItem> {
	    private List<RSSItem> objects = null;
	    
	    public RSSListAdaptor(Context context, int textviewid, List<RSSItem> objects) {
	        super(context, textviewid, objects);
	        this.objects = objects;
	    }
	    
	    @Override
	    public int getCount() {
	        return ((null != objects) ? objects.size() : 0);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public RSSItem getItem(int position) {
	        return ((null != objects) ? objects.get(position) : null);
	    }
	    
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        CommonHelper commonHelper = new CommonHelper(getActivity());
	        
	        
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
	                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        		.cacheInMemory(true)
        		.cacheOnDisc(false)
        		.build();
	        
	        View view = null;
	        final RSSItem data= objects.get(position);
	        final DatabaseHandler db=new DatabaseHandler(getActivity());
	        
	        // Rows 0 and 1 both take this branch, so the list opens with two large cards.
	        if (position == 0 || position == 1) {
	        	view=getActivity().getLayoutInflater().inflate(R.layout.rssnews_top, null);
		        
	        	// This sets the divider of the whole ListView, not just this row: large rows set 0
	        	// and other rows set 2, so whichever row was drawn last decides.
	        	lv.setDividerHeight(0);
	        	
		        if (data != null) {
		        	
		        	AQuery aq = new AQuery(view);
		        	
			        aq.id(R.id.news_title).text(data.title);
		        	// "empty" is the marker itemlistUpdate stores when no image was found; the app
		        	// logo setting is used instead only when it exists.
		        	if (!data.imageURL.equals("empty")) {
		        		
		        		// Add image
						DisplayMetrics metrics = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
						System.out.println("width pixels: " + metrics.widthPixels + " // url: "+data.imageURL);
						// Asks for an image as wide as the screen, e.g. on a 1080-pixel display
						// "...?w=150" becomes "...?w=1080"; a URL without "w=150" is used
						// unchanged.
						aq.id(R.id.backgroundNews).image(data.imageURL.replace("w=150", "w="+metrics.widthPixels));
		        	}
		        	else if(db.getSetting("IconAppLogo")!=null) {
		            	aq.id(R.id.backgroundNews).image(commonHelper.getImageInternal(db.getSetting("IconAppLogo").getValue(), "mainLogo"));
		        	}
		        }
			}else {
		        view=getActivity().getLayoutInflater().inflate(R.layout.rssnews, null);
		        
		        lv.setDividerHeight(2);
		        
		        if (data != null) {
		        	
		        	AQuery aq = new AQuery(view);
		           
			        aq.id(R.id.titleNews).text(data.title);
			        // Removes img tags before converting HTML to text. The lazy match ends each
			        // tag at its first ">". An item without a description shows none.
			        if (data.description != null)
			        	aq.id(R.id.descriptionNews).text(Html.fromHtml(data.description.replaceAll("<img.+?>", "")).toString());
			        
			        if (!data.imageURL.equals("empty")) {
			        	System.out.println(" // news small url: "+data.imageURL);
			        	// Thumbnails use the item's URL unchanged, without the width rewrite done
			        	// for the large rows.
			        	aq.id(R.id.thumbnailNews).image(data.imageURL);

		        	}
			        else if(db.getSetting("IconAppLogo")!=null){
			        	aq.id(R.id.thumbnailNews).image(commonHelper.getImageInternal(db.getSetting("IconAppLogo").getValue(), "mainLogo"));            	
			        }
			        
		        
		        }
	        }
		 return view;
	    }
	}//end of RSSListAdaptor
	
	@Override
	public void onRefresh() {
		
		// The spinner is shown at once and hidden right after the delayed fetch starts; the
		// ProgressDialog then covers the request itself.
		swipeView.setRefreshing(true);
		
        (new Handler(Looper.getMainLooper())).postDelayed(
		new Runnable(){
			@Override
			public void run() {
				// Nothing to fetch for once the screen has been left.
				if (getActivity() == null) return;
				// Returns as soon as the request is started, so the spinner below is hidden before
				// the response arrives.
				getSomeData(true);
			swipeView.setRefreshing(false);
				
		}}, 800);
        
    }
}
