package com.ibm.openpages.api.resource;

import com.ibm.openpages.api.metadata.Id;

import java.util.List;

/**
 * This interface represents an enum answer type field consisting of enum answers and comments and attachments.
 */

public interface IEnumAnswersField extends IField {
	
	/**
	 * Gets the enum answers
	 * 
	 * @return List of IEnumAnswer
	 */
	List<IEnumAnswer> getEnumAnswers();
	
	/**
	 * Appends enum answer to the end of the list
	 * @param name EnumValue's name
	 * @param order the order
	 * @param isDefault true if it is the default
	 * @param description the description
	 * @param score The score for this answer
	 * @param requires requirements allowed for this answer
	 */
	void appendEnumAnswer(String name, int order, boolean isDefault, String description, Integer score, List<String> requires);
	
	/**
	 * Inserts enum answer at the given index of the list
	 * @param index the position to insert at
	 * @param name EnumValue's name
	 * @param order the order
	 * @param isDefault true if it is the default
	 * @param description the description
	 * @param score The score for this answer
	 * @param requires requirements allowed for this answer
	 */
	void insertEnumAnswer(int index, String name, int order, boolean isDefault,
			String description, Integer score, List<String> requires);
	
	/**
	 * Removes an Enum answer by an Id of the IEnumValue
	 * @param enumAnswerId the enum value id that should be removed
	 * @return the removed IEnumValue
	 */
	IEnumAnswer removeEnumAnswerById(Id enumAnswerId);
	
	/**
	 * Removes an Enum answer by the name of the IEnumValue
	 * @param name the enum value name that should be removed
	 * @return the removed IEnumValue
	 */
	IEnumAnswer removeEnumAnswerByName(String name);
	
	/**
	 * Clears the enum answers
	 */
	void clearEnumAnswers();
}
