package com.ibm.openpages.api.workflow;

/**
 * Lets groups, relational and advanced conditions fill one condition slot.
 */
public interface IWFConditionEval extends IWFEvalUnit {
    /*
     * Marker type for condition evaluations; it declares no methods of its own.
     */
}
