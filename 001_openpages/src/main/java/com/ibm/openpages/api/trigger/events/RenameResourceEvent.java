/*
 * Adds a new name to a move event. The single-object form has no target and no options and uses
 * rename.object. The multi-object form keeps the target and options and uses rename.objects.
 */
package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.application.MoveObjectOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.trigger.TriggerPositionType;

public class RenameResourceEvent extends MoveResourceEvent {
    
    private final String newName;

    public RenameResourceEvent(Id sourceId, Id targetId, String newName, MoveObjectOptions options, TriggerPositionType position, Context context) {
        super(TriggerEventType.RENAME_OBJECTS, sourceId, targetId, options, position, context);
        this.newName = newName;
    }
    
    /**
     * On this form getTargetId returns null, because a null target leaves the target list unset.
     */
    public RenameResourceEvent(Id sourceId, String newName, TriggerPositionType position, Context context) {
    	super(TriggerEventType.RENAME_OBJECT, sourceId, null, null, position, context);
    	this.newName = newName;
    }
    
    public String getNewName() {
    	return newName;
    }
}
