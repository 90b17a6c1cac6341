package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

/**
 * Stand-in for the Tapsell Plus ad SDK (not served by any registry): a plain stand-in that lets the
 * app's code run. It initialises at once with no ad network and never has an ad: every ad request
 * answers error("No ad") and every show answers onError, both on the main looper. Each request is
 * recorded in {@link #requests} as "native:zoneId" or "interstitial:zoneId", so a test can see that
 * an ad was asked for.
 */
public final class TapsellPlus {
    public static boolean gdprConsent;
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private TapsellPlus() {
    }

    public static void initialize(Context context, String appKey, TapsellPlusInitListener listener) {
        // This stub reports success at once, inside this call, and never calls onInitializeFailed,
        // whereas the SDK can report a failure through it.
        listener.onInitializeSuccess(new AdNetworks());
    }

    public static void setGDPRConsent(Context context, boolean consent) {
        gdprConsent = consent;
    }

    public static AdHolder createAdHolder(Activity activity, ViewGroup adContainer, int layoutId) {
        return new AdHolder(adContainer, layoutId);
    }

    public static void requestNativeAd(Activity activity, String zoneId, AdRequestCallback callback) {
        request("native:" + zoneId, callback);
    }

    public static void requestInterstitialAd(Activity activity, String zoneId, AdRequestCallback callback) {
        request("interstitial:" + zoneId, callback);
    }

    public static void showNativeAd(Activity activity, String responseId, AdHolder adHolder, AdShowListener listener) {
        noAdToShow(listener);
    }

    public static void showInterstitialAd(Activity activity, String responseId, AdShowListener listener) {
        noAdToShow(listener);
    }

    private static void request(String request, AdRequestCallback callback) {
        requests.add(request);
        // This stub only ever answers with error and never calls response, unlike the SDK when it
        // has an ad to give.
        new Handler(Looper.getMainLooper()).post(() -> callback.error("No ad"));
    }

    private static void noAdToShow(AdShowListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new TapsellPlusErrorModel()));
    }
}
