package com.adivery.sdk;

/** Stand-in for the Adivery SDK's ad listener (see Adivery). */
public abstract class AdiveryAdListener {
    public void onAdLoaded() {
    }

    public void onError(String reason) {
    }
}
