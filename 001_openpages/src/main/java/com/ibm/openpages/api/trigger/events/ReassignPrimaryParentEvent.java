/*
 * Records a change of an object's primary parent. The new parent is stored as the single target
 * resource and the child as the single source resource, and getParent and getChild read element 0
 * of those lists.
 */
package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.trigger.TriggerPositionType;

import java.util.Collections;
import java.util.List;

public class ReassignPrimaryParentEvent extends AbstractResourceOperationEvent{

    /**
     * The factory passes only the first id of its parent list here.
     */
    public ReassignPrimaryParentEvent(Id parentId, Id childId, TriggerPositionType position, Context context) {
        super(TriggerEventType.REASSIGN_PRIMARY_PARENT, position, context);
        setTargetResources(Collections.singletonList(parentId));
        setSourceResources(Collections.singletonList(childId));
    }

    public Id getParent() {
        List<Id> parents = getTargetResources();
        return parents.get(0);
    }

    public Id getChild() {
        List<Id> children = getSourceResources();
        return children.get(0);
    }
}
