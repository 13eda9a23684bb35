/*
 * Describes one scheduled job: its name, type and category, the class to run, three flags, audit
 * names and dates, its configuration, its schedules and a free-form data map. Jackson ignores
 * getters and setters and maps the fields, omitting nulls. The interface-typed configuration and
 * schedule list carry explicit types, because Jackson cannot build an interface on its own.
 * Reading JSON therefore yields SchedJobConfigurationImpl and SchedJobScheduleImpl objects. Every
 * accessor stores or returns the value as given, without checks or copies.
 */
package com.ibm.openpages.api.service.local.scheduler;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.ISchedJobConfiguration;
import com.ibm.openpages.api.scheduler.ISchedJobDetail;
import com.ibm.openpages.api.scheduler.ISchedJobSchedule;
import com.ibm.openpages.api.scheduler.JobDetailCategory;
import com.ibm.openpages.api.scheduler.JobDetailType;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.service.local.workflow.WFObjectBaseImpl;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Internal version of the ISchedJobDetail interface. It travels inside a workflow definition's
 * JSON, so Jackson reads and writes its fields directly.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class SchedJobDetailImpl extends WFObjectBaseImpl implements ISchedJobDetail, Serializable {

    /**
     * Static, so it is never written as a JSON property; it only versions the Java-serialized
     * form.
     */
    @JsonIgnore
    private static final long serialVersionUID = -5681064555899764883L;

    /**
     * Uses the custom Id serializers in both directions; a null id is omitted from the JSON.
     */
    @JsonDeserialize(using = IdDeSerializer.class)
    @JsonSerialize(using = IdSerializer.class)
    private Id id;

    private String name;
    private String description;
    private JobDetailType type;
    private JobDetailCategory category;
    private String jobClass;
    /**
     * The three booleans are primitives, so NON_NULL never omits them and each is written as false
     * when unset.
     */
    private boolean enabled;
    private boolean configurable;
    private boolean suppliedByVendor;
    /**
     * The audit user fields are plain strings, not user objects, and the dates are kept by
     * reference.
     */
    private Date modifiedDate;
    private String modifiedBy;
    private Date createdDate;
    private String createdBy;

    /**
     * Reading builds a SchedJobConfigurationImpl for this interface-typed field, and writing uses
     * that class's serializer.
     */
    @JsonDeserialize(as = SchedJobConfigurationImpl.class)
    @JsonSerialize(as = SchedJobConfigurationImpl.class)
    private ISchedJobConfiguration jobConfiguration;

    /**
     * Each list element is read as a SchedJobScheduleImpl. Without contentAs, Jackson could not
     * create the ISchedJobSchedule elements.
     */
    @JsonDeserialize(contentAs = SchedJobScheduleImpl.class)
    @JsonSerialize(contentAs = SchedJobScheduleImpl.class)
    private List<ISchedJobSchedule> scheduleList;

    /**
     * Untyped values stay as Jackson builds them from JSON: maps, lists, strings, numbers or
     * booleans.
     */
    private Map<String, Object> data;

    /**
     * No-arg constructor for Jackson
     */
    public SchedJobDetailImpl() {
    }

    @Override
    public Id getId() {
        return id;
    }

    public void setId(Id id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String jobName) {
        this.name = jobName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public JobDetailType getType() {
        return type;
    }

    @Override
    public void setType(JobDetailType jobDetailType) {
        this.type = jobDetailType;
    }

    @Override
    public JobDetailCategory getCategory() {
        return category;
    }

    @Override
    public void setCategory(JobDetailCategory jobCategory) {
        this.category = jobCategory;
    }

    @Override
    public String getJobClass() {
        return jobClass;
    }

    @Override
    public void setJobClass(String jobClass) {
        this.jobClass = jobClass;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * configurable is stored separately from enabled; neither setter affects the other.
     */
    @Override
    public void setConfigurable(boolean configurable) {
        this.configurable = configurable;
    }

    @Override
    public boolean isConfigurable() {
        return configurable;
    }

    @Override
    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    @Override
    public ISchedJobConfiguration getJobConfiguration() {
        return jobConfiguration;
    }

    @Override
    public void setJobConfiguration(ISchedJobConfiguration jobConfiguration) {
        this.jobConfiguration = jobConfiguration;
    }

    @Override
    public boolean isSuppliedByVendor() {
        return suppliedByVendor;
    }

    public void setSuppliedByVendor(boolean suppliedByVendor) {
        this.suppliedByVendor = suppliedByVendor;
    }

    @Override
    public List<ISchedJobSchedule> getScheduleList() {
        // Returns the stored list itself, or null if none was set, since there is no default.
        return scheduleList;
    }

    @Override
    public void setScheduleList(List<ISchedJobSchedule> scheduleList) {
        this.scheduleList = scheduleList;
    }

    @Override
    public Map<String, Object> getData() {
        // Returns the stored map itself, or null if none was set, so callers must check for null
        // before reading entries.
        return data;
    }

    @Override
    public void setData(Map<String, Object> dataMap) {
        this.data = dataMap;
    }

}
