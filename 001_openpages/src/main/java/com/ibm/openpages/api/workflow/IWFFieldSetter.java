package com.ibm.openpages.api.workflow;

/**
 * The target is an IWFObjectFieldEval, so it names both the object search and the field.
 */
public interface IWFFieldSetter {
    IWFObjectFieldEval getField();

    void setField(IWFObjectFieldEval field);

    /**
     * Value to assign to the field
     */
    IWFEvalUnit getValue();

    void setValue(IWFEvalUnit value);

    /**
     * Whether to Apply Value into the existing Field value, or replace it
     */
    boolean isAppend();

    void setAppend(boolean append);
}
