package com.ibm.openpages.api.configuration;

import java.util.List;

/**
 * <p>
 * The in condition tests if the attribute value is one of the provided values, similar to: where A = '1' or A = '2' or A = '3'. 
 * </p>
 * <p> 
 * The in condition can be created with the following code:
 * <pre>
 *	IFindOptions fo = MCFactory.getConfigurationFactory().createFindOptions();
 *	IFindInCondition in = MCFactory.getConfigurationFactory().createFindInCondition("PrimaryTypeName", false);
 *	{@code List<String>}names = new ArrayList<String>();
 *	names.add("ISMLocation");
 *	names.add("OpenPages System");
 *	in.setValues(names);	
 * </pre>
 * </p>
 *
 */

public interface IFindInCondition extends IFindCondition {

    /**
     * InvertMatch will invert the logical comparison.
     * @return true if a match should reverse the comparison result of the condition.
     */
    public boolean isInvertMatch();
    
    /**
     * InvertMatch inverts the logical comparison.
     * @param invertMatch true if a match should reverse the comparison result of the condition.
     */
    public void setInvertMatch(boolean invertMatch);

    /**
     * The search attribute name. The attribute name should match the one retrieved from {@code IFieldDefinition.getName()}
     * @return the attribute name.
     */
    public String getAttribute();
    
    /**
     * The search attribute name. The attribute name should match the one retrieved from {@code IFieldDefinition.getName()}
     * @param fieldName the name of the attribute.
     */
    public void setAttribute(String fieldName);
    
    /**
     * The list of values used in the comparison.
     * @return the list of values.
     */
    public List<String>  getValues();
    
    /**
     * The list of values the attribute value is compared against.
     * @param values a list values.
     */
    public void setValues(List<String> values);

}
