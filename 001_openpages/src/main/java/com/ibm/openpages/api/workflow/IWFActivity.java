/*
 * Defines one activity (step) of a process definition: its type, access type, and pre- and
 * post-action lists. It also holds its outgoing transitions, the view and response-view overrides
 * shown to users, notification settings, and the bulk-processing setup. Transitions and actions
 * can be replaced as whole lists or added one at a time.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IRespViewField;
import com.ibm.openpages.api.respview.IRespViewGuidance;
import com.ibm.openpages.api.respview.IRespViewSection;

import java.util.List;

public interface IWFActivity {
    Id getId();

    String getName();

    String getNameLabel();

    List<ILabel> getNameLabels();

    void setNameLabels(List<ILabel> nameLabels);

    WFActivityType getType();

    void setType(WFActivityType type);

    WFAccessType getAccessType();

    void setAccessType(WFAccessType accessType);

    /**
     * Pre-actions and post-actions are kept as separate lists, each with its own set and add
     * methods.
     */
    List<IWFAction> getPreActions();

    void setPreActions(List<IWFAction> preActions);

    void addPreAction(IWFAction action);

    List<IWFAction> getPostActions();

    void setPostActions(List<IWFAction> postActions);

    void addPostAction(IWFAction action);

    List<IWFTransition> getTransitions();

    /**
     * Looks up a single outgoing transition by its name, as opposed to the full list above.
     */
    IWFTransition getTransition(String name);

    void setTransitions(List<IWFTransition> transitions);

    void addTransition(IWFTransition transition);

    String getViewName();

    void setViewName(String viewName);

    IRespViewGuidance getGuidanceOverride();

    void setGuidanceOverride(IRespViewGuidance guidanceOverride);

    List<IRespViewField> getObjectFieldOverrides();

    void setObjectFieldOverrides(List<IRespViewField> objectFieldOverrides);

    List<IRespViewSection> getSectionOverrides();

    void setSectionOverrides(List<IRespViewSection> sectionOverrides);

    Boolean getNotifyOversight();

    void setNotifyOversight(Boolean notifyOversight);

    void setNotification(IWFActivityNotificationDefinition activityNotification);

    IWFActivityNotificationDefinition getNotification();

    Boolean isBulkEnabled();

    void setBulkEnabled(Boolean bulkEnabled);

    String getBulkGridViewName();

    void setBulkGridViewName(String bulkGridViewName);

    /**
     * The setter below takes transition names while this getter returns transition objects, so a
     * value read here cannot be passed back unchanged.
     */
    List<IWFTransition> getBulkTransitions();

    void setBulkTransitions(List<String> transitions);

    String getSubjectKeyToNotifyWorkflowCompleted();

    void setSubjectKeyToNotifyWorkflowCompleted(String subjectKeyToNotifyWorkflowCompleted);

    String getBodyKeyToNotifyWorkflowCompleted();

    void setBodyKeyToNotifyWorkflowCompleted(String bodyKeyToNotifyWorkflowCompleted);

    /**
     * Reports whether any of this activity's transitions are automatic, which is derived from the
     * transitions rather than set directly.
     */
    boolean hasAutomaticTransitions();
}
