package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.trigger.TriggerPositionType;

/**
 * This class denotes an event that occurs when object(s) of any resource type (Folder, Link, Sub-
 * Folder, etc.) are created in Repository. Events will be generated for the
 * following API calls: {@link IRepositoryService#create(String, ITypeDefinition, IProperties, com.ibm.openpages.api.Context)}
 *
 * </br>
 * <b>Code Example:</b>
 * <pre>
 * <code>
 * //Step 1 - Register this trigger logic 
 * 
 * public class CheckRegisterClass {
 * 	
 * 	public void register () {
 *     try {	
 *           //...some code...
 *           IFolderType folderType = (IFolderType)ms1.findTypeByName("folder");                
 *           IFolder folder = (IFolder)rs1.findByName("myFolder",folderType, false, context);
 *  	     System.out.println("Registering SimpleTriggerEventHandlerWithAPI1."); 
 *       	 ITriggerRegistrationService trs = sf.createRegisteredTriggerService(context2);
 *       	 IEventRegistrationManager registrationManager = trs.getEventRegistrationManager(); 
 *       	 
 *       	 // Register an object create event handler
 *       	 registrationManager.registerEventHandlerForEvent(new SimpleTriggerEventHandlerWithAPI1() , TriggerEventType.CREATE_OBJECT, folder.getId(), null);
 *    } catch (OpenPagesException e) {
 *    	e.printStackTrace();
 *    } finally {
 *    	session.logoff();
 *    }
 * }
 * 
 * // Now define an event handler implementation 
 *public class SimpleTriggerEventHandlerWithAPI1 implements ISimpleTriggerEventHandlerWithAPI1 {
 *
 *    // Note that the log file will have these messages.
 *	@Override
 *	public boolean handleEvent(AbstractEvent event) throws Exception {
 *	    System.out.println("In implementation of SimpleTriggerEventHandlerWithAPI1");
 *	
 *	    Context context = null;
 *	    ResourceEvent myEvent = (ResourceEvent)event;
 *	   	    if(event.getPosition() != TriggerPositionType.PRE)
 *		{
 *		    context = event.getContext();
 *		    OpenpagesSession session = (OpenpagesSession)context.get(Context.SESSION);
 *		    System.out.println("SimpleTriggerEventHandlerWithAPI1.handleevent: session locale id "+session.getLocaleId());
 *		    System.out.println("In implementation of SimpleTriggerEventHandlerWithAPI1. Renaming the resource");
 *		    String rename = myEvent.getResource().getName()+" ";
 *		    System.out.println("Changing name of "+myEvent.getResource().getName()+" to "+rename);
 *		    IRepositoryService rs = ServiceFactory.getServiceFactory(context).createRepositoryService();
 *		    IResource[] resources = {myEvent.getResource()};
 *		    rs.setName(resources, rename, true, context);
 *		    myEvent.setResource(rs.findById(resources[0].getId(), context, null));
 *	    	}
 *	    System.out.println("Processing Event on :"+myEvent.getResource().getId());
 *
 *		return true;
 *	}
 *	
 *	//... class contd.
 * 	...
 * }
 * </code>
 * </pre>
 * 
 */
public class CreateResourceEvent extends AbstractResourceEvent {

	/**
	 * Separate from the resource passed to the constructor: it stays null until setCreatedResource
	 * is called, whichever constructor was used.
	 */
	private IResource   createdResource = null;
     
	/**
     * Creates a new <code>CreateResourceEvent</code> instance without a resource.
     */
    public CreateResourceEvent(TriggerPositionType position, Context context) {
        // For an event built this way, getResource returns null until the resource is set.
        super(TriggerEventType.CREATE_OBJECT, position, context);
    }

    /**
     * Creates a new <code>CreateResourceEvent</code> instance for the given resource.
     * 
     * @param resource the resource for this event
     * @param position the trigger position for this event
     * @param context  
     */
    public CreateResourceEvent(IResource resource, TriggerPositionType position, Context context) {
        // The event type is fixed to CREATE_OBJECT; the constructor that takes a type is needed
        // for CREATE_OBJECT_W_RELATIONS.
        super(TriggerEventType.CREATE_OBJECT, resource, position, context);
    }

    /**
     * Creates a new <code>CreateResourceEvent</code> instance.
     * Same as CreateResourceEvent(IResource, TriggerPositionType, Context) except allows you to explicitly specify the event type
     * which allows you to pass in a sub type of {@link TriggerEventType#CREATE_OBJECT}, e.g.
     * {@link TriggerEventType#CREATE_OBJECT_W_RELATIONS}
     * 
     * @param eventType the type of event to be passed to the handler mechanism
     * @param resource the resource for this event
     * @param position the time when trigger event is fired. Should be either PRE or POST
     * @param context
     */
    public CreateResourceEvent(TriggerEventType eventType, IResource resource, TriggerPositionType position, Context context) {
        // The type is passed through unchecked, so any TriggerEventType is accepted, not only
        // CREATE_OBJECT and its sub types.
        super(eventType, resource, position, context);        
    }

	/**
	 * Gets the resource object that was created. For object creation with
	 * relationship event, returns the parent object which is created.
	 *
	 * @return IResource Object created.
	 */
	public IResource getCreatedResource() {
		return this.createdResource;
	}

	/**
	 * Package-private, so handlers can read the created resource but cannot replace it.
	 */
	void setCreatedResource(IResource resource) {
		this.createdResource = resource;
	}

}
