// Stand-in for the platform's RelatedContentTypes: a parent and child object type whose association a copy keeps.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.ContentTypeId;

import java.io.Serializable;

public class RelatedContentTypes implements Serializable {

    private final ContentTypeId parentContentTypeId;
    private final ContentTypeId childContentTypeId;

    public RelatedContentTypes(ContentTypeId parentContentTypeId, ContentTypeId childContentTypeId) {
        this.parentContentTypeId = parentContentTypeId;
        this.childContentTypeId = childContentTypeId;
    }
}
