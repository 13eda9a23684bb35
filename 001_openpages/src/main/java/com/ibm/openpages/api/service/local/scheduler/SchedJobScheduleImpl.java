/*
 * Describes one schedule of a job: trigger name and category, a cron expression with its summary,
 * start and end times, the last and next fire times, audit fields and display JSON. Jackson maps
 * the fields, skipping nulls, and passes both ids through the custom Id serializers. clone builds
 * an updatable copy through the copy constructor, which copies every field reference from the
 * original.
 */
package com.ibm.openpages.api.service.local.scheduler;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.ISchedJobSchedule;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.service.local.workflow.WFObjectBaseImpl;

import java.io.Serializable;
import java.util.Date;

/**
 * Internal version of the ISchedJobSchedule interface. Besides the cron expression it keeps the
 * JSON the user interface displays the schedule from, stored as given.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class SchedJobScheduleImpl extends WFObjectBaseImpl implements ISchedJobSchedule, Serializable {

    /**
     * Static, so it is never a JSON property; it only versions the Java-serialized form.
     */
    @JsonIgnore
    private static final long serialVersionUID = -2281064555899764994L;

    /**
     * Both ids are read and written through the custom Id serializers and are omitted from the
     * JSON when null.
     */
    @JsonDeserialize(using = IdDeSerializer.class)
    @JsonSerialize(using = IdSerializer.class)
    private Id id;

    @JsonDeserialize(using = IdDeSerializer.class)
    @JsonSerialize(using = IdSerializer.class)
    private Id jobId;

    private String name;
    private String description;
    private String triggerName;
    private String triggerCategory;
    /**
     * modifiedDate and modifiedBy have getters but no setters in this class. Only Jackson's field
     * access or the copy constructor fill them, so a schedule built in code keeps them null.
     */
    private Date modifiedDate;
    private String modifiedBy;
    /**
     * Fire times are whatever the setters received; nothing in this class derives them from
     * cronExpression.
     */
    private Date nextFireTime;
    private Date previousFireTime;
    /**
     * The expression is neither parsed nor checked here. expressionSummary is stored separately
     * and is not recomputed, so changing one leaves the other as it was.
     */
    private String cronExpression;
    private String expressionSummary;
    /**
     * startTime and endTime are not checked against each other, so an end before the start is kept
     * as given.
     */
    private Date startTime;
    private Date endTime;
    /**
     * A String field, so Jackson writes it as one quoted JSON string value, not as nested JSON.
     */
    private String jsonDisplay;

    /**
     * No-arg constructor for Jackson
     */
    public SchedJobScheduleImpl() {
    }

    /**
     * Creates an updatable clone. The Dates are shared with base.
     */
    protected SchedJobScheduleImpl(SchedJobScheduleImpl base) {
        // Passes base to the WFObjectBaseImpl constructor for that class's own state before this
        // class's fields are copied.
        super(base);
        this.id = base.id;
        this.jobId = base.jobId;
        this.name = base.name;
        this.description = base.description;
        this.triggerName = base.triggerName;
        this.triggerCategory = base.triggerCategory;
        // A setter called on the clone replaces only the clone's reference and leaves base alone;
        // only changing a shared Date in place shows through both objects.
        this.modifiedDate = base.modifiedDate;
        this.modifiedBy = base.modifiedBy;
        this.nextFireTime = base.nextFireTime;
        this.previousFireTime = base.previousFireTime;
        this.cronExpression = base.cronExpression;
        this.expressionSummary = base.expressionSummary;
        this.startTime = base.startTime;
        this.endTime = base.endTime;
        this.jsonDisplay = base.jsonDisplay;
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
    public void setName(String name) {
        this.name = name;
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
    public Id getJobId() {
        return jobId;
    }

    @Override
    public void setJobId(Id jobId) {
        this.jobId = jobId;
    }

    @Override
    public String getTriggerName() {
        return triggerName;
    }

    @Override
    public void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }

    @Override
    public String getTriggerCategory() {
        return triggerCategory;
    }

    @Override
    public void setTriggerCategory(String triggerCategory) {
        this.triggerCategory = triggerCategory;
    }

    @Override
    public Date getModifiedDate() {
        return modifiedDate;
    }

    @Override
    public String getModifiedBy() {
        return modifiedBy;
    }

    @Override
    public Date getNextFireTime() {
        return nextFireTime;
    }

    public void setNextFireTime(Date nextFireTime) {
        this.nextFireTime = nextFireTime;
    }

    @Override
    public Date getPreviousFireTime() {
        return previousFireTime;
    }

    public void setPreviousFireTime(Date previousFireTime) {
        this.previousFireTime = previousFireTime;
    }

    /**
     * The setter comes before the getter here, unlike the other pairs; the order has no effect.
     */
    @Override
    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    @Override
    public String getCronExpression() {
        return cronExpression;
    }

    @Override
    public String getExpressionSummary() {
        return expressionSummary;
    }

    public void setExpressionSummary(String expressionSummary) {
        this.expressionSummary = expressionSummary;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * The display JSON is returned exactly as it was stored.
     */
    public String getJsonDisplay() {
        return jsonDisplay;
    }

    public void setJsonDisplay(String jsonDisplay) {
        this.jsonDisplay = jsonDisplay;
    }

    /**
     * Creates a clone of this object that is updatable.
     */
    @Override
    public SchedJobScheduleImpl clone() {
        // Returns a new instance through the copy constructor rather than Object.clone. The
        // covariant type spares callers a cast.
        return new SchedJobScheduleImpl(this);
    }

}
