package bvn.moball01.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import bvn.moball01.R;
import bvn.moball01.helper.CommonHelper;

import com.androidquery.AQuery;

/**
 * Action bar fragment. The label and toggles come from its arguments and are applied in onStart,
 * once the view exists. Menu clicks are forwarded to the host activity.
 */
public class ActionbarFragment extends Fragment implements  View.OnClickListener{
	
	public static String LABEL_TEXT="Label";
	public static String BACKGROUND_DARK="toggleBackground";
	public static String NO_BACK_ICON="toggleBackIcon";
	private AQuery aq;
	
	OnMenuDrawerListener mCallback;

	// Container Activity must implement this interface
	public interface OnMenuDrawerListener {
	    public void onMenuSelected();
	}
 
/**
* On attach to activity, set the OnMenuDrawerListener so that the
* action bar can tell the activity to toggle the menu
*/
	@Override
	public void onAttach(Activity activity) {
	    try {
	    	// The host should implement OnMenuDrawerListener. If the cast fails, only a message is
	    	// printed and mCallback is left unset, so the menu icon does nothing.
	    	mCallback = (OnMenuDrawerListener) activity;
	    } catch (ClassCastException e) {
	    	System.out.println(activity.toString() + " must implement OnMenuDrawerListener");
	        
	    }
	    super.onAttach(activity);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	CommonHelper ch = new CommonHelper(getActivity());
        View v = inflater.inflate(R.layout.actionbar_layout, container, false);
        // aq is bound to this fragment's view, so updateLabel and the toggles only work after
        // onCreateView has run.
        aq= new AQuery(v);
        
        if (ch.checkThemeBikeShop()){
        	aq.id(R.id.background_actionbar).backgroundColor(Color.rgb(15, 37, 43));
        }
        aq.id(R.id.icon_back).clicked(this);
        aq.id(R.id.icon_menu).clicked(this);
        aq.id(R.id.label).getTextView().setAllCaps(true);
        
        return v;
    }
 
	@Override
	public void onStart() {
	    super.onStart();
	    Bundle args = getArguments(); 
	    
	    // A missing boolean key reads as false, so the back icon and background keep their layout
	    // defaults.
	    if (args != null) {
	        // Set the label text and toggles from the arguments
	    	updateLabel(args.getString(LABEL_TEXT));
	    	toggleBackicon(args.getBoolean(NO_BACK_ICON));
	    	toggleBackground(args.getBoolean(BACKGROUND_DARK));
	    } 
	}
 
	public void updateLabel(String label) {
		aq.id(R.id.label).text(label);
	}
	
	public void toggleBackground(Boolean value) {
		// This only ever applies the change. Passing false leaves the current background as it is
		// and never reverts it.
		if (value){
			aq.id(R.id.background_actionbar).background(R.drawable.dark_transparent);
		}
	}
	
	public void toggleBackicon(Boolean value) {
		if (value){
			aq.id(R.id.icon_back).visibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewid=v.getId();
		if(viewid==R.id.icon_back) {
			//Go back
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.drawable.image_click));
			getActivity().onBackPressed();
		}else if(viewid==R.id.icon_menu) {
			//Toggle the menu
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.drawable.image_click));
			if (mCallback != null)
				mCallback.onMenuSelected();
		}
		
	}
}
