// Stand-in for the platform web layer's i18n client: application texts, labels, locales and number/date formats of the signed-in user's locale.
package com.openpages.apps.common.i18n;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.session.OPAppSession;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.I18NObjectString;
import com.openpages.sdk.i18n.I18NPropertyTypeString;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;

public class I18NClient {

    /** The date style of the calendar widget (java.text.DateFormat.SHORT). */
    private static final int CALENDAR_DATE_STYLE = DateFormat.SHORT;
    /** No time part in the calendar widget. */
    private static final int NO_TIME = -1;

    /** The locale of the signed-in user, else the default locale. */
    public static OpenpagesLocale getCurrentUserLocale(HttpServletRequest request) {
        OPAppSession session = HttpContext.getOpenpagesSession(request);
        if (session != null && session.getLocaleId() != null) {
            OpenpagesLocale locale = I18NCache.getLocale(session.getLocaleId());
            if (locale != null) {
                return locale;
            }
        }
        return getDefaultLocale();
    }

    public static OpenpagesLocale getDefaultLocale() {
        return I18NCache.getDefaultLocale();
    }

    public static OpenpagesLocale getDefaultLocale(HttpServletRequest request) {
        return getDefaultLocale();
    }

    public static OpenpagesLocale getLocale(LocaleId localeId, HttpServletRequest request) {
        return localeId == null ? null : I18NCache.getLocale(localeId);
    }

    private static LocaleId localeId(HttpServletRequest request) {
        OpenpagesLocale locale = getCurrentUserLocale(request);
        return locale == null ? null : locale.getLocaleId();
    }

    private static Locale javaLocale(HttpServletRequest request) {
        OpenpagesLocale locale = getCurrentUserLocale(request);
        return locale == null || locale.getJavaLocale() == null ? Locale.getDefault() : locale.getJavaLocale();
    }

    public static I18NApplicationString getApplicationString(String key, HttpServletRequest request) {
        return I18NCache.getApplicationString(key, localeId(request));
    }

    /** The text of the key in the user's locale; an empty text when there is none. */
    public static String getApplicationText(String key, HttpServletRequest request) {
        return text(key, getApplicationString(key, request));
    }

    public static String getApplicationText(String key, OpenpagesLocale locale) {
        LocaleId id = locale == null ? getDefaultLocale().getLocaleId() : locale.getLocaleId();
        return text(key, I18NCache.getApplicationString(key, id));
    }

    private static String text(String key, I18NApplicationString string) {
        return string == null || string.getTranslatedString() == null ? "" : string.getTranslatedString();
    }

    public static I18NStringKey getStringKey(com.openpages.sdk.i18n.KeyId keyId, HttpServletRequest request) {
        return I18NApplicationStringKeyCache.getKey(keyId);
    }

    /** The texts of a section, view, filter or other object in the locale (the user's locale without one). */
    public static I18NObjectString getObjectString(ObjectId objectId, LocaleId localeId, HttpServletRequest request) {
        return I18NCache.getObjectString(objectId, localeId != null ? localeId : localeId(request));
    }

    public static I18NContentTypeString getObjectTypeString(ContentTypeId contentTypeId, HttpServletRequest request) {
        return (I18NContentTypeString) I18NCache.getObjectString(contentTypeId, localeId(request));
    }

    public static I18NContentTypeString getObjectTypeString(String contentTypeName, HttpServletRequest request) {
        return getObjectTypeString(MetadataCache.getContentType(contentTypeName).getContentTypeId(), request);
    }

    /** The singular (or plural) label of the object type in the user's locale. */
    public static String getObjectTypeLabel(ContentType contentType, boolean plural, HttpServletRequest request) {
        I18NContentTypeString string = getObjectTypeString(contentType.getContentTypeId(), request);
        if (string == null) {
            return contentType.getName();
        }
        return plural ? string.getPluralLabel() : string.getSingularLabel();
    }

    public static I18NPropertyTypeString getFieldString(PropertyTypeId propertyTypeId, HttpServletRequest request) {
        return (I18NPropertyTypeString) I18NCache.getObjectString(propertyTypeId, localeId(request));
    }

    public static String getPropertyTypeSingularLabel(PropertyType propertyType, HttpServletRequest request) {
        I18NPropertyTypeString string = getFieldString(propertyType.getPropertyTypeId(), request);
        return string == null ? propertyType.getName() : string.getSingularLabel();
    }

    public static int getCalendarWidgetDateStyle(HttpServletRequest request) {
        return CALENDAR_DATE_STYLE;
    }

    public static int getCalendarWidgetTimeStyle(HttpServletRequest request) {
        return NO_TIME;
    }

    /** The date (and time) pattern of the user's locale for the styles; a negative style leaves that part out. */
    public static String getFormatString(int dateStyle, int timeStyle, HttpServletRequest request) {
        Locale locale = javaLocale(request);
        DateFormat format;
        if (timeStyle < 0) {
            format = DateFormat.getDateInstance(dateStyle < 0 ? DateFormat.SHORT : dateStyle, locale);
        } else if (dateStyle < 0) {
            format = DateFormat.getTimeInstance(timeStyle, locale);
        } else {
            format = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
        }
        return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "MM/dd/yyyy";
    }

    public static String getLocalizedHintTextForDateField(HttpServletRequest request) {
        return getFormatString(getCalendarWidgetDateStyle(request), NO_TIME, request);
    }

    public static String formatNumber(Number value, int fractionDigits, HttpServletRequest request) {
        if (value == null) {
            return null;
        }
        NumberFormat format = NumberFormat.getNumberInstance(javaLocale(request));
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        return format.format(value);
    }

    public static String formatNumber(double value, int fractionDigits, HttpServletRequest request) {
        return formatNumber(Double.valueOf(value), fractionDigits, request);
    }

    public static String formatNumber(float value, int fractionDigits, HttpServletRequest request) {
        return formatNumber(Double.valueOf(value), fractionDigits, request);
    }

    public static Number parseNumber(String value, int fractionDigits, HttpServletRequest request) throws ParseException {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return NumberFormat.getNumberInstance(javaLocale(request)).parse(value.trim());
    }
}
