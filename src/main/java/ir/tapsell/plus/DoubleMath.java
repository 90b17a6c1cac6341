/*
 * Floating-point helpers: a base-2 logarithm under a chosen rounding mode, and tests for whether a
 * double is a whole number or an exact power of two. All three read the IEEE exponent with
 * Math.getExponent and the significand through AdLogger.getSignificand.
 */
package ir.tapsell.plus;

import java.math.RoundingMode;

public abstract class DoubleMath {
    public static final int ZERO;

    static {
        ZERO = 0;
        Math.log(2.0d);
    }

    /**
     * Starts from the binary exponent of x and adds one when the rounding mode calls for rounding
     * up. Example: for x = 6 the exponent is 2, so FLOOR gives 2 and CEILING gives 3 because 6 is
     * not a power of two.
     */
    public static int log2(double x, RoundingMode roundingMode) {
        boolean roundUp = false;
        // Rejects zero, negatives, infinities and NaN.
        ArgumentChecks.checkArgument("x must be positive and finite", x > 0.0d && AdLogger.isFinite(x));
        int exponent = Math.getExponent(x);
        // Normal doubles take the direct path; subnormals fall through to the scaled retry at the
        // end.
        if (Math.getExponent(x) >= -1022) {
            switch (roundingMode) {
                case UNNECESSARY:
                    ClassAvailability.checkState(isPowerOfTwo(x));
                    break;
                case FLOOR:
                    break;
                case CEILING:
                    roundUp = !isPowerOfTwo(x);
                    break;
                case DOWN:
                    // DOWN rounds toward zero, which means rounding up when the log is negative.
                    // Example: 0.75 has exponent -1, so the result is 0.
                    roundUp = exponent < 0 && !isPowerOfTwo(x);
                    break;
                case UP:
                    // UP rounds away from zero, which means rounding up only for non-negative
                    // exponents. Example: 6 gives 3 and 0.75 gives -1.
                    roundUp = exponent >= 0 && !isPowerOfTwo(x);
                    break;
                case HALF_EVEN:
                case HALF_UP:
                case HALF_DOWN:
                    // Mantissa scaled into [1, 2); rounds up when its square exceeds 2.
                    double mantissa = Double.longBitsToDouble(Double.doubleToRawLongBits(x) & 4503599627370495L | 0x3ff0000000000000L);
                    // Comparing the square with 2 tests the mantissa against sqrt(2), the midpoint
                    // of [1, 2) on a log scale. Example: x = 3 gives mantissa 1.5, and 2.25 > 2,
                    // so the result is 2.
                    roundUp = mantissa * mantissa > 2.0d;
                    break;
                default:
                    throw new AssertionError();
            }
            return exponent + (roundUp ? 1 : 0);
        }
        // Multiplying by 2^52 makes a subnormal normal, and subtracting 52 undoes the scale.
        // Example: 2^-1074 becomes 2^-1022, giving -1022 - 52 = -1074.
        return log2(x * 4.503599627370496E15d, roundingMode) - 52;
    }

    /**
     * True for zero and for finite values whose lowest set significand bit sits at or above the
     * binary point. 52 minus the trailing zero count is the number of fraction bits in use, and it
     * must not exceed the exponent. Example: 2.5 has exponent 1 but needs 2 fraction bits, so the
     * result is false.
     */
    public static boolean isMathematicalInteger(double x) {
        if (AdLogger.isFinite(x)) {
            if (x != 0.0d) {
                if (52 - Long.numberOfTrailingZeros(AdLogger.getSignificand(x)) <= Math.getExponent(x)) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A positive finite double is a power of two when its significand has exactly one set bit; n &
     * (n - 1) clears the lowest set bit and leaves zero only in that case.
     */
    public static boolean isPowerOfTwo(double x) {
        if (x > 0.0d && AdLogger.isFinite(x)) {
            long significand = AdLogger.getSignificand(x);
            return (significand & (significand - 1)) == 0;
        }
        return false;
    }
}
