package com.ibm.openpages.api.questionnaire;

import java.util.List;

/**
 * An action whose conditions decide when its field setters run or, when getIsCreateObject is true,
 * which object of getObjectType is created.
 */
public interface IQuestionnaireResponseAction
{
	/**
	 * Gets the id of the response action
	 *
	 * @return the id
	 */
	public String getId();

	/**
	 * The id is a String here, unlike the Id type used by questionnaire items.
	 */
	public void setId( final String id );

	/**
	 * Gets the name of the response action
	 *
	 * @return the name
	 */
	public String getName();

	public void setName( final String name );

	/**
	 * Gets the description of the response action
	 * 
	 * @return the description
	 */
	public String getDescription();

	public void setDescription( final String description );
	
	/**
	 * Gets the conditions for the response action
	 *
	 * @return the conditions
	 */
	public IQuestionDependency getConditions();

	/**
	 * Conditions reuse IQuestionDependency, the type used for question visibility, so controllers
	 * combine through the same logical operator or advanced logic.
	 */
	public void setConditions( final IQuestionDependency conditions );

	/**
	 * Get the field setters for the response action
	 *
	 * @return the field setters
	 */
	public List<IQuestionnaireFieldSetter> getFieldSetters();

	public void setFieldSetters( final List<IQuestionnaireFieldSetter> fieldSetters );

	/**
	 * Gets whether the object is being created
	 * 
	 * @return boolean indicating if an object should be created
	 */
	public Boolean getIsCreateObject();

	/**
	 * Sets whether the object should be created
	 * 
	 * @param isCreateObject
	 */
	public void setIsCreateObject( Boolean isCreateObject );

	/**
	 * Gets the object type internal name of the object to be created
	 * 
	 * @return type internal name
	 */
	public String getObjectType();
	
	/**
	 * Sets the object type internal name of the object to be created
	 * 
	 * @param objectType
	 */
	public void setObjectType( String objectType );
	
	/**
	 * Gets the field setter created object name
	 * 
	 * @return the object name
	 */
	public String getObjectName();

	/**
	 * Sets the field setter created object name
	 * 
	 * @param objectName
	 */
	public void setObjectName(String objectName);
}
