// Stand-in for the platform web layer's security helpers: the API service factory of the session and the object types a user may create.
package com.openpages.apps.common.security;

import com.ibm.openpages.api.configuration.Permissions;
import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.ResourceId;
import java.util.List;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;

public class SecurityUtil {

    public static IServiceFactory getServiceFactory(HttpServletRequest request) {
        return null;
    }

    public static boolean userHasObjectPermission(String resourceId, Permissions permission, HttpServletRequest request) {
        return false;
    }

    public static Set<String> getDisabledObjectTypesAtLauchPoint(HttpServletRequest request, String settingPath) {
        return null;
    }

    public static boolean containAllTypesAtLauchPoint(Set<String> types) {
        return false;
    }

    public static List<ContentTypeId> getObjectTypesCanCreateForAddNew(HttpServletRequest request, List<ContentTypeId> contentTypeIds, ResourceId parentId) {
        return null;
    }
}
