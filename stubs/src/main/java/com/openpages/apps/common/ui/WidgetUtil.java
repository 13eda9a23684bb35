// Stand-in for the platform web layer's widget helpers: field ids and popup sizes.
package com.openpages.apps.common.ui;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;

public class WidgetUtil {

    public static String buildFieldId(PropertyTypeId propertyTypeId, ContentTypeId contentTypeId) {
        return null;
    }

    public static String getPopupHeightAndWidth(PropertyType propertyType) {
        return null;
    }
}
