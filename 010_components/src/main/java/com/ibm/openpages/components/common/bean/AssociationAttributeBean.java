package com.ibm.openpages.components.common.bean;

/**
 * Transfer object for passing Parent and Cardinality Attributes for information
 * retrieved from ViewMetaData content type
 */
public class AssociationAttributeBean {

    /**
     * MaxParents setting for Association. Comes from ViewMetaData. Definition:
     * 
     * Child can have more than 1 parent of the same type if -1 or if > 1
     * Child cannot have more than 1 parent of the same type if = 1
     */
    private String maxParents = "-1";

    /**
     * Label of Association. Comes from ViewMetaData.
     */
    private String label;

    public String getMaxParents() {
        return maxParents;
    }

    /**
     * Stored as given with no parsing or check, so null or a non-numeric string replaces the "-1"
     * default and readers must cope with it.
     */
    public void setMaxParents(String maxParents) {
        this.maxParents = maxParents;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
