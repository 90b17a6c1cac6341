/*
 * Hands API requests to a manager's handler. postRequest copies the transform flag into the
 * request, wraps it in a runner and a queued entry tagged with the manager's request counter, and
 * sends that entry as message 4. It returns the same request at once.
 */
package ir.tapsell.plus;

import android.os.Handler;

import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncRequestDispatcher {
    /**
     * Weak keys let a request drop out of this set once nothing else references it.
     */
    public static final Set activeRequests = Collections.newSetFromMap(new WeakHashMap());
    public final PlayServicesApi owner;

    public AsyncRequestDispatcher(PlayServicesApi owner) {
        this.owner = owner;
    }

    public static Set getActiveRequests() {
        Set set;
        Set set2 = activeRequests;
        synchronized (set2) {
            set = set2;
        }
        return set;
    }

    public final ApiRequest postRequest(ApiRequest request) {
        PlayServicesApi api = this.owner;
        api.getClass();
        // Keep the flag set, or take it from the thread-local value of BasePendingResult.
        request.transformRunning = request.transformRunning || (Boolean) BasePendingResult.t.get();
        ApiManager manager = api.manager;
        manager.getClass();
        ApiRequestRunner runner = new ApiRequestRunner(request);
        AtomicInteger counter = manager.requestCounter;
        // The counter is only read with get(), not incremented, so the entry carries the value
        // current at posting time.
        QueuedApiRequest queued = new QueuedApiRequest(runner, counter.get(), api);
        Handler handler = manager.handler;
        handler.sendMessage(handler.obtainMessage(4, queued));
        return request;
    }
}
