// Stand-in for the platform's QuerySortOrder: sorts the objects of a type by a field, ascending (1) or descending (2).
package com.openpages.sdk.search;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;

public class QuerySortOrder implements Serializable {

    private final ContentTypeId contentTypeId;
    private final PropertyTypeId propertyTypeId;
    private final int direction;

    public QuerySortOrder(ContentTypeId contentTypeId, PropertyTypeId propertyTypeId, int direction) {
        this.contentTypeId = contentTypeId;
        this.propertyTypeId = propertyTypeId;
        this.direction = direction;
    }

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    public PropertyTypeId getPropertyTypeId() {
        return propertyTypeId;
    }

    public int getDirection() {
        return direction;
    }

    public boolean isDescending() {
        return direction == 2;
    }
}
