package ir.tapsell.plus;

import android.view.ViewGroup;

/**
 * Stand-in for the Tapsell Plus SDK's native ad holder (see TapsellPlus): the container and the ad
 * layout a native ad would be shown in. The stand-in never has an ad to show in it.
 */
public class AdHolder {
    final ViewGroup adContainer;
    final int layoutId;

    AdHolder(ViewGroup adContainer, int layoutId) {
        this.adContainer = adContainer;
        this.layoutId = layoutId;
    }
}
