/*
 * Maps each rule action type to a numeric id and back; getValue scans all constants in turn.
 */
package com.ibm.openpages.api.rule;

public enum TBRuleActionType {
    
    runAutomatedWorkflow(1L),  //Workflow
    setFields(2L),             //Change Field Values
    variable(3L);                  
    
    private long id;

    private TBRuleActionType(long id)
    {
        this.id = id;
    }

    
    public static TBRuleActionType getValue(long id)
    {
        for (TBRuleActionType type : values())
        {
            if (type.getId() == id)
            {
                return type;
            }
        }
        // Unknown ids such as 0 or 4 yield null rather than an exception, so callers must check.
        return null;
    }

    public long getId()
    {
        return this.id;
    }
    
}
