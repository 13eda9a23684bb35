/*
 * Maps process event kinds to integer ids 1 through 20 and back. Each id is unique and there are
 * no gaps, so every id in that range converts to exactly one constant.
 */
package com.ibm.openpages.api.workflow;

public enum WFProcessEventType {
    
        createProcess (1),
        completeProcess (2),
        createActivity (3),
        completeActivity (4),
        transition (5),
        assigneeAdded (6),
        assigneeRemoved (7),
        subscriberAdded (8),
        subscriberRemoved (9),
        processOwnerAdded (10),
        processOwnerRemoved (11),
        terminateProcess (12),
        failedTransition (13),
        routedByGateway (14),
        synchronizedFields (15),
        failedNotification (16),
        /**
         * The ids continue without gaps up to 20, so the next unused id is 21.
         */
        launchNewProcessActionCompleted(17),
        otherActorsAdded(18),
        otherActorsRemoved(19),
        reminderSent(20); 
    
        private int id;
    
        private WFProcessEventType (int id)   { this.id = id ; }
        public int getId ()         { return this.id ; }
    
        /**
         * Returns the first constant whose id matches, and null for any id outside 1 to 20, so
         * both 0 and 21 yield null.
         */
        public static WFProcessEventType getValue (int id) {
    
            for (WFProcessEventType type : WFProcessEventType.values()) { 
                if (type.getId() == id)
                    return type ;
            }
    
            return null ;
        }
}
