/*
 * Callback for a waterfall fetch that is tied to one activity and one set of request parameters.
 * fetchWaterfall starts the request through the manager, unless the activity is already dead, in
 * which case it reports an error instead. handleFailure sends an error message to Sentry, then
 * always reports the request error for the same parameters. A failure while sending to Sentry is
 * logged and does not stop that report.
 */
package ir.tapsell.plus;

import android.app.Activity;

import ir.tapsell.plus.model.request.AdRequestParameters;

public final class WaterfallFetchTask extends WaterfallCallback {
    public final AdRequestManager manager;
    public final Activity activity;
    public final AdRequestParameters requestParameters;

    public WaterfallFetchTask(AdRequestManager manager, Activity activity, AdRequestParameters adRequestParameters) {
        super(16);
        this.manager = manager;
        this.activity = activity;
        this.requestParameters = adRequestParameters;
    }

    @Override
    public final void fetchWaterfall() {
        // A dead activity gets an error report instead of a started request.
        if (ActivityUtils.isDead(this.activity)) {
            AdRequestManager.reportRequestError(this.requestParameters, "Get Waterfall Takes So Long, and Activity is Dead!");
        } else {
            this.manager.startRequest(this.activity, this.requestParameters);
        }
    }

    @Override
    public final void handleFailure(String error) {
        AdRequestManager.getInstance();
        String message = StringUtil.concat("No Waterfall in Cache and Waterfall API has Error: ", error);
        ReportLevel level = ReportLevel.ERROR;
        Throwable failure = null;
        try {
            // The configured endpoint is used only when both it and the auth header built from it
            // are non-null. Otherwise the built-in default endpoint and header are used.
            String sentryURL = ClassAvailability.getSettings() != null ? ClassAvailability.getSettings().getSentryURL() : null;
            String authHeader = AdRequestManager.buildSentryAuthHeader(sentryURL);
            if (sentryURL != null && authHeader != null) {
                SentryReporter.send(NetworkReportHelper.createMessage(this.activity, message, level), sentryURL, authHeader);
            } else {
                SentryReporter.send(NetworkReportHelper.createMessage(this.activity, message, level), "https://SENTRY_KEY_PLACEHOLDER@sentry.example/api/64/store/", "Sentry sentry_version=7,sentry_client=sentry-java/1.7.14-548f5,sentry_key=SENTRY_KEY_PLACEHOLDER");
            }
        } catch (Throwable caught) {
            // Any Throwable from building or sending the message is kept and logged below, so it
            // never prevents the final error report.
            failure = caught;
        }
        if (failure != null) {
            String failureMessage = failure.getMessage();
            AdLogger.log(6, AdLogger.tag(""), failureMessage, failure);
        }
        // Runs whether or not the Sentry send succeeded.
        AdRequestManager.reportRequestError(this.requestParameters, StringUtil.concat("No Waterfall in Cache and Waterfall API has Error: ", error));
    }
}
