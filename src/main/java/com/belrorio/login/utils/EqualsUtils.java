/*
 * Static equality checks for primitives and objects, comparing floating-point values by bit
 * pattern and comparing objects null-safely by delegating to equals.
 */
package com.belrorio.login.utils;

public final class EqualsUtils {

    public static boolean areEqual(boolean lhs, boolean rhs) {
        return lhs == rhs;
    }

    public static boolean areEqual(char lhs, char rhs) {
        return lhs == rhs;
    }

    public static boolean areEqual(long lhs, long rhs) {
        return lhs == rhs;
    }

    public static boolean areEqual(float lhs, float rhs) {
        // Comparing bit patterns makes NaN equal to NaN and 0.0f unequal to -0.0f, unlike ==; the
        // double overload below behaves the same way.
        return Float.floatToIntBits(lhs) == Float.floatToIntBits(rhs);
    }

    public static boolean areEqual(double lhs, double rhs) {
        return Double.doubleToLongBits(lhs) == Double.doubleToLongBits(rhs);
    }

    public static boolean areEqual(Object lhs, Object rhs) {
        //noinspection SimplifiableIfStatement
        if (lhs == null) return (rhs == null);
        return lhs.equals(rhs);
    }
}
