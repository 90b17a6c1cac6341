/*
 * Subclass that passes the exception and integer unchanged to WrappedException.
 */
package ir.tapsell.plus;

public final class WrappedException2 extends WrappedException {
    public WrappedException2(Exception exc, int i) {
        super(exc, i);
    }
}
