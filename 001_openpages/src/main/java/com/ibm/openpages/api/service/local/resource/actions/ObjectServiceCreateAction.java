/*
 * Creates one repository object of a named object type, then links it to its parent, extra parents
 * and children, and for business-entity types adds a matching security group. The constructor
 * resolves the parent and builds the unsaved resource in _object, generating a name when none is
 * given and the type is auto-named. process saves _object into _processedObject, and every
 * postProcess step reads that field, so postProcess depends on process having succeeded. A flag
 * set in preProcess tells finalizingProcess whether to clear the trigger context.
 */
package com.ibm.openpages.api.service.local.resource.actions;

import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.application.repository.ObjectSW;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.common.AbstractObject;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.NodeExistsException;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceModificationOptions;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.Group;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.trigger.TriggerContext;
import com.openpages.sdk.trigger.object.TriggerConstants;
import com.openpages.sdk.workflow.WorkflowDelegator;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ObjectServiceCreateAction extends AbstractServiceAction {
	/**
	 * String separator between group name and object id, used for generating group name for created entity, and its parent group name 
	 */
	public final static String HIER_GROUP_NAME_SEPARATOR = "^";
	/**
	 * String representation of the hierarchical group that is the root of all the other entity groups 
	 */
	public final static String HIER_ROOT_GROUP = "Security Domains";
	
	protected final String _name;
	protected final List<Bundle> _bundles;
	protected final String _objectTypeName;
	protected final CreateObjectOptions _options;
	protected final SetId _setId;
	protected final InputStream _contentStream;
	protected final long _contentLength;
	/**
	 * Set once by the constructor: the given parent, the shared root object for business entities
	 * and milestones without a parent id, or otherwise null.
	 */
	protected Resource _parentObject = null;
	/**
	 * The stored resource returned by createResource; null until process succeeds, and may be
	 * replaced by the helper in postProcess.
	 */
	protected Resource _processedObject = null;
	protected SecurityService securityService = null;
	/**
	 * Unsaved resource built by the constructor; process may rename it before it is stored.
	 */
	protected Resource _object = null;
	/**
	 * True when the type is auto-named; lets validate pass with a blank name.
	 */
	protected boolean _autoName = false;
	/**
	 * True only if preProcess opened the trigger context, so finalizingProcess clears no context
	 * it did not open.
	 */
	protected boolean _clearTriggerContext = false;
	protected CreateWRelationsTriggerHelper _createHelper;
	protected final static int MAX_ATTEMPTS = 10;
	
	protected ObjectServiceCreateAction(
		String name,
		List<Bundle> bundles,
		String objectTypeName,
		CreateObjectOptions options,
		SetId setId,
		OpenpagesSession session
		) throws OpenpagesException {
		// Objects without content pass a null stream and a length of 0.
		this(name, bundles, objectTypeName, options, setId, null, Long.valueOf(0), session);
	}
	
	protected ObjectServiceCreateAction(
		String name,
		List<Bundle> bundles,
		String objectTypeName,
		CreateObjectOptions options,
		SetId setId,
		InputStream contentStream,
		Long contentLength,
		OpenpagesSession session
		) throws OpenpagesException {
		super(session);
		
		// Trimming makes an all-blank name fail the isGood check in validate unless the type is
		// auto-named.
		_name = (name == null) ? null : name.trim();
		_bundles = bundles;
		_objectTypeName = objectTypeName;
		_options = options;
		_setId = setId;
		_contentStream = contentStream;
		_contentLength = contentLength;
		// init runs last because it reads the fields assigned above.
		init();
	}
	@Override
	public boolean validate() throws OpenpagesException {
		if (StringUtil.isGood(_name) || _autoName)
			return true;
		throw new IllegalArgumentException("name");
	}
	
	@Override
	public void preProcess() throws OpenpagesException {
		// set() reports whether this call opened the context; the flag is kept until
		// finalizingProcess.
		_clearTriggerContext = TriggerContext.set();
		
		TriggerContext triggerContext = TriggerContext.get();
		_createHelper.preProcess(
			triggerContext,
			_contentStream,
			_options.getAdditionalParents(),
			_options.getChildren());
	}
	
	@Override
	public final void process() throws OpenpagesException {
		RepositoryService repositoryService = _session.getRepositoryService();
		boolean clearCtx = false;
		try {
			clearCtx = TriggerContext.set();
			TriggerContext ctx = TriggerContext.get();
			// Triggers fired during createResource can read the primary parent here; it may be
			// null.
			ctx.addContextAttribute(TriggerConstants.ResourceTriggerConstants.CONTEXT_ATTR_PRIMARY_PARENT, _parentObject);
			
			ResourceModificationOptions options = new ResourceModificationOptions();
			options.setIgnoreRequired(true);
			boolean created = false;
			int count = 0;
			// At most MAX_ATTEMPTS (10) passes. Each pass that finds the current auto name taken
			// uses one attempt and picks a new name. If all ten are taken, the loop ends with
			// nothing created and an IllegalStateException is thrown.
			while (!created && count < MAX_ATTEMPTS) {
				// The name-clash check runs only for auto-named objects that have a parent folder
				// and only when getRetryIfDuplicate() is true.
				if (_autoName && _object.getParentFolderId() != null && _options.getRetryIfDuplicate()) {
					ResourceSummary pFolder = repositoryService.getResourceSummary(_object.getParentFolderId());
					try {
						// Name already taken: generate a new auto name and retry
						repositoryService.getResourceId(pFolder.getFullPath() + "/" + _object.getName());
						String newName = ObjectNameUtil.generateAutoName(
							_objectTypeName,
							_parentObject,
							1,
							_session);
						_object.setName(ObjectNameUtil.assembleResourceName(newName));
						// Only a clash uses an attempt; a free name goes straight to creation in
						// the same pass.
						count++;
						continue;
					} 
					catch(ResourceNotFoundException e) {
						// do nothing
					}
				}
				// Permission to create under the parent is checked only when there is a parent
				// object.
				if (_parentObject != null)
					repositoryService.canCreate(_object.getParentFolderId(), _parentObject.getResourceId(), _object.getContentTypeId());
				_processedObject = (Resource)repositoryService.createResource(_object, _contentStream, options);
				created = true;
				
			}
			if (!created) {
				throw new IllegalStateException("name");
			}
		}
		finally {
			// Clears only a context this method opened, so one opened by preProcess stays for
			// postProcess.
			if (clearCtx) {
				TriggerContext.clear();
			}
		}
	}
	
	@Override
	public AbstractObject postProcess() throws OpenpagesException {
		// Every association needs the id of the stored object, so these run only after process;
		// the group is created before the helper may swap the object.
		associateWithParent();
		associateWithAdditionalParents();
		associateWithChildren();
		createEntityGroup();
		TriggerContext triggerContext = TriggerContext.get();
		// The resource returned here becomes the result and the one the workflow starts on.
		_processedObject = _createHelper.postProcess(
				triggerContext,
				_processedObject,
				_contentStream,
				_options.getAdditionalParents(),
				_options.getChildren());
		createAutoStartWorkflow();
		
		return _processedObject;
	}
	
	/**
	 * Starts a workflow only when the stored resource has resource type id 1; any failure that is
	 * not an OpenpagesException is wrapped in an OpenpagesServiceException.
	 */
	private void createAutoStartWorkflow()throws OpenpagesException
	{
		// Start the workflow for resources of type 1
		if ((_processedObject != null) && 
			  (_processedObject.getResourceTypeId().getId() == 1L)) 
		{
            try
            {
  				WorkflowDelegator wfDelegator  = new WorkflowDelegator("com.ibm.openpages.api.service.ejb.workflow.client.WFServiceDelegatee");
				wfDelegator.processWorkflowAction(_session, _processedObject);
            } catch (Exception e)
            {
                if (e instanceof OpenpagesException)
                    throw (OpenpagesException) e;
                else
                    throw new OpenpagesServiceException( (String) null, (String) null, (String) null, e);
            }
		}
	}

	/**
	 * For business entities, names the new group "<name without extension>^<resource id>", e.g.
	 * "Unit A" with id 42 gives "Unit A^42", and places it under the parent's group built by the
	 * same rule, or under the root group.
	 */
	private void createEntityGroup() throws OpenpagesException {
		
			ContentTypeId objectTypeId =  _object.getContentTypeId();
			
			if(ObjectTypeUtil.isBusinessEntity(objectTypeId, _session)) {
				securityService = _session.getSecurityService();
				
				
				String parentGroupName; 
				Group parentGroup=null;
				
				// Uses the parent id from the options, not _parentObject, so a top-level entity
				// whose parent is the root object still hangs under HIER_ROOT_GROUP.
				if(_options.getParentObjectId()!=null) {
					// name of the target parent object is needed to find 
					// name of its entity group (which correspond to entity group name of new entity parent)
					parentGroupName =StringUtil.removeExtension(_parentObject.getName())+HIER_GROUP_NAME_SEPARATOR+_options.getParentObjectId().getId();
				}
				else {
					// as a top level object root group is an entity group parent
					parentGroupName=HIER_ROOT_GROUP; 
				}
				
				// If no group matches the parent's name, the new group falls back to the root
				// group.
				try {
					// find an entity group correspond to parent object
					parentGroup = securityService.getGroupWithoutMembers(parentGroupName);
		    	} 
				catch(ActorNotFoundException anfe) {
		    		// If there is no group found try to find root HIER_ROOT_GROUP group
		    		parentGroup = securityService.getGroupWithoutMembers(HIER_ROOT_GROUP);
		    	}
				
				String objectName = StringUtil.removeExtension(_processedObject.getName());
				String entityGroupName = objectName+HIER_GROUP_NAME_SEPARATOR+_processedObject.getResourceId().getId(); 
				
				Group group = new Group();
				group.setName(entityGroupName);
				group.setIsEnabled(new Boolean(true));
				group.setIsHidden(new Boolean (false));
				group.setContextResourceId(_processedObject.getResourceId());
				group.setAdminLevel(new Integer(0));
				
				String fullPath = _processedObject.getFullPath();
				String rootPath = _session.getMetaDataService().getContentType(_processedObject.getContentTypeId()).getRootFolderPath();
				int lastSlashIndex = fullPath.lastIndexOf("/");
				// The description is the folder path between the type's root folder and the
				// object's own name. Example: root "/R" and full path "/R/North/Unit A" give
				// "/North"; a top-level "/R/Unit A" gives "".
				String description = fullPath.substring(rootPath.length(), lastSlashIndex);
				group.setDescription(description);
				
				securityService.createGroup(parentGroup.getActorId(), group);	
		
			}
		
	}

	private void init() throws OpenpagesException {
		// The parent must be resolved first because auto naming in populateObject uses it; the
		// helper is built around the finished _object.
		setParentObject();
		populateObject();
		_createHelper = new CreateWRelationsTriggerHelper(_session, _object);
	}
	
	private void populateObject() throws OpenpagesException {
		_autoName =
			ObjectNameUtil.isAutoNamed(_objectTypeName, 1);
		String actualName = _name;
		// A given name always wins; a name is generated only when it is blank and the type is
		// auto-named.
		if (!StringUtil.isGood(_name) && _autoName) {
			actualName = ObjectNameUtil.generateAutoName(
				_objectTypeName,
				_parentObject,
				1,
				_session);
		}
		
		_object =
			ObjectUtil.populateResource(
				actualName,
				_options.getTitle(),
				_options.getDescription(),
				_options.getComment(),
				_bundles,
				_objectTypeName,
				_options.getFolderFullPath(),
				_session
				);
		// Stays 0 when the constructor without a content stream was used.
		_object.getLatestVersion().setContentLength(_contentLength);
	}
	
	private void setParentObject() throws OpenpagesException {
		ContentTypeId objectTypeId = MetadataCache.getContentType(_objectTypeName).getContentTypeId();
		ResourceId parentObjectId = _options.getParentObjectId();
		
		// Types other than business entities and milestones keep a null parent when no id is
		// given, which skips the canCreate check and the parent association.
		if(parentObjectId == null && (ObjectTypeUtil.isBusinessEntity(objectTypeId, _session) ||
				ObjectTypeUtil.isProjectMilestone(objectTypeId, _session))) {
			// Without a given parent, use the shared root object as parent
			_parentObject = getRootObject(_session);
		
		}
		else if(parentObjectId != null) {
			// Get the parent object without a label
			_parentObject = ObjectSW.getMinimalObject(parentObjectId, (LabelId)null, _session);
		}
	}
	
	protected void associateWithParent() throws OpenpagesException {
		if (_parentObject != null) {
			boolean clearCtx = false;
			
			try {
				clearCtx = TriggerContext.set();
				TriggerContext ctx = TriggerContext.get();
				
				// Register the processed object by its id in the trigger context
				ctx.addContextAttribute(
						TriggerConstants.ResourceTriggerConstants.
							CONTEXT_ATTR_RESOURCE_BY_ID+_processedObject.getResourceId().getId(), 
							_processedObject);
			
				// The parent is the source and the new object the only child in this association.
				java.util.List<com.openpages.sdk.repository.ResourceId> childIds = new java.util.ArrayList<com.openpages.sdk.repository.ResourceId>();
				childIds.add( _processedObject.getResourceId() );

				RepositoryService repositoryService = _session.getRepositoryService();
				try {
		            repositoryService.addAssociationsToSet(_setId, _parentObject.getResourceId(), (java.util.ArrayList<ResourceId>)childIds);
		        }
		        catch (NodeExistsException exception) {
		            //Ignore the exception
		        }
			}
			finally {
				if (clearCtx) {
					TriggerContext.clear();
				}
			}
		}
	}
	
	// Root object, cached for all sessions once loaded
	private static Resource _rootObject = null;
	private static final String  ROOT_OBJECT_FOLDER_NAME = "Default";
	private static final String ROOT_OBJECT_FILE_NAME = "Default.txt";
	
	
	/**
	 * Returns the resource at "<root folder of the SOXProject type>/Default/Default.txt", e.g.
	 * "/P/Default/Default.txt" for root folder "/P"; after the first load the cached resource is
	 * returned whatever session is passed.
	 */
	public static Resource getRootObject(OpenpagesSession session) throws 
		OpenpagesSessionException, OpenpagesServiceException, 
		AccessDeniedException, ContentTypeNotFoundException, 
		ResourceNotFoundException {
		if (_rootObject == null) {
			MetaDataService metaDataService = session.getMetaDataService();
			ContentTypeSummary rootObjectType =
				metaDataService.getContentTypeSummary("SOXProject");
			
			Resource rootFolder =
				MetadataCache.getRootFolder(rootObjectType.getContentTypeId());
			
			RepositoryService repositoryService = session.getRepositoryService();
			String path = new StringBuilder()
				.append(rootFolder.getFullPath())
				.append(ObjectUtil.PATH_DELIMITER)
				.append(ROOT_OBJECT_FOLDER_NAME)
				.append(ObjectUtil.PATH_DELIMITER)
				.append(ROOT_OBJECT_FILE_NAME).toString();
				
			_rootObject = repositoryService.getResource(path);
		}

		return _rootObject;
	}
	
	protected void associateWithAdditionalParents() throws OpenpagesException {
		// Each id in the options is converted to a ResourceId; an empty list gives an empty array
		// and the block below is skipped.
		ResourceId[] additionalParents = _options.getAdditionalParents().stream().map(
			id -> (ResourceId) Helper.convert(ResourceId.class, id)
			).collect(Collectors.toList()).toArray(new ResourceId[0]);
		
		if (additionalParents != null && additionalParents.length != 0) {
			TriggerContext ctx = TriggerContext.get();
			
			// Register the processed object by its id in the trigger context
			ctx.addContextAttribute(
					TriggerConstants.ResourceTriggerConstants.
						CONTEXT_ATTR_RESOURCE_BY_ID+_processedObject.getResourceId().getId(),
					_processedObject);
			
			RepositoryService repositoryService = _session.getRepositoryService();
			
			try {
				// Here the new object is the child of each additional parent, the reverse of the
				// direction used for children.
				repositoryService.addAssociationsToSet(_setId, new java.util.ArrayList<com.openpages.sdk.repository.ResourceId>(Arrays.asList(additionalParents)), _processedObject.getResourceId());
			}
			catch (NodeExistsException exception) {
				//Ignore the exception
			}
				
		}
	}
	
	protected void associateWithChildren() throws OpenpagesException {
		ResourceId[] children = _options.getChildren().stream().map(
			id -> (ResourceId) Helper.convert(ResourceId.class, id)
			).collect(Collectors.toList()).toArray(new ResourceId[0]);
		
		if (children != null && children.length != 0) {
			TriggerContext ctx = TriggerContext.get();
			
			// Register the processed object by its id in the trigger context
			ctx.addContextAttribute(
					TriggerConstants.ResourceTriggerConstants.
							CONTEXT_ATTR_RESOURCE_BY_ID+_processedObject.getResourceId().getId(), 
							_processedObject);
				
			RepositoryService repositoryService = _session.getRepositoryService();
			// The new object is the source and each listed child a target; unlike the parent
			// links, a NodeExistsException is not caught here and reaches the caller.
			repositoryService.addAssociationsToSet(
				_setId,
				_processedObject.getResourceId(),
				new java.util.ArrayList<com.openpages.sdk.repository.ResourceId>(Arrays.asList(children)));
		}
	}	
	
	@Override
	public void finalizingProcess() {
		// Remove the method, returned object and object type from the TriggerContext
		TriggerContext.get().removeMethod();
		TriggerContext.get().removeReturnedObject();
		TriggerContext.get().removeObjectType();
		
		if (_clearTriggerContext) {
			TriggerContext.clear();
		}

	}
}
