package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.application.MoveObjectOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.service.local.resource.ResourceImpl;
import com.ibm.openpages.api.trigger.TriggerPositionType;
import com.ibm.openpages.service.query.QueryOptions;
import com.openpages.sdk.repository.CopyOptions;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.trigger.TriggerContext;

import java.util.List;

/*
 *  Factory to create instances of event objects that contain the event info for the trigger functions
 */
public class GRCTriggerEventFactory {

	/**
	 * Private so that instances come only from getFactory(); the factory holds no state.
	 */
	private GRCTriggerEventFactory() {
		super();
	}

	
	/*
     *  Creates an Event object of the specified type. 
     *
     *  @param eventType type of event
     *  @param resource resource
     *  @param position position such as PRE or POST
     *  @param context Context
     *  
     *  @return Event with requested event type
     */
	public AbstractEvent createEvent(TriggerEventType eventType, IResource resource, TriggerPositionType position, Context context) {

		// Only CREATE_OBJECT and UPDATE_OBJECT give an event here. Every other type, including
		// CREATE_OBJECT_W_RELATIONS, returns null, so callers must check for null.
		switch (eventType) {

		// create resource
		case CREATE_OBJECT:
			return new CreateResourceEvent(resource, position, context);
			
		// update resource
		case UPDATE_OBJECT:
			return new UpdateResourceEvent(resource, position, context);
		
		default:
		    break;
		}

		return null;
	}
	
	/*
     *  Creates an Event object of the specified type. 
     *
     *  @param eventType type of event
     *  @param resource resource
     *  @param position position such as PRE or POST
     *  @param context Context
     *  
     *  @return Event with requested event type
     */
    public AbstractEvent createEvent(TriggerEventType eventType, IResource resource, TriggerPositionType position, Context context,
            Id[] additionalParents, Id[] children) {

        // Handled before delegating because the four-argument overload has no case for this type
        // and would return null.
        if (TriggerEventType.CREATE_OBJECT_W_RELATIONS.equals(eventType)) {
            return new CreateResourceWithRelationsEvent(resource, position, context, additionalParents, children);
        }
        
        AbstractEvent event = createEvent(eventType, resource, position, context);

        if (event != null) {
            // mark the event if it runs under an outer create.object.with.relations event
            boolean clearEvent = TriggerContext.set();
            // The context is cleared afterwards only when set() returned true. When it returns
            // false, the context is left as it was, so attributes already stored in it survive.
            try {
                TriggerContext triggerContext = TriggerContext.get();
                // The cast requires a ResourceImpl; any other IResource implementation throws
                // ClassCastException.
                ResourceSummary res = ((ResourceImpl) resource).getResource();
                // Two marker keys are tried: one by resource id, and one by parent folder id plus
                // name. For example, folder 123 and name Risk-1 give
                // "create.object.with.relations.123.Risk-1".
                event.setHasOuterCreateWithRelationsEvent(triggerContext
                        .getContextAttribute("create.object.with.relations." + res.getResourceId()) != null
                        || triggerContext.getContextAttribute("create.object.with.relations."
                                + res.getParentFolderId() + "." + res.getName()) != null);
            } finally {
                if (clearEvent) {
                    TriggerContext.clear();
                }
            }
        }
        return event;
    }

	/*
     *  Creates an Event object of the specified type. 
     *
     *  @param eventType type of event
     *  @param id Id
     *  @param position position such as PRE or POST
     *  @param context Context
     *  
     *  @return Event with requested event type
     */
	public AbstractEvent createEvent(TriggerEventType eventType, Id id, TriggerPositionType position, Context context) {

		// Only DELETE_OBJECTS gives an event; any other type returns null.
		switch (eventType) {

		// delete resource
		case DELETE_OBJECTS:
			return new DeleteResourceEvent(id, position, context);

		default:
		    break;
		}

		return null;
	}

