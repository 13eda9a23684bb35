// Stand-in for the platform web layer's widget helpers: the id of a field widget ("field id.object type id") and a popup's size.
package com.openpages.apps.common.ui;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;

public class WidgetUtil {

    /** The popup size when the field's computation names none. */
    static final int DEFAULT_WIDTH = 800;
    static final int DEFAULT_HEIGHT = 600;

    public static String buildFieldId(PropertyTypeId propertyTypeId, ContentTypeId contentTypeId) {
        return propertyTypeId + "." + contentTypeId;
    }

    /** "width=W,height=H" from the field's computation attributes "Popup Width" and "Popup Height". */
    public static String getPopupHeightAndWidth(PropertyType propertyType) {
        return "width=" + size(propertyType, "Popup Width", DEFAULT_WIDTH) + ",height=" + size(propertyType, "Popup Height", DEFAULT_HEIGHT);
    }

    private static int size(PropertyType propertyType, String attribute, int defaultSize) {
        String value = propertyType.getComputationHandlerAttributeValue(attribute);
        try {
            return value == null ? defaultSize : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e) {
            return defaultSize;
        }
    }
}
