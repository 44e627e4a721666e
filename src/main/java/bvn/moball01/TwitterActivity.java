/*
 * WebView screen for Twitter, with its title and URL taken from string resources and set before
 * the base onCreate runs.
 */
package bvn.moball01;

import android.os.Bundle;

public class TwitterActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLABEL_TEXT(getString(R.string.title_activity_twitter));
        setUrlWebView(getString(R.string.twitter_url));
        super.onCreate(savedInstanceState);
    }
}
