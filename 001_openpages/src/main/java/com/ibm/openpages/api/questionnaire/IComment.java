package com.ibm.openpages.api.questionnaire;

import com.ibm.openpages.api.metadata.Id;

import java.util.Date;

/**
 * This interface represents a question level comment.
 *
 * @see IQuestionnaireFactory#createComment(Id, String, CommentType)
 */
public interface IComment
{
	/**
	 * Get the id of the comment
	 *
	 * @return the id
	 */
	public Id getId();

	/**
	 * Get whether the comment is a rejection
	 *
	 * @return true if this is a rejection, false otherwise
	 * @deprecated Use {@link #getCommentType()} instead
	 */
	@Deprecated
	public Boolean getRejection();

	/**
	 * Get the question id for the comment
	 *
	 * @return the question id
	 */
	public Id getQuestionId();

	/**
	 *
	 *
	 * @return the name of the author
	 */
	public String getAuthor();

	/**
	 *
	 *
	 * @return the text of the comment
	 */
	public String getText();

	/**
	 *
	 *
	 * @return the date/time of the comment
	 */
	public Date getTimestamp();
	
	/**
	 * Get whether the comment is an acceptance
	 * @return acceptance
	 * @deprecated Use {@link #getCommentType()} instead
	 */
	@Deprecated
	public Boolean getAcceptance();
	
	/**
	 * Return the commentType
	 * 
	 * @return This is the commentType
	 */
	public CommentType getCommentType();
}
