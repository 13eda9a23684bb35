package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.trigger.TriggerPositionType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class denotes an event that occurs when Child object (Identified by id0,
 * id1,...,idn) is dissociated from the Parent id0 object.
 *
 *<pre>
 * </pre> <b>Code Example:</b></br>
 * <code>
 *  <pre>
 * try {
 * 	 class DisassociateFoldersEventHandler1 implements ISimpleTriggerEventHandlerWithAPI1{
 * 
 * 		@Override
 * 		public boolean handleEvent(AbstractEvent event) throws Exception {
 * 			// Handle only Pre Event.
 * 			if(event.getPosition() == TriggerPositionType.PRE)
 * 			{
 * 				DisassociateResourceEvent dissEvent = (DisassociateResourceEvent) event;
 * 		 
 * 				Context context = event.getContext();
 * 				OpenpagesSession session = (OpenpagesSession)context.get(Context.SESSION);
 * 		 		
 * 				IRepositoryService repositoryService = ServiceFactory.getServiceFactory(context).createRepositoryService();
 * 				List<Id> childid = dissEvent.getChildren();
 * 				Id parentId = dissEvent.getParent();
 * 				List<IResource> targetList = new ArrayList<IResource>();
 * 				List<IResource> sourceList = new ArrayList<IResource>();
 * 			
 * 				sourceList = (List<IResource>) repositoryService.getDetails(childid, context, null);
 * 				IResource targetresource = (IResource) repositoryService.getDetail(parentId, null);
 * 				targetresource.setName(targetresource.getName()+" Dissociate");
 * 				repositoryService.setName(targetresource, "Dissociated Folder", context);
 * 				targetList.add(targetresource);
 * 
 * 				boolean handled = true;
 * 
 * 				return handled;
 * 			}
 * 			return true;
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
 * 	DisassociateFoldersEventHandler1 obj1 = new DisassociateFoldersEventHandler1();
 * 	ServiceFactory.getInstance().createRegisteredTriggerService(context).getEventRegistrationManager().registerEventHandlerForEvent(obj1,TriggerEventType.DISASSOCIATE_OBJECTS,parentfolder.getId(), null);
 * 	rs.disassociate(childfolder, parentfolder, null, context);
 * 	
 * 	}catch (OpenPagesException e) 
 * 	{
 * 		e.printStackTrace();
 * 	}
 * </pre>
 * </code>
 * 
 * 
 * 
 */
public class DisassociateResourceEvent extends AbstractResourceOperationEvent {

	/**
	 * True only for the constructor that takes one parent and a list of children, however many
	 * children there are.
	 */
	private boolean isSingleParent;

	/**
	 * @param parentId
	 * @param childIds
	 * @param position
	 * @param context
	 */
	public DisassociateResourceEvent(Id parentId, List<Id> childIds,
			TriggerPositionType position, Context context) {
		super(TriggerEventType.DISASSOCIATE_OBJECTS, position, context);
		// The parent is wrapped in a one-element list so that getParent and getParents behave the
		// same for both constructors.
		ArrayList<Id> parentIds = new ArrayList<Id>();
		parentIds.add(parentId);
		// Children are sources and parents are targets, as in AssociateResourceEvent. The children
		// list is stored as given, not copied.
		this.setSourceResources(childIds);
		this.setTargetResources(parentIds);
		this.isSingleParent = true;
	}

	/**
	 * @param parentIds
	 * @param childId
	 * @param position
	 * @param context
	 */
	public DisassociateResourceEvent(List<Id> parentIds, Id childId,
			TriggerPositionType position, Context context) {
		super(TriggerEventType.DISASSOCIATE_OBJECTS, position, context);
		// The single child is wrapped in a one-element list. The parent list is stored as given,
		// so a null list makes getParents return null and getParent throw NullPointerException.
		ArrayList<Id> childIds = new ArrayList<Id>();
		childIds.add(childId);
		this.setSourceResources(childIds);
		this.setTargetResources(parentIds);
		this.isSingleParent = false;
	}

	/**
	 * Gets the object id of the parent being disassociated. Returns the first
	 * object, if more than one parent is disassociated with this child.
	 * 
	 * @return Id parent object id
	 */
	public Id getParent() {
		List<Id> parents = this.getTargetResources();
		// Throws IndexOutOfBoundsException when the parent list is empty. Example: parents [p, q]
		// with child c give getParent() == p, getChild() == c and isSingleParent() == false.
		return parents.get(0);
	}

	/**
	 * Gets the object id of the parent being disassociated.
	 * 
	 * @return Id list of parent ids.
	 */
	public List<Id> getParents() {
		return this.getTargetResources();
	}

	/**
	 * Gets the object id of the child being disassociated. Returns the first
	 * object, if more than one child is disassociated with this parent.
	 * 
	 * @return Id child id
	 */
	public Id getChild() {
		List<Id> children = this.getSourceResources();
		// Throws IndexOutOfBoundsException when the child list is empty; with several children
		// only the first is returned.
		return children.get(0);
	}

	/**
	 * Gets the object id of the child being disassociated.
	 * 
	 * @return Id child ids.
	 */
	public List<Id> getChildren() {
		return this.getSourceResources();
	}

	/**
	 * Gets whether we have only one parent for all objects to be
	 * disassociated with.
	 * 
	 * @return boolean is single parent
	 */
	public boolean isSingleParent() {
		return isSingleParent;
	}
}
