/*
 * Collects the outcome of evaluating workflow conditions: an overall pass flag plus per-item
 * results, advanced results and custom error messages. Evaluators add results one at a time and
 * set the flag, and callers read the lists to explain a failure. The flag starts true, so a report
 * with nothing added counts as passing.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.workflow.actions.WFAdvancedEvalResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * POJO class that defines a report for evaluation of workflow activity instance attributes.
 */
public class WFConditionReport implements Serializable {
    private static final long serialVersionUID = -3163999090534333692L;

    // holds the overall result flag
    public boolean result = true;

    private List<WFEvalResult> evaluationResults = new ArrayList<>();

    private List<WFAdvancedEvalResult> advancedEvaluationResults = new ArrayList<>();

    private List<String> customErrorText = new ArrayList<>();

    public boolean getResult() {
        return result;
    }

    /**
     * Sets the overall evaluation result (True or False).
     * <p/>
     *
     * @param result
     */
    public void setResult(boolean result) {
        this.result = result;
    }

    public List<WFEvalResult> getEvaluationResults() {
        return evaluationResults;
    }

    /**
     * Passes the list to Check.checkNotNull before storing it; the advanced-results setter has no
     * such guard.
     */
    public void setEvaluationResults(List<WFEvalResult> evaluationResults) {
        Check.checkNotNull(evaluationResults);
        this.evaluationResults = evaluationResults;
    }

    public void addEvaluationResult(WFEvalResult evaluationResult) {
        Check.checkNotNull(evaluationResult);
        if (this.evaluationResults == null) {
            this.evaluationResults = new ArrayList<>();
        }
        this.evaluationResults.add(evaluationResult);
    }

    public List<WFAdvancedEvalResult> getAdvancedEvaluationResults() {
        return advancedEvaluationResults;
    }

    public void setAdvancedEvaluationResults(List<WFAdvancedEvalResult> advancedEvaluationResults) {
        this.advancedEvaluationResults = advancedEvaluationResults;
    }

    /**
     * Recreates the list when it is null, which can happen after
     * setAdvancedEvaluationResults(null), then appends.
     */
    public void addAdvancedEvaluationResult(WFAdvancedEvalResult advancedEvaluationResult) {
        Check.checkNotNull(advancedEvaluationResult);
        if (this.advancedEvaluationResults == null) {
            this.advancedEvaluationResults = new ArrayList<>();
        }
        this.advancedEvaluationResults.add(advancedEvaluationResult);
    }

    public List<String> getCustomErrorText() {
        return customErrorText;
    }

    /**
     * The error text list is created at construction and never replaced, so appending needs no
     * null check.
     */
    public void addCustomErrorText(String customErrorText) {
        this.customErrorText.add(customErrorText);
    }
}
