package ir.tapsell.plus.model;

/** Stand-in for the Tapsell Plus SDK's list of ad networks (see TapsellPlus); the stand-in has none. */
public class AdNetworks {
}
