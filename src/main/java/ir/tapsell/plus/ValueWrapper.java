/*
 * Wraps one value, which may be null, with value-based equality and a hash of 0 for null. toString
 * prints a WrappedFailure as itself and anything else as Value(...).
 */
package ir.tapsell.plus;

public final class ValueWrapper {
    public static final ValueWrapperCompanion EMPTY = new ValueWrapperCompanion();
    public final Object value;

    public ValueWrapper(Object value) {
        this.value = value;
    }

    public final boolean equals(Object other) {
        if (other instanceof ValueWrapper) {
            // Equality depends only on the wrapped values, so two wrappers of null are equal.
            return Preconditions.areEqual(this.value, ((ValueWrapper) other).value);
        }
        return false;
    }

    public final int hashCode() {
        Object value = this.value;
        if (value == null) {
            return 0;
        }
        return value.hashCode();
    }

    public final String toString() {
        Object value = this.value;
        if (value instanceof WrappedFailure) {
            return value.toString();
        }
        return "Value(" + value + ")";
    }
}