	/*
     *  Creates an Event object of the specified type. 
     *
     *  @param eventType type of event
     *  @param ids List of Ids
     *  @param position position such as PRE or POST
     *  @param context Context
     *  
     *  @return Event with requested event type
     */
	public AbstractEvent createEvent(TriggerEventType eventType, List<Id> ids, TriggerPositionType position, Context context) {

		// Same as the single-id overload, but the event carries the whole list of ids.
		switch (eventType) {

		// delete resource
		case DELETE_OBJECTS:
			return new DeleteResourceEvent(ids, position, context);

		default:
		    break;
		}

		return null;
	}

	/*
     *  Creates an Event object of the specified type. 
     *
     *  @param eventType type of event
     *  @param parentIds List of Ids
     *  @param childId Id
     *  @param position position such as PRE or POST
     *  @param context Context
     *  
     *  @return Event with requested event type
     */
	public AbstractEvent createEvent(TriggerEventType eventType, List<Id> parentIds, Id childId, TriggerPositionType position,
			Context context) {

	    AbstractEvent event;
		switch (eventType) {

		// associate resources
		case ASSOCIATE_OBJECTS:
		    event = new AssociateResourceEvent(parentIds, childId, position, context);
		    break;
		    
		// disassociate resources
		case DISASSOCIATE_OBJECTS:
		    event = new DisassociateResourceEvent(parentIds, childId, position, context);
		    break;

		// reassign primary parent
		case REASSIGN_PRIMARY_PARENT:
		    // Only the first parent is used; extra ids are ignored. An empty parentIds list throws
		    // IndexOutOfBoundsException.
		    event = new ReassignPrimaryParentEvent(parentIds.get(0), childId, position, context);
		    break;

		default:
		    event = null;
		    break;
		}
		
		if (event != null) {
            // mark the event if it runs under an outer create.object.with.relations event
            boolean clearEvent = TriggerContext.set();
            try {
                TriggerContext triggerContext = TriggerContext.get();
                // The event counts as nested when the child or any one parent carries the marker.
                // parentIds must not be null even when the child matches, because it is read on
                // the other branch.
                event.setHasOuterCreateWithRelationsEvent(
                    triggerContext.getContextAttribute("create.object.with.relations." + childId) != null ||
                    parentIds.stream().anyMatch(id -> triggerContext.getContextAttribute("create.object.with.relations." + id) != null));
            } finally {
                if (clearEvent) {
                    TriggerContext.clear();
                }
            }
		}
		return event;
	}

	/*
     *  Creates an Event object of the specified type. 
     *
     *  @param eventType type of event
     *  @param sourceId source Id
     *  @param targetId target Id
     *  @param position position such as PRE or POST
     *  @param context Context
     *  
     *  @return Event with requested event type
     */
	public AbstractEvent createEvent(TriggerEventType eventType, Id sourceId, Id targetId, TriggerPositionType position, Context context) {

		switch (eventType) {

        // copy resource
		case COPY_OBJECT:
			CopyResourceEvent event = new CopyResourceEvent(sourceId, targetId, position, context);

			// the copied object id is stored in the trigger context
			if (position == TriggerPositionType.POST) {
				// Starts false so the finally block does nothing if set() itself throws.
				boolean clearContext = false;
				try {
					clearContext = TriggerContext.set();
					TriggerContext trgContext = TriggerContext.get();
					// The key joins both ids, e.g. "copyResource.5.9" for source 5 and target 9.
					// If nothing is stored under it, returnedObjectId is null and getId() throws
					// NullPointerException.
					ResourceId returnedObjectId = (ResourceId) trgContext.getContextAttribute("copyResource." + sourceId + "."
							+ targetId);
					// The long id becomes an Id through its decimal string, e.g. 42 gives Id "42".
					Id rId = new Id(Long.toString(returnedObjectId.getId()));
					event.setCopiedObjectId(rId);
				} finally {
					if (clearContext) {
						TriggerContext.clear();
					}
				}
			}
			return event;
			
		default:
		    break;
		}

		return null;
	}

