/*
 * Holds a question's visibility dependency: a logical operator, optional advanced logic text, and
 * a list of controllers, each a ControllerQuestionMapImpl. Whichever method first needs the list
 * creates it. The add methods build each controller through the matching ControllerQuestionMapImpl
 * constructor. Readers get a read-only view of the list, so changes go through the add, remove and
 * clear methods.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.metadata.LogicalOperatorType;
import com.ibm.openpages.api.questionnaire.IControllerQuestionMap;
import com.ibm.openpages.api.questionnaire.IQuestionDependency;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.WFRelationalOperatorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * @see IQuestionDependency
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE)
public class QuestionDependencyImpl implements IQuestionDependency
{
	private LogicalOperatorType operator;
	private String advancedLogic;	
	
	/**
	 * Deserialized elements are built as ControllerQuestionMapImpl, which keeps the casts in the
	 * copying constructor valid.
	 */
	@JsonDeserialize(contentAs=ControllerQuestionMapImpl.class)
	private Collection<IControllerQuestionMap> controllers;
	
	
	/**
	 * - For Jackson -
	 */
	public QuestionDependencyImpl() {
	}
	
	
	/**
	 * Copy constructor
	 */
	QuestionDependencyImpl(QuestionDependencyImpl source)
	{
		// Deep copy: the two-argument constructor copies each controller one by one.
		this(source.operator, source.controllers, source.advancedLogic);
	}
	
	QuestionDependencyImpl(LogicalOperatorType op, Collection<IControllerQuestionMap> controllers, String logic) {
		this(op, controllers);
		this.advancedLogic = logic;
	}
	
	/**
	 * Constructor setting up the controller list for this dependency
	 * @param op the combinator logical operator
	 * @param controllers the list of controlling fields
	 */
	QuestionDependencyImpl(LogicalOperatorType op, Collection<IControllerQuestionMap> controllers)
	{
		this.operator = op;
		
		// Every element must be a ControllerQuestionMapImpl or the cast throws; a null collection
		// leaves controllers null.
		if(controllers != null)
		{
			this.controllers = new ArrayList<>(controllers.size());
			
			for(IControllerQuestionMap controller : controllers) {
				this.controllers.add(new ControllerQuestionMapImpl((ControllerQuestionMapImpl)controller));
			}
		}
	}
	

	/**
	 * @see IQuestionDependency#getControllers()
	 */
	@Override
	public Collection<IControllerQuestionMap> getControllers()
	{
		// Creates the empty list on the first read, so the result is never null.
		if(this.controllers == null)
		{
			this.controllers = new ArrayList<>();
		}
		
		return Collections.unmodifiableCollection(this.controllers);
	}


	/**
	 * @see IQuestionDependency#getLogicalOperator()
	 */
	@Override
	public LogicalOperatorType getLogicalOperator()
	{
		return this.operator;
	}
	
	@Override
	public void setLogicalOperator(LogicalOperatorType type)
	{
		this.operator = type;
	}
	
	/**
	 * @see IQuestionDependency#getAdvancedLogic()
	 */
	@Override
	public String getAdvancedLogic()
	{
		return this.advancedLogic;
	}
	
	
	@Override
	public void setAdvancedLogic(String logic)
	{
		this.advancedLogic = logic;
	}
	
	/**
	 * @see IQuestionDependency#addController(IControllerQuestionMap.ControllerType, String, Set)
	 */
	@Override
	public void addController(IControllerQuestionMap.ControllerType type, String controllerPath, Set<String> values)
	{
		if(this.controllers == null)
		{
			this.controllers = new ArrayList<>();
		}
		
		// Validation happens in the constructor: a type other than QuestionResponseReportId, or a
		// path that is not a UUID, throws. Nothing is added then, though the empty list may
		// already have been created.
		ControllerQuestionMapImpl controller = new ControllerQuestionMapImpl(type, controllerPath, values);
		this.controllers.add(controller);
	}
	
	@Override
	public void addObjectFieldController(IWFConditionEval assetCondition) {
		if (this.controllers == null)
		{
			this.controllers = new ArrayList<>();
		}
		
		ControllerQuestionMapImpl controller = new ControllerQuestionMapImpl(assetCondition);
		this.controllers.add(controller);
	}
	
	/**
	 * Path, operator and score are stored without checks.
	 */
	public void addScoreController(String controllerPath, WFRelationalOperatorType operator, Integer score) {
		if(this.controllers == null)
		{
			this.controllers = new ArrayList<>();
		}
		
		ControllerQuestionMapImpl controller = new ControllerQuestionMapImpl(controllerPath, operator, score);
		this.controllers.add(controller);
	}
	
	/**
	 * @see IQuestionDependency#removeController(IControllerQuestionMap)
	 */
	@Override
	public boolean removeController(IControllerQuestionMap controller)
	{
		if(this.controllers == null)
		{
			return false;
		}
		
		// ControllerQuestionMapImpl does not override equals, so only the same instance, for
		// example one taken from getControllers, is removed.
		return this.controllers.remove(controller);
	}
	
	
	/**
	 * @see IQuestionDependency#clearControllers()
	 */
	@Override
	public void clearControllers()
	{
		if(this.controllers != null)
		{
			this.controllers.clear();
		}
	}

}
