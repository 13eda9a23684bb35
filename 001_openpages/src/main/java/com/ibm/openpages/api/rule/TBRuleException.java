package com.ibm.openpages.api.rule;

import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.service.ejb.rule.impl.TBRuleServiceException;
import com.ibm.openpages.api.workflow.WFConditionReport;

import java.util.List;

/**
 * Exception class to handle TBRuleService exceptions
 * 
 */
public class TBRuleException extends OpenPagesException
{
	private static final long serialVersionUID = 5111886305605947975L;
	
	/**
	 * This code lies outside the block below, which runs from -11601 to -11620.
	 */
	public static final int RULE_DEFINITIONS_DONT_EXIST = -11504;

	//------------------------------------------
	// Error codes
	
	/**
	 * Something is wrong with the rule definition
	 */
	public static final int INVALID_RULE_DEFINITION = -11601;
	
	/**
	 * The resource has no parent object
	 */
	public static final int RESOURCE_HAS_NO_PARENT_OBJECT = -11602;
	
	/**
	 * Something is wrong with the rule definition condition
	 */
	public static final int INVALID_CONDITIONS = -11603;
	
	/**
	 * The rule definition does not exist
	 */
	public static final int RULE_DEFINITION_DOESNT_EXIST = -11604;
	
	
	/**
     * The rule definition was modified concurrently
     */
    public static final int RULE_DEFINITION_CONCURRENT_MODIFICATION = -11605;
    
    /**
     * The rule definition already exists
     */
    public static final int RULE_DEFINITION_ALREADY_EXISTS = -11606;
    
    /**
     * If the user tries to save rule definitions in a bad state
     */
    public static final int ILLEGAL_RULE_OPERATION = -11607;
    
    /**
    * If the referenced workflow not an automated workflow
    */
   public static final int RULE_WORKFLOW_NOT_AUTOMATED = -11608;
   
   /**
    * Codes continue one apart down to -11620; each number must stay unique because the constructor
    * wraps it in the ErrorCode passed to the superclass.
    */
   public static final int RULE_EXECUTION_FAILED = -11609;
   
   public static final int RULE_DEFINITION_PROPERTY_DOESNT_EXIST = -11610;
   
   public static final int MISSING_CALCULATION_PERMISSION = -11611;
   
   public static final int INVALID_CALCULATION_CHAINING = -11612;
   
   public static final int ERROR_CYCLIC_CALCULATION = -11613;
   
   public static final int ERROR_SAVING_CALCULATION = -11614;
   
   public static final int INVALID_VARIABLE_NAME = -11615;
   
   public static final int INVALID_VARIABLE_REFERENCE = -11616;
   
   public static final int QUEUE_INITIALIZATION_FAILED = -11617;
   
   public static final int TASK_VIEW_ASYNC_TIMEOUT = -11618;
   
   public static final int MAX_CALC_DEFINITIONS_EXCEEDED = -11619;
   
   public static final int MAX_CALC_OPERATIONS_EXCEEDED = -11620;
   
	//--------------------------------------------
   //Associated Report with exception
   private WFConditionReport conditionReport = new WFConditionReport();
   
	/**
	 * TBRuleException constructor.  
	 * Creates a new instance of <code>TBRuleException</code>.
	 * 
	 * @param errorMessageId the ID of the error message
	 * @param parameters the parameters (if any) that must be inserted into the string represented by the error message code
	 * @param cause the throwable that actually caused the exception
	 */
	public TBRuleException(int errorMessageId, List<Object> parameters, Throwable cause)
	{
		// The superclass constructor must run first, so the condition report can only be taken
		// from the cause afterwards.
		super(new ErrorCode(errorMessageId), parameters, cause);
		// Only a TBRuleServiceException cause carries a condition report; any other cause, or
		// none, keeps the empty default.
		if (cause != null && cause instanceof TBRuleServiceException)
		{
			TBRuleServiceException ruleServiceException = (TBRuleServiceException)cause;
			// If the cause returns null here, getConditionReport returns null too.
			this.conditionReport = ruleServiceException.getConditionReport();
		}
	}
	
	public WFConditionReport getConditionReport()
	{
	    return this.conditionReport;
	}

}
