// Stand-in for the platform's field dependency controller: a controlling field and the value pairs it governs.
package com.openpages.sdk.metadata.dependency;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Controller implements Serializable {

    private final ContentTypeId contentTypeId;
    private final PropertyTypeId propertyTypeId;
    private final List<DependencyAssociation> associations = new ArrayList<DependencyAssociation>();

    public Controller(ContentTypeId contentTypeId, PropertyTypeId propertyTypeId) {
        this.contentTypeId = contentTypeId;
        this.propertyTypeId = propertyTypeId;
    }

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    public PropertyTypeId getPropertyTypeId() {
        return propertyTypeId;
    }

    public List<DependencyAssociation> getAssociations() {
        return associations;
    }
}
