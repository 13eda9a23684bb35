/*
 * Describes one controller of a question's visibility dependency, in one of three shapes chosen by
 * the constructor. A report-id controller holds a UUID path and a set of response values; an
 * asset-field controller holds a workflow condition; a score controller holds a path, a relational
 * operator and a score. Fields a shape does not use stay null. Jackson reads and writes the fields
 * directly, and questionId is filled only from JSON, since no constructor sets it.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonProperty.Access;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IControllerQuestionMap;
import com.ibm.openpages.api.service.local.workflow.AbstractWFConditionEval;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.WFRelationalOperatorType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * @see IControllerQuestionMap
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE)
public class ControllerQuestionMapImpl implements IControllerQuestionMap
{
	private ControllerType controllerType;
	private String controllerPath;
	private Set<String> controllerValues;
	private AbstractWFConditionEval controllerAssetCondition;
	private WFRelationalOperatorType operator;
	private Integer score;
	
	/**
	 * Write-only for Jackson: read from incoming JSON but never written out.
	 */
	@JsonProperty(access=Access.WRITE_ONLY)
	private Id questionId;
	
	/**
	 * - For Jackson -
	 */
	ControllerQuestionMapImpl()
	{
	}
	
	
	/**
	 * @param type the type of the controller; only {@link ControllerType#QuestionResponseReportId} is supported
	 * @param path the report id of the controlling question, which must be a valid UUID
	 * @param values the controlling values
	 * @throws UnsupportedOperationException when type is not {@link ControllerType#QuestionResponseReportId}
	 * @throws IllegalArgumentException when path is not a valid UUID
	 */
	ControllerQuestionMapImpl(ControllerType type, String path, Set<String> values)
	{
		this.controllerType = type;
		
		// Any other type, including null, throws UnsupportedOperationException. UUID.fromString is
		// called only to validate the path: a malformed path throws IllegalArgumentException
		// before the path or values are stored. The values are copied, so later changes to the
		// caller's set do not reach this controller.
		if (ControllerType.QuestionResponseReportId.equals(type)) {
			UUID.fromString(path);
			this.controllerPath = path;
			this.controllerValues = new HashSet<String>(values);
		} else {
			throw new UnsupportedOperationException("The controller type \"" + type + "\" is not supported.");
		}
	}
	
	
	ControllerQuestionMapImpl(IWFConditionEval assetCondition) {
		this.controllerType = ControllerType.AssetField;
		this.controllerAssetCondition = (AbstractWFConditionEval) assetCondition;
	}
	
	ControllerQuestionMapImpl(String path, WFRelationalOperatorType operator, Integer score) {
		this.controllerType = ControllerType.Score;
		this.controllerPath = path;
		this.operator = operator;
		this.score = score;
	}
	
	
	/**
	 * Copy constructor
	 */
	ControllerQuestionMapImpl(ControllerQuestionMapImpl source)
	{
		this.controllerType = source.controllerType;
		this.controllerPath = source.controllerPath;
		
		// The value set is copied when present, while the asset condition object is shared with
		// the source; questionId is not copied.
		if(source.controllerValues != null) {
			this.controllerValues = new HashSet<String>(source.controllerValues);
		}
		
		this.controllerAssetCondition = source.controllerAssetCondition;
		this.operator = source.operator;
		this.score = source.score;
	}
	
	
	@Override
	public ControllerType getControllerType()
	{
		return this.controllerType;
	}

	@Override
	public String getControllerPath()
	{
		return this.controllerPath;
	}
	
	@Override
	public Set<String> getControllerValues() {
		// Returns a read-only view of the values, or null when none were set, as with asset-field
		// and score controllers.
		return this.controllerValues == null ?  null : Collections.unmodifiableSet(this.controllerValues);
	}
	
	@Override
	public IWFConditionEval getControllerAssetCondition() {
		return this.controllerAssetCondition;
	}
	
	@Override
	public WFRelationalOperatorType getOperatorType() {
		return this.operator;
	}

	@Override
	public Integer getScore() {
		return this.score;
	}	
	
	
	@Override
	public Id getQuestionId()
	{
		return this.questionId;
	}
	
	/**
	 * Replaces the path without the UUID check that the report-id constructor applies.
	 */
	@Override
	public void setControllerPath(String questionReportId)
	{
		this.controllerPath = questionReportId;
	}
}
