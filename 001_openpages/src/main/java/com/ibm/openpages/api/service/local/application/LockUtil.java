package com.ibm.openpages.api.service.local.application;

import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.IllegalOperationException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.LockId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceLock;
import com.openpages.sdk.repository.ResourceLockedException;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceOptions;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**	Utility class for object locking
*	Context and query setting for content type subtree locking
*	
*/

public class LockUtil
{
	/**
	 * Static methods only; no instances.
	 */
	private LockUtil () {}
	
	public static void writeLockTree (ResourceId objectId, SetId setId, RepositoryService repositoryService, MetaDataService metaDataService) 
						throws OpenpagesSessionException, OpenpagesServiceException, AccessDeniedException, ContentTypeNotFoundException, ResourceNotFoundException, IllegalOperationException, ResourceLockedException
	{
		ContentTypeSummary objectType = repositoryService.getContentType(objectId);

		//Check GRCM lock subtree configuration

		String objectTypeName = objectType.getName();
		String registryKey = "/OpenPages/Applications/GRCM/Locked Objects/Lock Child Types/" + objectTypeName;
		String setting = "";
		// A per-type key wins even when its value is empty, in which case the general setting is
		// not read and no child types are locked.
		boolean keyExists = Registry.exists(registryKey);

		if (keyExists)
		{
			setting = Registry.getStringValue(registryKey, "");
		} else
		{
			// go with the general GRCM setting
			setting = Registry.getStringValue("/OpenPages/Applications/GRCM/Lock Object Types", "");
		}
					
		
		List<ContentTypeId> contentTypeIds = new ArrayList<ContentTypeId>();
		
		if (StringUtil.isGood(setting))
		{
			// The names are comma-separated and trimmed, and names that resolve to no content type
			// are skipped; an empty list still locks the object itself.
			List<String> names = StringUtil.split(setting, ",");
		
			int numNames = names.size();
			for (int i = 0; i < numNames; i++)
			{
				String name = names.get(i);
				ContentTypeId objectTypeId = metaDataService.getContentTypeId(name.trim());
				if (objectTypeId != null)
				{
					contentTypeIds.add(objectTypeId);
				}
			}
		}

		ResourceLock lock = new ResourceLock ();
		lock.setResourceId (objectId);
		lock.setType (new Integer (2));
		lock.setIsExclusive (new Boolean (false));

		//Lock the configured sub-types of the object type together with the object
		repositoryService.lockTree(setId, lock, (ArrayList)contentTypeIds);
	}

	public static void unlockTree (ResourceId objectId, SetId setId, RepositoryService repositoryService)
						throws OpenpagesSessionException, OpenpagesServiceException, AccessDeniedException, ResourceLockedException, ResourceNotFoundException 
	{
		// Locks must be loaded to find the top-level lock; ACLs and versions are not needed.
		ResourceOptions options = new ResourceOptions ();
		options.setIncludeAcls (false);
		options.setIncludeLocks (true);
		options.setRetrieveVersions (0);

		Resource object = repositoryService.getResource(objectId, options);
		//Find outermost lock on target object, that is not inherited
		ResourceLock lock = findTopLevelLock (object);
		// An object with no lock of its own is left as it is, without an error.
		if (lock == null)
			return;

		LockId lockId = lock.getLockId();
		repositoryService.unlockTree(setId, lockId);
	}

	public static void unlockAllTree (ResourceId objectId, SetId setId, RepositoryService repositoryService)
						throws OpenpagesSessionException, OpenpagesServiceException, AccessDeniedException, ResourceNotFoundException 
	{
		//Remove all locks on the tree below the object
		repositoryService.removeAllTreeLocks (setId, objectId, true);
	}
	
	/** Find topmost lock on subtree 
	 * 
	 * @param object represents the resource to analyze
	 * return the outermost lock or null if no subtree locks exist
	 */
	
	public static ResourceLock findTopLevelLock (Resource object)
	{
		ResourceLock topLock = null;
		
		// The first non-inherited lock in the order returned by getLocks is taken, so the result
		// depends on that order.
		if (object.getIsLocked())
		{
			List locks = object.getLocks();
			//Find structural lock on the top of the tree
			for (int i = 0; i < locks.size(); i++)
			{
				ResourceLock lock = (ResourceLock)locks.get(i);
				if (lock.getIsInherited())
					continue;

				topLock = lock;
				break;
			}
		}
		return topLock;
		
	}
	

}
