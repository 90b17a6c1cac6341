package ir.tapsell.plus.model;

/** Stand-in for the Tapsell Plus SDK's ad response (see TapsellPlus); the stand-in never makes one. */
public class TapsellPlusAdModel {
    /**
     * This is always null in this stub; the SDK fills it.
     */
    private String responseId;

    public String getResponseId() {
        return responseId;
    }
}
