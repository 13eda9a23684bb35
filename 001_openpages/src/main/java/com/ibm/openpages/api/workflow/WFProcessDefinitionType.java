/*
 * Maps the two process definition types, create and standard, to ids 1 and 2 and back.
 */
package com.ibm.openpages.api.workflow;

public enum WFProcessDefinitionType {
    create (1),
    standard (2) ;
    
        private int id;
    
        private WFProcessDefinitionType (int id)   { this.id = id ; }
        public int getId ()                         { return this.id ; }
    
        /**
         * Ids other than 1 or 2 yield null rather than an exception.
         */
        public static WFProcessDefinitionType getValue (int id) {
    
            for (WFProcessDefinitionType type : WFProcessDefinitionType.values()) { 
                if (type.getId() == id)
                    return type ;
            }
    
            return null ;
        }
}