	/*
     *  Creates an Event object of the specified type. 
     *
     *  @param eventType type of event
     *  @param sourceId source Id
     *  @param targetId target Id
     *  @param destinationName destination name
     *  @param copyOptions copy options
     *  @param position position such as PRE or POST
     *  @param context Context
     *  @param returnedObject returned object
     *  
     *  @return Event with requested event type
     */
	public AbstractEvent createEvent(TriggerEventType eventType, Id sourceId, Id targetId, String destinationName,
			CopyOptions copyOptions, TriggerPositionType position, Context context, Object returnedObject) {

		switch (eventType) {
		
		// copy resources
		case COPY_OBJECTS:
			CopyResourceEvent event = new CopyResourceEvent(sourceId, targetId, destinationName, position, context);
			event.setCopyOptions(copyOptions);
			// Unlike COPY_OBJECT, the new id comes from the caller's returnedObject, not the
			// trigger context. A null value leaves the copied id unset; a value that is not a
			// ResourceId fails the cast.
			if ((position == TriggerPositionType.POST)
	   				&& (returnedObject != null)) {
				ResourceId returnedObjectId = (ResourceId) returnedObject;
				Id rId = new Id(Long.toString(returnedObjectId.getId()));
        		event.setCopiedObjectId(rId);
	    	}
	        
	    	return event;

		default:
		    break;
		}

		return null;
	}

	/*
     *  Creates an Event object of the specified type. 
     *
     *  @param eventType type of event
     *  @param query query string
     *  @param startIndex the start index
     *  @param options resource query options
     *  @param position position such as PRE or POST
     *  @param context Context
     *  
     *  @return Event with requested event type
     */
    public AbstractEvent createEvent(TriggerEventType eventType, String query, int startIndex, QueryOptions options,
			TriggerPositionType position, Context context) {

		switch (eventType) {
		case QUERY_OBJECTS:
			// The event type is passed through, but only QUERY_OBJECTS reaches here.
			QueryEvent event = new QueryEvent(eventType, query, startIndex, options, position, context);
			return event;
			
		default:
		    break;
		}

		return null;
	}

	/*
     *  Creates an Event object of the specified type. 
     *
     *  @param eventType type of event
     *  @param position position such as PRE or POST
     *  @param context Context
     *  @param args arguments
     *  
     *  @return Event with requested event type
     */
    public AbstractEvent createEvent(TriggerEventType eventType, TriggerPositionType position, Context context, Object[] args) {

		switch (eventType) {
		case SEARCH_OBJECTS:
			// The args array is handed to the event as given, without a copy.
			SearchEvent event = new SearchEvent(position, context, args);
			return event;
			
		default:
		    break;
		}

		return null;
	}
	
	/*
	 *  Creates an Event object of the specified type. 
	 *
	 *  @param eventType type of event
	 *  @param resource resource
	 *  @param retResource returned resource
	 *  @param position position such as PRE or POST
	 *  @param context Context
	 *  
	 *  @return Event with requested event type
	 */
	public AbstractEvent createEvent(TriggerEventType eventType, IResource resource, 
	    IResource retResource, TriggerPositionType position, Context context) {

		switch (eventType) {

		// create resource
		case CREATE_OBJECT:
			CreateResourceEvent event = new CreateResourceEvent(resource, position, context);
			// retResource is stored as given, null included.
			event.setCreatedResource(retResource);
			return event;
			
		// update resource
		case UPDATE_OBJECT:
			UpdateResourceEvent updateEvent = new UpdateResourceEvent(resource, position, context);
			updateEvent.setUpdatedResource(retResource);
			return updateEvent;
		
		default:
		    break;
		}

		return null;
	}


