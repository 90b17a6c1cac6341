package com.adivery.sdk;

import android.app.Application;

/**
 * Stand-in for the Adivery ad SDK (not served by any registry): a plain stand-in that lets the app's
 * code run. It only remembers the app id it was configured with and never reports an ad.
 */
public final class Adivery {
    public static String appId;

    private Adivery() {
    }

    public static void configure(Application application, String appId) {
        Adivery.appId = appId;
    }
}
