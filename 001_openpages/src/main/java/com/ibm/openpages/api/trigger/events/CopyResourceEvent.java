package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.application.CopyConflictBehavior;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.trigger.TriggerPositionType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.CopyOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * This class denotes an event that occurs when we copy item(s) from one object
 * to another object. The source and destination object can be of any type.
 * This event will be generated for following API calls:
 * IRepositoryService.copy.</br>
 * 
 * <b>Code Example:</b></br> <br>
 * <code>
 * <pre>
 * {@literal @}SuppressWarnings("unused")
 * public class CopyResourceEventTrigger implements ISimpleTriggerEventHandlerWithAPI1 {
 * 
 *	public boolean handleEvent(AbstractEvent event) throws Exception {
 *		CopyResourceEvent copyEvent = (CopyResourceEvent)event;
 *		boolean handled = true;
 *		if(event.getPosition() == TriggerPositionType.POST)
 *		{
 *			Context context = event.getContext();
 *			OpenpagesSession session = (OpenpagesSession)context.get(Context.SESSION);
 *	
 *			IRepositoryService repositoryService = ServiceFactory.getServiceFactory(context).createRepositoryService();
 *			Id sourceId = copyEvent.getSourceResouceId();
 *			Id targetId = copyEvent.getTargetResourceId();
 *			IResource targetresource = (IResource) repositoryService.getDetail(targetId, null);
 *			IFolder targetfolder = (IFolder) repositoryService.getDetail(targetId, null);
 *			IResource sourceresource = (IResource) repositoryService.getDetail(sourceId, null);
 *			//Do some operation based on my requirement
 *			//In this example i am updating source object description with "Old Object Id: "+sourceId
 *			sourceresource.setDescription("Old Object Id: "+sourceId);
 *			//returning the boolean value
 *			return true;			
 *		}
 *		CopyConflictBehavior cb = copyEvent.getConflictBehavior();
 *		return handled;
 *	}
 *  }
 * 
 *  //CopyResourceEventTrigger.java
 *  The following class will create a folder and registers the events using the Event Registration Manger.
 *  Code Snippet to register for COPY_OBJECTS event on parent folder.
IMetaDataService ms = sf.createMetaDataService(context);	
IRepositoryService rs = sf.createRepositoryService(context);
IFolderType folderType = (IFolderType)ms.findTypeByName(80);
IFolder parentfolder = (IFolder)rs.create("Parent Folder", folderType, null, context);
//register event
CopyResourceEventTrigger obj1 = new CopyResourceEventTrigger();
ServiceFactory.getInstance().createRegisteredTriggerService(context).getEventRegistrationManager().registerEventHandlerForEvent(obj1,TriggerEventType.COPY_OBJECTS,parentfolder.getId(), null);
CopyOptions copyOptions = new CopyOptions();
rs.copy(new Id("18504"), parentfolder, copyOptions, context);
 *  </pre>
 * </code> 
 * 
 * 
 */
public class CopyResourceEvent extends AbstractResourceOperationEvent {

	private String                   destinationName;
	private CopyOptions              copyOptions;
	/**
	 * Package-private and filled lazily by getChildrenTypesToCopy.
	 */
	List<ITypeDefinition>            childrenTypesToCopy;
	/**
	 * Set only through setFolderCopy; it stays false otherwise.
	 */
	private boolean folderCopy = false;
	/**
	 * Null until setCopiedObjectId is called.
	 */
	private Id                       copiedObjectId = null;

	/**
	 *  Constructs an empty COPY_OBJECTS event.
	 */
	public CopyResourceEvent(TriggerPositionType position, Context context) {
		// This constructor leaves the source and target lists empty. Until they are set,
		// getSourceResouceId and getTargetResourceId throw IndexOutOfBoundsException.
		super(TriggerEventType.COPY_OBJECTS, position, context);
	}

	/**
	 * Plain vanilla copy.
	 *
	 * @param position
	 * @param eventType
	 * @param context
	 */
	private CopyResourceEvent(TriggerEventType eventType, Id sourceId, Id destId, TriggerPositionType position, Context context) {
		super(eventType, position, context);
		ArrayList<Id> source = new ArrayList<Id>();
		ArrayList<Id> target = new ArrayList<Id>();
		source.add(sourceId);
		target.add(destId);
		this.setSourceResources(source);
		this.setTargetResources(target);
	}

	/**
	 * Constructs a COPY_OBJECT event for a single source and target.
	 *
	 * @param position
	 * @param context
	 */
	public CopyResourceEvent(Id sourceId, Id destId, TriggerPositionType position, Context context) {
		// This form yields COPY_OBJECT, so for it getChildrenTypesToCopy returns null and
		// isIncludeChildren returns false.
		this(TriggerEventType.COPY_OBJECT, sourceId, destId, position, context);
	}

	public CopyResourceEvent(Id sourceId, Id destId, String destName, TriggerPositionType position, Context context) {
		// This form yields COPY_OBJECTS with a single source and a single target.
		this(TriggerEventType.COPY_OBJECTS, sourceId, destId, position, context);
		this.setDestinationName(destName);
		this.setCopyOptions(copyOptions);
	}

