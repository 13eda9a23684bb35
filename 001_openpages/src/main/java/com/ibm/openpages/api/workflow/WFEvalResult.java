/*
 * Records the outcome of one evaluation unit against a field: the objects and field involved, the
 * pass flag, and any error message, message id and parameters. It also records the object or grid
 * where the error occurred. Jackson is configured to serialize through fields rather than
 * accessors, with Id values passed through custom serializers. A result can cover several objects
 * because addObjectId appends further ids after construction.
 */
package com.ibm.openpages.api.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Field-only detection means renaming a field changes the JSON property name, while getters and
 * setters play no part in JSON.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, 
                setterVisibility = JsonAutoDetect.Visibility.NONE, 
                fieldVisibility = JsonAutoDetect.Visibility.ANY, 
                isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFEvalResult 
implements Serializable
{
	private static final long serialVersionUID = -6806687730893836061L;

	/**
	 * The raw field value and the error message parameters are left out of JSON, so they do not
	 * survive a JSON round trip.
	 */
	@JsonIgnore
	private Object fieldVal;

	/**
	 * contentUsing applies the Id serializers to each list element, whereas fieldId below uses
	 * them on the single value.
	 */
	@JsonDeserialize(contentUsing = IdDeSerializer.class)
	@JsonSerialize(contentUsing = IdSerializer.class)
	private List<Id> objectIds;

	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id fieldId;

	private boolean result;

	private String errorMessage;

	private String erroredObjectId;

	private String erroredGridId;

	/**
	 * Stays -1 until a message id is set.
	 */
	private int errorMessageId = -1;

	@JsonIgnore
	private List<Object> errorMessageParameters = null;

	private IWFEvalUnit evaluationUnit;
	
	private Integer advancedEvalId;
    

	/**
	 * Always appends objectId, even when it is null, so objectIds holds at least one entry after
	 * construction.
	 */
	public WFEvalResult(IWFEvalUnit evaluationUnit,
			Object fieldVal,Id objectId,Id fieldId)
	{
		this.evaluationUnit = evaluationUnit;
		this.fieldVal = fieldVal;
		this.fieldId = fieldId;
		addObjectId(objectId);
	}

	public IWFEvalUnit getEvaluationUnit() { return evaluationUnit; }
	public Object getFieldVal() { return fieldVal; }
	public List<Id> getObjectIds() { return objectIds; }
	/**
	 * Creates the list on first use, then appends without checking for duplicates.
	 */
	public void addObjectId(Id objectId) { 
		if(objectIds == null) objectIds = new ArrayList<Id>();
		objectIds.add(objectId);
	}
	public Id getFieldId() { return fieldId; }
	public boolean getResult() { return result; }
	public void setResult(boolean result) { this.result = result; }
	public String getErrorMessage() { return errorMessage; }
	public void setErrorMessage(String msg) { this.errorMessage = msg; }
	public int getErrorMessageId() { return errorMessageId; }
	public void setErroredObjectId(String issueId) { this.erroredObjectId = issueId; }
	public String getErroredObjectId() { return this.erroredObjectId; }
	public void setErroredGridId(String errorGridId) { this.erroredGridId = errorGridId; }
	public String getErroredGridId() { return erroredGridId; }
	public void setErrorMessageId(int msgId) { this.errorMessageId = msgId; }
	public List<Object> getErrorMessageParameters() { return errorMessageParameters; }
	public void setErrorMessageParameters(List<Object> errorMessageParameters) { this.errorMessageParameters = errorMessageParameters; }
    public Integer getAdvancedEvalId() { return advancedEvalId; }
    public void setAdvancedEvalId(Integer advancedEvalId) { this.advancedEvalId = advancedEvalId; }

	/**
	 * Builds a multi-line text of every field, each on its own tab-indented line after the result
	 * flag.
	 */
	@Override
	public String toString()
	{
		StringBuilder s = new StringBuilder();

		s.append("[WFEvalResult] result : ").append(result);
		s.append("\n\t objectIds : ").append(objectIds);
		s.append("\n\t fieldVal : ").append(fieldVal);
		s.append("\n\t fieldId : ").append(fieldId);
		s.append("\n\t evaluationUnit : ").append(evaluationUnit);
		s.append("\n\t errorMessageId : ").append(errorMessageId);
		s.append("\n\t errorMessage : ").append(errorMessage);
		s.append("\n\t errorMessageParameters : ").append(errorMessageParameters);
		s.append("\n\t erroredObjectId : ").append(erroredObjectId);
		s.append("\n\t erroredGridId : ").append(erroredGridId);
        s.append("\n\t advancedEvalId : ").append(advancedEvalId);

		return s.toString();
	}
}
