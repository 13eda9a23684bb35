// Stand-in for the platform web layer's administration client: the signed-in user's profile, its fields and display types, and the currencies, through the admin service.
package com.openpages.apps.common.admin;

import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.currency.Currency;
import com.openpages.sdk.admin.currency.CurrencyCache;
import com.openpages.sdk.admin.currency.CurrencyId;
import com.openpages.sdk.admin.currency.ExchangeRate;
import com.openpages.sdk.admin.objectprofile.IProfileObjectField;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ProfileFieldId;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileObjectTypeId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.metadata.ContentTypeId;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class AdminClient {

    /** The profile the signed-in user works in: the one they chose, else the default profile. */
    public static ObjectProfile getObjectProfile(HttpServletRequest request) {
        return HttpContext.getAdminService(request)
                .getPreferredObjectProfile(HttpContext.getUserContext(request).getUser().getActorId());
    }

    public static ObjectProfile getObjectProfile(String profileName, HttpServletRequest request) {
        return HttpContext.getAdminService(request).getObjectProfile(profileName);
    }

    /** A field of an object type of the user's profile; null when the profile has no such field. */
    public static PropertyTypeField getPropertyTypeField(ProfileObjectTypeId profileObjectTypeId, ProfileFieldId profileFieldId, HttpServletRequest request) {
        ProfileObjectType objectType = HttpContext.getAdminService(request)
                .getObjectProfileObjectType(getObjectProfile(request).getObjectProfileId(), profileObjectTypeId);
        return objectType == null ? null : (PropertyTypeField) objectType.getField(profileFieldId);
    }

    /** Each enabled currency with its exchange rate today; a currency without a rate is left out. */
    public static Map<Currency, ExchangeRate> getEnabledCurrencyRateMap(HttpServletRequest request) {
        AdminService adminService = HttpContext.getAdminService(request);
        Map<Currency, ExchangeRate> rates = new LinkedHashMap<Currency, ExchangeRate>();
        for (Currency currency : CurrencyCache.getCurrencies(true)) {
            if (!adminService.getExchangeRateHistory(currency.getCurrencyId()).isEmpty()) {
                rates.put(currency, adminService.getExchangeRate(currency.getCurrencyId()));
            }
        }
        return rates;
    }

    public static Currency getCurrency(CurrencyId currencyId, HttpServletRequest request) {
        return HttpContext.getAdminService(request).getCurrency(currencyId);
    }

    /** The display type of a field of the object type in the user's profile, as the given class; null when there is none. */
    public static <T> T getDisplayTypeObject(ContentTypeId contentTypeId, ProfileFieldId profileFieldId, Class<T> type, HttpServletRequest request) {
        ProfileObjectType objectType = getObjectProfile(request).getObjectType(contentTypeId);
        IProfileObjectField field = objectType == null ? null : objectType.getField(profileFieldId);
        return field == null ? null : type.cast(field.getDisplayType());
    }
}
