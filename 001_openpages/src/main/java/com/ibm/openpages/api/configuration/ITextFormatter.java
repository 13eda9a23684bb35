package com.ibm.openpages.api.configuration;

import java.util.List;

/**
 * <p>
 * Provides formatting capabilities for text objects.
 * </p>
 *
 */
public interface ITextFormatter {

	/**
	 * Returns the number of arguments that are required to format the text.
	 * 
	 * @return number of required arguments
	 */
	public int getArgumentCount();

	/**
	 * Returns the formatted String by substituting the arguments into the text.
	 * 
	 * @param arguments the arguments to be substituted
	 * @return formatted string
	 */
	public String bind(List<String> arguments);

	/**
	 * @return String description of the text formatter
	 */
	@Override
	public String toString();
}
