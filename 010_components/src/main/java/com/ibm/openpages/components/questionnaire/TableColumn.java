package com.ibm.openpages.components.questionnaire;

import com.ibm.openpages.api.questionnaire.IQuestionTableColumn;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * A column of a table question, read from and written to JSON through its field.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class TableColumn implements IQuestionTableColumn {

    private String label;

    public TableColumn() {
    }

    @Override
    public String getLabel() {
        return label;
    }

}
