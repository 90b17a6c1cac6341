/*
 * Holds one shared Component instance in a static field.
 */
package ir.tapsell.plus;

public final class DefaultInstanceHolder implements Component {
    public static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder();
}
