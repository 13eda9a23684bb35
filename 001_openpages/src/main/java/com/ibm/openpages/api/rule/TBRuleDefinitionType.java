/*
 * Rule definition types numbered 1 to 4; getId and getValue convert between a constant and its int
 * id.
 */
package com.ibm.openpages.api.rule;

/**
 * <code>TBRuleDefinitionType</code> type class needed for rule definition management
 */

public enum TBRuleDefinitionType {
    
    create(1),
    standard(2),    
    calculation(3),   
    manualCalculation(4);   
    
    private int id;

    private TBRuleDefinitionType(int id)
    {
        this.id = id;
    }
    
    public int getId()
    {
        return this.id;
    }


    /**
     * Checks each constant's id in declaration order: getValue(3) returns calculation, while 0 or
     * 5 returns null.
     */
    public static TBRuleDefinitionType getValue(int id)
    {
        for (TBRuleDefinitionType type : values())
        {
            if (type.getId() == id)
            {
                return type;
            }
        }
        return null;
    }
        
   
}