    /*
     *  Creates an Event object of the specified type. 
     *
     *  @param eventType type of event
     *  @param resource resource
     *  @param retResource return resource
     *  @param position position such as PRE or POST
     *  @param context Context
     *  
     *  @return Event with requested event type
     */
    public AbstractEvent createEvent(TriggerEventType eventType, IResource resource, IResource retResource,
            TriggerPositionType position, Context context, Id[] additionalParents, Id[] children) {

        // Checked first for the same reason as in the overload without retResource.
        if (TriggerEventType.CREATE_OBJECT_W_RELATIONS.equals(eventType)) {
            CreateResourceWithRelationsEvent event = new CreateResourceWithRelationsEvent(resource, position, context,
                    additionalParents, children);
            event.setCreatedResource(retResource);
            return event;
        }
        
        
        AbstractEvent event = createEvent(eventType, resource, retResource, position, context);

        if (event != null) {
            // mark the event if it runs under an outer create.object.with.relations event
            boolean clearEvent = TriggerContext.set();
            try {
                TriggerContext triggerContext = TriggerContext.get();
                // Markers are looked up from retResource, not resource. Whenever an event was
                // built, retResource must be a non-null ResourceImpl.
                ResourceSummary res = ((ResourceImpl) retResource).getResource();
                event.setHasOuterCreateWithRelationsEvent(triggerContext
                        .getContextAttribute("create.object.with.relations." + res.getResourceId()) != null
                        || triggerContext.getContextAttribute("create.object.with.relations."
                                + res.getParentFolderId() + "." + res.getName()) != null);
            } finally {
                if (clearEvent) {
                    TriggerContext.clear();
                }
            }
        }
        return event;
    }

    /**
     * Each call returns a new instance; since the factory keeps no state, any instance behaves the
     * same.
     */
    public static GRCTriggerEventFactory getFactory() {

		return new GRCTriggerEventFactory();
	}

    public AbstractEvent createEvent(TriggerEventType eventType,
            Id parentGrcObjectId, List<Id> childGrcObjectIds,
            TriggerPositionType position, Context context) {
        

	    AbstractEvent event ;
        switch (eventType) {

        // associate resources
        case ASSOCIATE_OBJECTS:
            event = new AssociateResourceEvent(parentGrcObjectId, childGrcObjectIds, position, context);
            break;
            
        // disassociate resources
        case DISASSOCIATE_OBJECTS:
            event = new DisassociateResourceEvent(parentGrcObjectId, childGrcObjectIds, position, context);
            break;

        default:
            event = null;
            break;
        }
        
        if (event != null) {
            // mark the event if it runs under an outer create.object.with.relations event
            boolean clearEvent = TriggerContext.set();
            try {
                TriggerContext triggerContext = TriggerContext.get();
                // Marked when the parent or any one child carries the marker. childGrcObjectIds
                // must not be null if the parent does not match.
                event.setHasOuterCreateWithRelationsEvent(
                    triggerContext.getContextAttribute("create.object.with.relations." + parentGrcObjectId) != null ||
                    childGrcObjectIds.stream().anyMatch(id -> triggerContext.getContextAttribute("create.object.with.relations." + id) != null));
            } finally {
                if (clearEvent) {
                    TriggerContext.clear();
                }
            }
        }
        return event;
    }

    public AbstractEvent createEvent(TriggerEventType eventType, Id sourceId, Id targetId, String newName,
    		MoveObjectOptions options, TriggerPositionType position, Context context) {
    	AbstractEvent event;
    	switch (eventType) {
    	case MOVE_OBJECT:
    	case MOVE_OBJECTS:
    		// Both move types share one event class; the type is passed on so handlers can tell
    		// them apart.
    		event = new MoveResourceEvent(eventType, sourceId, targetId, options, position, context);
    		break;
    	case RENAME_OBJECT:
    		// A single rename keeps no target or options; newName is ignored for moves.
    		event = new RenameResourceEvent(sourceId, newName, position, context);
    		break;
    	case RENAME_OBJECTS:
    		event = new RenameResourceEvent(sourceId, targetId, newName, options, position, context);
    		break;
    	default:
    		event = null;
    		break;
    	}
    	
        if (event != null) {
            // mark the event if it runs under an outer create.object.with.relations event
            boolean clearEvent = TriggerContext.set();
            try {
                TriggerContext triggerContext = TriggerContext.get();
                // The null checks stop a lookup under a key ending in "null", as RENAME_OBJECT has
                // no target. Because && binds tighter than ||, each id is checked as its own pair.
                event.setHasOuterCreateWithRelationsEvent(
                		sourceId != null && triggerContext.getContextAttribute("create.object.with.relations." + sourceId) != null ||
                		targetId != null && triggerContext.getContextAttribute("create.object.with.relations." + targetId) != null);
            } finally {
                if (clearEvent) {
                    TriggerContext.clear();
                }
            }
        }
        return event;

    }

}
