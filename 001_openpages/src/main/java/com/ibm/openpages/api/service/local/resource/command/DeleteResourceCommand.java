/*
 * Deletes one resource by id as a TransactionWrapper command, choosing the delete call by the kind
 * of resource. execute() takes the metadata, repository and security services from the session and
 * passes them to deleteResource. Folders go to deleteFolder. Objects whose type name marks them as
 * system objects are deleted through the default resource set along with a list of cascade-delete
 * type ids. All other objects are deleted with deleteResource. Each completed path returns true;
 * failures come out as exceptions.
 */
package com.ibm.openpages.api.service.local.resource.command;

import com.ibm.openpages.api.service.local.application.ApplicationUtils;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.common.IllegalOperationException;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.CheckOutException;
import com.openpages.sdk.repository.DeleteFailedException;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceLockedException;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.repository.SetNotFoundException;
import com.openpages.sdk.security.SecurityService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Command that deletes a resource (folder, system object or other object),
 * run within the context of the TransactionWrapper.
 */
public class DeleteResourceCommand implements TransactionWrapper.Command 
{
	
	/* Log */
	private static Log logger = LoggerFactory.getLogger(DeleteResourceCommand.class.getName());
	
	/* Data members */
	private final OpenpagesSession session;
	/**
	 * Set once in the constructor; execute() always deletes this id.
	 */
	private final ResourceId resourceToDeleteId;
	
	
	/**
	 * Default constructor
	 * 
	 * @param session OpenPages session
	 * @param resourceToDeleteId ID of the resource to delete
	 */
	public DeleteResourceCommand(OpenpagesSession session, ResourceId resourceToDeleteId) 
	{
		this.session = session;
		this.resourceToDeleteId = resourceToDeleteId;
		
	}

	/**
	 * Deletes the resource given to the constructor.
	 */
	@Override
	public void execute() throws Exception 
	{
		deleteResource(session.getMetaDataService(), 
				session.getRepositoryService(), 
				session.getSecurityService(),
				resourceToDeleteId);
	}

	/**
	 * Public and given its services as arguments, so it can run with services other than those of
	 * the stored session.
	 */
	public boolean deleteResource(
			MetaDataService metaDataService,
			RepositoryService repositoryService,
			SecurityService securityService,
			ResourceId resourceId) throws 
							IllegalOperationException,
							CacheException, 
							OpenpagesSessionException,
							OpenpagesServiceException, 
							AccessDeniedException,
							ResourceNotFoundException, 
							ResourceLockedException,
							CheckOutException, 
							ContentTypeNotFoundException,
							SetNotFoundException, 
							DeleteFailedException, Exception
	{
				// Each branch sets this to true once its delete call returns, so the method never
				// returns false.
				boolean ret = false;
				
				// Stays empty for folders; for objects it becomes the type name used in the system
				// object check.
				String objectTypeName = "";
				ResourceSummary summary = repositoryService.getResourceSummary(resourceId);
				if(summary.getIsFolder())
				{
					logger.debug("Deleting Folder Resource: " + resourceId);
					ret = deleteFolder(repositoryService, resourceId);
				}
				else
				{
					ContentTypeId contentTypeId = null;
					if(!summary.getIsFolder())
					{
						contentTypeId = summary.getContentTypeId();
						ContentTypeSummary objectType = metaDataService.getContentTypeSummary(contentTypeId);
						objectTypeName = objectType.getName();
					}
					
					if(ApplicationUtils.isSystemObject(objectTypeName))
					{
						logger.debug("Deleting System Object as cascading Delete: " + resourceId);
		                // The cascade types are read from metadata on each call; null types and
		                // types without an id are skipped.
		                List<ContentTypeSummary> cascadeDeleteObjectTypes = ApplicationUtils.getCascadeDeleteObjects(metaDataService);
		                ArrayList<ContentTypeId> cascadeDeleteObjectTypeIds = new ArrayList<ContentTypeId>(cascadeDeleteObjectTypes.size());
		                
		                for (ContentTypeSummary type : cascadeDeleteObjectTypes)
		                {
		                	if(type != null && type.getContentTypeId() != null)
		                		cascadeDeleteObjectTypeIds.add(type.getContentTypeId());
		                }
		                
		               	// The object's own type is added only if missing, so it is always in the
		               	// list and never twice. For example, cascade types [A, B] with object type
		               	// C gives [A, B, C]; with object type B it stays [A, B].
		               	if(cascadeDeleteObjectTypeIds.contains(contentTypeId) == false)
		               		cascadeDeleteObjectTypeIds.add(contentTypeId);
		                	
		                // Associated deletes run against the default resource set, which is looked
		                // up on each call.
		                SetId defaultSetId = ApplicationUtils.getDefaultResourceSet(repositoryService).getSetId();
		                repositoryService.deleteAssociatedResource(defaultSetId, resourceId, cascadeDeleteObjectTypeIds);
		                ret = true;

					}
					else
					{
						logger.debug("Deleting non-System Object: " + resourceId);
						//Non-System Object, use delete resource
						repositoryService.deleteResource(resourceId);
						ret = true;
					}
				}
				
				return ret;
	}
	
	/**
	 * Returns true whenever deleteResource returns; any failure is thrown instead.
	 */
	private boolean deleteFolder(
			RepositoryService repositoryService,
			ResourceId folderResourceId ) 
				throws 	IllegalOperationException,
						OpenpagesSessionException, 
						OpenpagesServiceException, 
						AccessDeniedException,
						ResourceLockedException, 
						CheckOutException, 
						ResourceNotFoundException
	{
		repositoryService.deleteResource(folderResourceId);
		return true;
	}
}
