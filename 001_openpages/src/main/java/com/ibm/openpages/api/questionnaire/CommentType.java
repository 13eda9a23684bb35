package com.ibm.openpages.api.questionnaire;

/**
 * Enumeration for the comment types
 * 
 */
public enum CommentType
{
	/**
	 * Normal comment
	 */
	NORMAL_COMMENT,
	
	/**
	 * User established comment to reject the question
	 */
	REJECT_COMMENT,
	
	/**
	 * User established comment to accept the question
	 */
	ACCEPT_COMMENT,
	
	/**
	 * This comment shows that the question was copied over
	 * from Questionnaire
	 */
	COPIED_FROM_COMMENT;
}