	/**
	 * Gets the object id of the copied object.
	 *
	 * @return returnedObjectId
	 */
	public Id getCopiedObjectId() {
		return this.copiedObjectId;
	}

	/**
	 * Sets returnedObject object returned for a copy call.
	 *
	 * @param returnedObject
	 */
	void setCopiedObjectId(Id returnedObject) {
		this.copiedObjectId = returnedObject;
	}

	/**
	 * Gets the object id of the source object being copied.
	 *
	 * @return Id source object id
	 */
	public Id getSourceResouceId() {
		List<Id> source = this.getSourceResources();
		return source.get(0);
	}

	/**
	 * Gets the object id of the destination where copied.
	 *
	 * @return Id target object id
	 */
	public Id getTargetResourceId() {
		List<Id> target = this.getTargetResources();
		return target.get(0);
	}

	/**
	 *  Sets the destination name if it is different in the copy.
	 * @param destName
	 */
	void setDestinationName(String destName) {
		this.destinationName = destName;
	}

	/** Return the destination name.
	 *
	 * @return destinationName
	 */
	public String getDestinationName() {
		return this.destinationName;
	}

	void setCopyOptions(CopyOptions copyOptions){
		this.copyOptions = copyOptions;
	}

	/**
	 * Gets value indicating what to do if the copied object already exists.
	 *
	 * @return CopyConflictBehavior conflict behavior
	 */
	public CopyConflictBehavior getConflictBehavior() {
		// Requires copyOptions to have been set through setCopyOptions; if it is null, this line
		// throws NullPointerException.
		return this.convertToCopyConflictBehavior(copyOptions.getConflictResolution());
	}

	/**
	 * Maps the numeric conflict resolution: 1 gives OVERWRITE, 2 USEEXISTING, 3 CREATECOPYOF and 4
	 * ERROR. Any other value, such as 0, also gives CREATECOPYOF.
	 */
	private CopyConflictBehavior  convertToCopyConflictBehavior(int conflictResolution){
		CopyConflictBehavior conflictBehavior = CopyConflictBehavior.CREATECOPYOF;
		switch (conflictResolution) {
		case 1:
			conflictBehavior = CopyConflictBehavior.OVERWRITE;
			break;
		case 2:
			conflictBehavior = CopyConflictBehavior.USEEXISTING;
			break;
		case 3:
			conflictBehavior = CopyConflictBehavior.CREATECOPYOF;
			break;
		case 4:
			conflictBehavior = CopyConflictBehavior.ERROR;
			break;
		default:
			break;
		} 
		return conflictBehavior;
	}
	/**
	 * Gets a value indicating the types of children that are to be copied with
	 * the container, representing only those types explicitly rather than those
	 * inherited.
	 *
	 * @return List type of children types to copy
	 */
	public List<ITypeDefinition> getChildrenTypesToCopy() {
		// Only COPY_OBJECTS events carry children types; every other event type returns null.
		if (!this.getTriggerEventType().equals(TriggerEventType.COPY_OBJECTS)) {
			return null;
		}
		// A null result, which occurs when objects are ignored, is not cached, so it is recomputed
		// on each call.
		if (this.childrenTypesToCopy == null) {
			this.childrenTypesToCopy = this.getChildrenTypes();
		}
		return this.childrenTypesToCopy;
	}

	/**
	 * Gets a list of types which are children of the type
	 *
	 * @return List children type definitions
	 */
	private List<ITypeDefinition> getChildrenTypes()
	{
		// When objects are ignored there are no children types at all, shown by null rather than
		// an empty list.
		if(copyOptions.getContentTypeOptions().isObjectsIgnore()){
			return null;
		}

		List<ITypeDefinition> childrenTypes = new ArrayList<ITypeDefinition>();

		List<ContentTypeId> includedContentTypes = this.copyOptions.getContentTypeOptions().getContentTypesToInclude();
		IMetaDataService ms = ServiceFactory.getServiceFactory(this.getContext()).createMetaDataService();

		// Adds one type per included content type id, in the same order; an empty include list
		// gives an empty list.
		for(ContentTypeId contentTypeId : includedContentTypes ){
			childrenTypes.add(ms.getType(Helper.convert(contentTypeId)));
		}

		return childrenTypes;
	}

	/**
	 * Returns whether the children are included by default before or just after the event.
	 *
	 * @return boolean indicates whether child are to included by default with container.
	 */
	public boolean isIncludeChildren() {
		if (!this.getTriggerEventType().equals(TriggerEventType.COPY_OBJECTS)) {
			return false;
		}
		// Returns false when objects are not ignored and the include list is empty. Every other
		// COPY_OBJECTS case returns true, including when objects are ignored.
		if(!this.copyOptions.getContentTypeOptions().isObjectsIgnore() && this.copyOptions.getContentTypeOptions().getContentTypesToInclude().size() == 0){
			return false;
		}
		return true;
	}	

	/**
	 * Returns value indicating whether it is a container folder being copied
	 * or just a child folder that is being copied.
	 *
	 * @return boolean represents a container folder.
	 */
	public boolean isFolderCopy() {
		return folderCopy;
	}

	void setFolderCopy(boolean folderCopy) {
		this.folderCopy = folderCopy;
	}
}
