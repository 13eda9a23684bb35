package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.trigger.TriggerPositionType;

/**
 * This class denotes an event that occurs when an object is created in
 * Repository. This event type will be generated for the following API calls:
 * <ul>
 * <li>{@link IRepositoryService#create(0, 0, IProperties, Context, String[], Id[], Id[])}
 * </ul>
 * 
 * </br>
 * <b>Code Example:</b></br> <code>
 * <pre>
 * {
 * 	&#64;code @literal
 * 	&#64;SuppressWarnings
 * 	public class CheckRegisterClass {
 * 
 * 		public void register () {
 * 
 * 			// Step 1 - Register this rule to recognize specific event
 * 
 * 			try {	
 * 				//...some code...
 * 				IFolderType folderType = (IFolderType)ms1.findTypeByName(Folder);                
 * guid = rs1.findByName("FI_Folder 1_1",folderType, false, context);
 * 				System.out.println("Registering ISimpleTriggerEventHandlerWithAPI1."); 
 * trs = sf.createRegisteredTriggerService(context2);
 * registrationManager = trs.getEventRegistrationManager(); 
 * 				registrationManager.registerEventHandlerForEvent(new SimpleTriggerEventHandlerWithAPI1() , TriggerEventType.ASSOCIATE_OBJECTS, folder.getId(), null);
 * } catch (OpenPagesException e) {
 * 	e.printStackTrace();
 * } finally {
 * 	session.logoff();
 * }
 * }
 * 
 * //now its time to define event implementation or rule... this is basically your GRC rule logic
 * public class SimpleTriggerEventHandlerWithAPI1 implements ISimpleTriggerEventHandlerWithAPI1 {
 * 	// Following log will have these messages.
 * 	@SuppressWarnings{"unused"}
 * 	&#64;Override
 * public boolean handleEvent(AbstractEvent event) throws Exception {
 * 
 * 		System.out.println("In implementation of SimpleTriggerEventHandlerWithAPI1");
 * 
 * 		String code = "return true;";
 * 		Context context = null;
 * ResourceEvent myEvent = (ResourceEvent)event;
 * 		if(event.getPosition() == TriggerPositionType.PRE)
 * 		{
 * 			
 * 		} 
 * 		else {
 * 			context = event.getContext();
 * 			OpenpagesSession session = (OpenpagesSession)context.get(Context.SESSION);
 * 			System.out.println("SimpleTriggerEventHandlerWithAPI1.handleevent: session locale id "+session.getLocaleId());
 * 			System.out.println("In implementation of SimpleTriggerEventHandlerWithAPI1. Renaming the object");
 * 			String rename = myEvent.getResource().getName()+" ";
 * 			System.out.println("Changing name of "+myEvent.getResourcet().getName()+" to "+rename);
 * IRepositoryService rs = ServiceFactory.getServiceFactory(context).createRepositoryService();
 * IResource[] resources = {myEvent.getResource()};
 * rs.setName(resources, rename, true);
 * 			myEvent.setResource(rs.findById(resources[0].getId()));
 * 		}
 * 
 * 		System.out.println("Processing Event on :"+myEvent.getResource().getId());
 * 		result = true;
 * 
 * 		return result;
 * 	}
 * ...
 * };
 * }
 * </pre>
 * </code>
 * 
 */
public class CreateResourceWithRelationsEvent extends CreateResourceEvent {
	/**
	 * The references are final, but the arrays are stored and returned as given. An element
	 * changed by the caller or a handler is therefore seen everywhere, and either array may be
	 * null.
	 */
	private final Id[] additionalParents;
	private final Id[] children;

	/**
	 * Constructs a CREATE_OBJECT_W_RELATIONS event for the given resource,
	 * its additional parents and its children.
	 * 
	 * @param resource
	 * @param position
	 * @param context
	 * @param additionalParents
	 * @param children
	 */
	public CreateResourceWithRelationsEvent(IResource resource, TriggerPositionType position, Context context, Id[] additionalParents, Id[] children) {
		// The type is always CREATE_OBJECT_W_RELATIONS, so handlers can tell this event from a
		// plain CREATE_OBJECT through getTriggerEventType. Both arrays are kept without checks or
		// copies.
		super(TriggerEventType.CREATE_OBJECT_W_RELATIONS, resource, position, context);
		this.additionalParents = additionalParents;
		this.children = children;
	}

	/**
	 * Gets the array of additional parents of the object being created in the
	 * same transaction.
	 * 
	 * @return Id[] the array of {@link Id}
	 */
	public Id[] getAdditionalParents() {
		return additionalParents;
	}

	/**
	 * Gets the array of children of the object being created in the
	 * same transaction.
	 * 
	 * @return Id[] the array of {@link Id}
	 */
	public Id[] getChildren() {
		// Returns an Id array, unlike association events, whose getChildren returns a List.
		return children;
	}

}
