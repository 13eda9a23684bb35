/*
 * Carries a file attached to a questionnaire element between server and UI. To the id, title,
 * status and report members of QuestionnaireBase it adds question id, author, text, time, file
 * name, size and an operation. Jackson reads and writes the raw fields, so the getters that return
 * Id and Date shape values only for Java callers that use IAttachment.
 */
package com.ibm.openpages.components.questionnaire;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IAttachment;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * A file attached to a questionnaire or one of its questions. Fields are serialized directly, so
 * questionId travels as a plain string and timestamp as milliseconds since the epoch.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class Attachment extends QuestionnaireBase implements IAttachment {

    /**
     * Kept as a string so Jackson can read and write it as is; getQuestionId turns it into an Id.
     */
    private String questionId;
    private String author;
    private String text;
    private long timestamp;
    /**
     * The size is kept and sent as text, not as a number.
     */
    private String filename;
    private String fileSize;

    /**
     * Only this field and the inherited ones carry a NON_NULL rule, so only they are dropped from
     * the JSON when unset.
     */
    @JsonSerialize(include = Inclusion.NON_NULL)
    private String operation;

    /**
     * Builds a new Id on each call, so callers never share an instance; a null id stays null
     * instead of failing.
     */
    public Id getQuestionId() {
        return questionId != null ? new Id(questionId) : null;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns a new Date on each call, so changes to it don't reach this object. An unset
     * timestamp is 0 and reads as the epoch instant, never as null.
     */
    public Date getTimestamp() {
        return new Date(timestamp);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

}
