// Stand-in for the platform's map of type associations: parents and children of each object type.
package com.openpages.sdk.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentTypeAssociationMap implements Serializable {

    private final List<ContentTypeAssociation> associations;

    public ContentTypeAssociationMap(List<ContentTypeAssociation> associations) {
        this.associations = associations;
    }

    public List<ContentTypeId> getChildContentTypes(ContentTypeId parentId) {
        List<ContentTypeId> children = new ArrayList<ContentTypeId>();
        for (ContentTypeAssociation association : associations) {
            if (association.getParentId().equals(parentId)) {
                children.add(association.getChildId());
            }
        }
        return children;
    }

    public List<ContentTypeId> getParentContentTypes(ContentTypeId childId) {
        List<ContentTypeId> parents = new ArrayList<ContentTypeId>();
        for (ContentTypeAssociation association : associations) {
            if (association.getChildId().equals(childId)) {
                parents.add(association.getParentId());
            }
        }
        return parents;
    }

    /** The associations in which the type is the child. */
    public List<ContentTypeAssociation> getParentContentTypeRules(ContentTypeId childId) {
        List<ContentTypeAssociation> rules = new ArrayList<ContentTypeAssociation>();
        for (ContentTypeAssociation association : associations) {
            if (association.getChildId().equals(childId)) {
                rules.add(association);
            }
        }
        return rules;
    }

    /** The associations in which the type is the parent. */
    public List<ContentTypeAssociation> getChildContentTypeRules(ContentTypeId parentId) {
        List<ContentTypeAssociation> rules = new ArrayList<ContentTypeAssociation>();
        for (ContentTypeAssociation association : associations) {
            if (association.getParentId().equals(parentId)) {
                rules.add(association);
            }
        }
        return rules;
    }

    public ContentTypeAssociation getContentTypeAssociation(ContentTypeId parentId, ContentTypeId childId) {
        for (ContentTypeAssociation association : associations) {
            if (association.getParentId().equals(parentId) && association.getChildId().equals(childId)) {
                return association;
            }
        }
        return null;
    }

    /** The association in a resource set; the stand-in keeps the one default set (1). */
    public ContentTypeAssociation getContentTypeAssociation(ContentTypeId parentId, ContentTypeId childId, int setId) {
        return setId == 1 ? getContentTypeAssociation(parentId, childId) : null;
    }
}
