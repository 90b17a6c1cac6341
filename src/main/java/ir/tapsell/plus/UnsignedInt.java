/*
 * Wraps an int so that it compares and prints as an unsigned 32-bit value. Equality and the hash
 * code use the raw bits.
 */
package ir.tapsell.plus;

public final class UnsignedInt implements Comparable {
    public final int n;

    public UnsignedInt(int n) {
        this.n = n;
    }

    // Flipping the sign bit turns the unsigned order into the signed one.
    @Override // java.lang.Comparable
    public final int compareTo(Object other) {
        int otherValue = ((UnsignedInt) other).n;
        int value = this.n;
        // Example: comparing 0 with -1 compares MIN_VALUE with MAX_VALUE, so 0 sorts below -1,
        // which is 4294967295 as an unsigned value.
        return Preconditions.compare(value ^ Integer.MIN_VALUE, otherValue ^ Integer.MIN_VALUE);
    }

    public final boolean equals(Object other) {
        if (!(other instanceof UnsignedInt)) {
            return false;
        }
        UnsignedInt unsignedInt = (UnsignedInt) other;
        return this.n == unsignedInt.n;
    }

    public final int hashCode() {
        return this.n;
    }

    public final String toString() {
        // Widening through the mask makes -1 print as 4294967295.
        return String.valueOf(this.n & 4294967295L);
    }
}
