// Stand-in for the platform web layer's administration client: the user's profile, profile fields, display types and currencies.
package com.openpages.apps.common.admin;

import com.openpages.sdk.admin.currency.Currency;
import com.openpages.sdk.admin.currency.CurrencyId;
import com.openpages.sdk.admin.currency.ExchangeRate;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ProfileFieldId;
import com.openpages.sdk.admin.objectprofile.ProfileObjectTypeId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.metadata.ContentTypeId;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class AdminClient {

    public static ObjectProfile getObjectProfile(HttpServletRequest request) {
        return null;
    }

    public static ObjectProfile getObjectProfile(String profileName, HttpServletRequest request) {
        return null;
    }

    public static PropertyTypeField getPropertyTypeField(ProfileObjectTypeId profileObjectTypeId, ProfileFieldId profileFieldId, HttpServletRequest request) {
        return null;
    }

    public static Map<Currency, ExchangeRate> getEnabledCurrencyRateMap(HttpServletRequest request) {
        return null;
    }

    public static Currency getCurrency(CurrencyId currencyId, HttpServletRequest request) {
        return null;
    }

    public static <T> T getDisplayTypeObject(ContentTypeId contentTypeId, ProfileFieldId profileFieldId, Class<T> type, HttpServletRequest request) {
        return null;
    }
}
