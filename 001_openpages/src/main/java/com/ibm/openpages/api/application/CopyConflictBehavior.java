package com.ibm.openpages.api.application;

/**
 * Enum used to define how a conflict is handle when duplicating objects.
 */
public enum CopyConflictBehavior {

    /** The copied object will have its name preceeded by "Copy Of" when a conflict occurs */
    CREATECOPYOF,
    /** The copied object will overwrite the conflict object */
    OVERWRITE,
    /** The copied object will be replaced by the conflict object */
    USEEXISTING,
    /**If a conflict occurs, and error will be thrown */
    ERROR
}
