// Stand-in for the platform web layer's currency formats: amounts and currency fields in the user's locale.
package com.openpages.apps.common.util;

import com.openpages.sdk.repository.Property;
import java.util.Locale;
import javax.servlet.http.HttpServletRequest;

public class CurrencyFormat {

    public static String formatAmount(Double amount, String isoCode, Locale locale, HttpServletRequest request) {
        return null;
    }

    public static String formatPropertyValue(Property property, HttpServletRequest request) {
        return null;
    }
}
