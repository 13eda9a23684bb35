// Stand-in for the platform web layer's field helpers: makes blank field groups and fields, and formats, parses and updates field values in the user's locale.
package com.openpages.apps.common.util;

import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.EnumValId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.ClassifierProperty;
import com.openpages.sdk.repository.CurrencyProperty;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.ResourceId;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import javax.servlet.http.HttpServletRequest;

public class BundlePropertyUtil {

    /** Data types: 1 integer, 2 decimal, 3 text, 4 date, 5 currency, 6 boolean, 7 enumeration, 8 reference, 10 report, 11 long text, 12 classifier. */
    private static final String[] DATA_TYPE_NAMES = { null, "Integer", "Decimal", "Simple String", "Date", "Currency", "Boolean",
            "Enumerated String", "Reference", null, "Report Fragment", "Long String", "Classifier" };

    /**
     * The field group with every field of its type, each holding the field's default value; a system group (whose values
     * the repository keeps: name, dates, ids) starts without fields.
     */
    public static Bundle createBundle(BundleType bundleType) {
        ArrayList<Property> properties = new ArrayList<Property>();
        for (PropertyType propertyType : bundleType.getIsSuppliedByVendor() ? new ArrayList<PropertyType>() : bundleType.getPropertyTypes()) {
            properties.add(createProperty(propertyType, propertyType.getDefaultValue()));
        }
        return new Bundle(properties, bundleType);
    }

    public static List<Bundle> createBundles(List<BundleType> bundleTypes) {
        List<Bundle> bundles = new ArrayList<Bundle>();
        for (BundleType bundleType : bundleTypes) {
            bundles.add(createBundle(bundleType));
        }
        return bundles;
    }

    /** A field of the type holding the value; a currency field starts empty. */
    public static Property createProperty(PropertyType propertyType, Object value) {
        if (propertyType.getDataType() == 5) {
            return new CurrencyProperty(propertyType);
        }
        if (propertyType.getDataType() == 12) {
            return new ClassifierProperty(value, propertyType);
        }
        return new Property(value, propertyType);
    }

    /** The date style of a date field in the user's forms. */
    public static int determinePropertyDateStyle(PropertyType propertyType, HttpServletRequest request) {
        return I18NClient.getCalendarWidgetDateStyle(request);
    }

    public static int determinePropertyDateStyleSaveEditForm(PropertyType propertyType, HttpServletRequest request) {
        return I18NClient.getCalendarWidgetDateStyle(request);
    }

    /** The time style of a date field in the user's forms (negative: no time part). */
    public static int determinePropertyTimeStyle(PropertyType propertyType, HttpServletRequest request) {
        return I18NClient.getCalendarWidgetTimeStyle(request);
    }

    /** The number stored for the enumeration value with that id; null when the enumeration has no such value. */
    public static Integer findValueById(EnumValId enumValId, EnumType enumType) {
        if (enumValId == null || enumType == null) {
            return null;
        }
        for (EnumVal value : enumType.getValues()) {
            if (enumValId.equals(value.getEnumValId())) {
                return value.getValue();
            }
        }
        return null;
    }

    /** The value as the user reads it: numbers and dates in the user's locale, enumeration values by label, currencies by base amount. */
    public static String formatPropertyValue(PropertyType propertyType, Object value, int fractionDigits, int dateStyle, int timeStyle, HttpServletRequest request) {
        if (value == null) {
            return "";
        }
        switch (propertyType.getDataType()) {
        case 1:
            return I18NClient.formatNumber((Number) value, 0, request);
        case 2:
            return I18NClient.formatNumber((Number) value, fractionDigits, request);
        case 4:
            return dateFormat(dateStyle, timeStyle, request).format((Date) value);
        case 5:
            Object base = value;
            if (value instanceof Bundle) {
                base = null;
                for (Property part : ((Bundle) value).getProperties()) {
                    if (part.getName() != null && part.getName().endsWith("BA")) {
                        base = part.getDerivedValue();
                    }
                }
            }
            return base == null ? "" : I18NClient.formatNumber((Number) base, fractionDigits, request);
        case 7:
            List<String> labels = new ArrayList<String>();
            for (Object one : value instanceof Collection ? (Collection<?>) value : java.util.Collections.singletonList(value)) {
                EnumVal enumVal = propertyType.getEnumType() == null ? null
                        : propertyType.getEnumType().getValueByValue(((Number) one).intValue());
                labels.add(enumVal == null ? String.valueOf(one) : getEnumValueLabel(enumVal, request));
            }
            return String.join(", ", labels);
        default:
            return value.toString();
        }
    }

    public static String getDataTypeString(Integer dataTypeId) {
        if (dataTypeId == null || dataTypeId < 0 || dataTypeId >= DATA_TYPE_NAMES.length || DATA_TYPE_NAMES[dataTypeId] == null) {
            return String.valueOf(dataTypeId);
        }
        return DATA_TYPE_NAMES[dataTypeId];
    }

    public static String getEnumValueLabel(EnumVal enumVal, HttpServletRequest request) {
        return enumVal.getLocalizedLabel();
    }

    /** The field of the field group, by names. */
    public static PropertyType getPropertyType(String propertyName, String bundleName, HttpServletRequest request) {
        MetaDataService metaDataService = HttpContext.getMetadataService(request);
        return metaDataService.getPropertyType(metaDataService.getBundleTypeId(bundleName), propertyName);
    }

