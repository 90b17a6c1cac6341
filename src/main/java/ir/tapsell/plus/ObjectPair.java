/*
 * Immutable holder that pairs an AppSetIdClient with a PairedComponent, exposed as first and
 * second.
 */
package ir.tapsell.plus;

public final class ObjectPair {
    public final AppSetIdClient first;
    public final PairedComponent second;

    public ObjectPair(AppSetIdClient appSetIdClient, PairedComponent pairedComponent) {
        this.first = appSetIdClient;
        this.second = pairedComponent;
    }
}
