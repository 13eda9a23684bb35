// Stand-in for the platform's NumberUtil: plain text of a number, without a trailing ".0" or exponent.
package com.openpages.sdk.common;

import java.math.BigDecimal;

public class NumberUtil {

    public static String numberToString(Double value) {
        if (value == null) {
            return null;
        }
        if (value.isNaN() || value.isInfinite()) {
            return value.toString();
        }
        return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
    }
}
