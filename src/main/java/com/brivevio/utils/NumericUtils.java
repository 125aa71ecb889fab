package com.brivevio.utils;

/**
 * Rounding of amounts and the fixed-width digit groups of the credit-note bar codes.
 */
public class NumericUtils {

    /**
     * Rounds to cents: 12.345 gives 12.35.
     */
    public static double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    public static String formatToStringInteger3Digits(int value) {
        return String.format("%03d", value);
    }

    public static String formatToStringInteger6Digits(int value) {
        return String.format("%06d", value);
    }
}
