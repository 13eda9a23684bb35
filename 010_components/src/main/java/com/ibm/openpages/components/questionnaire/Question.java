/*
 * Carries one question: its section, display type, answer with who gave it and when, selectable
 * options or table columns, required ids, a weight, and whether the comment and attachment tabs
 * show. Jackson works on the fields alone, with both plain and is-style getters hidden, so JSON
 * names match field names. Null or empty values are left out as each annotation says. Options and
 * table columns start as empty lists, so callers can add to them without a null check.
 */
package com.ibm.openpages.components.questionnaire;

import com.ibm.openpages.api.questionnaire.IQuestionOption;
import com.ibm.openpages.api.questionnaire.IQuestionTableColumn;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;
import org.springframework.stereotype.Component;

@Component
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class Question extends QuestionnaireBase{

    private String status;
    private String sectionId;
    private String title;
    private String description;
    private String displayType;

    /**
     * Boxed so an unset value stays null and is left out of the JSON, while an explicit false is
     * still written.
     */
    @JsonSerialize(include = Inclusion.NON_NULL)
    private Boolean isMultiValued;

    /**
     * Typed as Object so any JSON value fits; on read Jackson produces whatever plain type matches
     * the input, such as a String, number, List or Map.
     */
    private Object answer;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String answeredBy;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private Long answeredOn;

    /**
     * The element type is an interface, so contentAs tells Jackson to build an Option for each
     * entry; an empty list is omitted on write.
     */
    @JsonSerialize(include = Inclusion.NON_EMPTY)
    @JsonDeserialize(contentAs = Option.class)
    private List<IQuestionOption> options = new ArrayList<IQuestionOption>();

    /**
     * Same reasoning as options: each entry is read as a TableColumn, and an empty list is not
     * written.
     */
    @JsonSerialize(include = Inclusion.NON_EMPTY)
    @JsonDeserialize(contentAs = TableColumn.class)
    private List<IQuestionTableColumn> tableColumns = new ArrayList<IQuestionTableColumn>();

    /**
     * Has no initial list, so the getter returns null until a list is set; null and empty are both
     * omitted on write.
     */
    @JsonSerialize(include = Inclusion.NON_EMPTY)
    private List<String> requires;

     @JsonSerialize(include = Inclusion.NON_NULL)
    private Integer weight;

    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private Boolean showAttachmentTab;

    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private Boolean showCommentTab;

    @Override
    public String getStatus() {
        return status;
    }
    
    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public Boolean getIsMultiValued() {
        return isMultiValued;
    }

    public void setIsMultiValued(Boolean isMultiValued) {
        this.isMultiValued = isMultiValued;
    }

    public Object getAnswer() {
        return answer;
    }

    public void setAnswer(Object answer) {
        this.answer = answer;
    }

    public String getAnsweredBy() {
        return answeredBy;
    }

    public void setAnsweredBy(String answeredBy) {
        this.answeredBy = answeredBy;
    }

    public Long getAnsweredOn() {
        return answeredOn;
    }

    public void setAnsweredOn(Long answeredOn) {
        this.answeredOn = answeredOn;
    }

    public List<IQuestionOption> getOptions() {
        return options;
    }

    public void setOptions(List<IQuestionOption> options) {
        // Stores the caller's list itself, so later changes to that list show up here; passing
        // null replaces the default empty list with null.
        this.options = options;
    }

    public List<IQuestionTableColumn> getTableColumns() {
        return tableColumns;
    }

    public void setTableColumns(List<IQuestionTableColumn> tableColumns) {
        this.tableColumns = tableColumns;
    }

    public List<String> getRequires() {
        return requires;
    }

    public void setRequires(List<String> requires) {
        this.requires = requires;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }
    
    /**
     * Returns a Boolean that may be null when the flag was never set, so callers unboxing it must
     * check first.
     */
    public Boolean isShowCommentTab() {
        return showCommentTab;
    }

    public void setShowCommentTab(Boolean showCommentTab) {
        this.showCommentTab = showCommentTab;
    }

    public Boolean isShowAttachmentTab() {
        return showAttachmentTab;
    }

    public void setShowAttachmentTab(Boolean showAttachmentTab) {
        this.showAttachmentTab = showAttachmentTab;
    }
    
}
