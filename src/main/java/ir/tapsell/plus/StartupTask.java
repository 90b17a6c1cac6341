/*
 * Runnable that defers one static call on a stored context until it is run. The action code, fixed
 * at construction, selects which of five calls run() makes.
 */
package ir.tapsell.plus;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.profileinstaller.ProfileInstallerInitializer;

import ir.tapsell.sdk.core.TapsellAdvertisingIdProvider;

public final class StartupTask implements Runnable {
    public final int action;
    public final Context appContext;

    /**
     * The context is kept exactly as passed, not converted to its application context.
     */
    public StartupTask(Context context, int action) {
        this.action = action;
        appContext = context;
    }

    @Override
    public final void run() {
        switch (action) {
            case 2:
                ProfileInstallerInitializer.b(appContext);
                return;
            case 3:
                ProfileInstallerInitializer.a(appContext);
                return;
            case 0:
                AppCompatDelegate.a(appContext);
                return;
            case 1:
                AppCompatDelegate.b(appContext);
                return;
            // Any action outside 0 to 3, including negatives, reaches this branch.
            default:
                TapsellAdvertisingIdProvider.d(appContext);
                return;
        }
    }
}
