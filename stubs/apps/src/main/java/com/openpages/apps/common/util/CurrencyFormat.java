// Stand-in for the platform web layer's currency formats: amounts with their currency's fraction digits, and the parts of currency fields, in the user's locale.
package com.openpages.apps.common.util;

import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.sdk.admin.currency.CurrencyCache;
import com.openpages.sdk.repository.Property;
import java.text.NumberFormat;
import java.util.Locale;
import javax.servlet.http.HttpServletRequest;

public class CurrencyFormat {

    /** Fraction digits of an exchange rate. */
    static final int RATE_FRACTION_DIGITS = 6;

    public static String formatAmount(Double amount, String isoCode, Locale locale, HttpServletRequest request) {
        if (amount == null) {
            return "";
        }
        NumberFormat format = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
        int digits = CurrencyCache.getCurrency(isoCode).getFractionDigits();
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(amount);
    }

    /**
     * A part of a currency field as text: the local or base currency's id ("LC", "BC") as it is, an exchange rate with up
     * to six fraction digits, an amount with two, in the user's locale.
     */
    public static String formatPropertyValue(Property property, HttpServletRequest request) {
        Object value = property.getValue();
        if (value == null) {
            return "";
        }
        String name = property.getName() == null ? "" : property.getName();
        if (name.endsWith("LC") || name.endsWith("BC") || !(value instanceof Number)) {
            return value.toString();
        }
        if (name.endsWith("ER")) {
            NumberFormat format = NumberFormat.getNumberInstance(I18NClient.getCurrentUserLocale(request).getJavaLocale());
            format.setMaximumFractionDigits(RATE_FRACTION_DIGITS);
            return format.format(value);
        }
        return I18NClient.formatNumber((Number) value, 2, request);
    }
}
