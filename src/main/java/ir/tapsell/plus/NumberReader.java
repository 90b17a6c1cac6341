/*
 * Single-method interface that reads one Number from a TokenReader.
 */
package ir.tapsell.plus;

public interface NumberReader {
    Number readNumber(TokenReader reader);
}
