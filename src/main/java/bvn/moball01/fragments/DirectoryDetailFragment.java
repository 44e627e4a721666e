package bvn.moball01.fragments;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bvn.moball01.ImageViewActivity;
import bvn.moball01.R;
import bvn.moball01.RegisterDirectoryActivity;
import bvn.moball01.WebViewActivity;
import bvn.moball01.YoutubePlayerWebviewActivity;
import bvn.moball01.adapter.MenuBottomAdapter;
import bvn.moball01.datahandler.DBMenu;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.datahandler.JsonDirectory;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.CustomButton;

import com.androidquery.AQuery;

import java.util.Arrays;
import java.util.List;

public class DirectoryDetailFragment extends Fragment implements  View.OnClickListener{
	
	//Constant key to save the position for rotation state
	public static String ARG_POSITION="position";
	//Label argument
	public static String LABEL_TEXT="label";
	//Current position to restore if rotating
    private int mCurrentPosition = -1;
    
    //The item description for populating the details
    JsonDirectory mJsonDirectory;
    
    //Flags for checking what is available for this directory item
    private Boolean[] mBottomAvailables;

    
    /**
     * The item is kept in a field, not in the arguments bundle. onCreateView reads it with no null
     * check, so it must be set before the view is created.
     */
    public static DirectoryDetailFragment newInstance(JsonDirectory jsonDirectory) {
    	DirectoryDetailFragment fragment= new DirectoryDetailFragment();
    	fragment.setJsonDirectory(jsonDirectory); 
    	return fragment;
    }
    public void setJsonDirectory(JsonDirectory jsonDirectory) {
    	mJsonDirectory = jsonDirectory;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	if (savedInstanceState != null) {
            // Restore the current article selection during rotation
            mCurrentPosition = savedInstanceState.getInt(DirectoryDetailFragment.ARG_POSITION);
        }
        
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.details_directory, container, false);
        
      //Check if Bottom has gps, website, email or call
    	Boolean mapOk=(mJsonDirectory.getLongitude().length()>0&&mJsonDirectory.getLatitude().length()>0);
    	Boolean webOk=(mJsonDirectory.getWebsite().length()>0);
    	Boolean emailOk=(mJsonDirectory.getEmail().length()>0);
    	Boolean callOk=(mJsonDirectory.getTelephone().length()>0);
    	//Add them to flags
    	mBottomAvailables = new Boolean[]{mapOk,webOk,emailOk,callOk};
    	// The flag order map, website, email, call must match positions 0 to 3 in the click switch
    	// below, which indexes this array by grid position.
    	MenuBottomAdapter mAdapter = new MenuBottomAdapter(getActivity(),mBottomAvailables);
    	GridView gridView = (GridView) v.findViewById(R.id.menu_bottom);
        // Set the Adapter to GridView
        gridView.setAdapter(mAdapter);
        // Setup item click for gridview
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
            	
            	//Only get into the clicked event if the item is available
            	
