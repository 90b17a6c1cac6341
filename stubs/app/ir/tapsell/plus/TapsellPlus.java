package ir.tapsell.plus;

import android.content.Context;

import ir.tapsell.plus.model.AdNetworks;

/**
 * Stand-in for the Tapsell Plus ad SDK (not served by any registry): a plain stand-in that lets the
 * app's code run. It initialises at once with no ad network and never reports an ad.
 */
public final class TapsellPlus {
    public static boolean gdprConsent;

    private TapsellPlus() {
    }

    public static void initialize(Context context, String appKey, TapsellPlusInitListener listener) {
        listener.onInitializeSuccess(new AdNetworks());
    }

    public static void setGDPRConsent(Context context, boolean consent) {
        gdprConsent = consent;
    }
}
