package com.adivery.sdk;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Adivery ad SDK (not served by any registry): a plain stand-in that lets the app's
 * code run. It never has an ad. Each ad request is recorded in {@link #requests} as "native:placementId"
 * (AdiveryNativeAdView.loadAd) or "interstitial:placementId", so a test can see that an ad was asked for.
 */
public final class Adivery {
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private Adivery() {
    }

    /**
     * Empty in this stub; the real SDK's configure initializes Adivery with the app id.
     */
    public static void configure(Application application, String appId) {
    }

    public static void prepareInterstitialAd(Context context, String placementId) {
        requests.add("interstitial:" + placementId);
    }

    public static boolean isLoaded(String placementId) {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public static void showAd(String placementId) {
    }
}
