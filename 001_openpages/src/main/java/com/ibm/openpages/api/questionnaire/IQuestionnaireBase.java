package com.ibm.openpages.api.questionnaire;

import com.ibm.openpages.api.metadata.Id;

import java.util.UUID;

/**
 * Interface representing a base of the Questionnaire. This interface defines
 * common methods of a Questionnaire.
 *
 * @see IQuestionnaire
 * @see ISection
 * @see IQuestion
 */
public interface IQuestionnaireBase
{

	/**
	 * Gets the id
	 *
	 * @return the id
	 */
	public Id getId();

	/**
	 * Gets the title.
	 *
	 *
	 * @return the title
	 */
	public String getTitle();

	/**
	 * Sets the title.
	 *
	 * @param title
	 */
	public void setTitle( final String title );

	/**
	 * Gets the description
	 *
	 * @return the description
	 */
	public String getDescription();

	/**
	 * Sets the description.
	 *
	 * @param description
	 */
	public void setDescription( final String description );

	/**
	 * Get the parent id of this questionnaire item
	 *
	 * @return the parent id
	 */
	public Id getParentId();

	/**
	 * Gets the rationale of the base
	 *
	 * @return the rationale
	 */
	public String getRationale();

	/**
	 * Set the rationale for this base
	 *
	 * @param rationale
	 */
	public void setRationale( final String rationale );

	/**
	 * Get the order of this base in the parent.
	 *
	 * @return the order
	 */
	public int getOrder();

	/**
	 * Set the order of this base in the parent
	 *
	 * @param order
	 *            the order in the parent
	 */
	public void setOrder( final int order );

	/**
	 * Get the reference field for this section. This is only used for external
	 * reference so the value will be set only if this
	 * section references a question from a template.
	 *
	 * @return the original question ID in the template or the value of the reference field
	 */
	public String getReference();

	/**
	 * Set the reference for this section. Only supported for external template
	 * references. Set this to the original section or question ID that
	 * referenced in the questionnaire assessment
	 *
	 * @param value for example the original question ID from the template
	 */
	public void setReference( final String value );

	/**
	 * Gets the report ID of this questionnaire item
	 *
	 * @return the report ID
	 */
	public UUID getReportID();

}
