package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.ILabel;

import java.util.List;

/**
 * Both operands are eval units. invertMatch is a Boolean, so unboxing a null throws.
 */
public interface IWFRelationalConditionEval extends IWFConditionEval {
    WFRelationalOperatorType getRelationalOperator();

    void setRelationalOperator(WFRelationalOperatorType soperator);

    Boolean getInvertMatch();

    void setInvertMatch(Boolean invertMatch);

    /**
     * First value that gets evaluated by the operator
     */
    IWFEvalUnit getLeftValue();

    void setLeftValue(IWFEvalUnit leftValue);

    /**
     * Second value that gets evaluated by the operator
     */
    IWFEvalUnit getRightValue();

    void setRightValue(IWFEvalUnit rightValue);

    /**
     * Validation message to be displayed if a condition failed
     */
    String getValidationMessage();

    void setValidationMessage(String validationMessage);

    /**
     * The single label getter has no setter. Labels are written only as a list.
     */
    String getValidationMessageLabel();

    List<ILabel> getValidationMessageLabels();

    void setValidationMessageLabels(List<ILabel> validationMessageLabels);

}
