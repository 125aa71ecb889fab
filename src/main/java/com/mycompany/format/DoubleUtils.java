/*
 * Rounds a number to six decimal places, with Math.rint sending ties to the even neighbour.
 */
package com.mycompany.format;

public class DoubleUtils {
    public static double fixDecimals(Number pValue) {
        return Math.rint(pValue.doubleValue() * 1000000.) / 1000000.;
    }
}
