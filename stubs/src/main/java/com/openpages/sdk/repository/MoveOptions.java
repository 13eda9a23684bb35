// Stand-in for the platform's MoveOptions: how a move treats a name clash (1 overwrite, 2 use existing, else error) and which child types go along.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.ContentTypeId;

import java.io.Serializable;

public class MoveOptions implements Serializable {

    private int conflictResolution = 4;
    private final ContentTypeOptions contentTypeOptions = new ContentTypeOptions();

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
}
