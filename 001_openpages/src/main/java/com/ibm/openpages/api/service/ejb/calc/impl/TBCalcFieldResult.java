package com.ibm.openpages.api.service.ejb.calc.impl;

import com.openpages.sdk.repository.TBCalcLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains results returned by a calculation operation.
 */
public class TBCalcFieldResult {

	/**
	 * Stays null until the first log is added; every reader treats null as empty.
	 */
	private List<TBCalcLog> calcLogs;
	/**
	 * Value returned by operation.
	 */
	private Object result;
	/**
	 * Name of the calculation.
	 */
	private String operationName;

	/**
	 * Constructor
	 */
	public TBCalcFieldResult() {}
	
	/**
	 * Constructor
	 * @param result Value returned by operation
	 * @param operationName Name of the calculation
	 */
	public TBCalcFieldResult(Object result, String operationName) {
		this.result = result;
		this.operationName = operationName;
	}
	
	/**
	 * Indicates whether this object holds calculation logs.
	 * @return Returns true if this object holds at least one calculation log and false otherwise.
	 */
	public boolean hasCalcLogs()
	{
		return 
			calcLogs != null &&
			calcLogs.size() > 0;
	}

	/**
	 * Returns an unmodifiable list of calculation logs.
	 */
	public List<TBCalcLog> getCalcLogs() 
	{
		// The read-only view is over the live list, so logs added later show through it.
		return calcLogs != null ? Collections.unmodifiableList(calcLogs) : Collections.emptyList(); 
	}

	/**
	 * Adds provided calculation log this object.
	 * @return Returns true if log was added successfully and false otherwise.
	 */
	public boolean addCalcLog(TBCalcLog calcLog) 
	{
		if (calcLogs == null) calcLogs = new ArrayList<TBCalcLog>();
		
		return calcLogs.add(calcLog);
	}

	/**
	 * Merges the content of provided TBCalcFieldResult into this object.
	 * The result of the merge is the result returned by the last operation added to this object.
	 * @param fieldResult Instance to be added.
	 */
	public void merge(TBCalcFieldResult fieldResult)
	{
		// fieldResult must not be null. Its logs are appended after existing ones, in order.
		if (fieldResult.hasCalcLogs())
		{
			if (this.calcLogs == null) {
				this.calcLogs = new ArrayList<TBCalcLog>();
			}
			
			this.calcLogs.addAll( fieldResult.getCalcLogs() );
		}
		
		// The result is always overwritten, even with null, while operationName is kept. For
		// example, merging results A then B leaves B's result and the logs of both.
		result = fieldResult.getResult();
		
	}
	
	/**
	 * Gets Value returned by this operation.
	 */
	public Object getResult() {
		return result;
	}

	/**
	 * Sets value to be returned by the operation.
	 * @param result Value to be returned by the operation.
	 */
	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * Gets operation name
	 * @return Returns operation name
	 */
	public String getOperationName() {
		return operationName;
	}

	/**
	 * Sets operation name.
	 * @param operationName Name of the operation that calculated this field.
	 */
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
	
	
}
