/*
 * Runnable whose run() makes only one static call and holds no state.
 */
package ir.tapsell.plus;

import com.adivery.sdk.l1$b;

public final class AdiveryTask implements Runnable {
    @Override
    public final void run() {
        l1$b.l();
    }
}
