/*
 * Main screen of the chat app, built around bottom navigation. A timer repeatedly calls
 * GetMsgslikes, which fetches the conversation and like lists from the server and stores them in
 * parallel public JSONArray fields. From that data it raises or cancels notifications, sets the
 * messages badge and tab titles, and refreshes the two list fragments' adapters when their views
 * exist. Alongside this it keeps the device location in Globals, checks and buys subscriptions
 * through IabHelper, and shows one native ad to non-subscribers. onCreate stops early when no user
 * name is stored; the poll timer is started in onCreate, cancelled in onStop and restarted in
 * onResume.
 */
package com.bradetro.chat;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adivery.sdk.AdiveryNativeAdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.bradetro.chat.util.IabHelper;
import com.bradetro.chat.util.IabResult;
import com.bradetro.chat.util.Inventory;
import com.bradetro.chat.util.Purchase;

import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import com.android.volley.DefaultRetryPolicy;
import ir.tapsell.plus.TapsellPlus;
import com.android.volley.toolbox.StringRequest;
import ir.tapsell.plus.MessagesPollTimer;
import ir.tapsell.plus.NativeAdListener;
import ir.tapsell.plus.FusedLocationCallback;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;
import com.android.volley.RequestQueue;
import ir.tapsell.plus.ChatApiRequest;
import com.android.volley.toolbox.Volley;

