package com.ibm.openpages.api.workflow;

/**
 * This holds only the expression text. Nothing here parses or checks it.
 */
public interface IWFCalculationEval extends IWFEvalUnit {
    /**
     * An expression in fx syntax.
     */
    String getExpression();

    void setExpression(String expression);
}
