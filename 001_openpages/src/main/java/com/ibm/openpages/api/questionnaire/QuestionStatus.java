package com.ibm.openpages.api.questionnaire;

/**
 *     UNANSWERED: the question has not been answered
 *     REJECTED: the question has been answered but rejected by the user
 *     ANSWERED: the question has been answered and it has not been rejected by the user
 *
 */
public enum QuestionStatus
{
	/**
	 * Only UNANSWERED means no answer; REJECTED still has one.
	 */
	UNANSWERED,
	REJECTED,
	ANSWERED;
}
