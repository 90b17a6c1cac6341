package ir.tapsell.plus.model;

/** Stand-in for the Tapsell Plus SDK's ad network error (see TapsellPlus). */
public class AdNetworkError {
}
