/*
 * Models a whole questionnaire as exchanged in JSON. It holds header data, due and modified times
 * as epoch milliseconds, date and file-name rules, a locale, and nested sections, questions,
 * comments and attachments. It also holds the available actions, display modes and error details.
 * Jackson serializes straight from the fields and skips getters, so each field's inclusion rule
 * decides what the JSON carries; interface-typed lists name the concrete class to build on read.
 * The addSection and addQuestion helpers build a child, append it and return it for further setup,
 * while the static createComment factories only build a Comment and leave adding it to the caller.
 */
package com.ibm.openpages.components.questionnaire;

import com.ibm.openpages.api.questionnaire.IAttachment;
import com.ibm.openpages.api.questionnaire.IComment;
import com.ibm.openpages.api.questionnaire.IQuestionOption;
import com.ibm.openpages.api.questionnaire.IQuestionTableColumn;
import com.openpages.apps.common.fielddependency.FieldDependenciesBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;
import org.springframework.stereotype.Component;

@Component
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE)
public class Questionnaire extends QuestionnaireBase {

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String action;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String title;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String owner;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String description;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private Boolean completionRequired;

    /**
     * Kept as a Long of epoch milliseconds so a missing date stays null and is omitted; getDueDate
     * turns it into a Date.
     */
    @JsonSerialize(include = Inclusion.NON_NULL)
    private Long dueDate;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private Long lastModifiedDate;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String datePattern;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String dateTimePattern;

    /**
     * Starts null, unlike the child lists, so it is left out of the JSON until a list is set.
     */
    @JsonSerialize(include = Inclusion.NON_NULL)
    private List<String> allowedFileExtensions;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private Integer fileNameMaxLength;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String illegalFileNameChars;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String locale;

    /**
     * Section is already the element type, so contentAs names what Jackson would pick anyway; the
     * list is dropped from the JSON when empty.
     */
    @JsonSerialize(include = Inclusion.NON_EMPTY)
    @JsonDeserialize(contentAs = Section.class)
    private List<Section> sections = new ArrayList<Section>();

    /**
     * The element type is a concrete class, so reading needs no contentAs hint.
     */
    @JsonSerialize(include = Inclusion.NON_EMPTY)
    private List<Question> questions = new ArrayList<Question>();

    /**
     * IComment is an interface, so each entry is read as a Comment, which gives comments read from
     * JSON the flag and type syncing of that class.
     */
    @JsonSerialize(include = Inclusion.NON_EMPTY)
    @JsonDeserialize(contentAs = Comment.class)
    private List<IComment> comments = new ArrayList<IComment>();

    /**
     * IAttachment cannot be instantiated, so each entry is read as an Attachment.
     */
    @JsonSerialize(include = Inclusion.NON_EMPTY)
    @JsonDeserialize(contentAs = Attachment.class)
    private List<IAttachment> attachments = new ArrayList<IAttachment>();

    /**
     * NON_NULL rather than NON_EMPTY, so the default empty list is still written as an empty
     * array; actionLabels below behaves the same way.
     */
    @JsonSerialize(include = Inclusion.NON_NULL)
    private List<String> actions = new ArrayList<String>();

    @JsonSerialize(include = Inclusion.NON_NULL)
    private List<String> actionLabels = new ArrayList<String>();

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String actionText;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private Boolean actionHideComment;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private Boolean readOnly;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private Boolean reviewMode;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String errorText;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String errorType;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private String errorCode;

    /**
     * Written straight from the field when it holds entries and left out when empty.
     */
    @JsonSerialize(include = Inclusion.NON_EMPTY)
    private List<FieldDependenciesBean> dependencies = new ArrayList<FieldDependenciesBean>();

    @JsonSerialize(include = Inclusion.NON_NULL)
    private Boolean recalcScore;

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean isCompletionRequired() {
        return completionRequired;
    }

    public void setCompletionRequired(Boolean completionRequired) {
        this.completionRequired = completionRequired;
    }

    /**
     * A null dueDate stays null instead of becoming a Date.
     */
    public Date getDueDate() {
        // A new Date is made on each call, so mutating the result does not change the stored
        // milliseconds.
        return dueDate != null ? new Date(dueDate) : null;
    }

    public void setDueDate(Long dueDate) {
        this.dueDate = dueDate;
    }

    public Date getLastModifiedDate() {
        // Null stays null; otherwise a fresh Date is built from the stored milliseconds, as in
        // getDueDate.
        return lastModifiedDate != null ? new Date(lastModifiedDate) : null;
    }

    public void setLastModifiedDate(Long lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }
    public String getDatePattern() {
        return datePattern;
    }

    public void setDatePattern(String datePattern) {
        this.datePattern = datePattern;
    }

    public String getDateTimePattern() {
        return dateTimePattern;
    }

    public void setDateTimePattern(String dateTimePattern) {
        this.dateTimePattern = dateTimePattern;
    }

    public List<String> getAllowedFileExtensions() {
        return allowedFileExtensions;
    }

