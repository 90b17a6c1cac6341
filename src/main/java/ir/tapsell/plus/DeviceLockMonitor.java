/*
 * Process-wide singleton that remembers the last screen-on and locked flags. It pushes the
 * combined lock state to measurement sessions only when that state changes. updateLockState
 * compares the OR of the new flags with the OR of the stored ones, so a change in just one flag
 * that leaves the OR the same sends nothing.
 */
package ir.tapsell.plus;

import java.lang.ref.WeakReference;
import java.util.Collections;

public final class DeviceLockMonitor {
    public static final DeviceLockMonitor instance;
    public WeakReference listenerRef;
    public boolean lockedFlag;
    public boolean screenOnFlag;

    static {
        DeviceLockMonitor deviceLockMonitor = new DeviceLockMonitor();
        deviceLockMonitor.lockedFlag = false;
        deviceLockMonitor.screenOnFlag = false;
        instance = deviceLockMonitor;
    }

    // Pushes the lock state to every active session whose view is still alive.
    public final void updateLockState(boolean screenOn, boolean locked) {
        // Example: stored (false, false) and new (true, false) differ, so sessions are told
        // "locked" and both flags are stored. A later (false, true) still ORs to true, so nothing
        // is sent, and the stored flags are not updated on that call either.
        if ((locked || screenOn) != (this.screenOnFlag || this.lockedFlag)) {
            // Iterates a read-only view of the registry's sessions.
            for (Object item : Collections.unmodifiableCollection(SessionRegistry.instance.sessions)) {
                MeasurementSession session = (MeasurementSession) item;
                ViewBridge bridge = session.bridge;
                boolean isLocked = locked || screenOn;
                // Sessions whose view has been garbage-collected are skipped, but the stored flags
                // still change.
                if (bridge.viewRef.get() != null) {
                    String state = isLocked ? "locked" : "unlocked";
                    AdLogger.invokeJsMethod(bridge.getView(), "setDeviceLockState", state);
                }
            }
            this.screenOnFlag = screenOn;
            this.lockedFlag = locked;
        }
    }
}
