/*
 * Describes one answer choice of a question: its label, numeric value, optional score and
 * description, and a list of required strings. The value is kept as a decimal string for JSON but
 * exposed as an int. The enumeration value ID and the index stay out of the JSON entirely. The
 * copy constructor gives the new option its own requires list, so changes to one list do not reach
 * the other.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IQuestionOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Implementation of {@link com.ibm.openpages.api.questionnaire.IQuestionOption}
 * </p>
 *
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class QuestionOptionImpl implements IQuestionOption {

    @JsonIgnore
    private Id enumValId;
    
    private String label;
    private String value;
    
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private Integer score;
    
    /** This field can be null. So, Jackson should exclude this in the serialization */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private String description;
    
    private List<String> requires;
    
    @JsonIgnore
    private int index;

    /**
     * Default/no-arg constructor
     */
    QuestionOptionImpl() { }

    QuestionOptionImpl(Id enumValId, String label, int value, int index, String description, Integer score, List<String> requires) {
        this.enumValId = enumValId;
        this.label = label;
        // For example, a value of 3 is stored as "3" and read back by getValue as 3.
        this.value = String.valueOf(value);
        this.index = index;
        this.description = description;
        this.score = score;
        this.requires = requires;
    }
    
    QuestionOptionImpl(QuestionOptionImpl source) {
        this.enumValId = source.enumValId;
        this.label = source.label;
        this.value = source.value;
        this.index = source.index;
        this.description = source.description;
        this.score = source.score;
        if (source.requires != null) {
            this.requires = new ArrayList<String>(source.requires);
        }
    }

    /**
     * @return Enumeration value ID
     */
    public Id getEnumValId() {
        return this.enumValId;
    }
    
    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getValue() {
        // Parses the stored string. A JSON value that is not a decimal integer makes this throw
        // NumberFormatException.
        return Integer.valueOf(value);
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int getScore() {
        // A missing score is reported as -1 rather than null.
        return score != null ? score : -1;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<String> getRequires() {
        // Callers get a read-only view. A null list stays null rather than becoming empty.
        return requires != null ? Collections.unmodifiableList(requires) : null;
    }
}
