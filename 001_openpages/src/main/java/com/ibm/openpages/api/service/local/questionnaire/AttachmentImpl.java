/*
 * Holds one attachment of a questionnaire question as a value object that Jackson reads and writes
 * through its fields, not its accessors. The ids are kept as strings and wrapped in a new Id on
 * each read. The timestamp is kept as epoch milliseconds and returned as a new Date. Package code
 * builds an instance from two Ids or by copying another one, then fills in the rest through the
 * package-private setters.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IAttachment;
import com.openpages.aurora.util.MiscUtil;

import java.util.Date;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class AttachmentImpl implements IAttachment {
	
	private String id;
	private String questionId;
	private String author;
	private String text;
	private long timestamp;
	private String fileSize;
	private String filename;
	
	/**
	 * Left out of the JSON when null, so an attachment with no pending operation is written
	 * without this key.
	 */
	@JsonInclude(value=Include.NON_NULL)
	private String operation;
	
	AttachmentImpl() {
	}
	
	AttachmentImpl(Id questionId, Id attachmentId) {
		this.id = attachmentId.toString();
		this.questionId = questionId.toString();
	}
	
	/**
	 * Copies every field except operation, so the copy starts with a null operation.
	 */
	AttachmentImpl(AttachmentImpl source) {
		this.id = source.id;
		this.questionId = source.questionId;
		this.author = source.author;
		this.text = source.text;
		this.timestamp = source.timestamp;
		this.fileSize = source.fileSize;
		this.filename = source.filename;
	}
	
	@Override
	public Id getId() {
		return new Id(this.id);
	}

	@Override
	public Id getQuestionId() {
		return new Id(this.questionId);
	}

	@Override
	public String getAuthor() {
		return this.author;
	}

	@Override
	public String getText() {
		return this.text;
	}

	/**
	 * A timestamp of 0 yields the epoch date here, not null.
	 */
	@Override
	public Date getTimestamp() {
		return new Date(this.timestamp);
	}
	
	String getOperation() {
		return this.operation;
	}
	
	void setOperation(String operation) {
		this.operation = operation;
	}
	
	void setAuthor(String author) {
		this.author = author;
	}
	
	void setText(String text) {
		this.text = text;
	}
	
	void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	@Override
	public String getFileSize() {
		return fileSize;
	}
	
	void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	
	@Override
	public String getFilename() {
		return filename;
	}
	
	void setFilename(String filename) {
		this.filename = filename;
	}
	
	/**
	 * Two attachments are equal when they are of exactly the same class and share both id and
	 * question id; author, text, size and filename play no part.
	 */
	@Override
	public boolean equals(Object otherObj) {
		if(this == otherObj) {
			return true;
		}
		
		if(otherObj == null) {
			return false;
		}
		
		if(!otherObj.getClass().equals(this.getClass())) {
			return false;
		}
		
		AttachmentImpl other = (AttachmentImpl)otherObj;
		return MiscUtil.safeEquals(this.id, other.id) && MiscUtil.safeEquals(this.questionId, other.questionId);
	}
}
