/*
 * Toggles a native ad view's visibility from the ad SDK's load and error callbacks.
 */
package ir.tapsell.plus;

import android.view.View;

import com.adivery.sdk.AdiveryAdListener;
import com.adivery.sdk.AdiveryNativeAdView;

/** Shows the native ad view once its ad has loaded and hides it when none comes (kinds 0 and 2). */
public final class NativeAdListener extends AdiveryAdListener {
    public final AdiveryNativeAdView adView;
    public final int kind;

    public NativeAdListener(AdiveryNativeAdView adView, int kind) {
        this.adView = adView;
        this.kind = kind;
    }

    @Override
    public final void onAdLoaded() {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onError(String reason) {
        // The reason is ignored; any error hides the view.
        adView.setVisibility(View.GONE);
    }
}
