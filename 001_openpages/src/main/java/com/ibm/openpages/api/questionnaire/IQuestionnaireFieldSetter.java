package com.ibm.openpages.api.questionnaire;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.workflow.IWFFieldSetter;

/**
 * This interface represents an IWFFieldSetter that sets the
 * value of an QuestionResponse field instead of ObjectField.
 * 
 */
public interface IQuestionnaireFieldSetter extends IWFFieldSetter
{

	/**
	 * Indicates whether this setter can be applied to a questionResponseField
	 * 
	 * @return true if this setter applies to a questionResponseField
	 */
	public boolean useQuestionResponse();

	/**
	 * Sets whether this field setter can be applied to a questionResponseField
	 * 
	 * @param useQuestionResponse
	 */
	public void setUseQuestionResponse( boolean useQuestionResponse );
	
	/**
	 * Gets the question id
	 * 
	 * @return the question id
	 */
	public Id getQuestionId();

	/**
	 * Sets the value
	 * 
	 * @param reportId
	 */
	public void setValue( String reportId );
	
}
