package com.adivery.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Adivery SDK's native ad view (see Adivery): a plain stand-in with no ad. loadAd
 * records the request in {@link Adivery#requests} and answers onError("No ad") on the main looper.
 */
public class AdiveryNativeAdView extends FrameLayout {
    private AdiveryAdListener listener;

    public AdiveryNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(AdiveryAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String placementId) {
        Adivery.requests.add("native:" + placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onError("No ad");
        });
    }
}
