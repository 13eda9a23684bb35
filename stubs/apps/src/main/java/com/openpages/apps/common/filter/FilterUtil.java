// Stand-in for the platform web layer's filter helpers: labels of filter fields, the default search of an object type, and the session's filter and condition handling shared with the list filters.
package com.openpages.apps.common.filter;

import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.metadata.BundleTypeId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.search.Condition;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.security.Actor;
import javax.servlet.http.HttpServletRequest;

public class FilterUtil {

    /** The label of a filter field: the field's label in the user's locale. */
    public static String assemblePropertyFieldText(BundleTypeId bundleTypeId, PropertyTypeId propertyTypeId, HttpServletRequest request) {
        return I18NClient.getPropertyTypeSingularLabel(MetadataCache.getPropertyType(propertyTypeId), request);
    }

    public static void dealWithConditions(Condition condition, ContentTypeId contentTypeId, Actor actor, ObjectProfileId profileId, AdminService adminService) {
        com.openpages.apps.sosa.filter.FilterUtil.dealWithConditions(condition, contentTypeId, actor, profileId, adminService);
    }

    /** The search of every object of the type. */
    public static QueryDefinition getDefaultQueryDefinition(ContentTypeId contentTypeId) {
        HierFindResourceOptions options = new HierFindResourceOptions();
        options.setReturnType(contentTypeId);
        options.addCriteria(new ContentTypeCriteria(contentTypeId));
        return new QueryDefinition(contentTypeId, MetadataCache.getContentType(contentTypeId).getName(), options);
    }

    /** The filter kept in the session for the type; null when there is none. */
    public static QueryDefinition getQueryDefinition(HttpServletRequest request, String objectTypeName) {
        return com.openpages.apps.sosa.filter.FilterUtil.getQueryDefinition(request, objectTypeName);
    }
}
