package com.ibm.openpages.api.service.local.application;

import com.ibm.openpages.api.Check;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.admin.registry.RegistryException;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.common.MaxSizeLimitExceededException;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.NodeListOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNode;
import com.openpages.sdk.repository.ResourceSet;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.repository.SetNotFoundException;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.Group;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class holding application level related utilities.
 */
public final class ApplicationUtils {
    /**
     * Static utilities only; the private constructor keeps the class from being instantiated.
     */
    private ApplicationUtils() {
    }

    /**
     * Returns the default ResourceSet.
     * 
     * @param repositoryService
     * @return
     * @throws OpenpagesServiceException 
     * @throws OpenpagesSessionException 
     * @throws AccessDeniedException 
     * @throws SetNotFoundException 
     */
    public static ResourceSet getDefaultResourceSet(
        RepositoryService repositoryService) throws
        OpenpagesSessionException,
        OpenpagesServiceException,
        AccessDeniedException,
        SetNotFoundException {

        // Every set lookup in this class and in CopyGRCObjectCommand goes through this one named
        // set, so changing the name moves all of them.
        Check.checkNotNull(repositoryService, "RepositoryService argument cannot be null.");

        ResourceSet defaultResourceSet =
            repositoryService.getSet("SOX.ProjectDefault");
        return defaultResourceSet;
    }

    
    /**
     * 
     * Returns whether the object type is a system object, that is a compliance (GRC) object,
     * a business entity, an issue, an action item, a project action item, a signature or a milestone.
     * 
     * @param objectTypeName the object type name.
     * 
     * @return true if the object is system object.
     */
    public static final boolean isSystemObject(final String objectTypeName) {

        // don't waste time with extra calls
        if(!StringUtil.isGood(objectTypeName)) {
            return false;
        }

        // The compliance check runs first and reads the registry on each call, while the remaining
        // checks are plain string comparisons; evaluation stops at the first match.
        final boolean systemObject =
            isComplianceObject(objectTypeName) ||
            isBusinessEntity(objectTypeName) ||
            isIssue(objectTypeName) ||
            isActionItem(objectTypeName) ||
            isProjectActionItem(objectTypeName) ||
            isSignature(objectTypeName) ||
            isMilestone(objectTypeName);

        return systemObject;
    }

    /**
     * Returns whether the object type is a BusinessEntity.
     * 
     * @param objectTypeName
     * 
     * @return
     */
    public static boolean isBusinessEntity(
        String objectTypeName) {
        
        return "SOXBusEntity".equals(objectTypeName);
    }

    /**
     * Returns whether the object type is a Issue.
     * 
     * @param objectTypeName
     * 
     * @return
     */
    public static boolean isIssue(
        String objectTypeName) {
        
        return "SOXIssue".equals(objectTypeName);
    }

    /**
     * Returns whether the object type is a ActionItem.
     * 
     * @param objectTypeName
     * 
     * @return
     */
    public static boolean isActionItem(
        String objectTypeName) {
        
        return "SOXTask".equals(objectTypeName);
    }

    /**
     * Returns whether the object type is a ProjectActionItem.
     * 
     * @param objectTypeName
     * 
     * @return
     */
    public static boolean isProjectActionItem(
        String objectTypeName) {
        
        return "ProjectActionItem".equals(objectTypeName);
    }

    /**
     * Returns whether the object type is a Signature.
     * 
     * @param objectTypeName
     * 
     * @return
     */
    public static boolean isSignature(
        String objectTypeName) {
        
        return "SOXSignature".equals(objectTypeName);
    }

    /**
     * Returns whether the object type is a Milestone.
     * 
     * @param objectTypeName
     * 
     * @return
     */
    public static boolean isMilestone(
        String objectTypeName) {
        
        return "SOXMilestone".equals(objectTypeName);
    }

    /**
     * Returns list of cascade delete registry entry
     * 
     * @return
     */
    public static List<String> getCascadeDeleteRegistryEntry() {
        // A missing or blank registry value yields an empty list that may be unmodifiable, so
        // callers must copy it before adding entries.
        String cascadeDeleteEntry =
            Registry.getStringValue("/OpenPages/Common/Cascade Delete/Include Object Types", "");

        List<String> includeObjTypeList = getObjectTypeNamesFromRegistryVal(cascadeDeleteEntry);

        return includeObjTypeList;
    }
    
