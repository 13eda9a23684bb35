/*
 * Maps process criticality levels to integer ids from 1 (critical) to 4 (low), and maps an id back
 * by linear search.
 */
package com.ibm.openpages.api.workflow;

public enum WFProcessCriticality {
    critical (1),
    high (2),
    medium (3),
    low (4) ;

    private int id ;

    private WFProcessCriticality (int id)   { this.id = id ; }
    public int getId ()                     { return this.id ; }

    /**
     * Returns null for an id outside 1 to 4, for example 0 or 5, so callers must check the result
     * before use.
     */
    public static WFProcessCriticality getValue (int id) {

        for (WFProcessCriticality state : WFProcessCriticality.values()) { 
            if (state.getId() == id)
                return state ;
        }

        return null ;
    }
}
