package com.ibm.openpages.components.questionnaire;

import com.ibm.openpages.api.metadata.Id;

import java.util.UUID;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * Members shared by the questionnaire elements sent to and from the UI. Fields are serialized
 * directly, so ids travel as plain strings.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public abstract class QuestionnaireBase {

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String id;

    /**
     * The id the client gave an element before it was saved, so the client can match the saved
     * element to its own.
     */
    @JsonSerialize(include = Inclusion.NON_NULL)
    private String previousId;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String reportID;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String title;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String status;

    /**
     * Null until an id is set.
     */
    public Id getId() {
        return id != null ? new Id(id) : null;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPreviousId() {
        return previousId;
    }

    public void setPreviousId(String previousId) {
        this.previousId = previousId;
    }

    public UUID getReportID() {
        return reportID != null ? UUID.fromString(reportID) : null;
    }

    public void setReportID(UUID reportID) {
        this.reportID = reportID != null ? reportID.toString() : null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