    /**
     * 
     * Getter for the list of Cascade Delete enabled object types.
     * 
     * @return 
     *            - A <code>List</code> of <code>ContentTypeSummary</code> objects containing information 
     *            regarding the object types listed in the Cascade Delete registry entry that are available.
     *
     * @throws CacheException
     *             A cache exception occurred.
     * @throws OpenpagesSessionException
     *             Attempt to acquire a session.
     * @throws OpenpagesServiceException
     *             Attempt to acquire a service.
     */
    public static final List<ContentTypeSummary> getCascadeDeleteObjects(MetaDataService metaDataService)
        throws CacheException, OpenpagesSessionException, OpenpagesServiceException
    {
        
        // get the object type names
        String cascadeDeleteEntry =
            Registry.getStringValue("/OpenPages/Common/Cascade Delete/Include Object Types", "");

        List<String> objectTypesNames = getObjectTypeNamesFromRegistryVal(cascadeDeleteEntry);
            
        int numberOfObjectTypes = objectTypesNames.size();
        // Order follows the registry value, and the result can be shorter than it because unknown
        // type names are skipped.
        final List<ContentTypeSummary> complianceObjectTypes = new ArrayList<ContentTypeSummary>(
            numberOfObjectTypes);
        for (final String name : objectTypesNames) {
            
            try {
                final ContentTypeSummary objectType = metaDataService.getContentTypeSummary(name);
                complianceObjectTypes.add(objectType);
            }
            catch (ContentTypeNotFoundException notFound) {
                // Ignore. Only return those that are available.
            }
        }
        return complianceObjectTypes;
    }
    
    /**
     * @param objectTypeName the object type name to check
     * 
     * @return true if the object is a compliance object.
     */
    public static final boolean isComplianceObject(final String objectTypeName) {
        if(!StringUtil.isGood(objectTypeName)) {
            return false;
        }

        // The registry is read on every call, so registry edits take effect without a restart of
        // this code path.
        String objectTypeList =
            Registry.getStringValue("/OpenPages/Applications/GRCM/ObjectTypes", "");
        List<String> objectTypesNames = getObjectTypeNamesFromRegistryVal(objectTypeList);
            
        boolean result = objectTypesNames.contains(objectTypeName);
        return result;
    }

    /**
     * Returns a list of object type names based on a comma separated value from registry.
     * 
     * @param objectTypeList
     * @return
     */
    private static List<String> getObjectTypeNamesFromRegistryVal(String objectTypeList) {
        
        // The empty list is immutable and shared; lists from the split are only produced when the
        // value holds text.
        List<String> objectTypesNames = Collections.emptyList();
        if(StringUtil.isGood(objectTypeList)) {
            objectTypesNames = StringUtil.split(objectTypeList, ",");
        }

        return objectTypesNames;
    }
    
    /**
     * 
     * Getter for the list of active compliance object types.
     * 
     * @return 
     *            - A <code>List</code> of <code>ContentTypeSummary</code> objects containing information 
     *            regarding all active compliance object types.
     *
     * @throws CacheException
     *             A cache exception occurred.
     * @throws OpenpagesSessionException
     *             Attempt to acquire a session.
     * @throws OpenpagesServiceException
     *             Attempt to acquire a service.
     */
    public static final List<ContentTypeSummary> getActiveComplianceObjects(MetaDataService metaDataService)
        throws CacheException, OpenpagesSessionException, OpenpagesServiceException
    {
        
        // get the object type names
        String objectTypeList = Registry.getStringValue("/OpenPages/Applications/GRCM/ObjectTypes", "");
        List<String> objectTypesNames = getObjectTypeNamesFromRegistryVal(objectTypeList);
            
        int numberOfObjectTypes = objectTypesNames.size();
        // Same skipping rule as the cascade delete lookup: names without a content type are left
        // out rather than failing the whole call.
        final List<ContentTypeSummary> complianceObjectTypes = new ArrayList<ContentTypeSummary>(numberOfObjectTypes);
        for (final String name : objectTypesNames) {
            
            try {
                final ContentTypeSummary objectType = metaDataService.getContentTypeSummary(name);
                complianceObjectTypes.add(objectType);
            }
            catch (ContentTypeNotFoundException notFound) {
                // Ignore. Only return those that are available.
            }
        }
        return complianceObjectTypes;
    }
      

    /**
     * Checks if the Self Contained Object Types have been defined .
     * @return
     */
    public static boolean hasSelfContainedObjectTypes() {
        // Only the older comma-separated key is consulted here; a non-empty security model key
        // alone does not make this return true.
        boolean hasObjectTypes = false;

        String selfContainedObjectTypes = Registry.getStringValue("/OpenPages/Common/Self Contained Object Types", "");
        if (StringUtil.isGood(selfContainedObjectTypes)) {
            hasObjectTypes = true;
        }

        return hasObjectTypes;
    }
    
