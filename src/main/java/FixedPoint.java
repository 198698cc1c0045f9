public final class FixedPoint {
    private static int FRAC_BITS = 12;

    /** Q12 fixed-point multiply. */
    public static int multiply(int a, int b) {
        return (int)((long)a * (long)b >> FRAC_BITS);
    }

    /** Q12 fixed-point divide: (numerator << 12) / denominator. */
    public static int divide(int numerator, int denominator) {
        return (int)(((long)numerator << FRAC_BITS) / denominator);
    }

    /** Convert integer to Q12 fixed-point. */
    public static int toFixed(int value) {
        return value << FRAC_BITS;
    }

    /** Convert Q12 fixed-point back to integer. */
    public static int toInt(int fixed) {
        return fixed >> FRAC_BITS;
    }
}
