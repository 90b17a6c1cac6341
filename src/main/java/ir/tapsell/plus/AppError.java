/*
 * Unchecked Error subtype built from a message, a cause, or both.
 */
package ir.tapsell.plus;

public final class AppError extends Error {
    public AppError(Throwable th) {
        super(th);
    }

    public AppError(String str) {
        super(str);
    }

    public AppError(String str, Throwable th) {
        super(str, th);
    }
}
