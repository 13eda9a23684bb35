package com.ibm.openpages.api.configuration;

/**
 * <p>
 * Simple conditions compare an attribute to a value.  The RelationalOperator can be used to determine if the 
 * comparison is an exact search or contains the matching value. The InvertMatch value will invert 
 * the logical value.
 * </p>
 * <p>
 * <pre>
 * In the following example, a simple condition is used to check if there is type with a specific name:
 * 
 * {@code IFindOptions fo} = MCFactory.getConfigurationFactory().createFindOptions();
 * IFindSimpleCondition condition = MCFactory.getConfigurationFactory().createFindSimpleCondition("PrimaryTypeName",
 *         IFindSimpleCondition.RelationalOp.Equals, false, "ISMLocation");
 * fo.setCondition(condition);
 * </pre>
 * </p>
 *
 */
public interface IFindSimpleCondition extends IFindCondition {

	/**
	 * The type of comparisons supported by a relational operator.
	 */
	public static enum RelationalOp {
	    /**
	     * The attribute value must equal the match value.
	     */
		Equals,
		
		/**
		 * The attribute value contains the match value.
		 */
		Like
	}
	
    /**
     * The relational operator used in the simple comparison.
     * @return the relational operator.
     */
    public RelationalOp getRelationalOperator();
    
    /**
     * Set the relational operator used in the simple comparison.
     * @param conditionType the relational operator.
     */
    public void setRelationalOperator(RelationalOp conditionType);

    /**
     * InvertMatch will invert the logical comparison.
     * @return true if a match should reverse the comparison result of the condition.
     */
    public boolean isInvertMatch();
    
    /**
     * InvertMatch will invert the logical comparison.
     * @param invertMatch true if a match should reverse the comparison result of the condition.
     */
    public void setInvertMatch(boolean invertMatch);
    
    /**
     * The name of the attribute to compare. The attribute name should match the one retrieved from {@code IFieldDefinition.getName()}
     * @return the attribute name.
     */
    public String getAttribute();
    
    /**
     * The name of the attribute to compare. The attribute name should match the one retrieved from {@code IFieldDefinition.getName()}
     * @param fieldName the name of the attribute.
     */
    public void setAttribute(String fieldName);
    
    /**
     * Get the attribute value to compare.
     * @return the attribute value to compare.
     */
    public String getValue();
    
    /**
     * Set the attribute value to compare.
     * @param value an attribute value to compare.
     */
    public void setValue(String value);
}
