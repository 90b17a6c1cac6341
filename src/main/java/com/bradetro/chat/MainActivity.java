package com.bradetro.chat;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.os.Handler;
import android.os.Looper;
import android.os.WorkSource;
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
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.material.badge.BadgeState;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.Bk0;
import ir.tapsell.plus.Eb;
import ir.tapsell.plus.Fb;
import ir.tapsell.plus.G6;
import ir.tapsell.plus.Hd;
import ir.tapsell.plus.Kb;
import ir.tapsell.plus.OU;
import ir.tapsell.plus.Om;
import ir.tapsell.plus.Pj;
import ir.tapsell.plus.QE;
import ir.tapsell.plus.Rk0;
import ir.tapsell.plus.Sc;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.UY;
import ir.tapsell.plus.Uc;
import ir.tapsell.plus.Ux;
import ir.tapsell.plus.V0;
import ir.tapsell.plus.V90;
import ir.tapsell.plus.Vb;
import ir.tapsell.plus.Vc;
import ir.tapsell.plus.Vx;
import ir.tapsell.plus.Wc;
import ir.tapsell.plus.Wp;
import ir.tapsell.plus.X0;
import ir.tapsell.plus.Xj;
import ir.tapsell.plus.Yb;
import ir.tapsell.plus.ag;
import ir.tapsell.plus.cg;
import ir.tapsell.plus.d2;
import ir.tapsell.plus.dg;
import ir.tapsell.plus.ey;
import ir.tapsell.plus.hr;
import ir.tapsell.plus.ir_2;
import ir.tapsell.plus.l0;
import ir.tapsell.plus.lr;
import ir.tapsell.plus.ly;
import ir.tapsell.plus.m0;
import ir.tapsell.plus.m10;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;
import ir.tapsell.plus.qm;
import ir.tapsell.plus.rd;
import ir.tapsell.plus.sf;
import ir.tapsell.plus.sm;
import ir.tapsell.plus.uK;
import ir.tapsell.plus.uf;
import ir.tapsell.plus.ux;
import ir.tapsell.plus.v9;
import ir.tapsell.plus.yl;
import ir.tapsell.plus.z1;
import ir.tapsell.plus.zn;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
    private final String CHANNEL_ID = "mChannelId";

    private BottomNavigationView navView;
    private V0 badge;
    private qm requestQueue;
    private Wp stringRequestGetMsgslikes;
    private Vc mHelper;
    SharedPreferences preferences;
    public JSONArray users_m = new JSONArray();
    public JSONArray names_m = new JSONArray();
    public JSONArray profiles_m = new JSONArray();
    public JSONArray lastmsgs_m = new JSONArray();
    public JSONArray lastmsgids_m = new JSONArray();
    public JSONArray lastmsgtimes_m = new JSONArray();
    public JSONArray lstseconds_m = new JSONArray();
    public JSONArray unreads_m = new JSONArray();
    public JSONArray isonlines_m = new JSONArray();
    public JSONArray users_l = new JSONArray();
    public JSONArray names_l = new JSONArray();
    public JSONArray profiles_l = new JSONArray();
    public JSONArray likeids_l = new JSONArray();
    public JSONArray liketimes_l = new JSONArray();
    public JSONArray lkseconds_l = new JSONArray();
    public JSONArray isreads_l = new JSONArray();
    public JSONArray isonlines_l = new JSONArray();
    public boolean usesocket = false;
    private final CountDownTimer countDownTimer = new ag(this);
    int wantTurnonLocationNum = 0;
    int wantRequestLocationNum = 0;

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            NotificationChannel channel = Vb.e(name + "");
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = getSharedPreferences("SNetworkPrefs", 0);
        requestQueue = zn.l(this);

        createNotificationChannel();

        if(Globals.getMyUserName(this) == null)
            finish();


        navView = findViewById(R.id.nav_view);
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(navView, navController);
        badge = navView.b.getOrCreateBadge(R.id.navigation_messages);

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

        CheckSubscription();

        if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Globals.setLongitude(MainActivity.this,String.valueOf(location.getLongitude()));
                        Globals.setLatitude(MainActivity.this,String.valueOf(location.getLatitude()));
                    }
                });
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(location!=null) {
                    Globals.setLongitude(MainActivity.this, String.valueOf(location.getLongitude()));
                    Globals.setLatitude(MainActivity.this, String.valueOf(location.getLatitude()));
                }
            }
        }

        countDownTimer.start();

        ShowAd();

        if(!isAllowedPermissionNotifs())
            requestPermissionNotifs();
    }

    private boolean isAllowedPermissionNotifs()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        return true; //notifications allowed by default if we're below Build.VERSION_CODES.TIRAMISU
    }

    private void requestPermissionNotifs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS},129);
    }

    private void ShowAd()
    {
        if(Globals.getSubscription(this) == 0) {


            Random random = new Random();
            int n = random.nextInt(2);

            ViewGroup adContainer = (ViewGroup) findViewById(R.id.adContainer);

            if(n == 0)
            {
                AdHolder adHolder = TapsellPlus.createAdHolder(this, adContainer, R.layout.native_ad_temp_1);


                TapsellPlus.requestNativeAd(MainActivity.this, "YOUR_TAPSELL_ZONE_ID", new AdRequestCallback() {
                    @Override
                    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.response(tapsellPlusAdModel);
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
                AdiveryNativeAdView adView = findViewById(R.id.native_ad_view);
                adView.setListener(new cg(adView, 0));
                adView.loadAd("YOUR_ADIVERY_PLACEMENT_ID");
            }

        }
    }

    public void GetLocation()
    {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                Globals.setLongitude(this, String.valueOf(location.getLongitude()));
                Globals.setLatitude(this, String.valueOf(location.getLatitude()));
            }
        }

        // Last known location from the fused location provider
        l0 apiOptions = m0.I;
        Eb clientSettings = Eb.c;
        ux locationApi = ly.l;
        Fb mFusedLocationClient = new ly(this, this, locationApi, apiOptions, clientSettings);
        hr lastLocationCall = hr.b();
        lastLocationCall.d = uK.c;
        lastLocationCall.c = 2414;
        Rk0 lastLocationTask = mFusedLocationClient.d(0, lastLocationCall.a());
        Yb mainExecutor = lr.a;
        OU successListener = new OU((Executor) mainExecutor, (Xj) location -> storeLocation((Location) location));
        lastLocationTask.b.d(successListener);
        Bk0.i(this).j(successListener);
        lastLocationTask.k();

        WorkSource workSource = new WorkSource();
        LocationRequest locationRequest = new LocationRequest(102, 3600000L, 600000L, 0L, Long.MAX_VALUE, Long.MAX_VALUE,
                Integer.MAX_VALUE, 0.0F, true, 3600000L, 0, 0, false, workSource, null);
        long fastestInterval = locationRequest.c;
        long interval = locationRequest.b;
        if (fastestInterval == interval / 6L) {
            locationRequest.c = 16L;
        }
        if (locationRequest.i == interval) {
            locationRequest.i = 100L;
        }
        locationRequest.b = 100L;
        locationRequest.c = 100L;
        d2.y(100);
        locationRequest.a = 100;

        // Register for location updates on the main looper
        dg locationCallback = new dg(0, this, mFusedLocationClient);
        Looper looper = Looper.getMainLooper();
        if (looper == null) {
            looper = Looper.myLooper();
            rd.j(looper, "invalid null looper");
        }
        String callbackName = dg.class.getSimpleName();
        uf listenerHolder = new uf(looper, locationCallback, callbackName);
        QE registerCall = new QE();
        registerCall.c = mFusedLocationClient;
        registerCall.a = true;
        registerCall.b = listenerHolder;
        dg registerMethod = new dg(registerCall, 15, locationRequest, false);
        UY registration = new UY();
        registration.b = registerMethod;
        registration.c = registerCall;
        registration.d = listenerHolder;
        registration.a = 2436;
        sf listenerKey = listenerHolder.c;
        rd.j(listenerKey, "Key must not be null");
        uf registeredHolder = (uf) registration.d;
        int methodKey = registration.a;
        ux registerListener = new ux(registration, registeredHolder, methodKey);
        Om unregisterListener = new Om(registration, listenerKey);
        rd.j(registeredHolder.c, "Listener has already been released.");
        Kb apiManager = mFusedLocationClient.j;
        ir_2 completionSource = new ir_2();
        apiManager.f(completionSource, methodKey, mFusedLocationClient);
        Vx registrationPair = new Vx(registerListener, unregisterListener);
        ey registerTask = new ey(registrationPair, completionSource);
        int callId = apiManager.i.get();
        Ux registerMessage = new Ux(registerTask, callId, mFusedLocationClient);
        Handler apiHandler = apiManager.n;
        apiHandler.sendMessage(apiHandler.obtainMessage(8, registerMessage));

        // Check the location settings and offer to turn location on
        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);
        Fb mSettingsClient = new ly(this, this, locationApi, apiOptions, clientSettings);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest(locationRequests, false, false);
        hr settingsCall = hr.b();
        settingsCall.d = new m10(settingsRequest, 16);
        settingsCall.c = 2426;
        Rk0 settingsTask = mSettingsClient.d(0, settingsCall.a());
        OU failureListener = new OU((Executor) mainExecutor, (Pj) e -> startLocationResolution(e));
        settingsTask.b.d(failureListener);
        Bk0.i(this).j(failureListener);
        settingsTask.k();
    }

    private void storeLocation(Location location){
        if (location != null) {
            Globals.setLongitude(this,String.valueOf(location.getLongitude()));
            Globals.setLatitude(this,String.valueOf(location.getLatitude()));
        }
    }

    private void startLocationResolution(Exception e){
        if (wantTurnonLocationNum == 0 && e instanceof sm) {
            // Location settings are not satisfied, but this can be fixed
            // by showing the user a dialog.
            wantTurnonLocationNum++;
            try {
                PendingIntent resolution = ((sm) e).a.c;
                if (resolution != null) {
                    rd.i(resolution);
                    startIntentSenderForResult(resolution.getIntentSender(), 94, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException sendEx) {
                // Ignore the error.
            }
        }
    }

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
            if(isClick)
                dialog.findViewById(R.id.chckbxprnt).setVisibility(View.GONE);

            CheckBox checkBox = dialog.findViewById(R.id.dontshow_checkbox);
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(view -> onCancelLocationDialog(dialog, checkBox, view));

            dialog.findViewById(R.id.confirm_btn).setOnClickListener(v -> onConfirmLocationDialog(dialog, v));

            dialog.show();
            wantRequestLocationNum++;
        }
    }

    private long lastmt = 0;
    public void GetMsgslikes() {
        long currmt = System.currentTimeMillis();
        if (currmt-lastmt > 1000) {
            lastmt = currmt;
            stringRequestGetMsgslikes = new z1(this,
                    response -> {

                        try {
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
                            if(!allowed){
                                Globals.setMyUserName(this,null);
                                Intent intent = new Intent(this,LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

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
                                countmsgs = countmsgs + unreads_m.getInt(i);
                            }

                            int countlks = 0;
                            try {
                                for (int i = 0; i < users_l.length(); i++) {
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

                            if(countmsgs!=0) {
                                // Show the unread message count on the badge
                                int number = Math.max(0, countmsgs);
                                X0 badgeState = badge.e;
                                BadgeState.State currentState = badgeState.b;
                                if (currentState.k != number) {
                                    badgeState.a.k = number;
                                    currentState.k = number;
                                    if (!badgeState.a()) {
                                        badge.c.e = true;
                                        badge.g();
                                        badge.i();
                                        badge.invalidateSelf();
                                    }
                                }
                                Boolean visible = Boolean.TRUE;
                                badgeState.a.t = visible;
                                badgeState.b.t = visible;
                                badge.setVisible(visible, false);
                            } else {
                                // Clear the badge number, keep it as a dot while there are unread likes
                                X0 badgeState = badge.e;
                                BadgeState.State currentState = badgeState.b;
                                if (currentState.k != -1) {
                                    badgeState.a.k = -1;
                                    currentState.k = -1;
                                    if (!badgeState.a()) {
                                        badge.c.e = true;
                                        badge.g();
                                        badge.i();
                                        badge.invalidateSelf();
                                    }
                                }
                                Boolean visible = countlks > 0;
                                badgeState.a.t = visible;
                                badgeState.b.t = visible;
                                badge.setVisible(visible, false);
                            }

                            String messageTitle;
                            if(countmsgs == 0)
                                messageTitle = getString(R.string.messages_frg_messages);
                            else
                                messageTitle = getString(R.string.messages_frg_messages)+ " (" + countmsgs + ")";

                            if(MessagesFragment.tabs!=null && MessagesFragment.tabs.g(0)!=null) {
                                Objects.requireNonNull(MessagesFragment.tabs.g(0)).a(messageTitle);
                            }

                            String likeTitle;
                            if(countlks == 0)
                                likeTitle = getString(R.string.messages_frg_likes);
                            else
                                likeTitle = getString(R.string.messages_frg_likes)+ " (" + countlks + ")";

                            if(MessagesFragment.tabs!=null && MessagesFragment.tabs.g(1)!=null) {
                                Objects.requireNonNull(MessagesFragment.tabs.g(1)).a(likeTitle);
                            }

                            if(MessagesFragment.sectionsPagerAdapter!=null)
                                MessagesFragment.sectionsPagerAdapter.notifyDataSetChanged();


                            {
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
            stringRequestGetMsgslikes.l = new G6(60000,0);
            stringRequestGetMsgslikes.n = "MainActivity";
            requestQueue.a(stringRequestGetMsgslikes);
        }
    }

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
        RequestBuilder requestBuilder = Glide.b(this)
                .c(this)
                .e(imgl);
        MessageNotificationTarget messageNotificationTarget = new MessageNotificationTarget(this,mode,notificationId,title,message,tagId);
        requestBuilder.B(messageNotificationTarget, requestBuilder);
    }

    private void CheckSubscription() {
        mHelper = new Vc(this);
        try {
            mHelper.i(result -> queryInventoryAfterSetup(result));
        }catch(Exception e){}
    }

    private void ConsumePurchase(yl purchase) {
        mHelper.a();
        mHelper.b("consume");
        ArrayList<yl> purchases = new ArrayList<>();
        purchases.add(purchase);
        Handler handler = new Handler();
        mHelper.b.d("consume");
        new Thread(new V90(mHelper, purchases, handler)).start();
    }

    Uc mGotInventoryListener = this::onSubscriptionInventory;

    private void queryInventoryAfterSetup(Wc result) {
        if (result.a()) {
            Handler handler = new Handler();
            mHelper.a();
            mHelper.b("queryInventory");
            mHelper.b.d("refresh inventory");
            new Thread(new v9(mHelper, mGotInventoryListener, handler, 2, false)).start();
        }
    }

    Sc mPurchaseFinishedListener = this::onSubscriptionPurchased;

    private void onSubscriptionPurchased(Wc result, yl purchase) {
        if (result.a()) {
            int num = -1;
            switch (purchase.b) {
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

    private void onSubscriptionInventory(Wc result,Hd inventory) {
        if (result.a()) {
            boolean sub7 = inventory.b.containsKey("sub7");
            boolean sub30 = inventory.b.containsKey("sub30");
            boolean sub90 = inventory.b.containsKey("sub90");
            ImageButton imageButton = findViewById(R.id.buysub_imgbtn);
            if(sub7) {
                Globals.setSubscription(this, 1);
                if (imageButton != null)
                    imageButton.setImageResource(R.drawable.ic_outline_verified_24);
            } else if(sub30) {
                Globals.setSubscription(this, 3);
                if (imageButton != null)
                    imageButton.setImageResource(R.drawable.ic_outline_verified_24);
            } else if(sub90) {
                Globals.setSubscription(this, 1);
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
            if (!mHelper.e(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_CANCELED)
                Toast.makeText(this, (getString(R.string.main_act_pay_cancelled)), Toast.LENGTH_LONG).show();
        }
        if(requestCode==957) {
            if (!MessagesFragment.mHelper.e(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_CANCELED)
                Toast.makeText(this, (getString(R.string.main_act_pay_cancelled)), Toast.LENGTH_LONG).show();
        }
    }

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
        getString(R.string.main_act_err);
        return getString(R.string.main_act_need_bazaar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (requestQueue != null)
            requestQueue.b("MainActivity");
        if (stringRequestGetMsgslikes != null)
            stringRequestGetMsgslikes.b();

        if (mHelper != null) {
            if (mHelper.b != null) {
                mHelper.b.b(mHelper.d);
            }
            mHelper.c = true;
            mHelper.d = null;
        }
        mHelper = null;

        countDownTimer.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void purchase(String purch){
        if(marketIsInstalled()) {
            mHelper = new Vc(this);
            mHelper.i(result -> launchPurchaseFlow(purch, result));
        } else {
            Toast.makeText(this, (getMarketNotInstalledMsg()), Toast.LENGTH_LONG).show();
        }
    }

    private void launchPurchaseFlow(String sku,Wc result) {
        if (result.a()) {
            String payload = "PayFor:" + Globals.getMyUserId(this);
            mHelper.a();
            mHelper.b("launchPurchaseFlow");
            mHelper.e = 100;
            mHelper.b.i(mHelper.d, this, sku, mPurchaseFinishedListener, payload);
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

    private void onConfirmLocationDialog(Dialog dialog,View view) {
        dialog.dismiss();
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION},
                86);
    }

    private void onCancelLocationDialog(Dialog dialog,CheckBox checkbox,View view) {
        dialog.dismiss();
        if(checkbox.isChecked()){
            getSharedPreferences("SNetworkPrefs", 0).edit().putBoolean("AllowShowLocDld", false).apply();
        }
    }

}
