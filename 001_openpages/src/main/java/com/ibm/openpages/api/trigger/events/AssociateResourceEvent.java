package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.trigger.TriggerPositionType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class denotes an event that occurs when Child object (Identified by id0,
 * id1,...,idn) is Associated with the Parent id0 object.
 *
 * <pre>
 * </pre>
 * <b>Code Example:</b></br>
 * <code>
 *  <pre>
 * try {
 * 	 class AssociateResourceEvent1 implements ISimpleTriggerEventHandlerWithAPI1{
 * 
 * 		@Override
 * 		public boolean handleEvent(AbstractEvent event) throws Exception {
 * 			// Handle only Post Event.
 * 			if(event.getPosition() == TriggerPositionType.POST)
 * 			{
 * 				AssociateResourceEvent assoEvent = (AssociateResourceEvent) event;
 * 		 
 * 				Context context = event.getContext();
 * 				OpenpagesSession session = (OpenpagesSession)context.get(Context.SESSION);
 * 		 		
 * 				IRepositoryService repositoryService = ServiceFactory.getServiceFactory(context).createRepositoryService();
 * 				Id childId = assoEvent.getChild();
 * 				Id parentId = assoEvent.getParent();
 * 				IResource targetresource = (IResource) repositoryService.getDetail(parentId, null);
 * 				IResource sourceresource = (IResource) repositoryService.getDetail(childId, null);
 * 				return true;
 * 			}
 * 			return false;
 * 		}
 * 	}
 * 
 * 	ServiceFactory sf = ServiceFactory.getInstance(); 
 * 	Context context =  sf.createAPIContext();        
 * 	Session session = sf.createSession( "<OPGRC_USERNAME>", "<OPGRC_PASSWORD>", "<OPGRC_SERVER_URL>", "<OPGRC_INSTANCE_NAME>", null);
 * 	context.set(Context.SESSION, session);    
 * 	
 * 	IMetaDataService ms = sf.createMetaDataService(context);	
 * 	IRepositoryService rs = sf.createRepositoryService(context);
 * 	
 * 	IFolderType folderType = (IFolderType)ms.findTypeByName(80);
 * 	IFolder parentfolder = (IFolder)rs.create("Parent Folder", folderType, null, context);
 * 	IFolder childfolder = (IFolder)rs.create("Child Folder", folderType, null, context);
 * 	//register event
 * 	AssociateResourceEvent1 obj1 = new AssociateResourceEvent1();
 * 	ServiceFactory.getInstance().createRegisteredTriggerService(context).getEventRegistrationManager().registerEventHandlerForEvent(obj1,TriggerEventType.ASSOCIATE_OBJECTS,parentfolder.getId(), null);
 * 	rs.associate(childfolder, parentfolder, null, context);
 * 	
 * 	}catch (OpenPagesException e) 
 * 	{
 * 		e.printStackTrace();
 * 	}
 * </pre>
 * </code>
 * 
 */
public class AssociateResourceEvent extends AbstractResourceOperationEvent {

	/**
	 * True only when the event is built from one parent and a list of children; it says nothing
	 * about how many children there are.
	 */
	private boolean isSingleParent;

	public AssociateResourceEvent(Id parentId, List<Id> childIds, TriggerPositionType position, Context context) {
		super(TriggerEventType.ASSOCIATE_OBJECTS, position, context);
		// The single parent is wrapped in a one-element list so that getParent and getParents
		// behave the same for both constructors.
		ArrayList<Id> parentIds = new ArrayList<Id>();
		parentIds.add(parentId);
		// The children list is stored as given, not copied. A null list makes getChildren return
		// null and getChild throw NullPointerException.
		this.setSourceResources(childIds);
		this.setTargetResources(parentIds);
		this.isSingleParent = true;
	}

	public AssociateResourceEvent(List<Id> parentIds, Id childId, TriggerPositionType position, Context context) {
		super(TriggerEventType.ASSOCIATE_OBJECTS, position, context);
		ArrayList<Id> childIds = new ArrayList<Id>();
		childIds.add(childId);
		this.setSourceResources(childIds);
		this.setTargetResources(parentIds);
		this.isSingleParent = false;
	}

	/**
	 * Gets the object id of the parent. Returns the first object, if more than
	 * one parent is associated with this child.
	 *
	 * @return Id Parent id
	 */
	public Id getParent() {
		List<Id> parents = this.getTargetResources();
		// Throws IndexOutOfBoundsException when the parent list is empty.
		return parents.get(0);
	}

	/**
	 * Gets the object ids of the parents.
	 *
	 * @return Id List of parent Ids.
	 */
	public List<Id> getParents() {
		return this.getTargetResources();
	}

	/**
	 * Gets the object id of the child. Returns the first object, if more than
	 * one child is associated with this parent.
	 *
	 * @return Id Child id.
	 */
	public Id getChild() {
		List<Id> children = this.getSourceResources();
		// Throws IndexOutOfBoundsException when the child list is empty. Example: new
		// AssociateResourceEvent(p, List.of(a, b), ...) gives getChild() == a, getParent() == p
		// and isSingleParent() == true.
		return children.get(0);
	}

	/**
	 * Gets the object ids of the children.
	 *
	 * @return Id List of child Ids.
	 */
	public List<Id> getChildren() {
		return this.getSourceResources();
	}

	/**
	 * Gets whether the event was constructed with a single parent object.
	 *
	 * @return boolean is single parent.
	 */
	public boolean isSingleParent() {
		return isSingleParent;
	}
}
