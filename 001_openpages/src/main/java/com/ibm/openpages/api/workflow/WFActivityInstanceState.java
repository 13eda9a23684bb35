/*
 * Maps activity instance states to fixed numeric ids 1 to 3 and back.
 */
package com.ibm.openpages.api.workflow;

public enum WFActivityInstanceState
{
    open(1),
    complete(2),
    cancelled(3);
    
    private int id;
    
    private WFActivityInstanceState(int id)
    {
        this.id = id;
    }
    
    public int getId()
    {
        return id;
    }
    
    /**
     * Scans the constants and returns null for an unknown id such as 0 or 4.
     */
    public static WFActivityInstanceState getValue(int id)
    {
        for(WFActivityInstanceState state : values())
        {
            if(state.getId() == id)
            {
                return state;
            }
        }
        
        return null;
    }
}
