// Stand-in for the platform's data type helper: writes Java values as SQL literals and wraps expressions for case-insensitive compares.
package com.openpages.aurora.service.persistence;

import com.openpages.sdk.common.ObjectId;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataTypeUtil {

    static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /** Decimal places a float value keeps. */
    static final int MAX_DECIMAL_PLACES = 10;

    public int getMaxDecimalPlaces() {
        return MAX_DECIMAL_PLACES;
    }

    /** Number of values one "in" list carries. */
    public int getPageSize() {
        return PersistenceUtil.MAX_IN_LIST;
    }

    /** Doubles single quotes so the text stays inside one SQL string literal. */
    public String getEscapedString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public String objectToWhereClauseValue(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof ObjectId) {
            return String.valueOf(((ObjectId) value).getId());
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "'Y'" : "'N'";
        }
        if (value instanceof Date) {
            return "TO_TIMESTAMP('" + new SimpleDateFormat(DATE_TIME_PATTERN).format((Date) value)
                    + "', 'YYYY-MM-DD HH24:MI:SS.FF3')";
        }
        return "'" + getEscapedString(value.toString()) + "'";
    }

    public String toCaseInsensitiveExpr(String expression) {
        return "UPPER(" + expression + ")";
    }
}
