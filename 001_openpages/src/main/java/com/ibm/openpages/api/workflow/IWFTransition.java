/*
 * Describes one workflow transition as a mutable bean: the activity it leads to, whether it is the
 * default path, the actions it runs and the condition that governs it. It also carries
 * notification settings. These are on/off flags for assignees and subscribers, plus subject and
 * body message keys for four notification kinds. It further holds settings for transition
 * comments, bulk use, an overriding display text and automatic firing. The factory's
 * createTransition builds instances from a name and a target.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.ILabel;

import java.util.List;

public interface IWFTransition
{
    String getName();

    void setName(String name);
    
    String getNameLabel();
    
    /**
     * Label lists sit alongside single-string getters; getNameLabel and getTextOverrideLabel have
     * no matching setter in this interface.
     */
    List<ILabel> getNameLabels();
    
    void setNameLabels(List<ILabel> nameLabels);
    
    String getTarget();
    
    void setTarget(String target);
    
    boolean isDefault();
    
    void setDefault(boolean isDefault);
    
    List<IWFAction> getActions();
    
    void setActions(List<IWFAction> actions);
    
    IWFConditionEval getCondition();
    
    void setCondition(IWFConditionEval condition);
    
    boolean isBackground();
    
    void setBackground(boolean isBackground);
    
    boolean isNotifyAssignees();
    
    void setNotifyAssignees(boolean notifyAssignees);
    
    boolean isNotifySubscribers();
    
    void setNotifySubscribers(boolean notifySubscribers);
    
    String getSubjectKeyToNotifyAssignees();

    void setSubjectKeyToNotifyAssignees(String subjectKeyToNotifyAssignees);

    String getBodyKeyToNotifyAssignees();

    void setBodyKeyToNotifyAssignees(String bodyKeyToNotifyAssignees);

    String getSubjectKeyToNotifySubscribers();

    void setSubjectKeyToNotifySubscribers(String subjectKeyToNotifySubscribers);

    String getBodyKeyToNotifySubscribers();

    void setBodyKeyToNotifySubscribers(String bodyKeyToNotifySubscribers);
    
    String getSubjectKeyToNotifyActionCompleted();

    void setSubjectKeyToNotifyActionCompleted(String subjectKeyToNotifyActionCompleted);

    String getBodyKeyToNotifyActionCompleted();

    void setBodyKeyToNotifyActionCompleted(String bodyKeyToNotifyActionCompleted);
    
    String getSubjectKeyToNotifyWorkflowCompleted();

    void setSubjectKeyToNotifyWorkflowCompleted(String subjectKeyToNotifyWorkflowCompleted);

    String getBodyKeyToNotifyWorkflowCompleted();

    void setBodyKeyToNotifyWorkflowCompleted(String bodyKeyToNotifyWorkflowCompleted);
    
    WFTransitionCommentRequirementType getCommentRequirement();
    
    void setCommentRequirement(WFTransitionCommentRequirementType commentRequirement);
    
    String getCommentPromptKey();
    
    void setCommentPromptKey(String commentPromptKey);

    /**
     * Returns a boxed Boolean, as does isTextOverrideEnabled, unlike the other flags, so an
     * implementation may report null as well as true or false and callers unboxing it must allow
     * for that.
     */
    Boolean isBulkEnabled();
    
    void setBulkEnabled(Boolean isBulkEnabled);
    
    String getTextOverride();
    
    void setTextOverride(String textOverride);
    
    List<ILabel> getTextOverrideLabels();
    
    void setTextOverrideLabels(List<ILabel> labels);
    
    String getTextOverrideLabel();
    
    Boolean isTextOverrideEnabled();
    
    void setTextOverrideEnabled(Boolean isTextOverrideEnabled);

    void setIsAutomatic(boolean isAutomatic);
    
    boolean isAutomatic();
}
