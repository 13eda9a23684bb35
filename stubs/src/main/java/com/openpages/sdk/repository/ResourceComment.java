// Stand-in for the platform's ResourceComment: a comment on a sub-resource: who wrote it, when, its kind and text.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.security.ActorId;

import java.io.Serializable;
import java.util.Date;

public class ResourceComment implements Serializable {

    private final ObjectId objectId = new ObjectId(ObjectId.next());
    private final ActorId commentOwner;
    private final String commentValue;
    private final ResourceCommentType commentType;
    private final Date commentDate;

    public ResourceComment(ActorId commentOwner, String commentValue, ResourceCommentType commentType, Date commentDate) {
        this.commentOwner = commentOwner;
        this.commentValue = commentValue;
        this.commentType = commentType;
        this.commentDate = commentDate;
    }

    public ObjectId getObjectId() {
        return objectId;
    }

    public ActorId getCommentOwner() {
        return commentOwner;
    }

    public String getCommentValue() {
        return commentValue;
    }

    public ResourceCommentType getCommentType() {
        return commentType;
    }

    public Date getCommentDate() {
        return commentDate;
    }
}
