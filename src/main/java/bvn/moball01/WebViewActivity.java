/*
 * Shows a web page inside a fragment after checking connectivity, with a toast and a close when
 * offline. onCreate reads the URL, data, label and navigation flags from the launching intent's
 * extras unless a URL is already set. On first creation it then adds a WebViewFragment carrying
 * the URL and data to the content placeholder. onBackPressed steps back through the fragment's
 * history first. Once that history is used up, it opens the welcome or main menu screen according
 * to the flags, or falls back to the default back behaviour.
 */
package bvn.moball01;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import bvn.moball01.fragments.WebViewFragment;

public class WebViewActivity extends TemplateActivity {

    private WebViewFragment fragment;
    private String urlWebView;
    private Boolean mainWebView;
    private Boolean homeWebView;

    private String dataWebView;

    public String getDataWebView() {
        return dataWebView;
    }

    public void setDataWebView(String dataWebView) {
        this.dataWebView = dataWebView;
    }

    public String getUrlWebView() {
        return urlWebView;
    }

    public Boolean getMainWebView() {
        return mainWebView;
    }

    public void setUrlWebView(String urlWebView) {
        this.urlWebView = urlWebView;
    }

    public void setMainWebView(Boolean mainWebView) {
        this.mainWebView = mainWebView;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ConnectivityManager cm;
        NetworkInfo activeNetwork;
        boolean isConnected;
        cm = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as offline, so isConnected is false when no network exists
        // at all.
        isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        if(!isConnected){
            Toast.makeText(this, "Please turn on WIFI/3G", Toast.LENGTH_LONG).show();
            onBackPressed();
        }
        mainWebView = false;
        if(urlWebView == null) {
            Bundle extras = getIntent().getExtras();
            urlWebView = extras.getString("url");
            dataWebView = extras.getString("data");
            String label = extras.getString("label");
            // The main flag holds only when both extras are true, so main=true with
            // isSideMenu=false gives false, and a missing key reads as false.
            mainWebView = extras.getBoolean("main") && extras.getBoolean("isSideMenu");
            homeWebView = extras.getBoolean("home");
            setLABEL_TEXT(label);
        }
        // These flags can still be null here when a URL was set before onCreate and the extras
        // block was skipped.
        if(mainWebView == null){
            mainWebView = false;
        }
        if(homeWebView == null){
            homeWebView = false;
        }
        super.onCreate(savedInstanceState);

        if(findViewById(R.id.content_placeholder) != null){
            // On recreation the fragment manager restores the earlier fragment, so adding another
            // would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }
            fragment = new WebViewFragment();
            Bundle arg = new Bundle();
            arg.putString(WebViewFragment.URL_WEBVIEW, urlWebView);
            arg.putString(WebViewFragment.DATA_WEBVIEW, dataWebView);
            fragment.setArguments(arg);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_placeholder, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // no web fragment yet (e.g. called from onCreate without a connection): just close
        if(fragment == null){
            finish();
            return;
        }
        // Back handling goes on only when this fragment call returns true, and otherwise the press
        // has no effect.
        if(fragment.onChromeClientBackPressed()){
            if(fragment.canGoBack()) {
                fragment.goBack();
            }else{
                // Home takes precedence, so with both home and main true the welcome screen opens
                // rather than the main menu.
                if(homeWebView) {
                    Intent intent = new Intent();
                    intent.setClass(this, WelcomeActivity.class);
                    startActivity(intent);

                }else if(mainWebView){
                    Intent intent = new Intent();
                    intent.setClass(this, MainMenuActivity.class);
                    startActivity(intent);
                }else {
                    super.onBackPressed();
                }
            }
        }
    }

}
