/*
 * Receives AppLovin ad load results and discards both outcomes, since neither method has a body.
 */
package ir.tapsell.plus;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

public final class AppLovinLoadCallback implements AppLovinAdLoadListener {
    @Override
    public void adReceived(AppLovinAd ad) {
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
    }
}
