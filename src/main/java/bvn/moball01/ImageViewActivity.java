/*
 * Full-screen image viewer. It loads the "url" extra into an ImageView with AQuery and puts the
 * "title" extra in a text view. The title, a line and a done button are placed from the window
 * size so they sit near the bottom and right edges, and the done button finishes the activity.
 * Unlike the other screens here it extends FragmentActivity directly.
 */
package bvn.moball01;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bvn.moball01.helper.CustomButton;
import bvn.moball01.helper.CustomText;

import com.androidquery.AQuery;

public class ImageViewActivity extends FragmentActivity 
		implements android.view.View.OnClickListener
{
	private AQuery aq;	
	private String url;
	
	public String geturl()
	{
		return url;
	}
	
	public void seturl(String _url)
	{
		url = _url;
	}
	
	private String title;
	
	public String gettitle()
	{
		return title;
	}
	
	public void settitle(String _title)
	{
		title = _title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);		
		
		int win_w = 0;  
		int win_h = 0;  
		
		Display display = getWindowManager().getDefaultDisplay(); 
		// Display.getSize needs API 13 (HONEYCOMB_MR2); older devices fall back to getWidth and
		// getHeight.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
		    Point size = new Point();
		    display.getSize(size);
		    win_w = size.x;
		    win_h = size.y;

		}else{
		    win_w = display.getWidth();
		    win_h = display.getHeight();
		}
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		FragmentTransaction transactions = getSupportFragmentManager().beginTransaction();
		
		Bundle b = getIntent().getExtras();	
		
		ImageView fullscreen = (ImageView) findViewById(R.id.detail_fullscreen);
		CustomText contenttitle = (CustomText) findViewById(R.id.detail_title);
		TextView contentline = (TextView) findViewById(R.id.detail_line_title);
		CustomButton done = (CustomButton) findViewById(R.id.detail_done);
		
		contenttitle.setText(b.getString("title"));				
		contentline.setX(20);
		// Offsets are dp times density. On a 1280 px high window at density 2, the line sits at
		// 1280 − 134 = 1146 px and the title 40 px higher, at 1106.
		contentline.setY(win_h - 67 * metrics.density);		
		contenttitle.setX(20);
		contenttitle.setY(win_h - 87 * metrics.density);
		// The translation is relative to the button's layout position: with the same numbers it
		// moves by 134 − 640 = −506 px. On a 720 px wide window the X position is 720 − 20 − 100 =
		// 600.
		done.setTranslationY(67 * metrics.density - win_h /2);
		done.setX(win_w - 20 - 50 * metrics.density);
		done.bringToFront();
		done.setOnClickListener(this);
		
		aq = new AQuery(this);
		aq.id(fullscreen).image(b.getString("url"));
		
		transactions.commit();
	}
	
	@Override
	public void onClick(View v) 
	{
		finish();
	}
}
