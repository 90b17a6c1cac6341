/*
 * Forwards ad events to whatever delegate delegateRef holds at that moment. Events are dropped
 * while no delegate is set. A RemoteException or NullPointerException from the delegate is logged
 * and does not propagate to the caller.
 */
package ir.tapsell.plus;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzdq;
import com.google.android.gms.ads.internal.client.zzt;
import com.google.android.gms.ads.internal.util.client.zzo;

import java.util.concurrent.atomic.AtomicReference;

public final class DelegatingAdListener implements AdEventListener {
    /**
     * The reference is read once per event, so a delegate swapped in from another thread takes
     * effect on the next call.
     */
    public final AtomicReference delegateRef = new AtomicReference();

    @Override
    public final void forwardToDelegate(zzt event) {
        zzdq delegate = (zzdq) this.delegateRef.get();
        if (delegate == null) {
            return;
        }
        try {
            delegate.zze(event);
        } catch (RemoteException e) {
            zzo.zzl("#007 Could not call remote method.", e);
        } catch (NullPointerException e2) {
            zzo.zzk("NullPointerException occurs when invoking a method from a delegating listener.", e2);
        }
    }
}
