/*
 * Holds one entry of a process event log as a plain serializable bean: ids for the entry, its
 * process instance and activity instance, an i18n key and an error message, plus the actor, event
 * type, message, label, error parameters and creation data. Every getter returns its field as
 * stored, and every setter assigns with no checks. There is only the default constructor, so each
 * field starts null until a setter fills it.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.workflow.IWFProcessEvent;
import com.ibm.openpages.api.workflow.WFProcessEventType;

import java.io.Serializable;
import java.util.Date;

/**
 * Plain holder for one entry of a process's event log, filled from the stored log row. Any
 * field the row does not carry stays null.
 */
public class WFProcessEventImpl implements IWFProcessEvent, Serializable
{
    /**
     * Fixes the Java serialization identity, so changing it makes already serialized events
     * unreadable.
     */
    private static final long serialVersionUID = -5034819271520846923L;

    private Id id;
    private Id processInstanceId;
    private Id activityInstanceId;
    private String actor;
    private WFProcessEventType type;
    private String message;
    private String label;
    private Id i18NKeyId;
    private Id errorMessageId;
    /**
     * A single String rather than a list, so any several parameters arrive already joined in one
     * text.
     */
    private String errorParams;
    private Date createdDate;
    private String createdBy;

    @Override
    public Id getId()
    {
        return id;
    }

    public void setId(Id id)
    {
        this.id = id;
    }

    @Override
    public Id getProcessId()
    {
        // Named getProcessId by the interface, but it returns the process instance id that
        // setProcessInstanceId stores.
        return processInstanceId;
    }

    /**
     * The only setter whose name differs from its getter; it fills the field read by getProcessId.
     */
    public void setProcessInstanceId(Id processInstanceId)
    {
        this.processInstanceId = processInstanceId;
    }

    @Override
    public Id getActivityInstanceId()
    {
        return activityInstanceId;
    }

    public void setActivityInstanceId(Id activityInstanceId)
    {
        this.activityInstanceId = activityInstanceId;
    }

    @Override
    public String getActor()
    {
        return actor;
    }

    public void setActor(String actor)
    {
        this.actor = actor;
    }

    @Override
    public WFProcessEventType getType()
    {
        return type;
    }

    public void setType(WFProcessEventType type)
    {
        this.type = type;
    }

    @Override
    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    @Override
    public Id getI18NKeyId()
    {
        return i18NKeyId;
    }

    public void setI18NKeyId(Id i18NKeyId)
    {
        this.i18NKeyId = i18NKeyId;
    }

    @Override
    public Id getErrorMessageId()
    {
        return errorMessageId;
    }

    /**
     * Holds an Id, not text; the message itself is not stored on the event.
     */
    public void setErrorMessageId(Id errorMessageId)
    {
        this.errorMessageId = errorMessageId;
    }

    @Override
    public String getErrorParams()
    {
        return errorParams;
    }

    public void setErrorParams(String errorParams)
    {
        this.errorParams = errorParams;
    }

    @Override
    public Date getCreatedDate()
    {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate)
    {
        this.createdDate = createdDate;
    }

    @Override
    public String getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }
}
