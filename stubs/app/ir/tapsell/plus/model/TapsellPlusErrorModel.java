package ir.tapsell.plus.model;

/** Stand-in for the Tapsell Plus SDK's show error (see TapsellPlus). */
public class TapsellPlusErrorModel {
}
