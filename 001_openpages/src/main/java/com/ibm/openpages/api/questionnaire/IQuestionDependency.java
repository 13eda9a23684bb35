package com.ibm.openpages.api.questionnaire;

import com.ibm.openpages.api.metadata.LogicalOperatorType;
import com.ibm.openpages.api.workflow.IWFConditionEval;

import java.util.Collection;
import java.util.Set;

/**
 * Represents a dependency of a question on another question or an asset field
 *
 */
public interface IQuestionDependency
{
	/**
	 * Gets the list of controllers that define the action on the dependent question.
	 * If empty then the question has no controllers.
	 * 
	 * @return a list of {@link IControllerQuestionMap} or an empty list
	 */
	Collection<IControllerQuestionMap> getControllers();
	
	/**
	 * @return the logical operator that combines the controllers
	 */
	LogicalOperatorType getLogicalOperator();

	/**
	 *
	 * @return Advanced logic expression
	 */
	String getAdvancedLogic();
	
	/**
	 * Creates a controller for the dependency
	 * 
	 * @param controllerType a ControllerType setting
	 * @param controllerPath the reference to the controller
	 * @param controllerValues  The values to match against in the controller
	*/
	void addController( IControllerQuestionMap.ControllerType controllerType, String controllerPath, Set<String> controllerValues );
	
	/**
	 * Creates controller for dependency based on an object field
	 * @param objectFieldCondition A {@link IWFConditionEval} that specifies the object field and condition
	 */
	void addObjectFieldController( IWFConditionEval objectFieldCondition  );
	
	/**
	 * Removes the controller from the dependency
	 * @return true if the controller was removed
	 */
	boolean removeController( IControllerQuestionMap controller );
	
	/**
	 * Clears any controllers
	 */
	void clearControllers();
	
	
	/**
	 * Sets the logical operator to use for the condition eval.
	 * 
	 * @param operator Logical operator.
	 */
	void setLogicalOperator( LogicalOperatorType operator );

	/**
	 * Sets advanced logic expression
	 * @param advancedLogic
	 */
	void setAdvancedLogic(String advancedLogic);

}
