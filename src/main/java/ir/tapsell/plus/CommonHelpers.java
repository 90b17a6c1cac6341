/*
 * Stateless static helpers used elsewhere: small arithmetic, string building with StringBuilder,
 * map and bundle writes, debug logging, reading a binder interface from a parcel, and checks that
 * throw ClassCastException for non-null input. Each method does its work in one call and keeps
 * nothing between calls.
 */
package ir.tapsell.plus;

import android.os.Bundle;
import android.os.Parcel;

import ir.tapsell.plus.model.AdNetworkEnum;

import java.util.HashMap;

public abstract class CommonHelpers {
    /**
     * Returns sin(x) times amplitude plus offset; for example, x = π/2, amplitude 3 and offset 1
     * give 1 × 3 + 1 = 4.
     */
    public static double sinScaleAndOffset(double x, double amplitude, double offset) {
        return Math.sin(x) * amplitude + offset;
    }

    public static float dpToPixels(ir.tapsell.sdk.w0 view, float dp) {
        return ir.tapsell.sdk.l1.a(view.getContext().getResources(), dp);
    }

    /**
     * Only a goes through EncodingSizes.computeSize; b and c are added exactly as given.
     */
    public static int sumThree(int a, int b, int c) {
        return EncodingSizes.computeSize(a) + b + c;
    }

    /**
     * String.valueOf(Object) turns null into "null", so a null s counts as 4; for example, base 2
     * and "ab" give 4.
     */
    public static int lengthPlus(int base, String s) {
        return String.valueOf(s).length() + base;
    }

    /**
     * Recycles the parcel after reading, so the caller must not use it again.
     */
    public static RemoteInterface readBinderInterface(Parcel parcel) {
        RemoteInterface result = ContextWrapper.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return result;
    }

    /**
     * capacity only sizes the builder; the output is prefix followed by number, so "id" and 7 give
     * "id7".
     */
    public static String joinWithInt(int capacity, int number, String prefix) {
        return new StringBuilder(capacity).append(prefix).append(number).toString();
    }

    public static String joinWithIntsAndStrings(int number, int secondNumber, String prefix, String suffix) {
        return new StringBuilder(prefix).append(number).append(suffix).append(secondNumber).toString();
    }

    public static String joinThreeParts(int capacity, String first, String second, String third) {
        return new StringBuilder(capacity).append(first).append(second).append(third).toString();
    }

    /**
     * Appends to the caller's builder, so the builder keeps the network name after the call.
     */
    public static String appendNetworkName(AdNetworkEnum network, StringBuilder builder) {
        builder.append(network.name());
        return builder.toString();
    }

    public static String concat(String firstPart, String secondPart) {
        return new StringBuilder(firstPart).append(secondPart).toString();
    }

    public static StringBuilder buildFourParts(int capacity, String v1, String v2, String v3, String v4) {
        return new StringBuilder(capacity).append(v1).append(v2).append(v3).append(v4);
    }

    public static void logWithCounter(int counter, String prefix, String tag) {
        DebugLogger.log(tag, new StringBuilder(prefix).append(counter).toString());
    }

    /**
     * Both values are autoboxed to Integer; if the two keys are equal, secondCount overwrites
     * countValue.
     */
    public static void putTwoEntries(int countValue, HashMap map, String firstKey, int secondCount, String secondKey) {
        map.put(firstKey, countValue);
        map.put(secondKey, secondCount);
    }

    public static void putCurrentTime(DefaultInstanceHolder owner, Bundle bundle, String key) {
        owner.getClass();
        bundle.putLong(key, System.currentTimeMillis());
    }

    // The throwIfNotNull overloads accept values that are only ever expected to be null.
    public static void throwIfNotNull(Object obj) {
        if (obj != null) throw new ClassCastException();
    }

    public static void throwIfNotNull(DetachedListener value) {
        if (value != null) throw new ClassCastException();
    }

    public static void throwIfNotNull(DetachedCallback value) {
        if (value != null) throw new ClassCastException();
    }

    public static void throwIfNotNull(DetachedReference value) {
        if (value != null) throw new ClassCastException();
    }

    public static void logConcat(String value, String message, String tag) {
        DebugLogger.log(tag, message.concat(String.valueOf(value)));
    }
}
