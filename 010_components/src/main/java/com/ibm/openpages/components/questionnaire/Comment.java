/*
 * Holds one questionnaire comment linked to a question by id, with its author, epoch-millisecond
 * timestamp and text. It also has a comment type that is kept in step with two optional Boolean
 * flags. Jackson serializes the fields directly and ignores getters, and it leaves out the flags
 * and type when they are null. Setting a flag to true, or setting a type, adjusts the other two.
 */
package com.ibm.openpages.components.questionnaire;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.CommentType;
import com.ibm.openpages.api.questionnaire.IComment;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;
import org.springframework.stereotype.Component;

@Component
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE)
public class Comment extends QuestionnaireBase implements IComment {

    private String questionId;
    private String author;
    private long timestamp;
    private String text;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private Boolean rejection;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private Boolean acceptance;

    @JsonSerialize(include = Inclusion.NON_NULL)
    private CommentType commentType = CommentType.NORMAL_COMMENT;

    /**
     * Wraps the stored string in a new Id on each call, while the JSON still carries the raw
     * string field because getters are hidden from Jackson.
     */
    public Id getQuestionId() {
        return new Id(questionId);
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

    @Override
    public Date getTimestamp() {
        // An unset timestamp of 0 yields the epoch; a fresh Date is built on each call, so
        // changing the returned object leaves the field alone.
        return new Date(timestamp);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getRejection() {
        return rejection;
    }

    public void setRejection(Boolean rejection) {
        this.rejection = rejection;
        // Only true touches the other fields: after setAcceptance(true), setRejection(true) clears
        // acceptance to null and switches the type to REJECT_COMMENT, while false or null leaves
        // both unchanged.
        if (this.rejection != null && this.rejection) {
            this.acceptance = null;
            this.commentType = CommentType.REJECT_COMMENT;
        }
    }

    public Boolean getAcceptance() {
        return acceptance;
    }

    public void setAcceptance(Boolean acceptance) {
        this.acceptance = acceptance;
        if (this.acceptance != null && this.acceptance) {
            this.rejection = null;
            this.commentType = CommentType.ACCEPT_COMMENT;
        }
    }

    public CommentType getCommentType() {
        return this.commentType;
    }

    public void setCommentType(CommentType commentType) {
        this.commentType = commentType;
        // commentType must not be null, because a switch on null throws NullPointerException;
        // NORMAL_COMMENT or any other non-reject, non-accept type clears both flags.
        switch (this.commentType) {
            case REJECT_COMMENT:
                this.acceptance = null;
                this.rejection = true;
                break;
            case ACCEPT_COMMENT:
                this.acceptance = true;
                this.rejection = null;
                break;
            default:
                this.acceptance = null;
                this.rejection = null;
                break;
        }
    }

}
