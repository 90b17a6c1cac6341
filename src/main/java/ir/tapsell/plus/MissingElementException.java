/*
 * A NoSuchElementException subtype that only carries the given message.
 */
package ir.tapsell.plus;

import java.util.NoSuchElementException;

public final class MissingElementException extends NoSuchElementException {

    public MissingElementException(String msg) {
        super(msg);
    }
}
