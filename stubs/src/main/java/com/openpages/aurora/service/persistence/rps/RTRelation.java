// Stand-in for the platform's reporting relation description: the table of ancestor/descendant pairs between two object types, with distance, primary flag and period.
package com.openpages.aurora.service.persistence.rps;

public class RTRelation {

    static final String PARENT_COLUMN = "PARENT_ID";
    static final String CHILD_COLUMN = "CHILD_ID";
    static final String LABEL_ID_COLUMN = "LABEL_ID";

    private final String tableName;

    public RTRelation(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getParentColumnName() {
        return PARENT_COLUMN;
    }

    public String getChildColumnName() {
        return CHILD_COLUMN;
    }

    /** The reporting period (label) column. */
    public String getLabelIdColumnName() {
        return LABEL_ID_COLUMN;
    }
}
