/*
 * Subtracts doubles through BigDecimal.valueOf, so 0.3 minus 0.1 gives 0.2.
 */
package com.valrera.android.xsbusi.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {
    public static double sub(double minuend, double subtrahend) {
        return BigDecimal.valueOf(minuend).subtract(BigDecimal.valueOf(subtrahend)).doubleValue();
    }
}
