// Stand-in for the platform's content type options of a copy or move: which child object types go along.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.ContentTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentTypeOptions implements Serializable {

    private final List<ContentTypeId> contentTypesToInclude = new ArrayList<ContentTypeId>();
    private boolean contentTypeIgnore = true;
    private boolean objectsIgnore;

    /** True when no type list was given: the children go along by the defaults. */
    public boolean isContentTypeIgnore() {
        return contentTypeIgnore;
    }

    /** True when an empty type list was given: no child object goes along. */
    public boolean isObjectsIgnore() {
        return objectsIgnore;
    }

    public List<ContentTypeId> getContentTypesToInclude() {
        return contentTypesToInclude;
    }

    void include(ContentTypeId contentTypeId) {
        contentTypeIgnore = false;
        objectsIgnore = false;
        if (!contentTypesToInclude.contains(contentTypeId)) {
            contentTypesToInclude.add(contentTypeId);
        }
    }

    void includeAll(List<ContentTypeId> contentTypeIds) {
        contentTypeIgnore = false;
        if (contentTypeIds.isEmpty()) {
            objectsIgnore = contentTypesToInclude.isEmpty();
        }
        for (ContentTypeId id : contentTypeIds) {
            include(id);
        }
    }
}
