// Stand-in for the platform's QuestionResponseSubResource: the response to one template question: value, state, score, who answered, comments and attachments.
package com.openpages.sdk.repository.subresource;

import com.openpages.sdk.repository.ResourceComment;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.security.ActorId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class QuestionResponseSubResource extends SectionResponseSubResource {

    private Object value;
    private Object enumValue;
    private QuestionResponseState state = QuestionResponseState.Unanswered;
    private ActorId answeredBy;
    private Date answeredOnDate;
    private boolean answerCopied;
    private boolean isHidden;
    private boolean hasRequiredEvidences;
    private final List<ResourceComment> comments = new ArrayList<ResourceComment>();
    private final List<SubResourceAttachment> attachments = new ArrayList<SubResourceAttachment>();

    public QuestionResponseSubResource(ResourceId templateResourceId, UUID uuid) {
        super(SubResourceType.QUESTION_RESPONSE, templateResourceId, uuid);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getEnumValue() {
        return enumValue;
    }

    public void setEnumValue(Object enumValue) {
        this.enumValue = enumValue;
    }

    public QuestionResponseState getState() {
        return state;
    }

    public void setState(QuestionResponseState state) {
        this.state = state;
    }

    public ActorId getAnsweredBy() {
        return answeredBy;
    }

    public void setAnsweredBy(ActorId answeredBy) {
        this.answeredBy = answeredBy;
    }

    public Date getAnsweredOnDate() {
        return answeredOnDate;
    }

    public void setAnsweredOnDate(Date answeredOnDate) {
        this.answeredOnDate = answeredOnDate;
    }

    public void setAnswerCopied(boolean answerCopied) {
        this.answerCopied = answerCopied;
    }

    public boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public boolean getHasRequiredEvidences() {
        return hasRequiredEvidences;
    }

    public void setHasRequiredEvidences(boolean hasRequiredEvidences) {
        this.hasRequiredEvidences = hasRequiredEvidences;
    }

    public List<ResourceComment> getComments() {
        return comments;
    }

    public void addComment(ResourceComment comment) {
        comments.add(comment);
    }

    public List<SubResourceAttachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(SubResourceAttachment attachment) {
        attachments.add(attachment);
    }

    public void removeAttachment(SubResourceAttachment attachment) {
        attachments.remove(attachment);
    }
}
