/*
 * Represents a comment on a questionnaire question, built from a repository ResourceComment, from
 * text supplied by the caller, or as a copy. Its type is held twice: as a CommentType, and as the
 * acceptance and rejection flags that setCommentType derives from it and getCommentType reads
 * back. A null id marks a comment that has not been stored yet, and a zero timestamp marks one
 * with no date. Jackson reads and writes it through its fields only.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.CommentType;
import com.ibm.openpages.api.questionnaire.IComment;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.repository.ResourceComment;
import com.openpages.sdk.repository.ResourceCommentType;

import java.util.Date;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class CommentImpl implements IComment {
	
	private String id;
	private String questionId;
	private String author;
	private String text;
	private long timestamp;
	/**
	 * Set from commentType by setCommentType; when these flags come from JSON, getCommentType lets
	 * them override commentType.
	 */
	private Boolean rejection;
	private Boolean acceptance;
	private CommentType commentType = CommentType.NORMAL_COMMENT;
	
	CommentImpl() {
		this.id = null;
	}
	
	CommentImpl(Id questionId, ResourceComment comment, IUser author) {
		this.id =
			comment.getObjectId() != null
			? Helper.convert(comment.getObjectId()).toString()
			: null;
		
		this.questionId = questionId.toString();
		this.author = author != null ? author.getName() : null;
		this.text = comment.getCommentValue();
		// 0 means "no date" (see getTimestamp)
		this.timestamp =
			comment.getCommentDate() != null
			? comment.getCommentDate().getTime()
			: 0L;
			// Reject, accept and copied-from repository types map to the matching CommentType; any
			// other type becomes a normal comment.
			if (comment.getCommentType().equals(ResourceCommentType.QUESTION_RESPONSE_REJECT_COMMENT)) {
				this.setCommentType(CommentType.REJECT_COMMENT);
			} else if (comment.getCommentType().equals(ResourceCommentType.QUESTION_RESPONSE_ACCEPT_COMMENT)) {
				this.setCommentType(CommentType.ACCEPT_COMMENT);
			} else if (comment.getCommentType().equals(ResourceCommentType.QUESTION_RESPONSE_COPIED_FROM_COMMENT)) {
				this.setCommentType(CommentType.COPIED_FROM_COMMENT);
			} else {
				this.setCommentType(CommentType.NORMAL_COMMENT);
			}
	}
	
	/**
	 * Leaves id null and timestamp 0, so the comment counts as new and reports no date until
	 * setTimestamp is called.
	 */
	CommentImpl(Id questionId, String author, String text, CommentType commentType) {
		this.questionId = questionId.toString();
		this.author = author;
		this.text = text;
		this.setCommentType(commentType);
	}
	
	CommentImpl(CommentImpl source) {
		this.id = source.id;
		this.questionId = source.questionId;
		this.author = source.author;
		this.text = source.text;
		this.timestamp = source.timestamp;
		this.setCommentType(source.getCommentType());
	}
	
	/**
	 * The source must be a CommentImpl or the cast throws ClassCastException. The copy is moved to
	 * the given question and its id is cleared, so isNewComment returns true for it.
	 */
	CommentImpl(Id questionId, IComment source) {
		this((CommentImpl)source);
		this.questionId = questionId.toString();
		this.id = null;
	}

	@Override
	public Id getId() {
		return new Id(this.id);
	}
	
	@Override
	public Boolean getRejection() {
		return this.rejection;
	}

	@Override
	public Id getQuestionId() {
		return new Id(this.questionId);
	}

	@Override
	public String getAuthor() {
		return this.author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}

	@Override
	public String getText() {
		return this.text;
	}

	@Override
	public Date getTimestamp() {
		// Zero stands for no date, so a comment whose repository date was null reports null here.
		if(this.timestamp == 0L) {
			return null;
		}
		
		return new Date(this.timestamp);
	}
	
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp.getTime();
	}

	public boolean isNewComment() {
		return this.id == null;
	}

	@Override
	public Boolean getAcceptance() {
		return this.acceptance;
	}

	/**
	 * Reconciles the flags with the stored type. A true rejection wins over a true acceptance, and
	 * if neither flag is true the stored type is kept. For example, rejection = true and
	 * acceptance = true give REJECT_COMMENT, which is also written back to commentType.
	 */
	@Override
	public CommentType getCommentType() {
		if (this.rejection != null && this.rejection) {
			this.commentType = CommentType.REJECT_COMMENT;
		} else if (this.acceptance != null && this.acceptance) {
			this.commentType = CommentType.ACCEPT_COMMENT;
		}
		return this.commentType;
	}

	/**
	 * ACCEPT_COMMENT sets only acceptance to true, REJECT_COMMENT sets only rejection to true, and
	 * NORMAL_COMMENT, COPIED_FROM_COMMENT or any other type sets both to false.
	 */
	private void setCommentType(CommentType aValue) {
		Check.checkNotNull(aValue, "CommentType cannot be null");
		this.commentType = aValue;
		switch (this.commentType) {
			case ACCEPT_COMMENT:
				this.acceptance = true;
				this.rejection = false;
				break;
			case REJECT_COMMENT:
				this.acceptance = false;
				this.rejection = true;
				break;
			case NORMAL_COMMENT:
			default:
				this.acceptance = false;
				this.rejection = false;
				break;
		}
	}
}
