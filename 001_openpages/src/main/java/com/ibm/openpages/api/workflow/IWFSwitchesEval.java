/*
 * A switch over an expression: each case pairs a key eval with a value eval, and a default value
 * covers the remaining outcome. Cases come from createSwitchesEvalCase and are stored as a list
 * through setCases.
 */
package com.ibm.openpages.api.workflow;

import java.util.List;

public interface IWFSwitchesEval extends IWFEvalUnit {
    IWFEvalUnit getExpr();

    void setExpr(IWFEvalUnit expr);

    List<IWFSwitchCase> getCases();

    void setCases(List<IWFSwitchCase> cases);

    /**
     * Creates a new, unattached case; it must still be added to the list passed to setCases.
     */
    IWFSwitchCase createSwitchesEvalCase();

    IWFEvalUnit getDefaultValue();

    void setDefaultValue(IWFEvalUnit defaultValue);

    /**
     * One key and value pair; both are eval units, not fixed values.
     */
    interface IWFSwitchCase {
        /**
         * Key to match expr against
         */
        IWFEvalUnit getKey();

        void setKey(IWFEvalUnit keyStr);

        /**
         * Value to return for this key
         */
        IWFEvalUnit getValue();

        void setValue(IWFEvalUnit value);
    }
}
