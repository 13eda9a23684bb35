/*
 * Describes moving one object: the source id is stored as a one-element source list, the optional
 * target id as a one-element target list, and the move options are kept alongside. The getters
 * read element 0 of these lists, and getTargetId returns null when no target was given.
 */
package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.application.MoveObjectOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.trigger.TriggerPositionType;

import java.util.Collections;

public class MoveResourceEvent extends AbstractResourceOperationEvent {
    private final MoveObjectOptions options;

    public MoveResourceEvent(TriggerEventType type, Id sourceId, Id targetId, MoveObjectOptions options, TriggerPositionType position, Context context) {
        super(type, position, context);
        // The source must be non-null because getSourceId reads element 0 of the source list
        // without any check.
        Check.checkNotNull(sourceId);
        setSourceResources(Collections.singletonList(sourceId));
        if (targetId !=  null) {
        	setTargetResources(Collections.singletonList(targetId));
        }
        this.options = options;
    }
    
    public MoveObjectOptions getOptions() {
    	return options;
    }
    
    public Id getSourceId() {
    	return getSourceResources().get(0);
    }
    
    public Id getTargetId() {
    	return getTargetResources() != null && getTargetResources().size() > 0 ? getTargetResources().get(0) : null;
    }

}
