package com.ibm.openpages.api.rule;

/**
 * <code>TBRuleDefinitionCategory</code> type class needed for rule definition categories management.
 */

public enum TBRuleDefinitionCategory {
    
    /**
     * getValue maps stored ids to constants, so changing a number changes which constant an
     * existing id reads back as.
     */
    TRRI(1),         //Generic Rule
    WK(2),           //Workflow Kit
    RegTrack(3);    //Regulatory Tracker
    
    private int id;

    private TBRuleDefinitionCategory(int id)
    {
        this.id = id;
    }
    
    public int getId()
    {
        return this.id;
    }


    /**
     * Returns null for an id with no constant, such as 0 or 4.
     */
    public static TBRuleDefinitionCategory getValue(int id)
    {
        for (TBRuleDefinitionCategory type : values())
        {
            if (type.getId() == id)
            {
                return type;
            }
        }
        return null;
    }
        
    
}
