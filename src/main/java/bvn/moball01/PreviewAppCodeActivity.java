package bvn.moball01;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.ConfigHandler;

import com.androidquery.AQuery;

/**
 * Loading screen that either asks for a preview AppCode or checks the configured app, with Retry
 * and Skip recovery buttons.
 */
public class PreviewAppCodeActivity extends FragmentActivity {

    CommonHelper commonHelper;
    ConfigHandler configHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_app_code);

        Bundle extras = getIntent().getExtras();
        Boolean needClearApp = false;
        if(extras !=null)
        {
            // getBoolean returns false when "clearApp" is absent, so the default is to keep app
            // data.
            needClearApp = extras.getBoolean("clearApp");
        }

        final AQuery aq = new AQuery(this);
        commonHelper = new CommonHelper(this);

        // Calculating screen resolution to decide layout size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // Progress bar in loading page.
        ProgressBar mProgress = aq.id(R.id.progressBar).getProgressBar();
        System.out.println("=================" + mProgress.getWidth() + "-" + mProgress.getHeight());
        // The 500x200 px box gets a top margin of screen height minus 200; on a 1920 px tall
        // screen that is 1720 px, so it sits at the bottom.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(500, 200);
        layoutParams.setMargins(0, height - 200, 0, 0);

        // Hide the loading warning sentence under the progress bar
        aq.id(R.id.progress_warning_sentence_1).clear();
        aq.id(R.id.progress_warning_sentence_2).clear();
        // Re-layout progress bar to the specific position
        aq.id(R.id.progressBar).getProgressBar().setLayoutParams(layoutParams);

        // Built only after the progress layout is set up, because the loading screen is shown
        // while ConfigHandler works.
        configHandler = new ConfigHandler(this, needClearApp);

        // If this AppCode is a preview App, let user input AppCode to join preview App.
        if (configHandler.isPreviewApp()) {
            //Set background with loading image
            aq.id(R.id.popup_preview_appcode).background(R.drawable.loading_background);
            aq.id(R.id.preview_appcode_popup).visibility(View.VISIBLE);
            final EditText previewText = (EditText) findViewById(R.id.preview_appcode_text);

            // Load previous appcode when user try to join another appcode
            previewText.setText(configHandler.getPreviousAppcode());

            // Clear preview app before getting new setting data
            configHandler.clearApp(true);

            // Listener when user press KeyboardGo
            previewText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // actionId 0 is the IME_NULL case, such as Enter on a hardware keyboard;
                    // either route runs the same submit click.
                    if ((actionId == R.id.preview_appcode_submit) || (actionId == EditorInfo.IME_NULL)) {
                        aq.id(R.id.preview_appcode_submit).click();
                        handled = true;
                    }
                    return handled;

                }
            });

            // Listener when user press Submit button.
            aq.id(R.id.preview_appcode_submit).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Hides the soft keyboard so it does not cover the loading screen.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(previewText.getWindowToken(), 0);

                    //Hide Previewcode Popup and go to Check Mobile App Background
                    aq.id(R.id.preview_appcode_popup).visibility(View.GONE);

                    //Show Loading Screen
                    aq.id(R.id.progress_layer).visibility(View.VISIBLE);

                    //Get Input Preview Appcode
                    String appcode = aq.id(R.id.preview_appcode_text).getText().toString();
                    // Uses the text as typed, with no empty check, to fetch the preview app.
                    configHandler.getPreviewApp(appcode);
                }
            });
        }
        //If this AppCode is not Preview App
        else {

            //Check mobile app in background.
            configHandler.checkBackground();
        }

        // Listener when user press Retry button.
        aq.id(R.id.btn_retry).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide Retry or Skip Button
                aq.id(R.id.layout_setting_retry).visibility(View.GONE);
                aq.id(R.id.btn_retry).visibility(View.GONE);

                // The button's tag selects which ConfigHandler step runs again.
                System.out.println("TAG: " + v.getTag().toString());
                //Decide which function to run based on mark(tag)
                if (v.getTag() == "checkBackground") {
                    configHandler.checkBackground();
                } else if (v.getTag() == "checkVersion" || v.getTag() == "checkVersionUpdate") {
                    configHandler.checkVersion();
                } else if (v.getTag() == "getPreviewApp") {
                    // Retries with the stored previous AppCode rather than the text field.
                    configHandler.getPreviewApp(configHandler.getPreviousAppcode());
                } else if (v.getTag() == "getAppResources") {
                    configHandler.getAppResources(configHandler.getPreviousConfigString(), configHandler.getPreviousAppcode());
                }

            }
        });

        // Listener when user press Skip button.
        aq.id(R.id.btn_skip).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide Retry or Skip Button
                aq.id(R.id.layout_setting_retry).visibility(View.GONE);

                //Open the app
                if (v.getTag() == "checkVersionUpdate") {
                    // Only the "checkVersionUpdate" tag opens the app; for other tags Skip just
                    // hides the retry layout.
                    configHandler.openApp();
                }
            }
        });
    }

    /**
     * Back is ignored so the user cannot leave during setup.
     */
    @Override
    public void onBackPressed() {
    }

}
