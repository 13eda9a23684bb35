package com.ibm.openpages.api.questionnaire;

/**
 * Enumeration of the possible answer types to an item.
 * 
 */
public enum AnswerType
{
	/**
	 * Names match the answerType attribute, e.g. answerType="MULTI_CHECK".
	 */
	RADIO,
	MULTI_CHECK,
	TEXT,
	TEXT_AREA,
	TABLE_ANSWER;
}
