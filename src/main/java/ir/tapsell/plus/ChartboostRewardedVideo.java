/*
 * Rewarded-video adapter over the static Chartboost calls. loadAd asks Chartboost to cache a video
 * for the zone, and show checks that one is cached before showing it. The SDK holds one global
 * delegate, so show reinstalls this adapter's delegate whenever another one is registered, then
 * posts the display as a task.
 */
package ir.tapsell.plus;

import com.chartboost.sdk.Chartboost;

import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.request.GeneralAdRequestParams;
import ir.tapsell.plus.model.show.AdNetworkShowParams;

public final class ChartboostRewardedVideo extends BaseRewardedAd {
    public ChartboostRewardedDelegate delegate;

    public static void showRewardedVideoAd(AdNetworkShowParams adNetworkShowParams) {
        Chartboost.showRewardedVideo(adNetworkShowParams.getAdNetworkZoneId());
    }

    @Override
    public final void loadAd(GeneralAdRequestParams params, RequestResultListener listener) {
        super.loadAd(params, listener);
        AdLogger.debug("ChartboostRewardedVideo", "requestRewardedVideoAd() Called.");
        Chartboost.cacheRewardedVideo(params.getAdNetworkZoneId());
    }

    @Override
    public final void show(AdNetworkShowParams params) {
        super.show(params);
        AdLogger.debug("ChartboostRewardedVideo", "show");
        // A zone with nothing cached fails through onShowError and never reaches the delegate
        // check or the posted task.
        if (!Chartboost.hasRewardedVideo(params.getAdNetworkZoneId())) {
            AdLogger.error("ChartboostRewardedVideo", "Ad is not ready");
            onShowError(new AdLoadError(params.getAdNetworkZoneId(), AdNetworkEnum.CHARTBOOST, "Ad is not ready"));
            return;
        }
        if (!((Object) Chartboost.getDelegate()).equals(this.delegate)) {
            setDelegate();
        }
        TaskRunner.post(new ShowParamsTask(params, 1));
    }

    /**
     * Each call creates a fresh delegate, so after it returns the field and the SDK point at the
     * same instance.
     */
    public final void setDelegate() {
        ChartboostRewardedDelegate newDelegate = new ChartboostRewardedDelegate();
        this.delegate = newDelegate;
        Chartboost.setDelegate(newDelegate);
    }

    public ChartboostRewardedVideo(int type) {
        super(type);
    }
}
