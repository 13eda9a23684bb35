package com.ibm.openpages.api.workflow;

/**
 * Pass and fail accept any eval unit, so if-else chains can nest through getFail.
 */
public interface IWFIfElseEval extends IWFEvalUnit {
    /**
     * An expression that describes what to check.
     */
    IWFConditionEval getCondition();

    void setCondition(IWFConditionEval when);

    /**
     * Result evals to resolve the condition
     */
    IWFEvalUnit getPass();

    void setPass(IWFEvalUnit then);

    IWFEvalUnit getFail();

    void setFail(IWFEvalUnit _else);
}
