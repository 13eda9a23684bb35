// Stand-in for the platform web layer's filter helpers: labels of filter fields, the default and saved filters of an object type, and filter conditions of the current user.
package com.openpages.apps.common.filter;

import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.metadata.BundleTypeId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.search.Condition;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.security.Actor;
import javax.servlet.http.HttpServletRequest;

public class FilterUtil {

    public static String assemblePropertyFieldText(BundleTypeId bundleTypeId, PropertyTypeId propertyTypeId, HttpServletRequest request) {
        return null;
    }

    public static void dealWithConditions(Condition condition, ContentTypeId contentTypeId, Actor actor, ObjectProfileId profileId, AdminService adminService) {
    }

    public static QueryDefinition getDefaultQueryDefinition(ContentTypeId contentTypeId) {
        return null;
    }

    public static QueryDefinition getQueryDefinition(HttpServletRequest request, String objectTypeName) {
        return null;
    }
}
