/*
 * Wraps a SignalProvider so that its future is bounded by a timeout and any failure is replaced by
 * a fallback. zza is forwarded unchanged.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.client.zzbd;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TimeoutSupplier implements SignalProvider {
    public final SignalProvider delegate;
    public final long timeoutMs;
    public final ScheduledExecutorService executor;

    public TimeoutSupplier(SignalProvider delegate, long timeoutMs, ScheduledExecutorService executor) {
        this.delegate = delegate;
        this.timeoutMs = timeoutMs;
        this.executor = executor;
    }

    @Override
    public final int zza() {
        return this.delegate.zza();
    }

    @Override
    public final ListenableFuture zzb() {
        ListenableFuture future = this.delegate.zzb();
        TimeUnit timeUnit = TimeUnit.MICROSECONDS;
        // The flag is read on every call. With the flag on, timeoutMs is treated as microseconds,
        // so 500 means half a millisecond. With the flag off, 500 means half a second.
        if (!((Boolean) zzbd.zzc().a(Flags.TIMEOUT_IN_MICROS)).booleanValue()) {
            timeUnit = TimeUnit.MILLISECONDS;
        }
        long timeout = this.timeoutMs;
        // A zero or negative timeout leaves the delegate's future with no time limit.
        if (timeout > 0) {
            future = FutureUtils.withTimeout(future, timeout, timeUnit, this.executor);
        }
        // Catching Throwable covers a timeout as well as the delegate's own failures.
        // FallbackFunction supplies the replacement result.
        return FutureUtils.catching(future, Throwable.class, new FallbackFunction(this, 11), AdExecutors.DIRECT);
    }
}
