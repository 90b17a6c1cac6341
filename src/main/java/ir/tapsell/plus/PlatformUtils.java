/*
 * Static wrappers that build platform and library objects: a content-URI job trigger, the ICU UTC
 * time zone, a crypto pattern with both counts zero, spliterators over an int array range and over
 * three collection types, and a Map.compute call.
 */
package ir.tapsell.plus;

import android.app.job.JobInfo;
import android.icu.util.TimeZone;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.internal.client.zzem;

import java.util.HashMap;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;

public abstract class PlatformUtils {
    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static TimeZone getUtcTimeZone() {
        // Returns an android.icu TimeZone, not a java.util.TimeZone.
        return TimeZone.getTimeZone("UTC");
    }

    public static MediaCodec.CryptoInfo.Pattern createCryptoPattern() {
        return new MediaCodec.CryptoInfo.Pattern(0, 0);
    }

    public static Spliterator.OfInt createIntSpliterator(int[] array, int fromIndex, int toIndex) {
        // Covers indices from fromIndex inclusive to toIndex exclusive. The library adds SIZED and
        // SUBSIZED itself, and out-of-range bounds throw.
        return Spliterators.spliterator(array, fromIndex, toIndex, 0);
    }

    // 1296 = IMMUTABLE | NONNULL | ORDERED
    public static Spliterator createSpliterator(ReadOnlyCollection collection) {
        return Spliterators.spliterator(collection, 1296);
    }

    public static Spliterator createSpliterator(FrozenCollection collection) {
        return Spliterators.spliterator(collection, 1296);
    }

    public static Spliterator createSpliterator(ConstantCollection collection) {
        return Spliterators.spliterator(collection, 1296);
    }

    public static void acceptString(String value, Consumer consumer) {
        consumer.accept(value);
    }

    /**
     * If the remapping function returns null, compute removes the entry for that format.
     */
    public static void computeEntry(HashMap map, AdFormat format, zzem remappingFunction) {
        map.compute(format, remappingFunction);
    }
}
