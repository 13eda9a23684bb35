// Stand-in for the platform's Label: a named state of the repository (a reporting period); id -1 is the current state.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;
import java.util.Date;

public class Label implements Serializable {

    /** The state of a label whose content is frozen. */
    public static final int FINALIZED = 8;

    private final LabelId labelId;
    private final String name;
    private final String description;
    private final Date creationDate;
    private Date lastModifiedDate;
    private Date finalizedDate;
    private int state;
    private boolean isActive;

    Label(LabelId labelId, String name, String description, boolean isActive) {
        this.labelId = labelId;
        this.name = name;
        this.description = description;
        this.isActive = isActive;
        this.creationDate = new Date();
        this.lastModifiedDate = creationDate;
    }

    public LabelId getLabelId() {
        return labelId;
    }

    public ObjectId getObjectId() {
        return labelId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public Date getFinalizedDate() {
        return finalizedDate;
    }

    public int getState() {
        return state;
    }

    public boolean getIsActive() {
        return isActive;
    }
}
