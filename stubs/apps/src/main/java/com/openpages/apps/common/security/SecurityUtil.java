// Stand-in for the platform web layer's security helpers: the API service factory of the session, the user's access to objects and the object types a user may create.
package com.openpages.apps.common.security;

import com.ibm.openpages.api.configuration.Permissions;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.Acl;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNotFoundException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;

public class SecurityUtil {

    /** The entry of a launch point setting that stands for every object type. */
    static final String ALL_TYPES = "All";

    public static IServiceFactory getServiceFactory(HttpServletRequest request) {
        return ServiceFactory.getServiceFactory(request);
    }

    /** Whether the signed-in user has the access to the object (false when the object does not exist). */
    public static boolean userHasObjectPermission(String resourceId, Permissions permission, HttpServletRequest request) {
        Acl acl;
        try {
            acl = HttpContext.getRepositoryService(request).getEffectiveResourceAcl(
                    HttpContext.getUserContext(request).getUser().getActorId(), new ResourceId(Long.parseLong(resourceId.trim())));
        }
        catch (ResourceNotFoundException e) {
            return false;
        }
        switch (permission) {
        case READ:
            return acl.getCanRead().intValue() == 1;
        case WRITE:
        case CREATE:
            return acl.getCanWrite().intValue() == 1;
        case DELETE:
            return acl.getCanDelete().intValue() == 1;
        case ASSOCIATE:
            return acl.getCanAssociate().intValue() == 1;
        default:
            return HttpContext.getSecurityService(request).hasPermission(permission.name());
        }
    }

    /** The object type names the launch point setting (a comma separated list, "All" for every type) disables. */
    public static Set<String> getDisabledObjectTypesAtLauchPoint(HttpServletRequest request, String settingPath) {
        return new LinkedHashSet<String>(StringUtil.split(Registry.getStringValue(settingPath, ""), ","));
    }

    public static boolean containAllTypesAtLauchPoint(Set<String> types) {
        for (String type : types) {
            if (ALL_TYPES.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /** The types of the list the user may create an object of (below the parent object, when one is given). */
    public static List<ContentTypeId> getObjectTypesCanCreateForAddNew(HttpServletRequest request, List<ContentTypeId> contentTypeIds, ResourceId parentId) {
        return HttpContext.getRepositoryService(request).canCreateObjectsForTypes(
                HttpContext.getUserContext(request).getUser().getActorId(), contentTypeIds, parentId);
    }
}
