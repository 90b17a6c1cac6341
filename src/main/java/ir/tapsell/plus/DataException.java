/*
 * Checked exception carrying a message, a cause or both, plus a public payload field that callers
 * may set.
 */
package ir.tapsell.plus;

public final class DataException extends Exception {

    public Object payload;

    public DataException(String str) {
        super(str);
    }

    public DataException(String str, Throwable th) {
        super(str, th);
    }

    public DataException(Throwable th) {
        super(th);
    }
}
