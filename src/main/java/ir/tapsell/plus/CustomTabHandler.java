/*
 * Renders an ad in a custom tab when the request carries a tab URL and the context can host a tab.
 * A caller checks canHandle first. handle may send a tracking event, parses the URL, and chains a
 * CustomTabRenderTask on the given executor, returning that task's future. The render task
 * receives the parsed uri together with the response, the request and the server response taken
 * from the pair's second element.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.internal.client.zzbd;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class CustomTabHandler implements RenderHandler {
    public final Context context;
    public final RenderComponent datalinkSdk;
    public final Executor executor;
    public final TabConfig tabBuilder;
    public final EventTrackerFactory uiTracker;

    public CustomTabHandler(Context context, Executor executor, RenderComponent datalinkSdk, TabConfig tabBuilder, EventTrackerFactory uiTracker) {
        this.context = context;
        this.datalinkSdk = datalinkSdk;
        this.executor = executor;
        this.tabBuilder = tabBuilder;
        this.uiTracker = uiTracker;
    }

    @Override
    public final boolean canHandle(AccessPair v4AdResponse, AdRequestInfo adRequest) {
        String tabUrl;
        Context context = this.context;
        // Both an Activity context and custom-tab support are required. Without either one the
        // handler declines.
        if (!(context instanceof Activity) || !CustomTabsSupport.isAvailable(context)) {
            return false;
        }
        try {
            // Any exception while reading the extras counts as having no URL. Null and empty
            // values both decline.
            tabUrl = adRequest.extras.getString("tab_url");
        } catch (Exception ignored) {
            tabUrl = null;
        }
        return !TextUtils.isEmpty(tabUrl);
    }

    @Override
    public final ListenableFuture handle(AccessPair v4AdResponse, AdRequestInfo adRequest) {
        Uri uri;
        // The render event is sent only when the flag is on, and it has no effect on rendering.
        if (((Boolean) zzbd.zzc().a(Flags.CUSTOM_TABS_PING)).booleanValue()) {
            ParamBuilder event = this.uiTracker.newEvent();
            event.put("action", "cstm_tbs_rndr");
            event.send();
        }
        try {
            String tabUrl = adRequest.extras.getString("tab_url");
            // A missing or unreadable tab_url gives a null uri, which is passed to the render task
            // as it is.
            uri = tabUrl != null ? Uri.parse(tabUrl) : null;
        } catch (Exception ignored) {
            uri = null;
        }
        // The render task is chained off an already-completed future with this.executor, so the
        // work is handed to that executor.
        return FutureUtils.transformAsync(ImmediateFutures.EMPTY, new CustomTabRenderTask(this, uri, v4AdResponse, adRequest, (ServerResponse) v4AdResponse.second.response, 0), this.executor);
    }
}
