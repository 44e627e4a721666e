/*
 * Draws a row of page-indicator circles, one per page, with the current page white and every other
 * page grey; both counts are fixed at construction.
 */
package bvn.moball01.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import bvn.moball01.R;

public class PaginationCircleAdapter extends BaseAdapter {
	
	private Activity activity;
	/**
	 * The number of circles that getCount reports.
	 */
	private int numberOfPages;
	private int currentPage;
	
	public PaginationCircleAdapter(Activity a, int totalPage,int currentPages) {
		
		this.activity = a;
		this.currentPage = currentPages;
		this.numberOfPages = totalPage;
	}

	@Override
	public int getCount() {
		return numberOfPages;
	}

	@Override
	public String getItem(int pos) {
		// Returns a label such as "place2" for position 2; getItemId returns 0 for every item.
		return "place"+pos;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if (convertView == null) {
			LayoutInflater inflater = this.activity.getLayoutInflater();
			// Inflated only when no recycled view is offered.
			view = inflater.inflate(R.layout.icon_pagination_circle, null);
		}
		
		// The current page's circle is set to white. The others are set to the layout's grey, as a
		// recycled view may have drawn the current page.
		if (pos == currentPage) {
			ImageView img = (ImageView) view.findViewById(R.id.iconPagination);
			img.setBackgroundResource(R.drawable.circle_white);
		} else {
			view.findViewById(R.id.iconPagination).setBackgroundResource(R.drawable.circle_grey);
		}
		
		return view;
	}

}
