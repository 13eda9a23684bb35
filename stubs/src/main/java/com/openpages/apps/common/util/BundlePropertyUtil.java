// Stand-in for the platform web layer's field helpers: creates, formats, parses and updates field values of objects.
package com.openpages.apps.common.util;

import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.EnumValId;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.Property;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class BundlePropertyUtil {

    public static Bundle createBundle(BundleType bundleType) {
        return null;
    }

    public static List<Bundle> createBundles(List<BundleType> bundleTypes) {
        return null;
    }

    public static Property createProperty(PropertyType propertyType, Object value) {
        return null;
    }

    public static int determinePropertyDateStyle(PropertyType propertyType, HttpServletRequest request) {
        return 0;
    }

    public static int determinePropertyDateStyleSaveEditForm(PropertyType propertyType, HttpServletRequest request) {
        return 0;
    }

    public static int determinePropertyTimeStyle(PropertyType propertyType, HttpServletRequest request) {
        return 0;
    }

    public static Integer findValueById(EnumValId enumValId, EnumType enumType) {
        return null;
    }

    public static String formatPropertyValue(PropertyType propertyType, Object value, int fractionDigits, int dateStyle, int timeStyle, HttpServletRequest request) {
        return null;
    }

    public static String getDataTypeString(Integer dataTypeId) {
        return null;
    }

    public static String getEnumValueLabel(EnumVal enumVal, HttpServletRequest request) {
        return null;
    }

    public static PropertyType getPropertyType(String propertyName, String bundleName, HttpServletRequest request) {
        return null;
    }

    public static String getPropertyTypeLabel(PropertyType propertyType, HttpServletRequest request) {
        return null;
    }

    public static boolean isReadOnlyComputedField(PropertyType propertyType) {
        return false;
    }

    public static Object parsePropertyValue(PropertyType propertyType, String value, int dateStyle, int timeStyle, int fractionDigits, boolean lenient, boolean strict, HttpServletRequest request) {
        return null;
    }

    public static void updatePropertyValue(Property property, String value, int dateStyle, HttpServletRequest request) {
    }

    public static void updatePropertyValues(Property property, List<String> values, int dateStyle, HttpServletRequest request) {
    }
    public static void updatePropertyValue(Property property, String value, int dateStyle, int timeStyle, int fractionDigits,
            boolean lenient, HttpServletRequest request) {
    }

    public static Object parsePropertyValue(PropertyType propertyType, String value, int dateStyle, int timeStyle,
            int fractionDigits, boolean lenient, HttpServletRequest request) {
        return parsePropertyValue(propertyType, value, dateStyle, timeStyle, fractionDigits, lenient, false, request);
    }
}
