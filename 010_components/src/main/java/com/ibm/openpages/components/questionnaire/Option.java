package com.ibm.openpages.components.questionnaire;

import com.ibm.openpages.api.questionnaire.IQuestionOption;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * An answer option of a question, read from and written to JSON through its fields.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class Option implements IQuestionOption {

    private String label;
    private String value;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String description;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private Integer score;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private List<String> requires;

    public Option() {
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * The value is kept as its decimal string; a missing value throws NumberFormatException.
     */
    @Override
    public int getValue() {
        return Integer.parseInt(value);
    }

    /**
     * -1 when no score was given.
     */
    @Override
    public int getScore() {
        return score != null ? score : -1;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getRequires() {
        return requires;
    }

}
