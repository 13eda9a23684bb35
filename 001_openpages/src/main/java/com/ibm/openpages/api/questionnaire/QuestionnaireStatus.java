/*
 * Defines the five status values that IQuestionnaire.getStatus can return.
 */
package com.ibm.openpages.api.questionnaire;

public enum QuestionnaireStatus
{
	IN_AUTHORING,
	INFORMATION_GATHERING,
	IN_REVIEW,
	IN_APPROVAL,
	CLOSED;
}
