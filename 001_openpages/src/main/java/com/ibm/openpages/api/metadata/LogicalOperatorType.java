package com.ibm.openpages.api.metadata;

/**
 * The <code>LogicalOperatorType</code> describes the logical operator between multiple
 * controller fields for a dependency.
 */
public enum LogicalOperatorType {
    /**
     * The dependent field or selection is enabled if any one of the controller
     * field's specified value is satisfied (true).
     */
    OR,

    /**
     * The dependent field or selection is enabled if all the controller field's
     * specified values is satisfied (true).
     */
    AND;
}
