/*
 * Maps process definition states to integer ids: draft is -1, published is 0 and expired is 1.
 */
package com.ibm.openpages.api.workflow;

public enum WFProcessDefinitionState {
    
    draft (-1),
    published (0),
    expired (1) ;
    
        private int id;
    
        private WFProcessDefinitionState (int id)   { this.id = id ; }
        public int getId ()                         { return this.id ; }
    
        /**
         * Searches the three constants in order; any other id, such as 2, yields null.
         */
        public static WFProcessDefinitionState getValue (int id) {
    
            for (WFProcessDefinitionState state : WFProcessDefinitionState.values()) { 
                if (state.getId() == id)
                    return state ;
            }
    
            return null ;
        }
}
