/*
 * Describes one configured workflow action, built on the rule action type and tagged with a
 * WFActionType. It holds every setting an action of any type may use: process status and its
 * labels, owner, subscriber, assignee and other-actor evaluations, target objects, a process to
 * launch, criticality, due date, an object to create, locking, a calculation to run, a
 * questionnaire score threshold, running as system, and a validation error message. Most settings
 * are held as eval units rather than fixed values, so each is described as an evaluation tree.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.rule.ITBAction;

import java.util.List;

public interface IWFAction extends ITBAction {
    WFActionType getType();

    String getProcessStatus();

    void setProcessStatus(String processStatus);

    String getProcessStatusLabel();

    List<ILabel> getProcessStatusLabels();

    void setProcessStatusLabels(List<ILabel> processStatusLabels);

    IWFEvalUnit getProcessOwners();

    void setProcessOwners(IWFEvalUnit processOwnersEval);

    IWFEvalUnit getSubscribers();

    void setSubscribers(IWFEvalUnit subscribersEval);

    IWFEvalUnit getAssignees();

    void setAssignees(IWFEvalUnit assigneesEval);

    IWFEvalUnit getOtherActors();

    void setOtherActors(IWFEvalUnit otherActorsEval);

    IWFObjectsEval getTargetObjects();

    void setTargetObjects(IWFObjectsEval targetObjectsEval);

    String getProcessToLaunch();

    void setProcessToLaunch(String processToLaunch);

    IWFEvalUnit getProcessCriticality();

    void setProcessCriticality(IWFEvalUnit processCriticality);

    IWFDateEval getDueDate();

    void setDueDate(IWFDateEval dueDateEval);

    IWFEvalUnit getCreateObjectName();

    void setCreateObjectName(IWFEvalUnit createObjectNameEval);

    String getCreateObjectType();

    void setCreateObjectType(String createObjectType);

    /**
     * The getter returns a boxed Boolean while the setter takes a primitive, so an unset value can
     * surface as null and unboxing it unchecked would throw.
     */
    Boolean getLockObjects();

    void setLockObjects(boolean lockObjects);

    String getCalculationToRun();

    void setCalculationToRun(String calculationToRun);

    /**
     * Boxed on read and primitive on write, as with the lock flag, so check for null before
     * unboxing.
     */
    Integer getQuestionnaireScoreThreshold();

    void setQuestionnaireScoreThreshold(int questionnaireScoreThreshold);

    /**
     * Same boxed-read, primitive-write pattern as the other flags here.
     */
    Boolean isExecuteAsSystem();

    void setExecuteAsSystem(boolean executeAsSystem);

    String getValidationErrorMessageName();

    void setValidationErrorMessageName(String validationErrorMessageName);

    List<ILabel> getValidationErrorMessageLabels();

    String getValidationErrorMessageLabel();

    void setValidationErrorMessageLabels(List<ILabel> validationErrorMessageLabels);
}
