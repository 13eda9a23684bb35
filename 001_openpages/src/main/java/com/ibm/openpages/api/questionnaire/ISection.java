package com.ibm.openpages.api.questionnaire;

/**
 * This interface represents a Questionnaire section.
 * <p>
 * Example:
 *
 * <pre>
 * {@code
 * 	Questionnaire questionnaire = null;
 * 	ISection section1 = questionnaire.getFactory().createSection();
 * 	// Add the sections.
 * 	questionnaire.addSection( section1 );
 * }
 * </pre>
 *
 * @see IQuestionnaire#addSection(ISection)
 */
public interface ISection extends IQuestionnaireBase
{

	/**
	 * Gets the weight of the section
	 *
	 * @return the weight
	 */
	public int getWeight();

	/**
	 * Sets the weight of the section.
	 *
	 * @param weight
	 */
	public void setWeight( final int weight );

	/**
	 * Gets the section score.
	 *
	 * @return the scores
	 */
	public Float getScore();
	/**
	 * Gets the maxRiskScore from the section
	 */	
	public Float getMaxRiskScore();

	/**
	 * Gets the number of answered questions
	 *
	 * @return the answerCount
	 */
	public Integer getAnswerCount();

	/**
	 * Gets the total amount of questions
	 *
	 * @return the totalCount
	 */
	public Integer getTotalCount();

}
