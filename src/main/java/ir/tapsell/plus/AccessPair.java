/*
 * Immutable pair holding an AccessSubject and an AccessContext in two public final fields.
 */
package ir.tapsell.plus;

public final class AccessPair {
    public final AccessSubject first;
    public final AccessContext second;

    public AccessPair(AccessSubject first, AccessContext second) {
        this.first = first;
        this.second = second;
    }
}
