/*
 * A versioned workflow definition tied to an object type. It carries names and labels, an optional
 * scheduled job, type and state, attributes, a start condition, and automated, enabled and
 * run-as-system flags. Activities are kept as a list that can be replaced, added to, removed by
 * name, or searched by name or id. getStartActivity returns the activity where a run begins.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.ISchedJobDetail;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IWFProcessDefinition extends Cloneable {
    Id getId();

    Id getVersionId();

    /**
     * The number of this loaded version; getLatestVersionNumber and getLatestVersionState describe
     * the newest version, which may differ.
     */
    int getVersionNumber();

    int getLatestVersionNumber();

    String getName();

    String getNameLabel();

    List<ILabel> getNameLabels();

    void setNameLabels(List<ILabel> nameLabels);

    ISchedJobDetail getSchedJobDetail();

    void setSchedJobDetail(ISchedJobDetail schedJobDetail);

    WFProcessDefinitionType getType();

    void setType(WFProcessDefinitionType type);

    WFProcessDefinitionState getState();

    WFProcessDefinitionState getLatestVersionState();

    String getObjectType();

    Map<String, Object> getAttributes();

    void setAttributes(Map<String, Object> attributes);

    Object getAttribute(String name);

    void setAttribute(String name,
            Object value);

    IWFConditionEval getCondition();

    void setCondition(IWFConditionEval condition);

    boolean isAutomated();

    void setAutomated(boolean automated);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    Date getModifiedDate();

    String getModifiedBy();

    Date getCreatedDate();

    String getCreatedBy();

    boolean isExecuteAsSystem();

    void setExecuteAsSystem(boolean executeAsSystem);

    List<IWFActivity> getActivities();

    void setActivities(List<IWFActivity> activities);

    IWFActivity getActivity(String name);

    IWFActivity getActivity(Id id);

    IWFActivity getStartActivity();

    void addActivity(IWFActivity activity);

    void removeActivity(String name);

    boolean isObjectInstanceReadOnly();

    /**
     * Narrows Object.clone to return this type, so a copy needs no cast.
     */
    IWFProcessDefinition clone();
}
