// Stand-in for the platform's ContentTypeCriteria: the conditions on the objects of one type in a search, and the parent types they must be under.
package com.openpages.sdk.search;

import com.openpages.sdk.metadata.ContentTypeId;

import java.util.ArrayList;
import java.util.List;

public class ContentTypeCriteria extends SearchCriteria {

    private final ContentTypeId contentTypeId;
    private final List<ContentTypeId> parentAssociations = new ArrayList<ContentTypeId>();
    private boolean recurseContentType;

    public ContentTypeCriteria(ContentTypeId contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    public void addParentAssociation(ContentTypeId parentContentTypeId) {
        parentAssociations.add(parentContentTypeId);
    }

    public List<ContentTypeId> getParentAssociations() {
        return parentAssociations;
    }

    public void setRecurseContentType(boolean recurseContentType) {
        this.recurseContentType = recurseContentType;
    }
}
