/*
 * Receives events as an integer code with a long value, optionally with a string.
 */
package ir.tapsell.plus;

public interface LongEventSink {
    void onLong(int code, long value);

    void onStringLong(int code, String text, long value);
}
