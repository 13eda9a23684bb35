package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;

/**
 * Jackson builds this interface as QuestionnaireImpl, so that class must implement it.
 */
@JsonDeserialize(as=QuestionnaireImpl.class)
public interface IAppQuestionnaire extends IQuestionnaire
{
	/**
	 * Gets the value of an application property.
	 * @param name the property name
	 * @return the property value
	 */
	public Object getAppProperty(String name);
	
	/**
	 * Sets the value of an application property.
	 * @param name the property name
	 * @param value the property value
	 */
	public void setAppProperty(String name, Object value);
}