    /**
     * Returns true if the object is self contained Object.
     * 
     * @param objectTypeName
     * @param metaDataService 
     * @return
     * @throws ContentTypeNotFoundException 
     * @throws OpenpagesServiceException 
     * @throws OpenpagesSessionException 
     * @throws CacheException 
     */
    public static boolean isSelfContainedObjectType(
        String objectTypeName,
        MetaDataService metaDataService) throws CacheException,
        OpenpagesSessionException,
        OpenpagesServiceException,
        ContentTypeNotFoundException {
        
        boolean selfContainedObjectType = false;

        // Called before any registry lookup, so its exceptions propagate even when a registry key
        // would have matched.
        final ContentTypeSummary objectType = metaDataService.getContentTypeSummary(objectTypeName);
        // category 8 marks a self contained object type
        if (8 == objectType.getCategoryId()) {
            selfContainedObjectType = true;
        }
        
        if(!selfContainedObjectType) {
            String securityModel = Registry.getStringValue("/OpenPages/Common/Security/Model", "");
            if(StringUtil.isGood(securityModel)) {
                
                // Entries are separated by slashes and compared exactly, without trimming, so
                // surrounding spaces prevent a match.
                String[] securityModelArray = securityModel.split("/");
                for(String selfObj : securityModelArray) {
                    if(selfObj.equals(objectTypeName)) {
                        selfContainedObjectType = true;
                        break;
                    }
                }
            }
        } 
        
        if(!selfContainedObjectType) {
            // for those still using the Self Contained Object Types registry key
            String selfContainedObjectTypes = Registry.getStringValue("/OpenPages/Common/Self Contained Object Types", "");
            if(StringUtil.isGood(selfContainedObjectTypes)) {
                // Comma-separated and also compared without trimming; this check runs only when
                // neither the category nor the security model matched.
                String[] selfContainedObjects = selfContainedObjectTypes.split(",");
                
                for (String selfObj : selfContainedObjects) {
                    if(selfObj.equals(objectTypeName)) {
                        selfContainedObjectType = true;
                        break;
                    }
                }
            }
        }

        return selfContainedObjectType;
    }
    
  
    /**
     * True whenever the security model key holds any non-blank value; its contents are not
     * inspected.
     */
    public static boolean isRoleBasedSecurityEnabled() {
        
        boolean isSeccurityEnabled = true;
        String securityModel = Registry.getStringValue("/OpenPages/Common/Security/Model", "");
        if(!StringUtil.isGood(securityModel)) {
            isSeccurityEnabled = false;
        }

        return isSeccurityEnabled;
    }
    
    /**
     * Returns the entity path of the specified resource summary.
     * 
     * @param mds
     * @param rs
     * @param target
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static String createEntityPath(MetaDataService mds, RepositoryService rs, ResourceSummary target ) throws Exception
    {
        // Segments are inserted at the front while walking upward, so the result reads top-down:
        // target entity Sub under entity Top gives "/Top/Sub".
        StringBuffer path = new StringBuffer();
        
        // see if the current node is a Business Entity and if so, add
        // its name as the beginning of a new path
        if (target.getContentTypeId( ).equals(mds.getContentTypeId("SOXBusEntity"))) {
            path.insert(0, "/"+ StringUtil.removeExtension(target.getName( )));
        }

        // get the bottom up list of nodes for this resource
        ArrayList<ResourceNode> ancestors =
            getAncestorNodes(rs, null, target.getResourceId( ), false, true);
        
        // process each node that is found
        for (ResourceNode currentNode : ancestors) {
            
            // process all parent resounrces of current resource node
            for (Resource currentResource = currentNode.getResource( ); currentResource!=null; currentResource = currentNode.getResource())
            {
                // if the current node is Business Entity, add it to beginning of Path string
                if (currentResource.getContentTypeId( ).equals(mds.getContentTypeId("SOXBusEntity"))) {
                    path.insert(0, "/"+ StringUtil.removeExtension(currentResource.getName( )));
                }
                
                // Get the next parent node
                if (currentNode.getAssociations().size() > 0) {
                    // Only the first association is followed, so the walk traces one chain of
                    // parents per ancestor branch.
                    currentNode = (ResourceNode) currentNode.getAssociations().get(0);
                }
                else {
                    break;
                }
            }
            
            // If a path was found, return it
            if (path.length( ) > 0) {
                // The first ancestor branch that yields any entity ends the search; when the
                // target is itself an entity, the path is never empty at this point.
                return path.toString( );
            }
        }

        // return the path
        return path.toString( );
    }
    
    /**
     * Get the list of ancestor nodes.
     * 
     * @param labelId
     * @param childId
     * 
     * @return the list of ancestor nodes.
     * @throws OpenpagesServiceException
     * @throws OpenpagesSessionException
     * @throws AccessDeniedException
     * @throws MaxSizeLimitExceededException
     * @throws SetNotFoundException
     */
    public static ArrayList<ResourceNode> getAncestorNodes(
        final RepositoryService repositoryService,
        final LabelId labelId,
        final ResourceId childId,
        final boolean includeProperties,
        final boolean isPrimaryOnly) throws OpenpagesServiceException,
        OpenpagesSessionException,
        AccessDeniedException,
        MaxSizeLimitExceededException,
        SetNotFoundException {

        // Ancestors are always resolved in the default resource set, whatever set the child was
        // read from.
        final SetId setId = ApplicationUtils.getDefaultResourceSet(repositoryService).getSetId();

        final NodeListOptions listOptions = new NodeListOptions();
        // Bottom-up listing makes the returned node's associations its parents, not its children.
        listOptions.setBottomUp();
        listOptions.setIncludeCustomProperties(includeProperties);
        listOptions.setIncludePrimaryOnly(isPrimaryOnly);

        // A null label leaves the options without a label filter.
        if (labelId != null) {
            listOptions.setLabelId(labelId);
        }

        final ResourceNode childNode = repositoryService.getNodes(setId, childId, listOptions);

        ArrayList<ResourceNode> ancestorList = new ArrayList<ResourceNode>();

        // An empty list, not null, is returned when the child node is not found.
        if (childNode != null) {
            ancestorList = childNode.getAssociations();
        }

        return ancestorList;
    }
    
