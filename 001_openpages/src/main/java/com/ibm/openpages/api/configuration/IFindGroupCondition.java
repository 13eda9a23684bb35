package com.ibm.openpages.api.configuration;

import java.util.List;

/**
 * <p>
 * The grouping condition allows other conditions to be nested. Using grouping condition allows for combinations of conditions to be used in a search. 
 * From a query language perspective, it's the equivalent of doing things like: where x='y' and a = 'b'.   
 * </p>
 * <p> 
 * The IFindGroupCondition can be created with the following:
 * <pre>
 * IFindGroupCondition gc = cf.createFindGroupCondition(IFindGroupCondition.LogicalOp.And);
 * {@code List<IFindCondition>} c = new ArrayList<IFindCondition>();
 * c.add(cf.createFindSimpleCondition(name, IFindSimpleCondition.RelationalOp.Equals, false, value));
 * gc.setConditions(c);
 * IFindOptions fo = cf.createFindOptions();
 * fo.setCondition(gc);
 * </pre>
 * </p>
 *
 */
public interface IFindGroupCondition extends IFindCondition {

	/**
	 * The type of logical operations supported by a grouping condition.
	 */
	public static enum LogicalOp {
	    /**
	     * Each condition is evaluated to true.
	     */
		And, 
	    /**
	     * Either condition is evaluated to true.
	     */
		Or
	}
	
	/**
	 * The logical operator for the conditions.
	 * @return the operator.
	 */
    public LogicalOp getLogicalOperator();
    
    /**
     * Set the logical operator for the conditions.
     * @param op the operator.
     * @see IFindCondition
     */
    public void setLogicalOperator(LogicalOp op);
    
    /**
     * The set of conditions which are joined together by the LogicalOp operator.
     * @return a list condition objects.
     */
    public List<IFindCondition> getConditions();
    
    /**
     * Set the list of conditions joined by the LogicalOp operator.
     * @param conditions a list condition objects.
     */
    public void setConditions(List<IFindCondition> conditions);

}
