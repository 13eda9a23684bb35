/*
 * Immutable, serializable pair of counts: objects waiting in the calculation queue and objects
 * whose calculation failed, both fixed by the constructor.
 */
package com.ibm.openpages.api.rule;

import java.io.Serializable;

public class TBCalcCounts implements Serializable {
    
    private static final long serialVersionUID = 1103934486224920584L;
    private final int objectsInCalcQueue;
    private final int objectsWithCalcErrors;

    /**
     * No range check is made, so negative values are stored as given.
     */
    public TBCalcCounts(int objectsInCalcQueue, int objectsWithCalcErrors) {
        this.objectsInCalcQueue = objectsInCalcQueue;
        this.objectsWithCalcErrors = objectsWithCalcErrors;
    }

    public int getObjectsInCalcQueue() {
        return objectsInCalcQueue;
    }

    public int getObjectsWithCalcErrors() {
        return objectsWithCalcErrors;
    }

}
