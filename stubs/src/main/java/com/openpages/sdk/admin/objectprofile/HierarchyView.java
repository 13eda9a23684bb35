// Stand-in for the platform's hierarchy view: a view of the object types shown as a tree.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.metadata.ContentTypeId;

import java.util.ArrayList;
import java.util.List;

public class HierarchyView extends AbstractProfileView {

    private final List<ContentTypeId> contentTypes = new ArrayList<ContentTypeId>();

    public HierarchyView(ProfileObjectTypeId objectTypeId, String name, String description, int viewTypeId,
            String viewTypeName, boolean isDefault) {
        super(objectTypeId, name, description, viewTypeId, viewTypeName, isDefault);
    }

    public List<ContentTypeId> getContentTypes() {
        return contentTypes;
    }
}
