/*
 * Gathers one-line static wrappers over platform builders for WindowInsets, AudioAttributes and
 * AudioTrack; the setters forward their arguments to the builder method of the same name. These
 * builder methods exist only from a certain Android API level on, so callers must check the
 * running version before calling any of them.
 */
package ir.tapsell.plus;

import android.graphics.Insets;
import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public abstract class InsetsBuilderHelper {
    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }

    /**
     * Starts a builder that already holds every value of the given insets, so only the setters
     * called afterwards change it.
     */
    public static WindowInsets.Builder newBuilderFrom(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void allowCaptureBySystem(AudioAttributes.Builder builder) {
        // 2 is AudioAttributes.ALLOW_CAPTURE_BY_SYSTEM (1 would allow capture by all apps)
        builder.setAllowedCapturePolicy(2);
    }

    public static void setOffloadedPlayback(AudioTrack.Builder builder, boolean offloaded) {
        builder.setOffloadedPlayback(offloaded);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setDisplayCutout(WindowInsets.Builder builder, DisplayCutout cutout) {
        builder.setDisplayCutout(cutout);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }
}
