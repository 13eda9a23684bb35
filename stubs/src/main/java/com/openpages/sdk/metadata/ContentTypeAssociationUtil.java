// Stand-in for the platform's type association helper: the types on the association paths between two types.
package com.openpages.sdk.metadata;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public class ContentTypeAssociationUtil {

    private ContentTypeAssociationUtil() {
    }

    /**
     * The types lying on some association path from the ancestor type down to the descendant type,
     * both included; empty where no path joins them.
     */
    public static Set<ContentTypeId> getAllContentTypesInPaths(ContentTypeId ancestorId, ContentTypeId descendantId) {
        ContentTypeAssociationMap map = ContentTypeAssociationCache.getAllRelations();
        Set<ContentTypeId> below = new HashSet<ContentTypeId>();
        Deque<ContentTypeId> todo = new ArrayDeque<ContentTypeId>();
        todo.add(ancestorId);
        while (!todo.isEmpty()) {
            for (ContentTypeId child : map.getChildContentTypes(todo.poll())) {
                if (below.add(child)) {
                    todo.add(child);
                }
            }
        }
        Set<ContentTypeId> above = new HashSet<ContentTypeId>();
        todo.add(descendantId);
        while (!todo.isEmpty()) {
            for (ContentTypeId parent : map.getParentContentTypes(todo.poll())) {
                if (above.add(parent)) {
                    todo.add(parent);
                }
            }
        }
        Set<ContentTypeId> result = new HashSet<ContentTypeId>();
        if (!below.contains(descendantId)) {
            return result;
        }
        for (ContentTypeId id : below) {
            if (above.contains(id)) {
                result.add(id);
            }
        }
        result.add(ancestorId);
        result.add(descendantId);
        return result;
    }
}
