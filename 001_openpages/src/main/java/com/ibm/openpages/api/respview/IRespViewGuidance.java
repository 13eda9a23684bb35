package com.ibm.openpages.api.respview;

import java.util.List;

/**
 * Guidance.
 */
public interface IRespViewGuidance {
	/**
	 * @return The fields for this guidance, or an empty list if there are none.
	 */
	public List<IRespViewField> getFields();

	/**
	 * @param fields The fields
	 */
	public void setFields(List<IRespViewField> fields);

	/**
	 * @return The help topic.
	 */
	public String getHelpTopic();

	/**
	 * @param helpTopic The helpTopic
	 */
	public void setHelpTopic(String helpTopic);

	/**
	 * @return The help topic labels, or an empty list if there are none.
	 */
	public List<ILabel> getHelpTopicLabels();

	/**
	 * @param helpTopicLabels The help topic labels.
	 */
	public void setHelpTopicLabels(List<ILabel> helpTopicLabels);

	/**
	 * @return The help text.
	 */
	public String getHelpText();

	/**
	 * @param helpText The helpText
	 */
	public void setHelpText(String helpText);

	/**
	 * @return The help text labels, or an empty list if there are none.
	 */
	public List<ILabel> getHelpTextLabels();

	/**
	 * @param helpTextLabels The help text labels.
	 */
	public void setHelpTextLabels(List<ILabel> helpTextLabels);
}
