package com.bradetro.chat;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.adivery.sdk.Adivery;

import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusInitListener;
import ir.tapsell.plus.model.AdNetworkError;
import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.s8;
import ir.tapsell.plus.t8;
import ir.tapsell.plus.w8;
import ir.tapsell.plus.y5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Application subclass that applies the saved night mode, fills the static emoji tables of w8 and
 * starts the ad SDKs once per process. All its static helpers read and write the "SNetworkPrefs"
 * file.
 */
public class Globals extends Application {

    public static final int zero = 0;
    /**
     * Every storage link is the saved base plus a folder name, so a stored base must end with '/'.
     */
    public static String getAudioLink(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        String Link = sharedPreferences.getString("GlobalStorageLink", "http://storage.example/app/");
        return Link + "maudios/";
    }
    public static void setSubscription(androidx.appcompat.app.AppCompatActivity context, int i){
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putInt("Subscription", i).apply();
    }
    public static String getMediaImageLink(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        String Link = sharedPreferences.getString("GlobalStorageLink", "http://storage.example/app/");
        return Link + "mimages/";
    }
    public static String getImageLink(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        String Link = sharedPreferences.getString("GlobalStorageLink", "http://storage.example/app/");
        return Link + "images/";
    }

    /**
     * The value is stored as given and later has folder names appended directly, so it should end
     * with '/'.
     */
    public static void setGlobalStorageLink(androidx.fragment.app.FragmentActivity context, String GlobalStorageLink){
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("GlobalStorageLink", GlobalStorageLink).apply();
    }

    /**
     * Latitude is kept to at most 12 characters: a length of 12 stays as is, and 13 or more is cut
     * to 12.
     */
    public static void setLatitude(Context context, String Latitude){
        if(Latitude.length()>11){
            Latitude=Latitude.substring(0,12);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("Latitude", Latitude).apply();
    }

    /**
     * Longitude is kept to at most 11 characters, e.g. "51.38904567123" becomes "51.38904567".
     */
    public static void setLongitude(Context context, String Longitude){
        if(Longitude.length()>11){
            Longitude=Longitude.substring(0,11);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("Longitude", Longitude).apply();
    }

    public static void setSearchDefaultFilter(androidx.fragment.app.FragmentActivity context, String SrchFilter){
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("SrchDfltFilter", SrchFilter).apply();
    }


    public static void setSearchDefaultGender(Context context, String SrchGender){
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("SrchDfltGender", SrchGender).apply();
    }

    /**
     * Defaults to 18 until a minimum age is saved; the maximum defaults to 80.
     */
    public static float getSearchDefaultAgeMin(androidx.fragment.app.FragmentActivity context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getFloat("SrchDfltAge1",18.0f);
    }
    public static float getSearchDefaultAgeMax(androidx.fragment.app.FragmentActivity context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getFloat("SrchDfltAge2",80.0f);
    }

    /**
     * Returns null until a gender has been saved.
     */
    public static String getSearchDefaultGender(androidx.fragment.app.FragmentActivity context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("SrchDfltGender",null);
    }

    /**
     * Returns 0 until setSubscription has stored a value.
     */
    public static int getSubscription(androidx.fragment.app.FragmentActivity context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("Subscription",0);
    }

    public static void setMyUserName(Context context, String MyUserName){
        SharedPreferences.Editor editor = context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("MyUserName", MyUserName).apply();
    }

    public static String getMyUserName(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("MyUserName",null);
    }

    public static String getUserFragResponse(androidx.fragment.app.FragmentActivity context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("UserFragResponse",null);
    }

    public static String getMyUserId(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("MyUserId",null);
    }

    /**
     * Besides null and empty, the literal four-character text "null" also counts as not valid.
     */
    public static boolean isValidText(String txt){
        return(txt!=null&&!txt.isEmpty()&&!txt.equals("null"));
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences("SNetworkPrefs", Context.MODE_PRIVATE);
        // A missing key defaults to 1, and any value other than 0 turns night mode on.
        switch (prefs.getInt("daynightmode",1)) {
            case 0:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 1:default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
        new y5(16);
        // Register every emoji with its variants and build the matching patterns
        synchronized (w8.class) {
            w8 emojiManager = w8.f;
            emojiManager.b = (t8[]) y5.y();
            emojiManager.a.clear();
            emojiManager.e = w8.h;
            ArrayList<String> unicodes = new ArrayList<>(3000);
            int categoryCount = emojiManager.b.length;
            for (int categoryIndex = 0; categoryIndex < categoryCount; categoryIndex++) {
                s8[] emojis = emojiManager.b[categoryIndex].a();
                // A category whose a() returns null stops startup with an exception.
                if (emojis == null) {
                    throw new IllegalArgumentException("emojies == null");
                }
                for (s8 emoji : emojis) {
                    String unicode = emoji.a;
                    ArrayList<s8> variants = new ArrayList<>(emoji.e);
                    // Each variant is keyed under its own code, so looking it up returns the
                    // variant rather than its base emoji. A repeated code replaces the earlier map
                    // entry but stays twice in the list.
                    emojiManager.a.put(unicode, emoji);
                    unicodes.add(unicode);
                    for (int variantIndex = 0; variantIndex < variants.size(); variantIndex++) {
                        s8 variant = variants.get(variantIndex);
                        String variantUnicode = variant.a;
                        emojiManager.a.put(variantUnicode, variant);
                        unicodes.add(variantUnicode);
                    }
                }
            }
            // This check also guarantees that deleteCharAt below has a trailing '|' to remove.
            if (unicodes.isEmpty()) {
                throw new IllegalArgumentException("Your EmojiProvider must at least have one category with at least one emoji.");
            }
            // Alternation tries its branches in list order, so the order set by w8.g decides which
            // of two overlapping sequences is matched.
            Collections.sort(unicodes, w8.g);
            StringBuilder patternBuilder = new StringBuilder(12000);
            int size = unicodes.size();
            for (int i = 0; i < size; i++) {
                // Quoting stops characters such as '*' or '#' inside a sequence from acting as
                // regex syntax.
                patternBuilder.append(Pattern.quote(unicodes.get(i)));
                patternBuilder.append('|');
            }
            // Strips the last '|', e.g. "a|b|" becomes "a|b".
            String regex = patternBuilder.deleteCharAt(patternBuilder.length() - 1).toString();
            emojiManager.c = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            // c matches one emoji, and d matches a whole run of adjacent emojis as one match.
            emojiManager.d = Pattern.compile("(" + regex + ")+", Pattern.CASE_INSENSITIVE);
        }
        TapsellPlus.initialize(this, "YOUR_TAPSELL_KEY", new TapsellPlusInitListener() {
            @Override
            public void onInitializeSuccess(AdNetworks adNetworks) {
                // Consent is set only after a successful initialisation; a failed one is silently
                // ignored.
                TapsellPlus.setGDPRConsent(Globals.this, true);
            }

            @Override
            public void onInitializeFailed(AdNetworks adNetworks, AdNetworkError adNetworkError) {

            }
        });
        Adivery.configure(this,"YOUR_ADIVERY_APP_ID");
    }
}
