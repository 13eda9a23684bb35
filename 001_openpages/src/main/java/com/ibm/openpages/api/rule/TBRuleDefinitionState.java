/*
 * Rule definition states with numeric ids, draft being -1, plus a reverse lookup from id to state.
 */
package com.ibm.openpages.api.rule;

/**
 * <code>TBRuleDefinitionState</code> type class needed for rule definition management
 */

public enum TBRuleDefinitionState {
    
    draft(-1),         //Draft state
    published(0),    
    expired(1);   
    
    private int id;

    private TBRuleDefinitionState(int id)
    {
        this.id = id;
    }
    
    public int getId()
    {
        return this.id;
    }


    /**
     * Linear search over values(): getValue(0) returns published, while getValue(2) matches
     * nothing and returns null.
     */
    public static TBRuleDefinitionState getValue(int id)
    {
        for (TBRuleDefinitionState type : values())
        {
            if (type.getId() == id)
            {
                return type;
            }
        }
        return null;
    }
        
   
}