import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
    /**
     * The system keys the notification channel by this ID, so changing it creates a separate
     * channel and the user's settings for the old one no longer apply.
     */
    private final String CHANNEL_ID = "mChannelId";

    private BottomNavigationView navView;
    /**
     * Badge on the messages navigation item, created in onCreate; GetMsgslikes sets its number and
     * visibility on every successful poll.
     */
    private BadgeDrawable badge;
    private RequestQueue requestQueue;
    /**
     * Holds the latest poll request so onDestroy can cancel it even if it is still in flight.
     */
    private StringRequest stringRequestGetMsgslikes;
    /**
     * Set up by CheckSubscription and replaced by purchase; onActivityResult hands request code
     * 100 to whichever helper is current, and onDestroy disposes it.
     */
    private IabHelper mHelper;
    SharedPreferences preferences;
    /**
     * Parallel per-conversation arrays: index i in every _m array describes the same conversation.
     * Each successful poll replaces them all, and they start empty so readers see length 0 before
     * the first response.
     */
    public JSONArray users_m = new JSONArray();
    public JSONArray names_m = new JSONArray();
    public JSONArray profiles_m = new JSONArray();
    public JSONArray lastmsgs_m = new JSONArray();
    public JSONArray lastmsgids_m = new JSONArray();
    public JSONArray lastmsgtimes_m = new JSONArray();
    public JSONArray lstseconds_m = new JSONArray();
    public JSONArray unreads_m = new JSONArray();
    public JSONArray isonlines_m = new JSONArray();
    /**
     * Parallel per-like arrays, indexed like the _m arrays and replaced in the same poll.
     */
    public JSONArray users_l = new JSONArray();
    public JSONArray names_l = new JSONArray();
    public JSONArray profiles_l = new JSONArray();
    public JSONArray likeids_l = new JSONArray();
    public JSONArray liketimes_l = new JSONArray();
    public JSONArray lkseconds_l = new JSONArray();
    public JSONArray isreads_l = new JSONArray();
    public JSONArray isonlines_l = new JSONArray();
    /**
     * Server flag from the last poll, passed through to the conversation list adapter.
     */
    public boolean usesocket = false;
    /**
     * The timer is given this activity; it is started in onCreate, cancelled in onStop and
     * onDestroy, and restarted in onResume.
     */
    private final CountDownTimer countDownTimer = new MessagesPollTimer(this);
    // Follows the network location from onCreate; removed in onDestroy.
    private LocationListener locationListener;
    /**
     * Counts settings-resolution dialogs, so startLocationResolution offers to turn location on at
     * most once per activity instance.
     */
    int wantTurnonLocationNum = 0;
    /**
     * Counts location-permission dialogs, so the automatic prompt in StartRequestLocation appears
     * at most once per activity instance unless the user asks for it.
     */
    int wantRequestLocationNum = 0;

    /**
     * Registering a channel whose ID already exists only updates its name and description, so
     * calling this on every onCreate is harmless.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the early finish below, because setContentView runs on
        // every launch while the navigation setup that follows does not.
        setContentView(R.layout.activity_main);

        // Mode 0 is private mode. The same preferences file holds the per-notification tags
        // checked in ShowNotification and the AllowShowLocDld flag.
        preferences = getSharedPreferences("SNetworkPrefs", 0);
        requestQueue = Volley.newRequestQueue(this);

        createNotificationChannel();

        // With no stored user name the activity closes before navView, badge and the poll timer
        // are set up, so no poll ever runs against a missing badge.
        if(Globals.getMyUserName(this) == null) {
            finish();
            return;
        }


        navView = findViewById(R.id.nav_view);
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(navView, navController);
        badge = navView.getOrCreateBadge(R.id.navigation_messages);

        // "selected" is a menu position, not an item ID, and must be a valid index. For example
        // selected=1, selected2=1 and user2 set selects the second tab and then opens
        // NewChatActivity for that user on top.
        if(getIntent().getExtras()!=null) {
            int sel = getIntent().getExtras().getInt("selected",-1);
            if(sel!=-1) {
                navView.setSelectedItemId(navView.getMenu().getItem(sel).getItemId());

                int sel2 = getIntent().getExtras().getInt("selected2",-1);

                if(sel2==1) {
                    String user2 = getIntent().getExtras().getString("user2",null);

                    if(user2!=null) {
                        Intent intent = new Intent(this, NewChatActivity.class);
                        intent.putExtra("user2", user2);
                        startActivity(intent);
                    }
                }
            }
        }

        // Runs asynchronously; the stored subscription level is updated later, in
        // onSubscriptionInventory.
        CheckSubscription();

        // Only coarse permission is tested here, because the network provider needs no more than
        // that.
        if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Updates arrive at most every 60000 ms and only after a move of 10 m. The
                // listener is kept in a field so onDestroy can remove it.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Globals.setLongitude(MainActivity.this,String.valueOf(location.getLongitude()));
                        Globals.setLatitude(MainActivity.this,String.valueOf(location.getLatitude()));
                    }
                });
                // Seeds the stored coordinates at once, since the first listener callback may take
                // up to a minute or never come if the device stays still.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(location!=null) {
                    Globals.setLongitude(MainActivity.this, String.valueOf(location.getLongitude()));
                    Globals.setLatitude(MainActivity.this, String.valueOf(location.getLatitude()));
                }
            }
        }

        countDownTimer.start();

        // ShowAd reads the stored level before CheckSubscription has finished, so on this launch
        // an ad can still appear for a user whose subscription is about to be confirmed.
        ShowAd();

        if(!isAllowedPermissionNotifs())
            requestPermissionNotifs();
    }

    /**
     * Below API 33 there is no runtime notification permission, so this reports true.
     */
    private boolean isAllowedPermissionNotifs()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        return true; //notifications allowed by default if we're below Build.VERSION_CODES.TIRAMISU
    }

    /**
     * Uses request code 129; onRequestPermissionsResult handles only 86, so nothing further runs
     * after the user answers.
     */
    private void requestPermissionNotifs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS},129);
    }

    /**
     * Only when the stored subscription level is 0. nextInt(2) returns 0 or 1, so each launch uses
     * exactly one of the two ad views, with even odds.
     */
    private void ShowAd()
    {
        if(Globals.getSubscription(this) == 0) {


            Random random = new Random();
            int n = random.nextInt(2);

            ViewGroup adContainer = (ViewGroup) findViewById(R.id.adContainer);

            if(n == 0)
            {
                // The holder inflates native_ad_temp_1 into adContainer, and showNativeAd later
                // fills it.
                AdHolder adHolder = TapsellPlus.createAdHolder(this, adContainer, R.layout.native_ad_temp_1);


                TapsellPlus.requestNativeAd(MainActivity.this, "YOUR_TAPSELL_ZONE_ID", new AdRequestCallback() {
                    @Override
                    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.response(tapsellPlusAdModel);
                        // The container becomes visible only once a response arrives, and it is
                        // hidden again if either the request or the display fails.
                        adContainer.setVisibility(View.VISIBLE);
                        TapsellPlus.showNativeAd(MainActivity.this, tapsellPlusAdModel.getResponseId(), adHolder, new AdShowListener() {

                            @Override
                            public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                                super.onError(tapsellPlusErrorModel);
                                adContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                                super.onOpened(tapsellPlusAdModel);
                            }
                        });
                    }

                    @Override
                    public void error(@NonNull String s)
                    {
                        adContainer.setVisibility(View.GONE);

                    }


                });
            }
            if(n == 1)
            {
                // The second branch leaves adContainer untouched and loads into the separate
                // native_ad_view.
                AdiveryNativeAdView adView = findViewById(R.id.native_ad_view);
                adView.setListener(new NativeAdListener(adView, 0));
                adView.loadAd("YOUR_ADIVERY_PLACEMENT_ID");
            }

        }
    }

    /**
     * Gathers location from two sources and writes both into Globals, so the stored value ends up
     * as whichever arrives last. The network provider's last known fix is read only when that
     * provider is enabled and a location permission is granted. The fused provider then supplies
     * its last location, registers continuous updates, and checks the location settings, which may
     * lead to startLocationResolution.
     */
    public void GetLocation()
    {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // This return is inside the provider test, so it only ends the method when the
                // network provider is enabled; callers in this class reach GetLocation after a
                // permission check or grant.
                return;
            }
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                Globals.setLongitude(this, String.valueOf(location.getLongitude()));
                Globals.setLatitude(this, String.valueOf(location.getLatitude()));
            }
        }

        // Last known location from the fused location provider
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, this::storeLocation);

        // High-accuracy updates every 100 ms. Each call to GetLocation builds a new request and
        // registers a new FusedLocationCallback with it.
        LocationRequest locationRequest = LocationRequest.create().setInterval(100).setFastestInterval(100).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Register for location updates on the main looper
        mFusedLocationClient.requestLocationUpdates(locationRequest, new FusedLocationCallback(0, this, mFusedLocationClient), Looper.getMainLooper());

        // Check the location settings and offer to turn location on
        LocationServices.getSettingsClient(this).checkLocationSettings(new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build())
                .addOnFailureListener(this, this::startLocationResolution);
    }

    /**
     * getLastLocation succeeds with null when the fused provider has no fix yet, so null leaves
     * the stored coordinates unchanged.
     */
    private void storeLocation(Location location){
        if (location != null) {
            Globals.setLongitude(this,String.valueOf(location.getLongitude()));
            Globals.setLatitude(this,String.valueOf(location.getLatitude()));
        }
    }

    /**
     * Shows the system dialog that turns location on. It only runs for the first resolvable
     * failure in this activity instance; any later failure, or one that cannot be resolved, is
     * dropped. Request code 94 comes back to onActivityResult, which has no branch for it.
     */
    private void startLocationResolution(Exception e){
        if (wantTurnonLocationNum == 0 && e instanceof ResolvableApiException) {
            // Location settings are not satisfied, but this can be fixed
            // by showing the user a dialog.
            wantTurnonLocationNum++;
            try {
                ((ResolvableApiException) e).startResolutionForResult(this, 94);
            } catch (IntentSender.SendIntentException sendEx) {
                // Ignore the error.
            }
        }
    }

    /**
     * With either location permission it goes straight to GetLocation. Otherwise it shows the
     * explanation dialog when the user has not opted out and this instance has not shown it yet,
     * or whenever isClick is true. For example, with AllowShowLocDld false and isClick true the
     * dialog still appears, without the checkbox row. The single | evaluates both sides, which has
     * no effect here because neither side changes state.
     */
    public void StartRequestLocation(boolean isClick)
    {
        if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ) {
            GetLocation();
        } else if ( (getSharedPreferences("SNetworkPrefs", 0).getBoolean("AllowShowLocDld",true) && wantRequestLocationNum==0) | isClick ) {
            final Dialog dialog = new Dialog(this,R.style.dialogAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow()!=null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            dialog.setContentView(R.layout.dialog_location);
            // The "don't show again" choice only governs automatic prompts, so it is hidden when
            // the user opened the dialog.
            if(isClick)
                dialog.findViewById(R.id.chckbxprnt).setVisibility(View.GONE);

            CheckBox checkBox = dialog.findViewById(R.id.dontshow_checkbox);
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(view -> onCancelLocationDialog(dialog, checkBox, view));

            dialog.findViewById(R.id.confirm_btn).setOnClickListener(v -> onConfirmLocationDialog(dialog, v));

            dialog.show();
            // Counted for clicked dialogs too, so after a click the automatic prompt no longer
            // appears in this instance.
            wantRequestLocationNum++;
        }
    }

    /**
     * Time in ms of the last poll actually sent; GetMsgslikes compares against it.
     */
    private long lastmt = 0;
    /**
     * Drops calls that come 1000 ms or less after the last sent poll. For example, calls at 5000
     * and 5800 send once, and a call at 6001 sends again. The response fills the shared arrays,
     * raises or cancels notifications, sets the badge and tab titles, and refreshes any fragment
     * lists that exist. Failed requests are ignored, so the old data stays shown until the next
     * poll.
     */
    public void GetMsgslikes() {
        long currmt = System.currentTimeMillis();
        if (currmt-lastmt > 1000) {
            lastmt = currmt;
            stringRequestGetMsgslikes = new ChatApiRequest(this,
                    response -> {

                        try {
                            // Each getJSONArray throws if its key is missing, and the catch at the
                            // end abandons the rest of the update. Arrays assigned before the
                            // missing key keep their new values, while the others keep the
                            // previous poll's.
                            JSONObject jsonObject = new JSONObject(response);
                            users_m = jsonObject.getJSONArray("users_m");
                            names_m = jsonObject.getJSONArray("names_m");
                            profiles_m = jsonObject.getJSONArray("profiles_m");
                            lastmsgs_m = jsonObject.getJSONArray("lastmsgs_m");
                            lastmsgids_m = jsonObject.getJSONArray("lastmsgids_m");
                            lastmsgtimes_m = jsonObject.getJSONArray("lastmsgtimes_m");
                            lstseconds_m = jsonObject.getJSONArray("lstseconds_m");
                            unreads_m = jsonObject.getJSONArray("unreads_m");
                            isonlines_m = jsonObject.getJSONArray("isonlines_m");
                            users_l = jsonObject.getJSONArray("users_l");
                            names_l = jsonObject.getJSONArray("names_l");
                            profiles_l = jsonObject.getJSONArray("profiles_l");
                            likeids_l = jsonObject.getJSONArray("likeids_l");
                            liketimes_l = jsonObject.getJSONArray("liketimes_l");
                            lkseconds_l = jsonObject.getJSONArray("lkseconds_l");
                            isreads_l = jsonObject.getJSONArray("isreads_l");
                            isonlines_l = jsonObject.getJSONArray("isonlines_l");

                            boolean allowed = jsonObject.getBoolean("allowed");
                            usesocket = jsonObject.getBoolean("usesocket");
                            // On a refusal the stored user name is cleared and login opens in a
                            // fresh task, but this handler still runs to the end with the data
                            // just received.
                            if(!allowed){
                                Globals.setMyUserName(this,null);
                                Intent intent = new Intent(this,LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

                            // User ID 0 is the support conversation: it uses a fixed title string
                            // and the "suprt" marker, which makes ShowNotification load a bundled
                            // image instead of a profile link. The notification ID is the peer's
                            // user ID, so each peer has one notification, and its tag is "msg"
                            // plus the last message ID. A read conversation whose tag preference
                            // is true has its notification cancelled.
                            int countmsgs = 0;
                            for (int i = 0; i < users_m.length(); i++) {
                                if(users_m.getInt(i) == 0)
                                {
                                    if(unreads_m.getInt(i)>0)
                                    {
                                        String supprtMsg = getString(R.string.main_act_support);
                                        String suprt_msg = lastmsgs_m.getString(i);
                                        ShowNotification(1, supprtMsg, suprt_msg, "suprt", users_m.getInt(i), "msg" + lastmsgids_m.getInt(i));
                                    }
                                    else
                                    {
                                        if(preferences.getBoolean("msg"+lastmsgids_m.getInt(i),false))
                                        {
                                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                                            notificationManager.cancel(users_m.getInt(i));
                                        }
                                    }
                                }
                                else
                                {
                                    if(unreads_m.getInt(i)>0)
                                    {
                                        ShowNotification(1, names_m.getString(i), lastmsgs_m.getString(i), profiles_m.getString(i), users_m.getInt(i), "msg" + lastmsgids_m.getInt(i));
                                    }
                                    else
                                    {
                                        if(preferences.getBoolean("msg"+lastmsgids_m.getInt(i),false))
                                        {
                                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                                            notificationManager.cancel(users_m.getInt(i));
                                        }
                                    }
                                }
                                // Sums unread counts across conversations. For example, unreads
                                // [2,0,3] give 5, which appears on the badge and as " (5)" after
                                // the messages tab title.
                                countmsgs = countmsgs + unreads_m.getInt(i);
                            }

                            int countlks = 0;
                            // Any exception in this loop is swallowed, so a malformed like entry
                            // ends the loop early with a partial countlks while the badge and tabs
                            // below still update.
                            try {
                                for (int i = 0; i < users_l.length(); i++) {
                                    // isreads 0 means unread: it raises a mode 2 notification
                                    // tagged "like" plus the like ID and counts toward the likes
                                    // tab.
                                    if (isreads_l.getInt(i) == 0) {
                                        ShowNotification(2, names_l.getString(i), getString(R.string.main_act_liked_your_image), profiles_l.getString(i), users_l.getInt(i), "like" + likeids_l.getInt(i));
                                    } else {
                                        if (preferences.getBoolean("like" + likeids_l.getInt(i), false)) {
                                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                                            notificationManager.cancel(users_l.getInt(i));
                                        }
                                    }
                                    if (isreads_l.getInt(i) == 0) {
                                        countlks = countlks + 1;
                                    }
                                }
                            }catch(Exception e){
                            }

                            // With no unread messages the badge loses its number but stays visible
                            // as a dot while any like is unread. For example, countmsgs 0 and
                            // countlks 2 give a dot, and both 0 hide it.
                            if(countmsgs!=0) {
                                // Show the unread message count on the badge
                                badge.setNumber(countmsgs);
                                badge.setVisible(true);
                            } else {
                                // Clear the badge number, keep it as a dot while there are unread likes
                                badge.clearNumber();
                                badge.setVisible(countlks > 0);
                            }

                            String messageTitle;
                            if(countmsgs == 0)
                                messageTitle = getString(R.string.messages_frg_messages);
                            else
                                messageTitle = getString(R.string.messages_frg_messages)+ " (" + countmsgs + ")";

                            // The tabs are a static field of MessagesFragment and are null until
                            // that fragment has created them, so the titles are only set when the
                            // fragment exists.
                            if(MessagesFragment.tabs!=null && MessagesFragment.tabs.getTabAt(0)!=null) {
                                Objects.requireNonNull(MessagesFragment.tabs.getTabAt(0)).setText(messageTitle);
                            }

                            String likeTitle;
                            if(countlks == 0)
                                likeTitle = getString(R.string.messages_frg_likes);
                            else
                                likeTitle = getString(R.string.messages_frg_likes)+ " (" + countlks + ")";

                            if(MessagesFragment.tabs!=null && MessagesFragment.tabs.getTabAt(1)!=null) {
                                Objects.requireNonNull(MessagesFragment.tabs.getTabAt(1)).setText(likeTitle);
                            }

                            if(MessagesFragment.sectionsPagerAdapter!=null)
                                MessagesFragment.sectionsPagerAdapter.notifyDataSetChanged();


                            {
                                // findViewById returns null while the conversation list fragment
                                // is not in the view tree, and then this block is skipped. When
                                // the list exists, its adapter must already be set or
                                // requireNonNull throws.
                                RecyclerView recyclerViewMsgFrg1;
                                recyclerViewMsgFrg1 = findViewById(R.id.recyclerViewMsgFrg1);
                                if (recyclerViewMsgFrg1 != null) {
                                    MessagesFragment1.RcyclerAdapter recyclerAdapterMsgFrg1 = (MessagesFragment1.RcyclerAdapter) recyclerViewMsgFrg1.getAdapter();
                                    Objects.requireNonNull(recyclerAdapterMsgFrg1).Update(this, users_m, names_m, lastmsgs_m, lstseconds_m, profiles_m, unreads_m, isonlines_m, usesocket);
                                    SwipeRefreshLayout swipeRefreshLayoutMsgFrg1 = findViewById(R.id.rfrsh_lytMsgFrg1);
                                    swipeRefreshLayoutMsgFrg1.setRefreshing(false);
                                    TextView nullTxtMsgFrg1 = findViewById(R.id.nullTxtMsgFrg1);
                                    if(users_m.length()>0)
                                        nullTxtMsgFrg1.setVisibility(View.GONE);
                                    else
                                        nullTxtMsgFrg1.setVisibility(View.VISIBLE);
                                }
                            }

                            {
                                // Same for the likes list, which shows users_l with the
                                // like-specific arrays.
                                RecyclerView recyclerViewMsgFrg2;
                                recyclerViewMsgFrg2 = findViewById(R.id.recyclerViewMsgFrg2);
                                if (recyclerViewMsgFrg2 != null) {
                                    MessagesFragment2.RcyclerAdapter recyclerAdapterMsgFrg2 = (MessagesFragment2.RcyclerAdapter) recyclerViewMsgFrg2.getAdapter();
                                    Objects.requireNonNull(recyclerAdapterMsgFrg2).Update(this, users_l,names_l,lkseconds_l,profiles_l,isreads_l,isonlines_l);
                                    SwipeRefreshLayout swipeRefreshLayoutMsgFrg2 = findViewById(R.id.rfrsh_lytMsgFrg2);
                                    swipeRefreshLayoutMsgFrg2.setRefreshing(false);
                                    TextView nullTxtMsgFrg2 = findViewById(R.id.nullTxtMsgFrg2);
                                    if(users_l.length()>0)
                                        nullTxtMsgFrg2.setVisibility(View.GONE);
                                    else
                                        nullTxtMsgFrg2.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (JSONException e) { }
                    },
                    error -> {

                    });
            // 60 s timeout and no retries, so a slow server costs one attempt per poll. The tag
            // lets onDestroy cancel every request from this screen at once.
            stringRequestGetMsgslikes.setRetryPolicy(new DefaultRetryPolicy(60000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequestGetMsgslikes.setTag("MainActivity");
            requestQueue.add(stringRequestGetMsgslikes);
        }
    }

    /**
     * Turns one server item into a notification image load. An invalid message becomes empty text.
     * A tag whose preference is true is skipped entirely. The profile picture URL, or a bundled
     * resource URI for "suprt", is loaded by Glide into a MessageNotificationTarget, which
     * receives the mode, notification ID, title, message and tag.
     */
    private void ShowNotification(int mode, String title, String message, String profile,int notificationId, String tagId) {

        if(!Globals.isValidText(message)) {
            message = "";
        }

        if(preferences.getBoolean(tagId,false))
            return;
        String imgl;
        if(profile.equals("suprt"))
            imgl = String.valueOf(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getPackageName() + "/2131231105"));
        else
            imgl = Globals.getImageLink(this)+profile;
        RequestBuilder requestBuilder = Glide.with(this)
                .load(imgl);
        MessageNotificationTarget messageNotificationTarget = new MessageNotificationTarget(this,mode,notificationId,title,message,tagId);
        requestBuilder.into(messageNotificationTarget);
    }

    /**
     * Chain: startSetup calls queryInventoryAfterSetup, which on success queries the inventory and
     * reports to onSubscriptionInventory. Exceptions thrown by startSetup are swallowed, so the
     * stored level then stays as it was.
     */
    private void CheckSubscription() {
        mHelper = new IabHelper(this, "YOUR_BAZAAR_PUBLIC_KEY");
        try {
            mHelper.startSetup(result -> queryInventoryAfterSetup(result));
        }catch(Exception e){}
    }

    private void ConsumePurchase(Purchase purchase) {
        mHelper.consumeAsync(purchase, null);
    }

    /**
     * Kept in a field so queryInventoryAsync always receives the same listener instance.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = this::onSubscriptionInventory;

    private void queryInventoryAfterSetup(IabResult result) {
        if (result.isSuccess()) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }

    /**
     * Passed to launchPurchaseFlow; the helper calls it after onActivityResult hands it the
     * purchase result.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = this::onSubscriptionPurchased;

    /**
     * Maps the bought SKU to a stored level: sub7 gives 1, sub30 gives 2, sub90 gives 3. An
     * unknown SKU on success leaves the level unchanged but still shows the success toast. Any
     * failed result sets the level to 0, even if it was higher before. The shop button then shows
     * verified for a level above 0 and the bag otherwise, when the button is in the current
     * layout.
     */
    private void onSubscriptionPurchased(IabResult result, Purchase purchase) {
        if (result.isSuccess()) {
            int num = -1;
            switch (purchase.getSku()) {
                case "sub7":
                    num = 0;
                    break;
                case "sub30":
                    num = 1;
                    break;
                case "sub90":
                    num = 2;
                    break;
            }
            switch(num)
            {
                case 0:
                    Globals.setSubscription(this,1);
                    break;
                case 1:
                    Globals.setSubscription(this,2);
                    break;
                case 2:
                    Globals.setSubscription(this,3);
                    break;
            }

            ImageButton imageButton = findViewById(R.id.buysub_imgbtn);
            if(Globals.getSubscription(this)==0) {
                if (imageButton != null)
                    imageButton.setImageResource(R.drawable.ic_outline_shopping_bag_24);
            }
            else {
                if (imageButton != null)
                    imageButton.setImageResource(R.drawable.ic_outline_verified_24);
            }
            Toast.makeText(this,(getString(R.string.main_act_pay_success)),Toast.LENGTH_LONG).show();
        } else {
            Globals.setSubscription(this,0);
            Toast.makeText(this,(getString(R.string.main_act_pay_unsuccess)),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the level from owned purchases, checking sub7 first, then sub30, then sub90, so owning
     * several stores the first match. A failed query changes nothing.
     */
    private void onSubscriptionInventory(IabResult result,Inventory inventory) {
        if (result.isSuccess()) {
            boolean sub7 = inventory.hasPurchase("sub7");
            boolean sub30 = inventory.hasPurchase("sub30");
            boolean sub90 = inventory.hasPurchase("sub90");
            ImageButton imageButton = findViewById(R.id.buysub_imgbtn);
            if(sub7) {
                Globals.setSubscription(this, 1);
                if (imageButton != null)
                    imageButton.setImageResource(R.drawable.ic_outline_verified_24);
            } else if(sub30) {
                Globals.setSubscription(this, 2);
                if (imageButton != null)
                    imageButton.setImageResource(R.drawable.ic_outline_verified_24);
            } else if(sub90) {
                Globals.setSubscription(this, 3);
                if (imageButton != null)
                    imageButton.setImageResource(R.drawable.ic_outline_verified_24);
            } else {
                Globals.setSubscription(this, 0);
                if (imageButton != null)
                    imageButton.setImageResource(R.drawable.ic_outline_shopping_bag_24);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==100) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_CANCELED)
                Toast.makeText(this, (getString(R.string.main_act_pay_cancelled)), Toast.LENGTH_LONG).show();
        }
        if(requestCode==957) {
            if (!MessagesFragment.mHelper.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_CANCELED)
                Toast.makeText(this, (getString(R.string.main_act_pay_cancelled)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * purchase only starts when this package lookup succeeds; otherwise it shows the
     * getMarketNotInstalledMsg text.
     */
    private boolean marketIsInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.farsitel.bazaar", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String getMarketNotInstalledMsg() {
        return getString(R.string.main_act_need_bazaar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (requestQueue != null)
            requestQueue.cancelAll("MainActivity");
        if (stringRequestGetMsgslikes != null)
            stringRequestGetMsgslikes.cancel();

        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;

        countDownTimer.cancel();
        if (locationListener != null)
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the poll that onStop cancelled; cancelling first keeps it to one timer.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    /**
     * Builds a new helper that replaces mHelper, so later onActivityResult and onDestroy calls go
     * to this one. Setup continues in launchPurchaseFlow with the requested SKU.
     */
    public void purchase(String purch){
        if(marketIsInstalled()) {
            mHelper = new IabHelper(this, "YOUR_BAZAAR_PUBLIC_KEY");
            mHelper.startSetup(result -> launchPurchaseFlow(purch, result));
        } else {
            Toast.makeText(this, (getMarketNotInstalledMsg()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The payload ties the purchase to the stored user ID, for example "PayFor:42". Request code
     * 100 routes the result through onActivityResult.
     */
    private void launchPurchaseFlow(String sku,IabResult result) {
        if (result.isSuccess()) {
            String payload = "PayFor:" + Globals.getMyUserId(this);
            mHelper.launchPurchaseFlow(this, sku, 100, mPurchaseFinishedListener, payload);
        } else {
            Toast.makeText(this, (getString(R.string.main_act_errtry)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            case 86:
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED) | (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    GetLocation();
                }
                break;
        }
    }

    /**
     * Confirming only dismisses and asks the system; the follow-up happens in
     * onRequestPermissionsResult.
     */
    private void onConfirmLocationDialog(Dialog dialog,View view) {
        dialog.dismiss();
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION},
                86);
    }

    /**
     * With the box checked, the opt-out is saved in the same preferences file that
     * StartRequestLocation reads, which stops automatic prompts in later sessions; a user click
     * still shows the dialog.
     */
    private void onCancelLocationDialog(Dialog dialog,CheckBox checkbox,View view) {
        dialog.dismiss();
        if(checkbox.isChecked()){
            getSharedPreferences("SNetworkPrefs", 0).edit().putBoolean("AllowShowLocDld", false).apply();
        }
    }

}
