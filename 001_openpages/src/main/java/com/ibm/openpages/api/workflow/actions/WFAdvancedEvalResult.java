package com.ibm.openpages.api.workflow.actions;

import java.io.Serializable;
import java.util.List;

/**
 * The result of evaluating an advanced logic condition: the conditions it groups are combined by
 * its logical operators, for example "1 AND (2 OR 3)".
 */
public class WFAdvancedEvalResult implements Serializable
{
	private static final long serialVersionUID = 909951705673536991L;

	/**
	 * The index of this result in its condition report, or null without a report.
	 */
	private Integer id;

	private String logicalOperators;

	private boolean result;

	private String errorMessage;

	/**
	 * -1 means no message id was set.
	 */
	private int errorMessageId = -1;

	private List<Object> errorMessageParameters = null;

	public WFAdvancedEvalResult(Integer id, String logicalOperators)
	{
		this.id = id;
		this.logicalOperators = logicalOperators;
	}

	public Integer getId() { return id; }
	public String getLogicalOperators() { return logicalOperators; }
	public boolean getResult() { return result; }
	public void setResult(boolean result) { this.result = result; }
	public String getErrorMessage() { return errorMessage; }
	public void setErrorMessage(String msg) { this.errorMessage = msg; }
	public int getErrorMessageId() { return errorMessageId; }
	public void setErrorMessageId(int msgId) { this.errorMessageId = msgId; }
	public List<Object> getErrorMessageParameters() { return errorMessageParameters; }
	public void setErrorMessageParameters(List<Object> errorMessageParameters) { this.errorMessageParameters = errorMessageParameters; }
}
