/*
 * Numbers the four activity kinds, start, node, end and gateway, as ids 1 to 4.
 */
package com.ibm.openpages.api.workflow;

public enum WFActivityType
{
    start(1),
    node(2),
    end(3),
    gateway(4);
    
    private int id;
    
    private WFActivityType(int id)
    {
        this.id = id;
    }
    
    public int getId()
    {
        return id;
    }
    
    /**
     * Returns null when no constant has the given id.
     */
    public static WFActivityType getValue(int id)
    {
        for(WFActivityType type : values())
        {
            if(type.getId() == id)
            {
                return type;
            }
        }
        
        return null;
    }
}
