package bvn.moball01.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bvn.moball01.R;

/**
 * One page of the profile's tweet pager: the text of one tweet.
 */
public class TwitterFragment extends Fragment {
	private static final String ARG_STATUS = "status";

	// used by the pager when it restores its pages
	public TwitterFragment() {
	}

	public TwitterFragment(String status) {
		Bundle args = new Bundle();
		args.putString(ARG_STATUS, status);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.twitter_pager, container, false);
		TextView status = (TextView) view.findViewById(R.id.contentStatus);
		status.setText(getArguments().getString(ARG_STATUS));
		return view;
	}
}
