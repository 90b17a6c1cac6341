/*
 * Produces signal type 11 as a ListenableFuture, with feature flags read through zzbd.zzc()
 * deciding whether and how app-set info is fetched. If the feature flag is off or the disable flag
 * is on, the future completes at once with AppSetSignal(null, -1, 0). Otherwise the info task
 * comes from AdLogger's shared loader or from this instance's AppSetIdHolder and is transformed.
 * When the scope flag is on, it may also be bounded by a timeout on the scheduler, and exceptions
 * are mapped by FallbackFunction on the executor.
 */
package ir.tapsell.plus;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzbd;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SignalFetcher implements SignalSource {
    /**
     * Created only when the shared app-set flag is off at construction; otherwise it stays null.
     */
    public AppSetIdHolder adapter;
    public final Context context;
    public final SignalConfig requestFactory;
    public final ScheduledExecutorService scheduler;
    public final ListeningExecutor executor;

    public SignalFetcher(final Context context, final SignalConfig requestFactory, final ScheduledExecutorService scheduler, final ListeningExecutor executor) {
        final FlagKey useSharedInfo = AdFlags.useSharedAppSetInfo;
        // The shared flag is read once here, and getSignals reads it again on every call.
        if (!((Boolean) zzbd.zzc().a(useSharedInfo))) {
            this.adapter = new AppSetIdHolder(context);
        }
        this.context = context;
        this.requestFactory = requestFactory;
        this.scheduler = scheduler;
        this.executor = executor;
    }

    @Override
    public final int getSignalType() {
        // Constant type id 11, the same value passed to the transform functions below.
        return 11;
    }

    @Override
    public final ListenableFuture getSignals() {
        final FlagKey enabled = AdFlags.appSetSignalEnabled;
        if (((Boolean) zzbd.zzc().a(enabled))) {
            final FlagKey disabled = AdFlags.appSetSignalDisabled;
            if (!((Boolean) zzbd.zzc().a(disabled))) {
                final FlagKey scoped = AdFlags.appSetScopeEnabled;
                if (!((Boolean) zzbd.zzc().a(scoped))) {
                    // Without the scope flag, the adapter's task is chained asynchronously with no
                    // timeout or catching step applied here.
                    return CommonUtils.transformAsync(FutureAdapters.fromTask(this.adapter.fetchInfo()), new AsyncTransformFunction(11), ExecutorPool.shared);
                }
                final FlagKey useSharedInfo = AdFlags.useSharedAppSetInfo;
                PendingTask task;
                if ((Boolean) zzbd.zzc().a(useSharedInfo)) {
                    // Triggers AdLogger's shared loader, then reads its task under appSetLock.
                    AdLogger.loadAppSetInfo(this.context, false);
                    synchronized (AdLogger.appSetLock) {
                        task = AdLogger.appSetInfoTask;
                    }
                } else {
                    task = this.adapter.fetchInfo();
                }
                // A null task gives the same AppSetSignal(null, -1, 0) as the disabled path.
                if (task == null) {
                    return CommonUtils.immediate(new AppSetSignal(null, -1, 0));
                }
                ListenableFuture future = CommonUtils.transform(FutureAdapters.fromTask(task), new TransformFunction(11), ExecutorPool.shared);
                final FlagKey timeoutEnabled = AdFlags.appSetTimeoutEnabled;
                // The timeout length comes from a Long flag in milliseconds. If the timeout fails
                // the future with an Exception, the catching step below handles it like any other
                // failure.
                if (((Boolean) zzbd.zzc().a(timeoutEnabled))) {
                    final FlagKey timeoutMillis = AdFlags.appSetTimeoutMillis;
                    long timeout = (Long) zzbd.zzc().a(timeoutMillis);
                    future = CommonUtils.withTimeout(future, timeout, TimeUnit.MILLISECONDS, this.scheduler);
                }
                // An Exception anywhere in the chain is replaced by FallbackFunction's result on
                // the executor; Errors are not caught.
                return CommonUtils.catching(future, Exception.class, new FallbackFunction(this, 4), this.executor);
            }
        }
        return CommonUtils.immediate(new AppSetSignal(null, -1, 0));
    }
}
