package bvn.moball01.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import bvn.moball01.R;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.datahandler.RSSItem;
import bvn.moball01.helper.CommonHelper;

import com.androidquery.AQuery;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class NewsDetailFragment extends Fragment {
	public static String ARG_POSITION = "position";
	private int mCurrentPosition = -1;
	RSSItem mRssItem;
	
	/**
	 * Creates the fragment with the item it will show. The item is kept only in this field, not in
	 * the arguments bundle, so it must be set before onStart runs.
	 */
	public static NewsDetailFragment newInstance(RSSItem rssItem) {
		NewsDetailFragment fragment = new NewsDetailFragment();
		fragment.setRssItem(rssItem);
        return fragment;
    }
	
	public void setRssItem(RSSItem rssItem) {
		this.mRssItem =rssItem;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
		// Restores the position saved by onSaveInstanceState. It stays -1 on first creation.
		if (savedInstanceState != null)
					mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
		return inflater.inflate(R.layout.details_news, container, false);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // During startup, check if arguments are passed to the fragment.
        // this is the only way you know what to display in the view.
        Bundle args = getArguments();
        
        // With arguments, the position comes from them but the item still comes from mRssItem, so
        // both paths need setRssItem called first.
        if (args != null) {
            // Set article based on argument passed in
            updateNewsDetail(mRssItem,args.getInt(ARG_POSITION));
        } else if (mRssItem != null) {
            // Set article based on saved instance state defined during onCreateView
            updateNewsDetail(mRssItem,mCurrentPosition);
        }
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	public void updateNewsDetail(RSSItem data, int position) {
		AQuery aq = new AQuery(getActivity());
		aq.id(R.id.titleNews).text(data.title);
		// Keeping the img id lets the script below skip specific images. Keeping class on all tags
		// means the appended class adds to existing ones. Null content renders as an empty body.
		String content = data.content == null ? "" : Jsoup.clean(data.content,
				Whitelist.relaxed().addAttributes("img", "id").addAttributes(":all", "class"));
		// The style makes tagged images fill the width. The script sits after the content so every
		// img exists when it runs. addClass can be called before its declaration because function
		// declarations are hoisted.
		String des = "<style>.imgwidth{width: 100% !important; height: auto;}</style> \n" +
				content +
						"\n" +
				"<script type=\"text/javascript\"> \n" +
						"addClass(\"imgwidth\");" +
						"function addClass(replaceClass){" +
								"var elems = document.getElementsByTagName(\"img\");" +
								"for (var i=0;i<elems.length;i++) " +
								"{" +
									"if(elems[i].id != \"gpsthumb\" && elems[i].id != \"gpsbg\" && elems[i].id != \"gpsvoucher\"){" +
										"elems[i].className = elems[i].className + \" \" + replaceClass;" +
									"}" +
								"}" +
						"} \n"+
				"</script> \n";
		WebView wv=aq.id(R.id.descriptionNews).getWebView();
		wv.loadDataWithBaseURL(null, des, "text/html", "UTF-8", null);
		WebSettings settings = wv.getSettings();
	    settings.setJavaScriptEnabled(true);
	    settings.setJavaScriptCanOpenWindowsAutomatically(false);

	    System.out.println("data.imageURL "+data.imageURL);
	    
	    DatabaseHandler db=new DatabaseHandler(getActivity());
	    CommonHelper commonHelper = new CommonHelper(getActivity());
		// "empty" is the marker NewsFragment stores when a feed item has no image. The app logo is
		// shown instead, when the app has one.
		if("empty".equalsIgnoreCase(data.imageURL))	{
			if(db.getSetting("IconAppLogo") != null)
				aq.id(R.id.backgroundNews).image(commonHelper.getImageInternal(db.getSetting("IconAppLogo").getValue(), "mainLogo"));
		}
		else {
			// Add image
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Requests a screen-width image, e.g. "w=150" becomes "w=1080" on a 1080-pixel-wide
			// display. URLs without "w=150" load unchanged.
			aq.id(R.id.backgroundNews).image(data.imageURL.replace("w=150", "w="+metrics.widthPixels));
		}
		// Recorded so onSaveInstanceState saves the position actually shown.
		mCurrentPosition=position;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the current article selection in case we need to recreate the fragment
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }
}
