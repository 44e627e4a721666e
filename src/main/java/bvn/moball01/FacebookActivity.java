/*
 * Web view screen preset with the Facebook title and URL string resources before WebViewActivity's
 * onCreate runs.
 */
package bvn.moball01;

import android.os.Bundle;

public class FacebookActivity extends WebViewActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setLABEL_TEXT(getString(R.string.title_activity_facebook));
		setUrlWebView(getString(R.string.facebook_url));
		super.onCreate(savedInstanceState);
	}
}
