/*
 * An eval holding a literal string.
 */
package com.ibm.openpages.api.workflow;

public interface IWFStringEval  extends IWFEvalUnit {
    String getValue();

    void setValue(String text);
}
