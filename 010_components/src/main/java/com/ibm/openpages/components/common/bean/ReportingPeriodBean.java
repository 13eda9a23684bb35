package com.ibm.openpages.components.common.bean;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Transfer object for passing a reporting period to the AJAX UI
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportingPeriodBean {

    /**
     * Label id of the period; -1 is the current period
     */
    private long id;
    private String name;
    /**
     * Name shown in the UI
     */
    private String displayName;
    /**
     * Whether this is the period the user has selected
     */
    private boolean selected;
    private boolean isFinalized;
    private boolean isActive;

    public ReportingPeriodBean(long id, String name, String displayName, boolean selected, boolean isFinalized,
            boolean isActive) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.selected = selected;
        this.isFinalized = isFinalized;
        this.isActive = isActive;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean getIsFinalized() {
        return isFinalized;
    }

    public boolean getIsActive() {
        return isActive;
    }
}
