package com.valrera.android.xsbusi.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {
    public static double sub(double d1, double d2) {
        return BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue();
    }
}