            	if (mBottomAvailables[position]){
            		switch (position) {
            		case 0:
            			// Appends "latitude,longitude" to the googlemap_url string, for example
            			// "52.37,4.89". Both parts were checked as non-empty before this item was
            			// enabled.
            			String urlGoogleMaps=getString(R.string.googlemap_url)+mJsonDirectory.getLatitude()+","+mJsonDirectory.getLongitude();
            			// open google maps
            			Intent intentGMap=new Intent(getActivity(),WebViewActivity.class);
            			intentGMap.putExtra("url", urlGoogleMaps);
            			// This assumes arguments were set. The label is passed on to
            			// WebViewActivity for its title.
            			intentGMap.putExtra("label", getArguments().getString(LABEL_TEXT));
            			// CLEAR_TOP reuses an existing WebViewActivity in the task and closes
            			// anything above it.
            			intentGMap.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            			startActivity(intentGMap);
            			break;
            		case 1:
            			//open website
            			Intent intent=new Intent(getActivity(),WebViewActivity.class);
            			intent.putExtra("url", mJsonDirectory.getWebsite());
            			intent.putExtra("label", getArguments().getString(LABEL_TEXT));
            			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            			startActivity(intent);
            			break;
            		case 2:
            			// A mailto: URI with ACTION_SENDTO limits the chooser to email apps. The
            			// subject is "RE: " plus the item title.
            			Intent emailIntent = new Intent(
        						Intent.ACTION_SENDTO, Uri.fromParts(
        								"mailto", mJsonDirectory.getEmail(), null));
        				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "RE: "+mJsonDirectory.getTitle());
        				startActivity(Intent.createChooser(emailIntent, "Send email..."));
            			break;
            		case 3:
            			// The number is trimmed, so " 012 345 " becomes "tel:012 345". ACTION_CALL
            			// places the call directly and needs the CALL_PHONE permission.
            			String number = "tel:" + mJsonDirectory.getTelephone().toString().trim();
            			Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(number));
            			startActivity(intentCall);
            			break;
            			default:
            	}
            	}
            	
            	
            }
        });
        
        
        return v;
    }
    
	@Override
	public void onStart() {
	    super.onStart();
	 
	    // During startup, check if arguments are passed to the fragment.
	    // onStart is a good place to do this because the layout has already been
	    // applied to the fragment.
	    Bundle args = getArguments(); 
	    
	    // With arguments, the position is ARG_POSITION, or 0 if that key is absent. Otherwise the
	    // saved mCurrentPosition is used, which is -1 if nothing was saved.
	    if (args != null) {
	      // Set Detail based on argument passed in
	    	updateDirectoryDetail(mJsonDirectory,args.getInt(ARG_POSITION));
	    } else if (mJsonDirectory != null) {
	      // Set Detail based on saved instance state defined during onCreateView
	    	updateDirectoryDetail(mJsonDirectory, mCurrentPosition);
	    }
	}
	
	/**
	 * Views are looked up through the activity, so the fragment's layout must already be attached.
	 * That is why this runs from onStart.
	 */
	public void updateDirectoryDetail(JsonDirectory data, int position) {
		AQuery aq = new AQuery(getActivity());
		
		//Set other fields
		aq.id(R.id.title).text(data.getTitle());
		
		//Set the date
		CommonHelper cHelper=new CommonHelper(getActivity());
		String startDate="";
		String endDate="";
		
		//Convert to human readable format
		if (data.getStartdate().length()>0){
			// The date text reads "<start> til <end>". With only a start date it ends in " til ".
			// With neither date it is empty.
			startDate=cHelper.convertStringDateToString(data.getStartdate(),"EEE MMM dd")+" til ";
		}
		if (data.getEnddate().length()>0){
			endDate=cHelper.convertStringDateToString(data.getEnddate(),"EEE MMM dd yyyy");
		}
		aq.id(R.id.date).text(startDate+endDate);
		
		
		// This container is only made visible here, when the video id is neither empty nor the
		// literal string "null". It is never hidden again.
		RelativeLayout videocontainer=(RelativeLayout)getActivity().findViewById(R.id.directory_videocontainer);
		//Video
		if ( !data.getVideo().equals("null") && !data.getVideo().equals("")) {
		  	
			System.out.println("data.getVideo() "+data.getVideo());
			//Get the device width
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			 
			int width = 0;
			// For Honeycomb 3.2 and above
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			    Point size = new Point();
			    display.getSize(size);
			    width = size.x;
			 
			} else {
			    width = display.getWidth();  // Deprecated
			}
			 @SuppressWarnings("deprecation")
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			 String videoid=data.getVideo();
		  	 // The thumbnail is fetched by video id, and clicking it opens the embed player in
		  	 // onClick.
		  	 String videothumb="http://img.youtube.com/vi/"+videoid+"/0.jpg";
		  	 System.out.println("VIDEO thumb: "+videothumb);
		  	 aq.id(R.id.directory_video).image(videothumb);
		  	
		  	 //Set on click listener for the thumb 
		  	 aq.id(R.id.directory_video).clicked(this);
		  	 
		  	 videocontainer.setVisibility(View.VISIBLE);
		 }
		
		//Set the html
		WebView wv = aq.id(R.id.description).getWebView();
		//Add a script that gives the images the imgwidth class
		String des=data.getDescription()
                +"<script> \n"
                + "addClass(\"imgwidth\");"
                + "function addClass(replaceClass){"
        		+ "var elems = document.getElementsByTagName(\"img\");"
        		+ "for (var i=0;i<elems.length;i++) {"
        		+ "if(elems[i].id != \"gpsthumb\" && elems[i].id != \"gpsbg\" && elems[i].id != \"gpsvoucher\"){"
        		+ "elems[i].className = elems[i].className + \" \" + replaceClass;"
        		+ "}"
        		+ "}"
        		+ "} \n"
                + "</script> \n";
		
		//Set the html description
		wv.loadDataWithBaseURL(null, des, null, "UTF-8", null);
		
		// Load the thumb if available
		aq.id(R.id.topImage).image(data.getLink(),true,true);
		// This listener is set whether or not the item has an image link.
		ImageView thumb=(ImageView)getActivity().findViewById(R.id.topImage);
		thumb.setOnClickListener(this);
		//Click on thumb to view on fullscreen
		
		//Show the voucher if available
		if (data.getVoucher_code().length()>0){
			// The panel is shown or hidden on every update, so it does not keep state from an
			// earlier item.
			aq.id(R.id.voucherPanel).visibility(View.VISIBLE);
		   	aq.id(R.id.voucherCode).text(data.getVoucher_code());
		}else{
			aq.id(R.id.voucherPanel).visibility(View.GONE);
		}
		
		CommonHelper commonHelper=new CommonHelper(getActivity());
		//Now check if registering is allowed for this menu
		DatabaseHandler db = new DatabaseHandler(getActivity().getApplicationContext());
		// The register button appears only when a menu exists for the item's type and its name is
		// listed in the comma-separated AllowRegisterOn setting. Split does not trim, so
		// "events,shops" matches "shops" but "events, shops" does not.
		DBMenu current=db.getMenuByName(mJsonDirectory.getType());
		if (current!=null){
			String allowRegisterOn=commonHelper.getAppSettingByKey("AllowRegisterOn");
			if(allowRegisterOn!=null && !allowRegisterOn.equals("")){
				//Its exists so get the value and explode it
				String[] directories=allowRegisterOn.split(",");
				List<String> resultList = Arrays.asList(directories);
				System.out.println("directories "+directories);
				if (resultList.contains(current.getName())){
					CustomButton register=(CustomButton)getActivity().findViewById(R.id.button_register);
					
					
					// The button is only made visible here and is never hidden by this method.
					register.setVisibility(View.VISIBLE);
					register.setOnClickListener(this);
					
				}
			}
		}
		
		//Update the currentPosition
		mCurrentPosition = position;
	}
	
	@Override
	  public void onSaveInstanceState(Bundle outState) {
	      super.onSaveInstanceState(outState);
	      // Save the  Positions current selected item
	      outState.putInt(ARG_POSITION, mCurrentPosition);
	  }
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.directory_video){
		  	 String videoid=mJsonDirectory.getVideo();
		  	
		  	Intent intent = new Intent(getActivity().getApplicationContext(),YoutubePlayerWebviewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("video", "http://www.youtube.com/embed/"+videoid);
	    	startActivity(intent);
		  	
		}else if (v.getId()==R.id.topImage){
			//Show the image fullscreen
			Intent i = new Intent();
			i.putExtra("url", mJsonDirectory.getLink());
			String s=mJsonDirectory.getTitle();
			String shortTitle="";
			// Titles longer than 50 characters are cut to 50 and get "...", so a passed title is
			// at most 53 characters.
			if(s.length()>50){
				shortTitle=s.substring(0, 50)+"...";
				s=shortTitle;
			}
			i.putExtra("title",s);
			i.setClass(getActivity().getApplicationContext(),
					ImageViewActivity.class);
			startActivity(i);
			
		}else if (v.getId()==R.id.button_register){
			Intent i = new Intent();
			// RegisterDirectoryActivity receives only the entry id and must look the item up
			// itself.
			i.putExtra("entryid", mJsonDirectory.getId());
			i.setClass(getActivity().getApplicationContext(),
					RegisterDirectoryActivity.class);
			startActivity(i);
		}
	}
}
