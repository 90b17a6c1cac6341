/*
 * Wraps one Waiter, and toString shows it as "WaiterEB(" plus the waiter plus ")".
 */
package ir.tapsell.plus;

public final class WaiterEvent {
    public final Waiter waiter;

    public WaiterEvent(Waiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public final String toString() {
        return "WaiterEB(" + this.waiter + ")";
    }
}
