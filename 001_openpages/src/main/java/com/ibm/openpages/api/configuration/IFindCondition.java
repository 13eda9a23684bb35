package com.ibm.openpages.api.configuration;

/**
 * IFindCondition defines one condition in a hierarchy of conditions which are used with IFindOptions to perform searches.
 *
 */
public interface IFindCondition  {

    /**
     * Find condition types for find operations.
     */
    public static enum ConditionType {
        /**
         * The grouping condition allows other conditions to be nested.
         * @see IFindGroupCondition 
         */
        Group,
        
        /**
         * The simple condition performs an equal or like comparison on a single attribute. An inverted match is supported.
         * @see IFindSimpleCondition 
         */
        Simple,
        
        /**
         * The IN condition evaluates to true if the attribute value is a member of the set of values. An inverted match is supported.
         * @see IFindInCondition 
         */
        In,
    }
    
    /**
     * Gets the type of condition.
     * @return the type of condition.
     */
    public ConditionType getType();
    

}
