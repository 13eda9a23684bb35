// Stand-in for the platform web layer's object helpers: ids, view addresses, check-out owners, association paths, orphan status and error arguments of objects.
package com.openpages.apps.common.util;

import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceLock;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.security.ActorId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;

public class ResourceUtil {

    /** The page showing an object, and a file's content; "{0}" stands for the object's id. */
    static final String VIEW_OBJECT = "view.resource.do?fileId={0}";
    static final String VIEW_FILE = "view.resource.do?fileId={0}&download=true";

    static final String BUSINESS_ENTITY = "SOXBusEntity";
    static final String ROOT_TYPE = "SOXProject";

    public static ResourceId getResourceId(Long id) { return id == null ? null : new ResourceId(id.longValue()); }

    public static String getViewObjectUrlTemplate(HttpServletRequest request) {
        return VIEW_OBJECT;
    }

    public static String getViewFileAttachmentUrlTemplate(HttpServletRequest request) {
        return VIEW_FILE;
    }

    public static String getViewObjectUrl(Resource resource, HttpServletRequest request) {
        return VIEW_OBJECT.replace("{0}", resource.getResourceId().toString());
    }

    /** Whether the signed-in user holds the object: checked out by them, or locked by them alone. */
    public static boolean isCheckedOutByCurrentUser(ResourceSummary summary, HttpServletRequest request) {
        ActorId user = HttpContext.getUserContext(request).getUser().getActorId();
        if (summary.getCheckedOut()) {
            return user.equals(summary.getCheckedOutBy());
        }
        List<ResourceLock> locks = HttpContext.getRepositoryService(request).getLocks(summary.getResourceId());
        for (ResourceLock lock : locks) {
            if (!user.equals(lock.getLockedBy())) {
                return false;
            }
        }
        return !locks.isEmpty();
    }

    /** The values the error's message text is filled with: its parameters, then the extra value given. */
    public static Object[] determineErrorArguments(Throwable error, Object extra, HttpServletRequest request) {
        List<Object> arguments = new ArrayList<Object>();
        if (error instanceof OpenpagesException && ((OpenpagesException) error).getParameters() != null) {
            arguments.addAll(((OpenpagesException) error).getParameters());
        }
        if (extra != null) {
            arguments.add(extra);
        }
        return arguments.toArray();
    }

    /**
     * The primary parents of the object from the top down (below the root object): all of them, or (business entity
     * structure) the business entities among them; the path is shown whatever the user's access to those parents.
     */
    public static List<Resource> getAssociationStructureValues(Resource resource, boolean parents, LabelId labelId, HttpServletRequest request) {
        RepositoryService repository = HttpContext.getRepositoryService(request);
        if (labelId != null) {
            repository.getLabel(labelId);
        }
        List<Resource> path = new ArrayList<Resource>();
        Set<ResourceId> seen = new HashSet<ResourceId>();
        ResourceId parentId = repository.getPrimaryParentId(resource.getResourceId());
        while (parentId != null && seen.add(parentId)) {
            Resource parent = com.openpages.sdk.repository.RepositoryStore.getInstance().getResource(parentId, null);
            ContentType type = parent.getContentTypeId() == null ? null : MetadataCache.getContentType(parent.getContentTypeId());
            if (type != null && !ROOT_TYPE.equals(type.getName()) && (!parents || BUSINESS_ENTITY.equals(type.getName()))) {
                path.add(parent);
            }
            parentId = repository.getPrimaryParentId(parentId);
        }
        Collections.reverse(path);
        return path;
    }

    /** "Yes" when the object (or, unless only its own links count, one of its ancestors) has no parent its type asks for. */
    public static String getOrphanStatus(Resource resource, boolean primaryOnly, HttpServletRequest request) {
        int status = HttpContext.getRepositoryService(request).getIsOrphan(resource.getResourceId(), !primaryOnly);
        return I18NClient.getApplicationText(status > 0 ? "com.label.boolean.true" : "com.label.boolean.false", request);
    }
}
