package com.ibm.openpages.api.workflow;

/**
 * Adds only a plain field name to the object search it inherits.
 */
public interface IWFObjectFieldEval extends IWFObjectsEval {
    /**
     * A field name associated with IWFObjectsEval's object type
     */
    String getField();

    void setField(String field);
}
