// Stand-in for the platform web layer's HTML fragment handler: the HTML of a report fragment field of an object, computed for the user's reporting period.
package com.openpages.apps.common.ajax;

import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.computation.ComputationHandlerUtil;
import com.openpages.sdk.repository.computation.ComputationOptions;
import com.openpages.sdk.repository.computation.ComputedResults;
import java.util.Collections;
import javax.servlet.http.HttpServletRequest;

public class HtmlFragmentAjaxRequestHandler {

    /** The fragment's HTML; the "unavailable" text when nothing could be computed. */
    public static String getHtmlFragmentValue(ResourceId resourceId, PropertyTypeId propertyTypeId, HttpServletRequest request) {
        PropertyType field = MetadataCache.getPropertyType(propertyTypeId);
        ComputationOptions options = new ComputationOptions();
        options.setLabelId(RequestUtil.getLabelId(request));
        options.setContentTypeId(HttpContext.getRepositoryService(request).getResourceSummary(resourceId).getContentTypeId());
        ComputedResults results = ComputationHandlerUtil.compute(HttpContext.getOpenpagesSession(request),
                Collections.singletonList(resourceId), Collections.singletonList(field), options);
        Object value = results.get(resourceId, propertyTypeId);
        return value == null ? I18NClient.getApplicationText("com.exception.computation.unavailable", request) : value.toString();
    }
}
