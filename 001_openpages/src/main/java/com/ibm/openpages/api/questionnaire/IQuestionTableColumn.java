package com.ibm.openpages.api.questionnaire;

/**
 * Represents a Questionnaire table column.
 * <p>
 *
 * @see IQuestionnaireFactory
 */
public interface IQuestionTableColumn
{
	/**
	 * Gets the label of this column
	 *
	 * @return the label
	 */
	public String getLabel();
}