    /** The label of the field in the user's locale. */
    public static String getPropertyTypeLabel(PropertyTypeId propertyTypeId, HttpServletRequest request) {
        return I18NClient.getPropertyTypeSingularLabel(MetadataCache.getPropertyType(propertyTypeId), request);
    }

    public static boolean isReadOnlyComputedField(PropertyType propertyType) {
        return propertyType.getIsComputed();
    }

    /**
     * The text as a value of the field: numbers and dates read in the user's locale (strict: the whole text must be read),
     * enumeration values by id, name or label, references by id. Blank text is no value.
     */
    public static Object parsePropertyValue(PropertyType propertyType, String value, int dateStyle, int timeStyle, int fractionDigits, boolean lenient, boolean strict, HttpServletRequest request) {
        return parse(propertyType.getDataType(), propertyType, value, dateStyle, timeStyle, lenient, strict, request);
    }

    private static Object parse(int dataType, PropertyType propertyType, String value, int dateStyle, int timeStyle, boolean lenient,
            boolean strict, HttpServletRequest request) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String text = value.trim();
        try {
            switch (dataType) {
            case 1:
                return Integer.valueOf(number(text, strict, request).intValue());
            case 2:
                return Double.valueOf(number(text, strict, request).doubleValue());
            case 4:
                DateFormat format = dateFormat(dateStyle, timeStyle, request);
                format.setLenient(lenient);
                ParsePosition at = new ParsePosition(0);
                Date date = format.parse(text, at);
                if (date == null || (strict && at.getIndex() != text.length())) {
                    throw new ParseException(text, at.getErrorIndex());
                }
                return date;
            case 6:
                return Boolean.valueOf(text);
            case 7:
                return enumValue(propertyType, text);
            case 8:
                return new ResourceId(Long.parseLong(text));
            default:
                return value;
            }
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("Not a value of the field " + propertyType.getName() + ": " + value, e);
        }
    }

    private static Number number(String text, boolean strict, HttpServletRequest request) throws ParseException {
        Locale locale = I18NClient.getCurrentUserLocale(request) == null ? Locale.getDefault()
                : I18NClient.getCurrentUserLocale(request).getJavaLocale();
        ParsePosition at = new ParsePosition(0);
        Number number = NumberFormat.getNumberInstance(locale).parse(text, at);
        if (number == null || (strict && at.getIndex() != text.length())) {
            throw new ParseException(text, at.getErrorIndex());
        }
        return number;
    }

    /** The number stored for an enumeration value given by its id, name or label. */
    private static Integer enumValue(PropertyType propertyType, String text) {
        EnumType enumType = propertyType.getEnumType();
        if (StringUtil.isLong(text)) {
            Integer byId = findValueById(new EnumValId(Long.parseLong(text)), enumType);
            if (byId != null) {
                return byId;
            }
        }
        for (EnumVal enumVal : enumType.getValues()) {
            if (text.equals(enumVal.getName()) || text.equals(enumVal.getLocalizedLabel())) {
                return enumVal.getValue();
            }
        }
        throw new IllegalArgumentException("No value " + text + " in the enumeration of the field " + propertyType.getName());
    }

    private static DateFormat dateFormat(int dateStyle, int timeStyle, HttpServletRequest request) {
        return new java.text.SimpleDateFormat(I18NClient.getFormatString(dateStyle, timeStyle, request),
                I18NClient.getCurrentUserLocale(request) == null ? Locale.getDefault() : I18NClient.getCurrentUserLocale(request).getJavaLocale());
    }

    public static void updatePropertyValue(Property property, String value, int dateStyle, HttpServletRequest request) {
        updatePropertyValue(property, value, dateStyle, determinePropertyTimeStyle(property.getPropertyType(), request), 2, false, request);
    }

    /** Sets the values (a multi-valued field's list) read from the texts. */
    public static void updatePropertyValues(Property property, List<String> values, int dateStyle, HttpServletRequest request) {
        List<Object> parsed = new ArrayList<Object>();
        for (String value : values) {
            Object one = parsePropertyValue(property.getPropertyType(), value, dateStyle,
                    determinePropertyTimeStyle(property.getPropertyType(), request), 2, false, false, request);
            if (one != null) {
                parsed.add(one);
            }
        }
        property.setValue(parsed);
    }

    /**
     * Sets the value read from the text. A part of a currency field (which has no field type of its own) takes the local
     * or base currency's id ("LC", "BC") as a whole number, an amount or rate as a decimal.
     */
    public static void updatePropertyValue(Property property, String value, int dateStyle, int timeStyle, int fractionDigits,
            boolean lenient, HttpServletRequest request) {
        PropertyType propertyType = property.getPropertyType();
        if (propertyType == null) {
            String name = property.getName() == null ? "" : property.getName();
            int dataType = name.endsWith("LC") || name.endsWith("BC") ? 1 : 2;
            PropertyType part = new PropertyType();
            part.setName(name);
            part.setDataType(dataType);
            property.setValue(parse(dataType, part, value, dateStyle, timeStyle, lenient, false, request));
            return;
        }
        property.setValue(parsePropertyValue(propertyType, value, dateStyle, timeStyle, fractionDigits, lenient, false, request));
    }

    public static Object parsePropertyValue(PropertyType propertyType, String value, int dateStyle, int timeStyle,
            int fractionDigits, boolean lenient, HttpServletRequest request) {
        return parsePropertyValue(propertyType, value, dateStyle, timeStyle, fractionDigits, lenient, false, request);
    }
}
