/*
 * Holds optional per-question settings that are written to and read from JSON: a visibility
 * dependency, flags that hide the comment and attachment tabs, and a list of table columns.
 * Jackson reads and writes the fields directly, so the getters and setters serve only Java
 * callers. Fields left null are omitted from the output.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.questionnaire.IQuestionDependency;
import com.ibm.openpages.api.questionnaire.IQuestionTableColumn;

import java.util.List;

/**
 * <p>
 * JSON representation of question metadata: visibility dependency, comment/attachment tab flags and table columns.
 * </p>
 *
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class QuestionMetadataImpl {

    /**
     * Serialized under the field name visibility, not visibilityDependency, and read back as a
     * QuestionDependencyImpl.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonDeserialize(as = QuestionDependencyImpl.class)
    private IQuestionDependency visibility;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private Boolean showCommentTab;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private Boolean showAttachmentTab;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonDeserialize(contentAs = QuestionTableColumnImpl.class)
    private List<IQuestionTableColumn> tableColumns;

    public IQuestionDependency getVisibilityDependency() {
        return this.visibility;
    }

    public void setVisibilityDependency(IQuestionDependency dependency) {
        this.visibility = dependency;
    }

    public Boolean isShowCommentTab() {
        return showCommentTab;
    }

    public void setShowCommentTab(Boolean showCommentTab) {
        // Only an explicit false is kept. True and null both become null, so a shown tab is never
        // written to JSON. Jackson sets the field directly and bypasses this step.
        this.showCommentTab = (showCommentTab == null || showCommentTab) ? null : false;
    }

    public Boolean isShowAttachmentTab() {
        return showAttachmentTab;
    }

    public void setShowAttachmentTab(Boolean showAttachmentTab) {
        this.showAttachmentTab = (showAttachmentTab == null || showAttachmentTab) ? null : false;
    }

    public List<IQuestionTableColumn> getTableColumns() {
        return this.tableColumns;
    }

    public void setTableColumns(List<IQuestionTableColumn> columns) {
        this.tableColumns = columns;
    }

    /**
     * True when any setting is present. An empty column list counts as no value, as does a tab
     * flag left at null.
     */
    public boolean hasValue() {
        return getVisibilityDependency() != null ||
               isShowAttachmentTab() != null ||
               isShowCommentTab() != null ||
               (getTableColumns() != null && getTableColumns().size() > 0);
    }
}
