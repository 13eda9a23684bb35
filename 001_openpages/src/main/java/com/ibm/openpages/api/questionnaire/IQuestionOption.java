package com.ibm.openpages.api.questionnaire;

import java.util.List;

/**
 * Represents a Questionnaire option.
 * <p>
 *
 * @see IQuestionnaireFactory
 */
public interface IQuestionOption
{

	/**
	 * Gets the label of this option
	 *
	 * @return the label
	 */
	public String getLabel();

	/**
	 * Gets the value of this option
	 *
	 * @return the value
	 */
	public int getValue();

	/**
	 * Gets the score of this option
	 * 
	 * @return the score
	 */
	public int getScore();
	
	/**
	 * Gets the description of this option
	 *
	 * @return the description
	 */
	public String getDescription();

	/**
	 * List of object keys for all required modules.
	 *
	 * @return required keys
	 */
	public List<String> getRequires();

}
