/*
 * Keeps the app's shared settings and starts app-wide services when the process is created. The
 * static helpers are stateless wrappers around one SharedPreferences file, so any screen can read
 * or write storage links, search filters, location, subscription and the signed-in user without
 * holding a reference to this class. onCreate runs once per process before any activity: it
 * applies the stored day/night choice, installs the emoji provider, then starts both ad SDKs
 * without waiting for either.
 */
package com.bradetro.chat;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.adivery.sdk.Adivery;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusInitListener;
import ir.tapsell.plus.model.AdNetworkError;
import ir.tapsell.plus.model.AdNetworks;

/**
 * Application subclass that applies the saved night mode, installs the emoji provider and
 * starts the ad SDKs once per process. All its static helpers read and write the "SNetworkPrefs"
 * file.
 */
public class Globals extends Application {

    /**
     * Plain concatenation onto the stored base, so the base must end in '/'; a base ".../app/"
     * yields ".../app/maudios/". Until setGlobalStorageLink stores a base, the built-in default is
     * used.
     */
    public static String getAudioLink(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        String Link = sharedPreferences.getString("GlobalStorageLink", "http://storage.example/app/");
        return Link + "maudios/";
    }
    /**
     * Stored as an int; getSubscription returns 0 until this has been called once.
     */
    public static void setSubscription(androidx.appcompat.app.AppCompatActivity context, int i){
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putInt("Subscription", i).apply();
    }
    /**
     * Same base as getAudioLink, with the "mimages/" folder appended.
     */
    public static String getMediaImageLink(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        String Link = sharedPreferences.getString("GlobalStorageLink", "http://storage.example/app/");
        return Link + "mimages/";
    }
    /**
     * Same base again, with the "images/" folder appended; changing the stored base moves all
     * three folders together.
     */
    public static String getImageLink(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        String Link = sharedPreferences.getString("GlobalStorageLink", "http://storage.example/app/");
        return Link + "images/";
    }

    /**
     * apply() writes to disk in the background, but the in-memory value is visible to the getters
     * at once, so links built right after this call already use the new base.
     */
    public static void setGlobalStorageLink(androidx.fragment.app.FragmentActivity context, String GlobalStorageLink){
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("GlobalStorageLink", GlobalStorageLink).apply();
    }

    /**
     * A null argument throws NullPointerException from length(). Strings of up to 12 characters
     * are stored as is; a 15-character value keeps its first 12.
     */
    public static void setLatitude(Context context, String Latitude){
        if(Latitude.length()>11){
            Latitude=Latitude.substring(0,12);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("Latitude", Latitude).apply();
    }

    /**
     * Longitude keeps at most 11 characters: a 14-character value keeps its first 11, while
     * latitude above keeps 12.
     */
    public static void setLongitude(Context context, String Longitude){
        if(Longitude.length()>11){
            Longitude=Longitude.substring(0,11);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("Longitude", Longitude).apply();
    }

    /**
     * Stored under "SrchDfltFilter"; no getter for this key appears here.
     */
    public static void setSearchDefaultFilter(androidx.fragment.app.FragmentActivity context, String SrchFilter){
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("SrchDfltFilter", SrchFilter).apply();
    }


    /**
     * Read back by getSearchDefaultGender, which returns null while this has never been set.
     */
    public static void setSearchDefaultGender(Context context, String SrchGender){
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("SrchDfltGender", SrchGender).apply();
    }

    /**
     * Lower age bound, 18 by default; nothing here checks it against the upper bound.
     */
    public static float getSearchDefaultAgeMin(androidx.fragment.app.FragmentActivity context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getFloat("SrchDfltAge1",18.0f);
    }
    /**
     * Upper age bound, 80 by default.
     */
    public static float getSearchDefaultAgeMax(androidx.fragment.app.FragmentActivity context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getFloat("SrchDfltAge2",80.0f);
    }

    public static String getSearchDefaultGender(androidx.fragment.app.FragmentActivity context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("SrchDfltGender",null);
    }

    public static int getSubscription(androidx.fragment.app.FragmentActivity context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("Subscription",0);
    }

    /**
     * Passing null makes getMyUserName return null again, which LoginActivity reads as "not signed
     * in"; that is how a blocked user is sent back to login.
     */
    public static void setMyUserName(Context context, String MyUserName){
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("MyUserName", MyUserName).apply();
    }

    public static String getMyUserName(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("MyUserName",null);
    }

    /** Empty until UserFragment caches a getbi answer, so the screens that parse it skip their block. */
    public static String getUserFragResponse(androidx.fragment.app.FragmentActivity context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("UserFragResponse","");
    }

    /**
     * No setter here: LoginActivity writes "MyUserId" directly into the same file after a
     * successful login.
     */
    public static String getMyUserId(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("MyUserId",null);
    }

    /**
     * Rejects null, "" and the literal text "null", so a null that was turned into a string also
     * counts as missing.
     */
    public static boolean isValidText(String txt){
        return(txt!=null&&!txt.isEmpty()&&!txt.equals("null"));
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        // Default 1 means an unset preference starts in dark mode; 0 selects light, and any other
        // stored value falls to dark as well.
        switch (prefs.getInt("daynightmode",1)) {
            case 0:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 1:default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
        // Installed here so it is in place before any activity inflates emoji views.
        EmojiManager.install(new GoogleEmojiProvider());
        // Initialisation is asynchronous; consent is passed only after it succeeds, and a failure
        // is ignored, leaving the app running without that ad network.
        TapsellPlus.initialize(this, "YOUR_TAPSELL_KEY", new TapsellPlusInitListener() {
            @Override
            public void onInitializeSuccess(AdNetworks adNetworks) {
                TapsellPlus.setGDPRConsent(Globals.this, true);
            }

            @Override
            public void onInitializeFailed(AdNetworks adNetworks, AdNetworkError adNetworkError) {

            }
        });
        // Configured right away rather than in the Tapsell callback, so this SDK does not depend
        // on the other one succeeding.
        Adivery.configure(this,"YOUR_ADIVERY_APP_ID");
    }
}
