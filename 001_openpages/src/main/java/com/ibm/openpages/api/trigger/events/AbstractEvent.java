package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.trigger.TriggerPositionType;

/**
 * This is a base class for all events. Following example shows sample code on
 * how to register an event handler with the server for a folder create. <br>
 * <b> Note:</b> By default, if the same object is referenced in the method
 * invocations of multiple event handlers, changes made to this object in one
 * event handler will not be seen in another event handler. For instance, if
 * event handler-1 makes changes to folder-1, event handler-2 will not recognize
 * the changes. To avoid this, you can enable the flag
 * <code>SHARE_OBJECT_ACROSS_EVENT_HANDLERS</code> for the session. If this flag
 * is enabled, the objects referenced in the method invocations of event
 * handlers will be shared among the event handlers and all your changes will be
 * reflected over objects across all event handlers.
 * 
 * <pre>
 * session.setParameter(SessionParameters.SHARE_OBJECT_PARAMETER, true);
 * </pre>
 * 
 * <b>Code Example:</b> <br>
 * <code>
 * <pre>
 * try {
 * 	 // Get a session
 * 	 ServiceFactory sf = ServiceFactory.getInstance(); 
 * 	 
 * 	 // Establish API Context and Session 
 * 	 Context context =  sf.createAPIContext();      
 * 	 OpenpagesSession session = sf.createSession( "<OPGRC_USERNAME>", "<OPGRC_PASSWORD>", "<OPGRC_SERVER_URL>", "<OPGRC_INSTANCE_NAME>", null);
 * 	 
 * 	 context.set(Context.SESSION, session);
 * 	 IRepositoryService rs = sf.createRepositoryService(context);
 * 	 IMetaDataService ms   = sf.createMetaDataService(context); 
 * 
 * 	 // Get folder details.         
 * 	 IFolderType folderType = (IFolderType) ms.findTypeByName("Folder");
 * 	 IFolder folder = (IFolder)rs.create("Folder 1", folderType, null, context);
 *     	 
 * 	 // Register an event handler	  
 * 	 ITriggerRegistrationService trs = sf.createRegisteredTriggerService(context);
 * 	 IEventRegistrationManager registrationManager = trs.getEventRegistrationManager();   
 * 	 registrationManager.registerEventHandlerForEvent(new SimpleTriggerEventHandlerWithAPI1() , TriggerEventType.CREATE_OBJECT, null, null);
 * 
 * 	 // Create another object that fires the registered event and verify that it is handled by the above event handler.
 * 	 IFolder anotherFolder = (IFolder)rs.create("Subfolder 1", folderType, null, context);
 * 
 * } catch (OpenPagesException e) {
 * 	e.printStackTrace();
 * } 
 * </pre>
 * </code>
 * 
 * 
 */
public class AbstractEvent {

	/**
	 * Type, position and context are fixed at construction; there are no setters for them.
	 */
	private TriggerEventType eventType;
	private TriggerPositionType position;
	private Context context;
	/**
	 * Defaults to false and is set only through the package-private
	 * setHasOuterCreateWithRelationsEvent.
	 */
	private boolean hasOuterCreateWithRelationsEvent;

	/**
	 * Constructs an event with event type, position type and the API context.
	 *
	 * @param triggerEventType	Type of the event. For example, COPY_OBJECTS
	 * @param position			Time of firing the trigger. Should be either PRE
	 or POST
	 * @param context			The API context for this call
	 */
	public AbstractEvent(TriggerEventType triggerEventType, TriggerPositionType position, Context context) {
		// Arguments are stored without checks, so the getters return null values as they are.
		this.eventType = triggerEventType;
		this.position = position;
		this.context= context;
	}

	/**
	 * Gets event type.
	 *
	 * @return TriggerEventType event type.
	 */
	public TriggerEventType getTriggerEventType() {
		return eventType;
	}

	/**
	 * Gets context.
	 *
	 * @return Context.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Gets position.
	 *
	 * @return TriggerPositionType position.
	 */
	public TriggerPositionType getPosition() {
		return position;
	}

	/**
	 * Returns true if an outer {@link CreateResourceWithRelationsEvent} has already
	 * been fired and we are now firing a nested {@link CreateResourceWithRelationsEvent}.
	 * Returns false otherwise.
	 * @return Whether an outer {@link CreateResourceWithRelationsEvent} has already
	 * been fired.
	 */
	public boolean hasOuterCreateWithRelationsEvent() {
		return hasOuterCreateWithRelationsEvent;
	}

	/**
	 * Package-private: handlers outside this package can read the flag but cannot set it.
	 */
	void setHasOuterCreateWithRelationsEvent(boolean hasEvent) {
		hasOuterCreateWithRelationsEvent = hasEvent;
	}
}
