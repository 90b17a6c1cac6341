/*
 * Single-method interface that supplies a SessionHolder when asked.
 */
package ir.tapsell.plus;

public interface HolderProvider {
    SessionHolder provideHolder();
}