    public static boolean doesUserHaveSignaturePermission(ActorId userId, String objectTypeName, SecurityService securityService) throws OpenpagesSessionException, OpenpagesServiceException{
		List<String> groupNameList = getSignatureUserGroups( objectTypeName );
		
		// With no groups configured for the type, no user has permission.
		if( groupNameList!=null && groupNameList.size( )>0 ) {
		    for(String groupName : groupNameList) {
		    	
		    	try {
				    // Names are trimmed because the registry list may hold spaces after commas;
				    // other service exceptions still propagate.
				    Group group = securityService.getGroup(groupName.trim( ));
				    if(group.isMember(userId)) {
				    	return true;
				    }
				}
                catch (ActorNotFoundException e) {
                    // unknown group, check the next one
                }
			}
		}
		
		return false;
    }
    
    public static List<String> getSignatureUserGroups(String objectTypeName)
    {
        // One key per object type, so a null type name reads a key ending in "null".
        String key = "/OpenPages/Applications/GRCM/Signature/Permission/" + objectTypeName;
        String groupList = Registry.getStringValue(key, "");
        groupList = groupList.trim();
    
        if (!StringUtil.isGood(groupList)) {
            // Returns null rather than an empty list when nothing is configured, so callers must
            // check for null.
            return null;
        }
    
        return StringUtil.split(groupList, ",");
    }

    /**
     * Checks if a given child object can be associated with a pre-existing locked parent object. User can associate the 
     * locked parent with the child object type only of the child object type is defined in "Allowed Association"  registry key.
     * @param childObjectType 
     * @param parentObjectType 
     * @return true if can associate child object type with locked parent object 
     * @throws RegistryException 
     * @throws OpenpagesSessionException 
     * @throws OpenpagesServiceException 
     * 
     * 
     */
    public static boolean canAssociateWithLockedObject(final String childObjectType, final String parentObjectType) throws OpenpagesServiceException, OpenpagesSessionException, RegistryException
    {
        // Each parent type has its own key; an unset key means no child type may be associated
        // with a locked parent of that type.
        final String lockAssociate = Registry.getStringValue("/OpenPages/Applications/GRCM/Locked Objects/Allowed Associations/"+parentObjectType, "");
        boolean allowLockAssociation = false;

        if (StringUtil.isGood( lockAssociate )){
            final List<String> objectTypes = getObjectTypeNamesFromRegistryVal(lockAssociate);
            for (final String objectType: objectTypes){
                // Entries are trimmed before comparing; the child type must be non-null whenever
                // the key holds a value.
                if (childObjectType.equals(objectType.trim( ))) {
                    allowLockAssociation = true;
                    break;
                }
            }
        }
        return allowLockAssociation;
    }
	
}
