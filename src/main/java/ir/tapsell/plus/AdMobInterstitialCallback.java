/*
 * Adapts AdMob's interstitial load callback to the SDK's InterstitialListener. A successful load
 * is wrapped in an InterstitialAdResult keyed by the request's ad network zone id. A failure
 * becomes an AdLoadError carrying that zone id, AD_MOB, and AdMob's error code and message. Each
 * path logs first and then notifies the listener once.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.request.GeneralAdRequestParams;

public final class AdMobInterstitialCallback extends InterstitialAdLoadCallback {
    public final InterstitialListener listener;
    public final GeneralAdRequestParams requestParams;

    public AdMobInterstitialCallback(InterstitialListener listener, GeneralAdRequestParams requestParams) {
        this.listener = listener;
        this.requestParams = requestParams;
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        Logger.log(3, Logger.tag("AdMobInterstitial"), "onInterstitialLoaded", null);
        InterstitialAdResult interstitialAdResult = new InterstitialAdResult(this.requestParams.getAdNetworkZoneId());
        // The listener gets the AdMob ad object itself inside the result, not only the zone id.
        interstitialAdResult.ad = interstitialAd;
        this.listener.onLoaded(interstitialAdResult);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        Logger.error("AdMobInterstitial", "onInterstitialFailedToLoad " + adError.getCode());
        AdLoadError error = new AdLoadError(this.requestParams.getAdNetworkZoneId(), AdNetworkEnum.AD_MOB, adError.getCode(), adError.getMessage());
        this.listener.onLoadError(error);
    }
}
