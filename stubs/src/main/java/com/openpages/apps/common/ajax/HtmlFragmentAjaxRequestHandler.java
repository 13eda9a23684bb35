// Stand-in for the platform web layer's HTML fragment handler: the HTML of a report-fragment field of an object.
package com.openpages.apps.common.ajax;

import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.ResourceId;
import javax.servlet.http.HttpServletRequest;

public class HtmlFragmentAjaxRequestHandler {

    public static String getHtmlFragmentValue(ResourceId resourceId, PropertyTypeId propertyTypeId, HttpServletRequest request) {
        return null;
    }
}
