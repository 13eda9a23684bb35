package com.ibm.openpages.api.questionnaire;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.WFRelationalOperatorType;

import java.util.Set;

/**
 * This interface maps the {@link IQuestion} that responds to the controller to the actual value of an IQuestionOption
 * that triggers the action for the question that contains the dependent options.
 * 
 */
public interface IControllerQuestionMap
{
	/**
	 * The type of controllers that can be used for dependencies
	 */
	static enum ControllerType
	{
		/**
		 * getControllerPath documents the path format only for QuestionResponse and AssetField.
		 */
		QuestionResponse,
		AssetField,
		QuestionResponseReportId,
		Score
	}
	
	/**
	 * Gets the type of controller
	 * 
	 * @return
	 *        <li>QuestionResponse</li>
	 *        <li>AssetField</li>
	 *        <li>QuestionResponseReportId</li>
	 *        <li>Score</li>
	 */
	ControllerType getControllerType();
	
	/**
	 * Gets the reference to the controller. 
	 * Must be one of the following:
	 * <li>If getControllerType is QuestionResponse then this is the ReportId for the controller question</li>
	 * <li>If getControllerType is AssetField then this is the full name of the asset field e.g. "MyCustO2=String"</li>
	 * 
	 * @return the question reportID or the asset field
	 */
	String getControllerPath();
	
	/**
	 * Gets the value of the controller
	 * @return values of controller
	 */
	Set<String> getControllerValues();

	/**
	 * Gets the object field condition for the controller
	 * @return objectFieldCondition value
	 */
	IWFConditionEval getControllerAssetCondition();

	/**
	 * Gets the relational operator of the controller condition
	 * @return the relational operator type
	 */
	WFRelationalOperatorType getOperatorType();

		
	/**
	 * Answer score value
	 * @return the score
	 */
	Integer getScore();

	/**
	 * Get the question ID
	 * @return the ID
	 */
	Id getQuestionId();

	/**
	 * The path is read according to getControllerType: a question report ID for QuestionResponse,
	 * or a full asset field name such as "MyCustO2=String" for AssetField.
	 */
	void setControllerPath(String controllerPath);
	
}
