// Stand-in for the platform's CopyOptions: how a copy treats a name clash (1 overwrite, 2 use existing, 3 copy of, 4 error), which children go along and how they are named.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.ContentTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CopyOptions implements Serializable {

    private int conflictResolution = 3;
    private boolean autonameChildren;
    private final ContentTypeOptions contentTypeOptions = new ContentTypeOptions();
    private final List<RelatedContentTypes> relatedContentTypes = new ArrayList<RelatedContentTypes>();

    public int getConflictResolution() {
        return conflictResolution;
    }

    public void setConflictResolution(int conflictResolution) {
        this.conflictResolution = conflictResolution;
    }

    public ContentTypeOptions getContentTypeOptions() {
        return contentTypeOptions;
    }

    public void includeContentType(ContentTypeId contentTypeId) {
        contentTypeOptions.include(contentTypeId);
    }

    public void includeContentTypes(ArrayList<ContentTypeId> contentTypeIds) {
        contentTypeOptions.includeAll(contentTypeIds);
    }

    public void addRelatedContentType(RelatedContentTypes related) {
        relatedContentTypes.add(related);
    }

    public void setAutonameChildren(boolean autonameChildren) {
        this.autonameChildren = autonameChildren;
    }
}
