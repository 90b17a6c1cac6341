package ir.tapsell.plus;

import ir.tapsell.plus.model.TapsellPlusAdModel;

/** Stand-in for the Tapsell Plus SDK's ad request callback (see TapsellPlus). */
public abstract class AdRequestCallback {
    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
    }

    public void error(String message) {
    }
}
