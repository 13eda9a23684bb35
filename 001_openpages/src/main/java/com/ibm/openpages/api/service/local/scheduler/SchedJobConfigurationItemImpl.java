/*
 * Holds one configuration value of a scheduled job: the field's name, type and text value, an
 * encrypted flag, and the ids of the item and its job. Jackson reads and writes the fields
 * directly, omitting nulls, and passes both ids through IdSerializer and IdDeSerializer. clone
 * goes through the copy constructor, which hands base to the WFObjectBaseImpl constructor and then
 * copies each field of this class, so the copy can be changed without altering the original's
 * fields.
 */
package com.ibm.openpages.api.service.local.scheduler;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.ISchedJobConfigurationItem;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.service.local.workflow.WFObjectBaseImpl;

import java.io.Serializable;

/**
 * Internal version of the ISchedJobConfigurationItem interface.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class SchedJobConfigurationItemImpl extends WFObjectBaseImpl implements ISchedJobConfigurationItem, Serializable {

    /**
     * Static, so neither Jackson nor Java serialization writes it as data; it only versions the
     * serialized form of this class.
     */
    @JsonIgnore
    private static final long serialVersionUID = -3381064555899764772L;

    /**
     * Written and read through the custom Id serializers; a null id is left out of the JSON
     * because of NON_NULL.
     */
    @JsonDeserialize(using = IdDeSerializer.class)
    @JsonSerialize(using = IdSerializer.class)
    private Id id;

    @JsonDeserialize(using = IdDeSerializer.class)
    @JsonSerialize(using = IdSerializer.class)
    private Id jobId;

    private String fieldName;
    private String fieldType;
    private String fieldValue;
    /**
     * A primitive, so NON_NULL never drops it and false is written when it is unset. The flag does
     * not change fieldValue, which is stored exactly as given either way.
     */
    private boolean encrypted;

    /**
     * No-arg constructor for Jackson
     */
    public SchedJobConfigurationItemImpl() {
    }

    /**
     * Creates an updatable clone.
     */
    protected SchedJobConfigurationItemImpl(SchedJobConfigurationItemImpl base) {
        // Passes base to the WFObjectBaseImpl constructor for that class's own state before this
        // class's fields are copied.
        super(base);
        // The Ids and strings are copied as references, so the clone shares the same Id objects
        // with base.
        this.id = base.id;
        this.jobId = base.jobId;
        this.fieldName = base.fieldName;
        this.fieldType = base.fieldType;
        this.fieldValue = base.fieldValue;
        this.encrypted = base.encrypted;
    }

    @Override
    public Id getId() {
        return id;
    }

    /**
     * A null id makes the scheduler store the item as a new row.
     */
    public void setId(Id id) {
        this.id = id;
    }

    @Override
    public Id getJobId() {
        return jobId;
    }

    @Override
    public void setJobId(Id jobId) {
        this.jobId = jobId;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String getFieldType() {
        return fieldType;
    }

    @Override
    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    @Override
    public String getFieldValue() {
        return fieldValue;
    }

    @Override
    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    @Override
    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // One line per item, as SchedJobConfigurationImpl.toString lists them.
        return new StringBuilder("id=").append(id)
            .append(", jobId=").append(jobId)
            .append(", fieldName=").append(fieldName)
            .append(", fieldType=").append(fieldType)
            .append(", fieldValue=").append(fieldValue)
            .append(", encrypted=").append(encrypted)
            .toString();
    }

    /**
     * Creates a clone of this object that is updatable.
     */
    @Override
    public SchedJobConfigurationItemImpl clone() {
        // Builds the copy with the copy constructor rather than Object.clone. The covariant return
        // type spares callers a cast.
        return new SchedJobConfigurationItemImpl(this);
    }

}
