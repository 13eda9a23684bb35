/*
 * Maps workflow process states to ids 1 to 5 and back by linear search.
 */
package com.ibm.openpages.api.workflow;

public enum WFProcessState {
    open (1),
    complete (2),
    cancelled (3),
    executing (4),
    initializationerror (5) ;

    private int id;

    private WFProcessState (int id)   { this.id = id ; }
    public int getId ()               { return this.id ; }

    /**
     * Any id other than 1 to 5 gives null; for example, 0 gives null.
     */
    public static WFProcessState getValue (int id) {

        for (WFProcessState state : WFProcessState.values()) { 
            if (state.getId() == id)
                return state ;
        }

        return null ;
    }

}
