// Stand-in for the platform's associated objects of an object, by association kind (1 children, 2 parents) and object type.
package com.openpages.apps.service.object;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.Resource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssociatedObjects {

    private final Map<Integer, Map<ContentTypeId, List<Resource>>> objects = new HashMap<Integer, Map<ContentTypeId, List<Resource>>>();

    public Map<ContentTypeId, List<Resource>> getObjects(int associationType) { Map<ContentTypeId, List<Resource>> m = objects.get(associationType); return m == null ? new HashMap<ContentTypeId, List<Resource>>() : m; }

    void add(int associationType, Resource resource) {
        objects.computeIfAbsent(associationType, k -> new HashMap<ContentTypeId, List<Resource>>())
                .computeIfAbsent(resource.getContentTypeId(), k -> new ArrayList<Resource>()).add(resource);
    }
}
