/*
 * The two-argument counterpart of ActionRunnable stores a kind, a target and an argument, and
 * run() switches on the kind to cast both objects to the types that case expects and perform one
 * action. Most cases hand both objects to a single static call. A few carry the ad flow
 * themselves: showing a Tapsell native banner, checking show parameters and starting a waterfall
 * show, reporting parameter errors to callbacks, and loading Google Mobile Ads interstitial and
 * native ads. Case 18 creates another instance with kind 20 to report its own errors, so those two
 * cases must agree on argument order. Kinds outside 0 to 28 fall to the default case.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool;
import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.MultiInstanceInvalidationClient$callback$1;
import androidx.room.TransactionExecutor;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.background.greedy.TimeLimiter;
import androidx.work.impl.constraints.trackers.ConstraintTracker;

import com.adivery.data.location.LocationJobService;
import com.adivery.sdk.AdiveryBannerAdViewBase;
import com.adivery.sdk.networks.adivery.AdActivity;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.common.base.Supplier;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalListeners;
import com.google.common.cache.RemovalNotification;
import com.google.common.util.concurrent.Callables;

import ir.tapsell.plus.adNetworks.tapsell.TapsellNativeAdapter;
import ir.tapsell.plus.model.ParameterResult;
import ir.tapsell.plus.model.TapsellPlusErrorModel;
import ir.tapsell.plus.model.request.AdRequestParameters;
import ir.tapsell.plus.model.request.GeneralAdRequestParams;
import ir.tapsell.plus.model.show.AdNetworkNativeShowParams;
import ir.tapsell.plus.model.show.AdNetworkShowParams;
import ir.tapsell.plus.model.show.ShowParameter;
import ir.tapsell.sdk.core.TapsellAdvertisingIdProvider;
import ir.tapsell.sdk.nativeads.TapsellNativeBanner;
import ir.tapsell.sdk.nativeads.TapsellNativeBannerManager;

import java.util.ArrayList;
import java.util.List;

public final class DispatchRunnable implements Runnable {
    /**
     * Cast to the type chosen by kind only inside run(); a mismatch surfaces there as
     * ClassCastException.
     */
    public final Object target;
    /**
     * Second object for the action, such as an activity, request parameters or a check result,
     * depending on kind.
     */
    public final Object argument;
    // Selects the action that run() performs.
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AppLovinRewardedHelper.preload((AppLovinIncentivizedInterstitial) target, (AppLovinAdLoadListener) argument);
                return;
            case 1:
                ((AdActivity.a) null).a((com.adivery.sdk.o1) target, (Context) argument);
                return;
            case 2:
                AdiveryBannerAdViewBase.a((AdiveryBannerAdViewBase) target, (View) argument);
                return;
            case 3:
                Callables.a((Supplier) target, (Runnable) argument);
                return;
            case 4:
                ConstraintTracker.a((List) target, (ConstraintTracker) argument);
                return;
            case 5:
                DispatchQueue.a((DispatchQueue) target, (Runnable) argument);
                return;
            case 6:
                ExtensionEmbeddingBackend.SplitListenerWrapper.a((ExtensionEmbeddingBackend.SplitListenerWrapper) target, (ArrayList) argument);
                return;
            case 7:
                FragmentStrictMode.b((FragmentStrictMode.Policy) target, (Violation) argument);
                return;
            case 8:
                FragmentStrictMode.a((String) target, (Violation) argument);
                return;
            case 9:
                LocationJobService.a((LocationManager) target, (LocationJobService) argument);
                return;
            case 10:
                Location location = (Location) argument;
                LocationManagerCompat.a((Consumer) target, location);
                return;
            case 11:
                String[] tableNames = (String[]) argument;
                MultiInstanceInvalidationClient$callback$1.i((MultiInstanceInvalidationClient) target, tableNames);
                return;
            case 12:
                RemovalListeners.a((RemovalListener) target, (RemovalNotification) argument);
                return;
            case 13:
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) target, (Typeface) argument);
                return;
            case 14:
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) target, (WindowLayoutInfo) argument);
                return;
            case 15:
                TapsellAdvertisingIdProvider.e((Context) target, (ir.tapsell.sdk.h1) argument);
                return;
            case 16:
                TapsellAdvertisingIdProvider.c((Context) target, (TapsellAdvertisingIdProvider.AdvertisingIdListener) argument);
                return;
            // Builds a banner view manager from the holder's parent view and content template,
            // inflates it for the activity and stores it on the holder. It then posts a
            // NativeBannerShowTask with the activity, holder, zone and banner, marks the ad shown,
            // and records the show with the banner's adId.
            case 17:
                AdNetworkAdapter adapter = (TapsellNativeAdapter) target;
                adapter.getClass();
                AdNetworkNativeShowParams adNetworkNativeShowParams = (AdNetworkNativeShowParams) argument;
                // The ad response must be a TapsellNativeAdResponse, or the cast fails before
                // anything is shown.
                TapsellNativeBanner tapsellNativeBanner = ((TapsellNativeAdResponse) adNetworkNativeShowParams.getAdResponse()).banner;
                Activity activity = adNetworkNativeShowParams.getActivity();
                AdHolder adHolder = adNetworkNativeShowParams.getAdHolder();
                String adNetworkZoneId = adNetworkNativeShowParams.getAdNetworkZoneId();
                NativeViewConfig viewConfig = adHolder.nativeManager;
                // getClass() fails fast with NullPointerException when the holder has no
                // nativeManager, before any view is built.
                viewConfig.getClass();
                adHolder.setTapsellNativeBannerViewManager(new TapsellNativeBannerManager.Builder().setParentView(viewConfig.parentView).setContentViewTemplate(viewConfig.contentViewTemplate).inflateTemplate(activity));
                TaskRunner.post(new NativeBannerShowTask(activity, adHolder, adNetworkZoneId, tapsellNativeBanner, 4));
                adNetworkNativeShowParams.getAdNetworkZoneId();
                adapter.notifyAdShown();
                TapsellNativeBannerManager.recordTapsellPlusDoing(adNetworkNativeShowParams.getActivity(), adNetworkNativeShowParams.getAdNetworkZoneId(), tapsellNativeBanner.adId);
                return;
            case 18:
                // Before the SDK is initialized, the show goes to a posted ShowParameterTask
                // instead. After initialization, invalid parameters are reported through kind 20,
                // and valid ones start a WaterfallManager show on the given activity.
                boolean initialized = SdkState.initialized;
                ShowParameter showParameter = (ShowParameter) target;
                if (initialized) {
                    ParameterResult checkShowParameters = showParameter.checkShowParameters();
                    if (!checkShowParameters.hasError()) {
                        WaterfallManager waterfallManager = new WaterfallManager(1);
                        AdLogger.log(3, AdLogger.tag("WaterfallManager"), "show() Called.", null);
                        waterfallManager.show((Activity) argument, showParameter);
                        return;
                    }
                    // Kind 20 reads showParameter as target and the check result as argument,
                    // matching the order passed here.
                    TaskRunner.post(new DispatchRunnable(20, showParameter, checkShowParameters));
                    return;
                }
                TaskRunner.post(new ShowParameterTask(showParameter, 0));
                return;
            case 19:
                // Passes only the result's error message to the request callback's error method.
                AdRequestParameters adRequestParameters = (AdRequestParameters) target;
                adRequestParameters.getAdRequestCallback().error(((ParameterResult) argument).getErrorMessage());
                return;
            case 20:
                // Builds a TapsellPlusErrorModel from the zone's local id, the fixed text "Unknown
                // Zone Id" and the check result's message, and hands it to the show listener's
                // onError.
                ShowParameter showParameter2 = (ShowParameter) target;
                showParameter2.getAdShowListener().onError(new TapsellPlusErrorModel(showParameter2.getZoneLocalId(), "Unknown Zone Id", ((ParameterResult) argument).getErrorMessage()));
                return;
            case 21:
                TimeLimiter.a((TimeLimiter) target, (StartStopToken) argument);
                return;
            case 22:
                TransactionExecutor.a((Runnable) target, (TransactionExecutor) argument);
                return;
            case 23:
                TrustedWebActivityServiceConnectionPool.a((TrustedWebActivityServiceConnectionPool) target, (Uri) argument);
                return;
            case 24:
                ViewTransition.a((ViewTransition) target, (View[]) argument);
                return;
            case 25:
                com.adivery.sdk.b0.a((AdiveryCallback) target, (Runnable) argument);
                return;
            // Shows the already-loaded interstitial on the activity taken from the show params.
            case 26:
                ((InterstitialAdResult) target).interstitialAd.show(((AdNetworkShowParams) argument).getActivity());
                return;
            case 27:
                // Loads an interstitial for the request's activity and zone using the listener's
                // stored ad request. AdMobInterstitialCallback receives the outcome, together with
                // the listener and the request params.
                InterstitialListener interstitialListener = (InterstitialListener) target;
                interstitialListener.getClass();
                GeneralAdRequestParams generalAdRequestParams = (GeneralAdRequestParams) argument;
                Activity activity2 = generalAdRequestParams.getActivity();
                String adNetworkZoneId2 = generalAdRequestParams.getAdNetworkZoneId();
                AdMobInterstitialCallback adMobInterstitialCallback = new AdMobInterstitialCallback(interstitialListener, generalAdRequestParams);
                InterstitialAd.load(activity2, adNetworkZoneId2, interstitialListener.adRequest, adMobInterstitialCallback);
                return;
            case 28:
                com.adivery.sdk.c2.b((String) target, (String) argument);
                return;
            // Reached for kind 29 and any other value outside 0 to 28. It builds an AdLoader for
            // the request's activity and zone, where NativeAdListener receives loaded native ads
            // and AdMobLoadListener the ad events, both given the loader and request params. It
            // then loads with the loader's stored ad request.
            default:
                AdMobNativeLoader nativeLoader = (AdMobNativeLoader) target;
                nativeLoader.getClass();
                new AdLoader.Builder(((GeneralAdRequestParams) argument).getActivity(), ((GeneralAdRequestParams) argument).getAdNetworkZoneId()).forNativeAd(new NativeAdListener(8, nativeLoader, (GeneralAdRequestParams) argument)).withAdListener(new AdMobLoadListener(0, nativeLoader, (GeneralAdRequestParams) argument)).build().loadAd(nativeLoader.adRequest);
                return;
        }
    }

    /**
     * Takes kind first, then target and argument, the reverse of ActionRunnable's constructor
     * order.
     */
    public DispatchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
