/*
 * Splash screen that shows the configured logo and background, can hide the powered-by label, and
 * adds a sponsor fragment. When its slide animation ends it waits 500 ms and opens the main menu
 * or the login screen, based on theme, sign-in settings and whether a user is stored. Outside the
 * preview app it starts push registration and its receivers when online. On newer SDKs it also
 * monitors one beacon region per stored beacon, and entry and exit events go through
 * startPopupIbeacon. That method checks a local cooldown when offline or asks the server when
 * online, and postNotification then records each shown message on the server or in the local
 * queue. Receivers are registered in onCreate and onResume and dropped in onPause, and the beacon
 * service connects in onResume and disconnects in onDestroy.
 */
package bvn.moball01;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import bvn.moball01.datahandler.DBIbeacon;
import bvn.moball01.datahandler.DBMsgQueue;
import bvn.moball01.datahandler.DBUser;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.fragments.SponsoredFragment;
import bvn.moball01.helper.CommonHelper;
import bvn.moball01.helper.CustomText;

import com.androidquery.AQuery;
import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends FragmentActivity {
    /**
     * Created in onCreate and read by every lifecycle method, callback and the navigation
     * runnable, so none of them may run before onCreate has set it.
     */
    private CommonHelper commonHelper;

    //Estimote Beacon

    private BeaconManager beaconManager;
    /**
     * Set only in onCreate's beacon branch; onResume, onDestroy and postNotification use it under
     * the same SDK test.
     */
    private NotificationManager notificationManager;
    /**
     * Starts as a region covering the whole UUID with no major or minor; onResume replaces it with
     * one region per stored beacon.
     */
    private Region region;
    private static final String TAG = "Estimote Debug";
    /**
     * Shared by every monitored region and sent to the server as the "uuid" parameter.
     */
    private static final String ESTIMOTE_PROXIMITY_UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
    /**
     * Used as the Toast context inside the HTTP callbacks, where this refers to the response
     * handler.
     */
    private Activity thisActivity;
    private static final int NOTIFICATION_ID = 123;
    /**
     * Bound to the main looper so the delayed navigation runs on the UI thread; onPause removes
     * any pending post.
     */
    private final Handler myHandler = new Handler(Looper.getMainLooper());


    /**
     * Receives the push library's registration broadcasts and routes them through the same extra
     * checks as launch intents.
     */
    BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {
            checkMessage(intent);
        }
    };

    /**
     * Both action names are prefixed with the package name, so the push library's broadcasts for
     * this package match these filters.
     */
    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(getPackageName()
                + ".action.PUSH_MESSAGE_RECEIVE");

        registerReceiver(mReceiver, intentFilter);

        registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName()
                + "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
    }

    /**
     * A network that is still connecting counts as online; there must be no active network, or one
     * that is neither connected nor connecting, to return true.
     */
    private boolean isOffline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    /**
     * Each receiver is unregistered in its own try block, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, for example when the device
     * was offline at registration; one failure must not skip the other.
     */
    public void unregisterReceivers() {
        // Unregister receivers on pause
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
        @Override
        protected void onMessageReceive(Intent intent) {
            // Logs only the JSON payload extra; the extras bundle is read without a null check.
            showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
        }
    };

    /**
     * A null intent is ignored. The extras are tested in a fixed order and only the first one
     * present is reported, then the matching extra is cleared from the activity's current intent.
     */
    private void checkMessage(Intent intent) {
        if (null != intent) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
            } else if (intent.hasExtra("REGISTER_EVENT")) {
                showMessage("register");
            } else if (intent.hasExtra("UNREGISTER_EVENT")) {
                showMessage("unregister");
            } else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
                showMessage("register error");
            } else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
                showMessage("unregister error");
            }
            resetIntentValues();
        }
    }

    private void showMessage(String message) {
        System.out.println("Pushwoosh: " + message);
    }

    /**
     * Removes only the first event extra found, in the same order checkMessage tests them, so
     * checking the same intent again does not report that event a second time.
     */
    private void resetIntentValues() {
        Intent mainAppIntent = getIntent();
        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
            mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }
        //update new intent
        setIntent(mainAppIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // In the preview app or offline, the new intent is not stored, so getIntent keeps
        // returning the earlier one.
        if (commonHelper.isPreviewApp() || isOffline()) return;
        setIntent(intent);
        checkMessage(intent);
    }

    /**
     * Chooses the screen after the splash. For a non-bike-shop theme, or a bike-shop theme with
     * sign-in type 1, the main menu opens directly when neither Facebook nor Twitter sign-in is
     * enabled; otherwise it opens only if a current user is stored, else the login screen. Any
     * other bike-shop sign-in type always needs a stored user: for example, a bike-shop theme with
     * sign-in type 2 and no user opens login.
     */
    private Runnable mMyRunnable = new Runnable()
    {
        @Override
        public void run() {


            if((commonHelper.checkThemeBikeShop() && commonHelper.checkThemeSigninType() == 1) || !commonHelper.checkThemeBikeShop()) {
                if(!commonHelper.checkSignInWithFacebook() && !commonHelper.checkSignInWithTwitter()) {
                    startMainMenuActivity();
                }
                else {

                    // The stored current user stands for an earlier sign-in; null sends the user
                    // to login.
                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                    DBUser user = db.getCurrentUser();
                    if (user != null) {
                        startMainMenuActivity();
                    }
                    else {
                        startLoginActivity();

                    }
                }

            }
            else
            {
                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                DBUser user = db.getCurrentUser();
                if(user != null) {
                    startMainMenuActivity();
                }
                else
                {
                    startLoginActivity();

                }


            }

        }
    };
    /**
     * Beacon code runs only when SDK_INT is strictly greater than this value, API 18, so API 18
     * devices skip it.
     */
    private int minSDK=Build.VERSION_CODES.JELLY_BEAN_MR2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        thisActivity = this;



        commonHelper = new CommonHelper(this);

        // Only the exact string "1" hides the label; any other value keeps it visible.
        if (commonHelper.getHidePowerBy().equals("1")) {
            CustomText powerby = (CustomText) findViewById(R.id.powerby);
            if (powerby != null)
                powerby.setVisibility(View.GONE);
        }

        final DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        AQuery aq = new AQuery(this);

        // A missing setting leaves the image that the layout declares.
        if(db.getSetting("IconAppLogoSplash") != null){
            aq.id(R.id.splash_logo).image(commonHelper.getImageInternal(db.getSetting("IconAppLogoSplash").getValue(), "mainLogo"));
        }
        if(db.getSetting("IconBackground") != null){
            aq.id(R.id.imageFadeOut).image(commonHelper.getImageInternal(db.getSetting("IconBackground").getValue(), "background"));
        }
        else
            System.out.println("================ No IconBackground");

        // When recreated from saved state, the FragmentManager restores the sponsor fragment itself.
        if (findViewById(R.id.sponsor_placeholder) != null && savedInstanceState == null) {
            // Fragment placement only happens on a fresh start; see the comment above about
            // restored state.
            SponsoredFragment sponsoredFragment = new SponsoredFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sponsor_placeholder,sponsoredFragment).commit();
        }

        //PUSHWOOSH
        if (!commonHelper.isPreviewApp()) {
            // Push setup needs a connection at creation time. An instance created offline never
            // constructs a PushManager, although onResume may still register the receivers later.
            if (!isOffline()) {
                registerReceivers();


                // The push app code and project id come from the helper's configuration; onStartup
                // then performs the library's registration for this activity.
                PushManager pushManager = new PushManager(this, commonHelper.getPushWooshAppCode(), commonHelper.getGoogleProjectId());
                pushManager.startTrackingGeoPushes();
                //Register receivers for push notifications
                pushManager.onStartup(this);

                // Handles an event extra carried by the intent that launched the activity.
                checkMessage(getIntent());
            }

            // This only attaches the region listener; monitoring does not start until onResume
            // connects the beacon service.
            if (Build.VERSION.SDK_INT> minSDK) {
            /*
             * Initializes a new BeaconManager instance.
             */
            region = new Region("regionId", ESTIMOTE_PROXIMITY_UUID, null, null);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            beaconManager = new BeaconManager(this);

            System.out.println("list ibeacons" + db.getAllIbeacons().size());
            beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {

                @Override
                public void onEnteredRegion(Region region, List<Beacon> list) {

                    System.out.println("entered region");
                    System.out.println(region.toString());
                    System.out.println(region.getProximityUUID().toUpperCase());
                    System.out.println(region.getMajor());


                    System.out.println("number of beacons" + list.size());
                    // Each beacon seen is keyed as "major/minor", for example major 100 and minor
                    // 7 give "100/7". A popup starts only when commonHelper.checkIbeaconStored
                    // accepts that key.
                    for (Beacon beacon : list) {

                        int major = beacon.getMajor();
                        int minor = beacon.getMinor();
                        String zone = "entering";

                        if (commonHelper.checkIbeaconStored(String.valueOf(major) + "/" + String.valueOf(minor))) {
                            try {
                                startPopupIbeacon(major, minor, zone);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                @Override
                public void onExitedRegion(Region region) {

                    System.out.println("exit region");
                    System.out.println(region.toString());
                    // The stored value is reset to "/" before the key of the exited beacon is
                    // checked.
                    commonHelper.saveIbeaconStored("/");
                    int major, minor;
                    String zone = "leaving";
                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                    // The exited region's major and minor select the stored row; a region with no
                    // matching row ends the callback.
                    DBIbeacon ibeacon = db.getIbeacon(region.getMajor(), region.getMinor());
                    if (ibeacon == null) return;
                    // Stored major and minor are strings; a non-numeric value throws
                    // NumberFormatException here.
                    major =  Integer.parseInt(ibeacon.getMajor());
                    minor = Integer.parseInt(ibeacon.getMinor());

                    if (commonHelper.checkIbeaconStored(String.valueOf(major) + "/" + String.valueOf(minor))) {
                        try {

                            startPopupIbeacon(major, minor, zone);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

            }
        }


        //Start animation

        animeBackground();



    }



    /**
     * Each call restarts the overlay slide. When it ends, the overlay is made fully transparent
     * and navigation is scheduled 500 ms later, so navigation happens only after an animation has
     * run to its end.
     */
    private void animeBackground(){
        final ImageView overlayBacckground= (ImageView)findViewById(R.id.imageOverlay);
        //Add animation for img background
        Animation slideTopToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom);

        slideTopToBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                overlayBacckground.setAlpha(0);
                myHandler.postDelayed(mMyRunnable, 500);
            }
        });

        overlayBacckground.startAnimation(slideTopToBottom);
    }
    /**
     * Starts login activity.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void startMainMenuActivity() {
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The animation restarts on both pause and resume. A navigation still pending is dropped
        // here; the run started on resume schedules it again.
        animeBackground();
        // Removing the runnable keeps a pending navigation from firing while the activity is
        // paused.
        myHandler.removeCallbacks(mMyRunnable);
        // The preview app never registered receivers, so there is nothing to unregister.
        if (commonHelper.isPreviewApp()) return;
        unregisterReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animeBackground();
        if (commonHelper.isPreviewApp()) return;
        // Registration here mirrors onCreate, so receivers dropped in onPause are restored on
        // return.
        if (!isOffline()) {
            registerReceivers();
        }

        // The preview app already returned above, so notificationManager and beaconManager, built
        // in onCreate under the same SDK test, are set here. Returning to the screen clears this
        // app's posted notifications.
        if(Build.VERSION.SDK_INT> minSDK) {
            notificationManager.cancelAll();
            beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
                @Override
                public void onServiceReady() {
                    try {
                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                        // Monitoring starts only once the service reports ready, one region for
                        // each stored beacon row.
                        List<DBIbeacon> ibeacons = db.getAllIbeacons();
                        for (DBIbeacon ibeacon : ibeacons) {
                            // One region is monitored per stored beacon, each with an identifier of
                            // its own, as a region replaces any monitored one of the same
                            // identifier. The field keeps only the last region created.
                            region = new Region("regionId" + ibeacon.getId(), ESTIMOTE_PROXIMITY_UUID, Integer.parseInt(ibeacon.getMajor()), Integer.parseInt(ibeacon.getMinor()));
                            beaconManager.startMonitoring(region);


                        }


                    } catch (RemoteException e) {
                        // A failed start only logs; beacons registered before the failure stay
                        // monitored.
                        Log.d(TAG, "Error while starting monitoring");
                    }
                }
            });
        }

    }


    /**
     * Back press is ignored on this screen: without a call to super the activity is not finished.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onDestroy() {
        // Beacon monitoring is only set up outside the preview app
        if(Build.VERSION.SDK_INT> minSDK && beaconManager != null) {
            notificationManager.cancelAll();
            beaconManager.disconnect();
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    public void postNotification(String title, String message,String remote_page,int ibeaconID) {

        // Shows a beacon notification and then records it. A non-empty remote_page opens the web
        // view with that page over a built back stack. An empty one brings this activity back as
        // single top, so an instance already on top receives it through onNewIntent. The beacon id
        // is also the notification id, so a new notification for the same beacon replaces the
        // earlier one.
        if(Build.VERSION.SDK_INT> minSDK) {
            PendingIntent pendingIntent;
            if(remote_page.length()>  0){
                Intent resultIntent = new Intent(this, WebViewActivity.class);
                resultIntent.putExtra("label", title);
                resultIntent.putExtra("url", remote_page);
                resultIntent.putExtra("home", true);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // addParentStack adds the parent activities that the manifest declares for this
                // class before the web view intent.
                stackBuilder.addParentStack(WelcomeActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                // The beacon id is the request code, so each beacon's notification keeps its own
                // extras (label, url): extras are not part of PendingIntent matching.
                pendingIntent =
                        stackBuilder.getPendingIntent(
                                ibeaconID,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
            }
            else {
                Intent resultIntent = new Intent(this, WelcomeActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pendingIntent = PendingIntent.getActivities(this, ibeaconID,
                        new Intent[]{resultIntent},
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }


            android.app.Notification.Builder builder = new android.app.Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent);

            //send the notification!
            android.app.Notification notification = builder.build();
            // Defaults are added after build, so vibration, sound and lights are OR'd into the
            // built notification.
            notification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
            notification.defaults |= android.app.Notification.DEFAULT_SOUND;
            notification.defaults |= android.app.Notification.DEFAULT_LIGHTS;
            // Recording happens after posting: offline messages go straight to the local queue,
            // online ones to the server, and a failed post falls back to the queue.
            notificationManager.notify(ibeaconID, notification);

            if(isOffline()){
                saveMessageToDB(title, message, remote_page);
            }
            else {
                saveMessageToServer(title,message,remote_page);
            }

        }
    }

    /**
     * Queues the message locally with its title, text and page; the id, read flags and other
     * columns are left to DBMsgQueue and the database handler.
     */
    private void saveMessageToDB(String title, String message, String remote_page) {

        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        DBMsgQueue msgQueue = new DBMsgQueue();
        msgQueue.setTitle(title);
        msgQueue.setMessage(message);
        msgQueue.setUrl(remote_page);

        db.addDBMsgQueue(msgQueue);
    }

    /**
     * Posts the shown message with the current editor and device id to the inbox endpoint of the
     * current API server.
     */
    public void saveMessageToServer(String title, String message, String remote_page) {


        RequestParams params = new RequestParams();

        params.put("title",title);
        params.put("message",message);
        params.put("remote_page",remote_page);

        params.put("editor", commonHelper.getCurrentEditor());

        params.put("deviceid", commonHelper.getDeviceId());

        AsyncHttpClient client = new AsyncHttpClient();

        String api = commonHelper.getCurrentApiServer() + "/api/inbox/saveibeacon";

        client.post(api, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject mainObject) {

                try {
                    System.out.println("SAVE IBEACON: " + mainObject.toString());

                    // A body without a "success" field throws JSONException here, which is caught
                    // and printed.
                    int success = mainObject.getInt("success");

                    if (success == 1) {

                        int messageid = mainObject.optInt("messageid");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            // A failed post is kept in the local message queue, as offline.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                saveMessageToDB(title, message, remote_page);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                saveMessageToDB(title, message, remote_page);
            }
        });

    }
    /**
     * Decides whether a beacon event becomes a notification, for zone "entering" or "leaving".
     * Offline, a local cooldown check gates a notification built from the stored row, and that
     * zone's last-sent time is then saved. Online, the server decides, using the stored last-sent
     * time, and sends back the text to show.
     */
    protected void startPopupIbeacon(int xmajor, int xminor, String xzone) throws JSONException {

        int major, minor;


        major = xmajor;
        minor = xminor;
        Date now  = new Date();

        // Offline, a notification is posted only when checkCooldown returns true for this zone,
        // major and minor.
        if (isOffline()) {

            if(!commonHelper.checkCooldown(xzone, major, minor)){
                System.out.println("because of cooldownnnnnnnnnnnnnnnnnnnnn");
            }
            else {
                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                DBIbeacon ibeacon = db.getIbeacon(xmajor,xminor);
                if(ibeacon != null){
                    System.out.println("---------push noti offline");
                    postNotification(ibeacon.getTitle(),ibeacon.getMessage(xzone),ibeacon.getUrl(),ibeacon.getId());
                    // The last-sent time is stored in milliseconds under the zone key and written
                    // back to the row.
                    ibeacon.setLastSent(xzone,String.valueOf(now.getTime()));
                    db.updateDBIbeacon(ibeacon);
                }


            }

            return;
        }

        final DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        final DBIbeacon ibeacon = db.getIbeacon(xmajor,xminor);
        final String zone = xzone;
        // As offline, a beacon with no stored row posts nothing.
        if (ibeacon == null) return;
        System.out.println("ibeacon-------" + ibeacon.getId());

        RequestParams params = new RequestParams();

        params.put("uuid",ESTIMOTE_PROXIMITY_UUID);
        params.put("major",String.valueOf(major));
        params.put("minor",String.valueOf(minor));

        params.put("username", commonHelper.getCurrentEditor());


        params.put("zone", xzone);

        params.put("deviceID","sampleDevice");

        //-------
        String lastSent = "";
        // The last-sent value is a JSON object keyed by zone. A missing key throws JSONException
        // to the caller, which prints it, and a non-numeric value throws NumberFormatException,
        // which is not caught.
        JSONObject obj = new JSONObject(ibeacon.getLastSent());

        lastSent = obj.getString(xzone);

        System.out.println(xzone + "--" + lastSent);
        // Milliseconds are sent as whole seconds: for example "123456" becomes 123.
        long last = Long.parseLong(lastSent)/1000;
        params.put("lastsent",String.valueOf(last));

        System.out.println("--------" + String.valueOf(Long.parseLong(lastSent)) + "-------" +String.valueOf(Long.parseLong(lastSent)/1000));


        //----

        AsyncHttpClient client = new AsyncHttpClient();

        String api = commonHelper.getCurrentApiServer() + "/api/moball/ibeacon";

        // The server reply drives the notification. Only success 1 with a non-empty "content"
        // array posts one, using the first entry; any other success value is logged.
        client.post(api, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject mainObject) {

                try {
                    System.out.println("IBEACON: " + mainObject.toString());

                    int success = mainObject.getInt("success");
                    System.out.println("----------" + success);

                    if (success == 1) {

                        JSONArray data = mainObject.getJSONArray("content");
                        if (data.length() > 0){
                            JSONObject content = data.getJSONObject(0);

                            if(content != null){

                                Date now  = new Date();
                                // The zone's last-sent time is saved before the notification is
                                // posted, so the next request reports this send.
                                ibeacon.setLastSent(zone,String.valueOf(now.getTime()));
                                long id = db.updateDBIbeacon(ibeacon);
                                System.out.println("vvvvvvvv" + ibeacon.getLastSent());
                                String title = content.optString("title");
                                String message = content.optString("message");
                                String remote_page = "";


                                // A missing or malformed "remote_page" array leaves the page
                                // empty, which makes postNotification reopen this screen instead
                                // of the web view.
                                try{
                                    JSONArray remotePage = content.getJSONArray("remote_page");
                                    if(remotePage.length() > 0) {
                                        remote_page = remotePage.optString(0);
                                    }
                                }
                                catch(Exception e){
                                }

                                postNotification(title,message,remote_page,ibeacon.getId());
                            }
                        }
                    }
                    else {
                        System.out.println("because of cooldownnnnnnnnnnnnnnnnnnnnn");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {

                // Status 0 means no HTTP response arrived. The class is compared exactly, so
                // subclasses such as UnknownHostException match none of these branches and only
                // get logged.
                if (statusCode == 0) {
                    if (error.getClass().equals(IOException.class)) {
                        Toast.makeText(thisActivity, "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
                    } else if (error.getClass().equals(MalformedURLException.class)) {
                        Toast.makeText(thisActivity, "", Toast.LENGTH_LONG).show();
                    } else if (error.getClass().equals(ConnectTimeoutException.class) || error.getClass().equals(SocketTimeoutException.class)) {
                        Toast.makeText(thisActivity, "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
                    }
                }
                System.out.println("CODE ERROR: " + statusCode);
                System.out.println("error:" + error.getCause() + " // " + error.getClass() + " // " + error.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // Same handling as the JSON overload, used when the error body is not JSON.
                if (statusCode == 0) {
                    if (e.getClass().equals(IOException.class)) {
                        Toast.makeText(thisActivity, "Please turn on WIFI/3G.", Toast.LENGTH_LONG).show();
                    } else if (e.getClass().equals(MalformedURLException.class)) {
                        Toast.makeText(thisActivity, "", Toast.LENGTH_LONG).show();
                    } else if (e.getClass().equals(ConnectTimeoutException.class) || e.getClass().equals(SocketTimeoutException.class)) {
                        Toast.makeText(thisActivity, "Connection timed out. Device cannot connect to server, please try again later.", Toast.LENGTH_LONG).show();
                    }
                }
                System.out.println("CODE ERROR: " + statusCode);
                System.out.println("error:" + e.getCause() + " // " + e.getClass() + " // " + e.getMessage());
            }

        });
    }

}
