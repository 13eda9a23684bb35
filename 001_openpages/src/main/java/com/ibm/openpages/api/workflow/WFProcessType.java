/*
 * Maps the two process kinds, parent and child, to ids 1 and 2 and back.
 */
package com.ibm.openpages.api.workflow;

public enum WFProcessType {
    parent (1),
    child (2) ;

    private int id;

    private WFProcessType (int id)  { this.id = id ; }
    public int getId ()             { return this.id ; }

    /**
     * Unknown ids, such as 3, yield null.
     */
    public static WFProcessType getValue (int id) {

        for (WFProcessType state : WFProcessType.values()) { 
            if (state.getId() == id)
                return state ;
        }

        return null ;
    }
}
