package bvn.moball01;

import android.os.Bundle;

/**
 * Plays a YouTube video: the embed page passed in the "video" extra is shown in the web view
 * screen, whose chrome client takes the player fullscreen.
 */
public class YoutubePlayerWebviewActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so WebViewActivity loads this URL instead of reading "url".
		setLABEL_TEXT(getString(R.string.title_activity_videos));
		setUrlWebView(getIntent().getStringExtra("video"));
		super.onCreate(savedInstanceState);
	}
}
