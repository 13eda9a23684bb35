/*
 * Describes a questionnaire section for the UI. To the members of QuestionnaireBase it adds a
 * parent section id and a description, both read and written as raw fields and both left out of
 * the JSON when null.
 */
package com.ibm.openpages.components.questionnaire;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * A questionnaire section as the UI sees it; a top-level section has no parent section id.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class Section extends QuestionnaireBase {

    /**
     * Held as a plain string, not an Id, and returned by its getter just as it was set.
     */
    @JsonSerialize(include = Inclusion.NON_NULL)
    private String parentSectionId;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String description;

    public String getParentSectionId() {
        return parentSectionId;
    }

    public void setParentSectionId(String parentSectionId) {
        this.parentSectionId = parentSectionId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
