package com.ibm.openpages.api.metadata;

/**
 * The <code>FieldDependencyType</code> describes the type for a field dependency object.
 */
public enum FieldDependencyType {

    /**
     * Keep these in step with the list in IFieldDependency.getDependencyType.
     */
    PICKLIST,
	VISIBILITY,
	EDITABILITY,
	REQUIREDNESS;
}
