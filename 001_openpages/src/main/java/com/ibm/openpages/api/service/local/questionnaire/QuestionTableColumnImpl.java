/*
 * Holds the label of one column from the tableColumns list of question metadata. Jackson fills the
 * field directly, and the package-private constructors let local code build a column or copy one.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.ibm.openpages.api.questionnaire.IQuestionTableColumn;

/**
 * <p>
 * Representation of some of the JSON data provided via QuestionMetadataImpl
 * </p>
 *
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class QuestionTableColumnImpl implements IQuestionTableColumn {

    private String label;

    /**
     * Default/no-arg constructor
     */
    QuestionTableColumnImpl() { }

    QuestionTableColumnImpl(String label) {
        this.label = label;
    }

    QuestionTableColumnImpl(QuestionTableColumnImpl source) {
        this.label = source.label;
    }

    @Override
    public String getLabel() {
        return this.label;
    }
}