    public void setAllowedFileExtensions(List<String> allowedFileExtensions) {
        this.allowedFileExtensions = allowedFileExtensions;
    }

    public Integer getFileNameMaxLength() {
        return fileNameMaxLength;
    }

    public void setFileNameMaxLength(Integer fileNameMaxLength) {
        this.fileNameMaxLength = fileNameMaxLength;
    }

    public String getIllegalFileNameChars() {
        return illegalFileNameChars;
    }

    public void setIllegalFileNameChars(String illegalFileNameChars) {
        this.illegalFileNameChars = illegalFileNameChars;
    }

    // Parses a "language-country" tag; null unless both parts are present.
    public Locale getLocale() {
       Locale locale = null;
       if (this.locale != null) {
           // Splits on a hyphen only: "en-us" gives Locale("en", "US"), while "en_US" or "en"
           // yields one token and so null; a third part, as in "zh-cn-x", is ignored.
           String[] tokens = this.locale.split("-");
           if (tokens.length > 1) {
               locale = new Locale(tokens[0], tokens[1].toUpperCase());
           }
       }
       return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public List<String> getActionLabels() {
        return actionLabels;
    }

    public void setActionLabels(List<String> actionLabels) {
        this.actionLabels = actionLabels;
    }

    public List<String> getActions() {
        return actions;
    }
    
    public String getAction() {
        return action;
    }
    
    public void setAction(String action) {
        this.action = action;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public Boolean getActionHideComment() {
        return actionHideComment;
    }

    public void setActionHideComment(Boolean actionHideComment) {
        this.actionHideComment = actionHideComment;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    public Boolean getReviewMode() {
        return reviewMode;
    }

    public void setReviewMode(Boolean reviewMode) {
        this.reviewMode = reviewMode;
    }

    public Boolean isRecalcScore() {
        return recalcScore;
    }

    public void setRecalcScore(Boolean recalcScore) {
        this.recalcScore = recalcScore;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public List<IComment> getComments() {
        return comments;
    }

    public void setComments(List<IComment> comments) {
        this.comments = comments;
    }

    public List<IAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<IAttachment> attachments) {
        this.attachments = attachments;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Does not look for an existing id, so two calls with the same id append two sections.
     */
    public Section addSection(String id, String parentSectionId, String title, String description) {
        Section s = new Section();
        s.setId(id);
        s.setParentSectionId(parentSectionId);
        s.setTitle(title);
        s.setDescription(description);
        sections.add(s);
        return s;
    }

    public Question addQuestion(String id, String sectionId, String displayType, String title, String description) {
        // Delegates with isMultiValued false and no options, so the question keeps its own empty
        // options list; because false is not null, isMultiValued is still written as false.
        return addQuestion(id, sectionId, displayType, title, description, false, null);
    }

    public Question addQuestion(String id, String sectionId, String displayType, String title, String description, boolean isMultiValued,
            List<IQuestionOption> options) {
        Question q = new Question();
        q.setId(id);
        q.setSectionId(sectionId);
        q.setDisplayType(displayType);
        q.setTitle(title);
        q.setDescription(description);
        q.setIsMultiValued(isMultiValued);
        // A null argument leaves the question's default empty list in place instead of setting
        // null; a non-null list is stored by reference.
        if (options != null) {
            q.setOptions(options);
        }
        questions.add(q);
        return q;
    }

    public Question addQuestion(String id, String sectionId, String displayType, String title, String description,
            List<IQuestionTableColumn> columns) {
        // Unlike the option form, isMultiValued is never set here, so it stays null and is omitted
        // from the JSON.
        Question q = new Question();
        q.setId(id);
        q.setSectionId(sectionId);
        q.setDisplayType(displayType);
        q.setTitle(title);
        q.setDescription(description);
        // A null columns argument keeps the default empty list; a given list is stored by
        // reference.
        if (columns != null) {
            q.setTableColumns(columns);
        }
        questions.add(q);
        return q;
    }

    public static Comment createComment(String id, String questionId, String author, String text, long timestamp) {
        // Passes a null previousId to the full factory.
        return createComment(id, null, questionId, author, text, timestamp);
    }

    public static Comment createComment(String id, String previousId, String questionId, String author, String text, long timestamp) {
        // The new comment keeps its NORMAL_COMMENT default type and is not added to any
        // questionnaire's comments list.
        Comment c = new Comment();
        c.setId(id);
        c.setPreviousId(previousId);
        c.setQuestionId(questionId);
        c.setAuthor(author);
        c.setText(text);
        c.setTimestamp(timestamp);
        return c;
    }

    public static Comment createComment(String id, String previousId, String questionId, long timestamp) {
        // Leaves author and text null; only the ids and timestamp are set, and the type stays
        // NORMAL_COMMENT.
        Comment c = new Comment();
        c.setId(id);
        c.setPreviousId(previousId);
        c.setQuestionId(questionId);
        c.setTimestamp(timestamp);
        return c;
    }
    
}
