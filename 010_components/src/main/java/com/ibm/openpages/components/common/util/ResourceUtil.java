package com.ibm.openpages.components.common.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.api.service.local.resource.process.AssociateResourceProcess;
import com.ibm.openpages.api.service.local.resource.process.AssociateResourceProcessOptions;
import com.ibm.openpages.components.questionnaire.Attachment;
import com.ibm.openpages.components.rest.RestConstants;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.classifier.ClassifierConfigService;
import com.openpages.apps.common.fielddependency.FieldDependencyUtil;
import com.openpages.apps.common.objectprofile.ObjectDraftUtil;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.apps.common.user.UserClient;
import com.openpages.apps.common.util.BundlePropertyUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.InvalidStateException;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.service.object.CreateObjectOptions;
import com.openpages.apps.service.object.ObjectService;
import com.openpages.apps.service.signature.CreateSignatureOptions;
import com.openpages.apps.service.signature.SignatureService;
import com.openpages.apps.service.util.ObjectProfileViewUtil;
import com.openpages.apps.session.OPAppSession;
import com.openpages.apps.sosa.filter.FilterUtil;
import com.openpages.aurora.util.ArgumentList;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.ProfileNotFoundException;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.admin.registry.RegistryException;
import com.openpages.sdk.application.repository.ObjectSW;
import com.openpages.sdk.application.util.ObjectUtil;
import com.openpages.sdk.common.NotUpToDateException;
import com.openpages.sdk.common.ObjectNotFoundException;
import com.openpages.sdk.common.OpenpagesRuntimeException;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.NodeListOptions;
import com.openpages.sdk.repository.ObjectTypePagingOptions;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNode;
import com.openpages.sdk.repository.ResourceOptions;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.repository.Version;
import com.openpages.sdk.search.Condition;
import com.openpages.sdk.search.ConditionGroup;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.QueryDefinitionListOptions;
import com.openpages.sdk.search.QuerySortOrder;
import com.openpages.sdk.search.SearchService;
import com.openpages.sdk.search.SimpleCondition;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.SecurityCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpStatus;
import org.springframework.web.multipart.MultipartFile;

/**
 * Provides various methods related to the {@link Resource} object. For more
 * information about the {@link Resource} class, see the OpenPages SDK
 * documentation.
 */
public class ResourceUtil {
	/**
	 * Passing this value switches off the result limit and the too-many-results check. Any other
	 * value, including 0, turns them on.
	 */
	private static final int IGNORE_MAX_RESULTS = -1;
	
	/**
	 * Returns the list of child objects for the specified ResourceId, that match the specified PropertyTypeId list.
	 * 
	 * @param resourceId
	 *            The resource id of the parent for which you want a list of
	 *            associations.
	 * @param childContentTypeId
	 *            The content type id for which you want to see an association
	 *            list.
	 * @param propsToReturn
	 *            List of properties that you want to fetch when execute the search.
	 * @param request
	 * @throws Exception
	 */
	public static List<Resource> getAssociations(ResourceId resourceId,
			ContentTypeId childContentTypeId, ArrayList<PropertyTypeId> propsToReturn,
			HttpServletRequest request) throws Exception {
		List<Resource> resources = new ArrayList<Resource>();
		RepositoryService repositoryService = HttpContext.getRepositoryService(request);
		ContentTypeId parentContentTypeId = repositoryService.getResource(resourceId).getContentTypeId();
		LabelId reportingPeriodId = new LabelId(-1L);
		boolean isTopDown = true;
		ObjectTypePagingOptions pagingOptions = null;
		OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		// Paging options are null here and the search runs top-down. This method does not walk
		// levels itself, unlike getAssociations2.
		resources = FindResourcesHelper.getAssociatedObjects(resourceId,parentContentTypeId,
										childContentTypeId,
										reportingPeriodId, isTopDown,propsToReturn,
										pagingOptions,session);
		return resources;
	}	
	public static List<Resource> getAssociations2(ResourceId resourceId,
			ContentTypeId childContentTypeId, 
			HttpServletRequest request) throws Exception {
		List<Resource> resources = new ArrayList<Resource>();
		populateAssociationList(resourceId, childContentTypeId, resources, request); 
		return resources;
	}
	private static void populateAssociationList(ResourceId resourceId,
			ContentTypeId childContentTypeId, List<Resource> resources, HttpServletRequest request) throws Exception {
		RepositoryService repositoryService = HttpContext.getRepositoryService(request);
		// Nodes are always read from the set named "SOX.ProjectDefault", down to 10 levels,
		// top-down.
		SetId setId = repositoryService.getSet("SOX.ProjectDefault").getSetId();
		int level = 10;
		NodeListOptions options = new NodeListOptions();
        options.setIncludePrimaryOnly(true);
        options.setIncludeCustomProperties(false);
        options.setShowLocks(true);
        options.setTopDown(); 
		ResourceNode resourceNode = repositoryService.getNodes(setId, resourceId, level,options);
		List<ResourceNode> associations = resourceNode.getAssociations();
		for (ResourceNode child : associations) {
			Resource childResource = child.getResource();
			
			// Every association is searched recursively, whether it matched or not, so matches are
			// found at any depth below non-matching types. Nothing tracks visited nodes, so a node
			// reached by more than one path is added once per path.
			if (childResource.getContentTypeId().getId() == childContentTypeId.getId()) {
				// The node was loaded with primary properties only and no custom properties, so
				// the full resource is fetched again before it is returned.
				Resource resource = repositoryService.getResource(childResource.getResourceId());
				resources.add(resource);
			}
			populateAssociationList(childResource.getResourceId(),childContentTypeId, resources, request);
		}
	}	
	/**
	 * 
	 * @param request
	 *            The HTTPServlet request itself.
	 * @param reportingPeriodId
	 *            Reportibg Period selected in the time context.
	 * @param profileId
	 *            Profile identifier for the profile in use.
	 * @param childViewId
	 *            The id of the child view you wish to fetch the children of. If
	 *            this value is null, an empty list will be returned.
	 * @param parentContentTypeId
	 *            The coontent type id of the first parent.
	 * @param ids
	 *            The parent resource ids whose children you wish to fetch.
	 * @return resources The list of child resources
	 * @throws Exception
	 */
	public static List<Resource> retrieveChildObjects(
			HttpServletRequest request, LabelId reportingPeriodId,
			ObjectProfileId profileId, ProfileViewId childViewId,
			ContentTypeId parentContentTypeId, ResourceId... ids)
			throws Exception
	{
		return retrieveChildObjects(request, reportingPeriodId, profileId, 
				childViewId, parentContentTypeId, IGNORE_MAX_RESULTS, ids);
	}
	
/**
 * 
 * @param request
 *            The HTTPServlet request itself.
 * @param reportingPeriodId
 *            Reportibg Period selected in the time context.
 * @param profileId
 *            Profile identifier for the profile in use.
 * @param childViewId
 *            The id of the child view you wish to fetch the children of. If
 *            this value is null, an empty list will be returned.
 * @param parentContentTypeId
 *            The coontent type id of the first parent.
 * @param maxResults
 *            The maximum number of results allowed, or -1 for no limit.
 * @param ids
 *            The parent resource ids whose children you wish to fetch.
 * @return resources The list of child resources
 * @throws Exception
 *             Thrown when more results than maxResults are found.
 */
public static List<Resource> retrieveChildObjects(
		HttpServletRequest request, LabelId reportingPeriodId,
		ObjectProfileId profileId, ProfileViewId childViewId,
		ContentTypeId parentContentTypeId, int maxResults, ResourceId... ids)
		throws Exception
{
	List<Resource> resources = new ArrayList<Resource>();
	RepositoryService repositoryService = HttpContext.getRepositoryService(request);	
	
	HierFindResourceOptions hierOptions;
	// A null view runs no query and returns the empty list.
	if(childViewId != null)
	{	hierOptions = buildChildFindResourceOptions(request, reportingPeriodId, profileId, childViewId, parentContentTypeId, ids);
	
		if(maxResults != IGNORE_MAX_RESULTS)
		{	// total count needs to be turned on to test if too many returned
			hierOptions.setIncludeTotalCount(true);
			// A non-positive limit is still sent as 1 so the query stays small; the check below
			// compares against the original maxResults. With maxResults 0, any single hit makes
			// the check throw.
			hierOptions.setMaxResults((maxResults > 0)?maxResults:1);
		}
		
		resources = repositoryService.findResources(hierOptions);
		
		if(maxResults != IGNORE_MAX_RESULTS)
		{	if(((FindResourceList) resources).getTotalResultCount() > maxResults)
			{	throw new InvalidStateException(-50541);
			}
		}	
	}
	return resources;
}

public static Map<ResourceId, Integer> retrieveChildObjectCounts(
		HttpServletRequest request, LabelId reportingPeriodId,
		ObjectProfileId profileId, ProfileViewId childViewId,
		ContentTypeId parentContentTypeId, ResourceId... ids)
		throws Exception
	{
		RepositoryService repositoryService = HttpContext.getRepositoryService(request);
		// A null view returns null rather than an empty map.
		Map<ResourceId, Integer> scopeCounts = null;
		
		HierFindResourceOptions hierOptions;
		if(childViewId != null){
			hierOptions = buildChildFindResourceOptions(request, reportingPeriodId, profileId, childViewId, parentContentTypeId, ids);
			// Only per-scope counts are requested, keyed by each parent id passed in ids.
			hierOptions.setReturnOnlyCounts(true);
			hierOptions.setIncludeTotalCount(true);
					
			List<Resource> resources = repositoryService.findResources(hierOptions);
			FindResourceList resourceList = (FindResourceList) resources;
			scopeCounts = resourceList.getScopedCounts();
		}
		return scopeCounts;
	}
	
	public static HierFindResourceOptions buildChildFindResourceOptions(
			HttpServletRequest request, LabelId reportingPeriodId,
			ObjectProfileId profileId, ProfileViewId childViewId,
			ContentTypeId parentContentTypeId, ResourceId... ids) throws Exception
	{
		OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		AdminService adminService = HttpContext.getAdminService(request);
		HierFindResourceOptions hierOptions = new HierFindResourceOptions();

		if (childViewId != null)
	    {  IProfileView childView = ObjectProfileViewUtil.getView(childViewId , profileId, session);
		   hierOptions.setIsTopDown(true);
		   hierOptions.setIncludeCustomProperties(true);
		   hierOptions.setIncludeLocks(true);
		   hierOptions.setIncludeACLs(true);
		   hierOptions.setLabelId(reportingPeriodId);
		   hierOptions.setCheckAclFor(1);
		  
		   ProfileObjectType objectType = adminService.getObjectProfileObjectType(profileId, childView.getObjectTypeId());
		   
		   List<PropertyTypeId> returnProperties = new ArrayList<PropertyTypeId>(); 
		   // Only the keys are used, so the field order from the profile is not kept in the return
		   // properties.
		   Map<PropertyTypeId,ProfileFieldOrder> propsToReturn = ObjectProfileUtil.getViewAndControllerPropertyTypeIds(request, profileId, childViewId);
		   for(PropertyTypeId key : propsToReturn.keySet())
		   { returnProperties.add(key);
		   }
		   hierOptions.setReturnProperties(returnProperties);
		   hierOptions.setIsMaterializeLargeText(true);
		   		   
		   hierOptions.setReturnType(objectType.getContentTypeId());
		   // Total count is off by default here. Callers that need it, such as
		   // retrieveChildObjects with a limit and retrieveChildObjectCounts, must enable it after
		   // this method returns.
		   hierOptions.setIncludeTotalCount(false);
		   hierOptions.setScopeResourceIds(ids);  
		   ContentTypeCriteria rootCTC = new ContentTypeCriteria(parentContentTypeId);
	       hierOptions.addCriteria(rootCTC);
	   
	       QueryDefinitionListOptions qdOptions = new QueryDefinitionListOptions();
	       qdOptions.setProfileViewId(childViewId);
	  
	       SearchService srchService = HttpContext.getSearchService(request);
	       List<QueryDefinition> qdList = srchService.getQueryDefinitions(qdOptions);
	    
	       // Only the first query definition bound to the view is used. Its criteria are added,
	       // and each condition is then resolved against the current user's actor and the profile.
	       if (qdList!=null && qdList.size()>0)
	       { HierFindResourceOptions qdHierOptions = (HierFindResourceOptions)qdList.get(0).getOptions();
	         for (ContentTypeCriteria ctc : qdHierOptions.getCriteriaList()) 
	         { hierOptions.addCriteria(ctc);

	           String userName = session.getInfo().getUserName();
	           Actor actor = session.getSecurityService().getActor(userName);
	           for (Condition condition : ctc.getConditions())
	           { FilterUtil.dealWithConditions(condition, ctc.getContentTypeId(),
	        		   						   actor, profileId,
	        		   						   HttpContext.getAdminService(request));
	           }

	         }
	       }
		   List<ContentTypeCriteria> pathCriteriaList = buildPathCriteriaList(childView);
		   for(ContentTypeCriteria pathCTC : pathCriteriaList)
		   {	// only add path criteria whose content type is not already present
			   // Criteria already added from the query definition or the root type win. A path
			   // criteria is added only for a type not yet present.
			   List<ContentTypeCriteria> ctcList = hierOptions.getCriteriaList();
			   boolean addCTC = true;
			   for(ContentTypeCriteria ctc : ctcList)
			   {	if(pathCTC.getContentTypeId().equals(ctc.getContentTypeId()))
				   {	addCTC = false;
					   break;
				   }
			   }
			   if(addCTC)
			   {	if(pathCTC.getContentTypeId().equals(hierOptions.getReturnType()))
				   { pathCTC.setRecurseContentType(false);
				   }
				   hierOptions.addCriteria(pathCTC);
			   }
		   }
		   
		  List<QuerySortOrder> sortOrders = getSortOrders(objectType.getContentTypeId(), request);
		  
		  // The request's sortBy takes precedence over the view's stored order. getSortOrders
		  // returns null only when sortBy is absent. If sortBy is present but no key matches this
		  // type, it returns an empty list, so the view default is skipped and no sort is applied.
		  if(sortOrders == null)
		  {	  String orderList = childView.getExtendedAttribute(IProfileView.AttributeType.SORT_ORDER);
			  if(orderList != null)
			  {	  String orders[] = orderList.split(",");
				  for(String order : orders)
				  { String orderComponents[] = order.split(":");
				    if(orderComponents.length == 2)
				    { hierOptions.addSortOrder(new QuerySortOrder(objectType.getContentTypeId(), 
						   		new PropertyTypeId(new Integer(orderComponents[0]).intValue()),
						   		new Integer(orderComponents[1]).intValue() + 1));
				    }
				  }
			  }
		  }
		  else
		  {	  // sort order taken from the request
		  	hierOptions.setSortOrders(sortOrders);
		  }
		}
		return hierOptions;
	}
	
	private static List<ContentTypeCriteria> buildPathCriteriaList(IProfileView view)
	{	Map<ContentTypeId, ContentTypeCriteria> ctcMap = new HashMap<ContentTypeId, ContentTypeCriteria>();
		String pathList = com.openpages.apps.service.util.ObjectProfileUtil.getObjectTypePaths(view);
		if(pathList != null)
		{	// if there is a non-null pathList value
			// Paths are comma-separated, and each path is a "/"-separated chain of type ids. Each
			// type gets one criteria, shared across paths, and each criteria collects the type
			// before it in every path as a parent. For example, "1/2/3,1/4/3" gives type 3 the
			// parents 2 and 4. Non-numeric ids throw NumberFormatException.
			String paths[] = pathList.split(",");
			for (String path : paths)
			{	// each path lists id values of object types separated by "/" symbol
				String ctStrs[] = path.split("/");
				ContentTypeId parentId = null;
				for (String ctStr : ctStrs)
				{	ContentTypeId ctId = new ContentTypeId(new Integer(ctStr).intValue());
					ContentTypeCriteria newCriteria = ctcMap.get(ctId);
					if(newCriteria == null)
					{	newCriteria = new ContentTypeCriteria(ctId);
						ctcMap.put(ctId, newCriteria);
					}
					if((parentId != null) && (!newCriteria.getParentAssociations().contains(parentId)))
					{	newCriteria.addParentAssociation(parentId);
					}
					parentId = ctId;
				}
			}	
		}
		// The list order follows the HashMap, not the order of the path text.
		return new ArrayList<ContentTypeCriteria>(ctcMap.values());
	}
	
	/**
	 * Utility method to parse the list of sort order parameters in the input
	 * request. An example input value for sortBy looks like this:
	 * 
	 * sortBy=-245.23,521.23
	 * 
	 * @param contentTypeId
	 *            The content type id for which you want to see an association
	 *            list.
	 * @param request
	 * @return
	 */
	public static List<QuerySortOrder> getSortOrders(
			ContentTypeId contentTypeId, HttpServletRequest request)
	{
		List<QuerySortOrder> querySortOrderList = null;
		
		String parameter = request.getParameter("sortBy");
		
		if(parameter != null)
		{
			querySortOrderList = new ArrayList<QuerySortOrder>();
			
			// Each key is "propertyId.contentTypeId", and a minus sign means descending. For type
			// 23, "-245.23,521.23" gives property 245 with order 2, then 521 with order 1. Keys
			// for another type, keys with value 0, and keys without exactly one dot are dropped.
			// Non-numeric parts throw NumberFormatException.
			String sortKeys[] = parameter.split(",");
			for(String sortKey : sortKeys)
			{
				String sortArray[] = sortKey.split("\\.");		
				
				if(sortArray.length == 2)
				{	int sortValue = Integer.parseInt(sortArray[0]);
					int sortObj = Integer.parseInt(sortArray[1]);
					// sortValue and sortObj must be parsed as integers
					// if there is no sort order take it from the view itself
					// if the objectId in the sortKey and the contentTypeId match
					// then parse the sortObjectIds and build the QuerySortOrder objects
					// with the proper sort direction
					if((sortValue != 0) && (contentTypeId.getId() == sortObj))
					{
						PropertyTypeId propertyTypeId = new PropertyTypeId(Math.abs(sortValue));
						int sortOrder = (sortValue > 0) ? 1 : 2; 
						QuerySortOrder querySortOrder = new QuerySortOrder(contentTypeId,
								propertyTypeId, sortOrder);
						querySortOrderList.add(querySortOrder);						
					}  
				}
			}
			// The result is null only when sortBy is absent. When sortBy is present, an empty list
			// is possible, and callers treat that differently from null.
			return querySortOrderList;									
		}		
		else
		{
			return querySortOrderList;
		}
	}
	
	
	public static void checkForUpToDate(RepositoryService repositoryService,
			Date clientLastModifiedDate, ResourceSummary summary) throws Exception {
		// Optimistic concurrency can be switched off in the registry, and it is on by default. A
		// null client date also skips the check, so callers that send no date are never rejected.
		boolean isEnabled = Registry.getBooleanValue("/OpenPages/Common/Optimistic Concurrency Enabled", true);
		if (!isEnabled) {
			return;
		}
		if (clientLastModifiedDate == null) {
			return;
		}
		
		Date lastModifiedDate = summary.getModifyDate();
		// Only a strictly later server date fails. Equal timestamps pass.
		if (lastModifiedDate.after(clientLastModifiedDate)) {
            ArgumentList params = new ArgumentList(new Object[]{summary.getName(false), SecurityCache.getUser(summary.getModifiedById()).getName(), summary.getResourceId()});        		       		

			throw new NotUpToDateException(-20, params);
		}
	}
	
	public static Resource createObject(HttpServletRequest request, HttpServletResponse response, 
			com.openpages.apps.common.classifier.ClassifierConfigService classifierConfigService,  
			boolean saveAsDraft, String createFromObjectId, String viewName, 
			String inputJSON, MultipartFile file, boolean autoRenameFile)	throws Exception {
		try {
			MetaDataService ms = (MetaDataService) HttpContext.getMetadataService(request);
			RepositoryService rs = (RepositoryService) HttpContext.getRepositoryService(request);
			OPAppSession session = HttpContext.getOpenpagesSession(request);
			
	        JSONObject jsonObject = (JSONObject) JSONObject.parse(inputJSON);
	        List<Bundle> bundles = null;
	        Map<String, Boolean> changedIds = ObjectConverter.getChangedIdMap(jsonObject);	// determine what fields the user actually changed.

	        Map<String, Object> fieldValues = new HashMap<String, Object>();	// holds all field values and are used to build the Bundles
	        Map<String, Boolean> updateDirectly = new HashMap<String, Boolean>();	// tracks which fields are updated directly
	        Set<String> fieldIds = new HashSet<String>();	// holds all field ids and are used to build the Bundles
	        fieldValues.putAll(jsonObject);
	        fieldIds.addAll(jsonObject.keySet());

	        // contentTypeId must arrive as a JSON string. A JSON number fails the String cast and
	        // is reported as 400.
	        ContentTypeId contentTypeId = new ContentTypeId(Long.parseLong((String) jsonObject.get(RestConstants.ATTR_CONTENT_TYPE_ID)));			
	        ContentType contentType = ms.getContentType(contentTypeId);
	        String contentTypeName = contentType.getName();

	    	Resource createFromResource = null;
	        // The source object is loaded only when both a view name and a numeric source id are
	        // given. Fields outside that view are then copied from it.
	        if (StringUtil.isGood(viewName) && StringUtil.isInteger(createFromObjectId)) {
	        	// Load the source object so that values not in the view can be preserved.
	        	ResourceOptions resourceOptions = new ResourceOptions();
	        	resourceOptions.setRetrieveLargeTextData(true);
	        	createFromResource =  ResourceClient.getResource(new ResourceId(Long.parseLong(createFromObjectId)), resourceOptions, request);
	        }

	    	CreateObjectOptions createOptions = null;
	    	// The same "SOXSignature" test is repeated when creating. The two must agree, because
	    	// the create step casts the options to CreateSignatureOptions.
	    	if (contentTypeName.equals("SOXSignature")) {
		    	createOptions = new CreateSignatureOptions();
		    } else {
		    	createOptions = new CreateObjectOptions();
		    }
	    	createOptions.setRetryIfDuplicate(true);

	        // Peel off the system fields and set their property type as direct fields.
			PropertyTypeId nameTypeId = (PropertyTypeId) ms.getPropertyTypeId(
					ms.getBundleTypeId("System Fields"), "Name");
			String nameValue = (String) jsonObject.get(
					CommonUtil.buildFieldId(nameTypeId, contentTypeId));

	        PropertyTypeId descTypeId = (PropertyTypeId) ms.getPropertyTypeId(
	        		ms.getBundleTypeId("System Fields"), "Description");
	        String descriptionValue = (String) jsonObject.get(
	        		CommonUtil.buildFieldId(descTypeId, contentTypeId));
	        // The description and comment taken from the JSON are set first.
	        // prepareValuesFromResourceNotInView runs later and overwrites them when those fields
	        // are not in the view, so this order must stay.
	        createOptions.setDescription(descriptionValue);

			PropertyTypeId commentTypeId = (PropertyTypeId) ms.getPropertyTypeId(
					ms.getBundleTypeId("System Fields"), "Comment");
			String commentValue = (String) jsonObject.get(
					CommonUtil.buildFieldId(commentTypeId, contentTypeId));	        
			createOptions.setComment(commentValue);	
			
	        if (createFromResource != null) {
	        	prepareValuesFromResourceNotInView(createFromResource, createOptions, viewName, 
	        				fieldIds, fieldValues, changedIds, updateDirectly, request, ms);
	        }

	        // This code allows for more than 1 parent to be added along with the create call. 
	        String parent = null;
	        // "parent" may be a single id string or an array. The first array element becomes the
	        // primary parent, and the rest become additional parents. Each one is loaded and its
	        // id taken from the loaded resource. An empty array leaves the object without a
	        // parent.
	        if (jsonObject.get(RestConstants.ATTR_PARENT) instanceof JSONArray) {
		        JSONArray parents = ((JSONArray) jsonObject.get(RestConstants.ATTR_PARENT));
		        if (parents.size() > 0) {
			        parent = (String)parents.get(0);
			        if (parents.size() > 1) {
			        	ResourceId[] additionalParents = new ResourceId[parents.size()-1];
			        	for (int i=1; i<parents.size(); i++) {
			        		Resource additionalParentResource = rs.getResource(new ResourceId(Long.parseLong((String) parents.get(i))));
			        		additionalParents[i-1] = additionalParentResource.getResourceId();
			        	}
			        	createOptions.setAdditionalParentObjectIds(additionalParents);
			        }
		        }
	        } else {
	        	parent = (String) jsonObject.get(RestConstants.ATTR_PARENT);
	        }
	        ResourceId defaultFolderId = null;
	    	ResourceSummary defaultFolder = null;
	        if (parent != null) {
		        Resource parentResource = rs.getResource(new ResourceId(Long.parseLong(parent)));
		        createOptions.setParentObjectId(parentResource.getResourceId());
		        // The default folder is derived from the parent and the new type, and the
		        // uniqueness check for an uploaded file runs in this folder.
		        defaultFolderId = ObjectUtil.determineDefaultFolderSummary(
		        			contentTypeId, parentResource.getContentTypeId(), parentResource, true, session);
		    	defaultFolder = rs.getResourceSummary(defaultFolderId);
		    	createOptions.setFolderFullPath(defaultFolder.getFullPath());
	        }

	        // Attach the uploaded file contents.
			if (file != null) {
				// With no parent, the file name is checked against the type's root folder. No
				// folder path is set on the create options in that case.
				if (defaultFolderId == null) {
					ContentTypeSummary objectTypeSummary = 
							ms.getContentTypeSummary(contentTypeId);
			    	defaultFolderId = objectTypeSummary.getRootFolderId();
			    	defaultFolder = rs.getResourceSummary(defaultFolderId);
				}
		    	// The original name is trimmed before any renaming, so " a.pdf" and "a.pdf" are
		    	// treated as the same name.
		    	String filename = file.getOriginalFilename().trim();
				filename = autoRenameFile? determineUniqueFilename(filename, defaultFolder, contentTypeId, request):filename;
				createOptions.setFileInfo(filename, file.getContentType(), file.getSize(), file.getInputStream());
			}

			JSONArray children = ((JSONArray) jsonObject.get(RestConstants.ATTR_CHILDREN));
			ResourceId[] childIds = null;
			boolean associateWithLRPF = false;
			if ((children != null) && (children.size() > 0)) {
				childIds = new ResourceId[children.size()];
				for (int i=0; i<children.size(); i++) {
	        		Resource childResource = rs.getResource(new ResourceId(Long.parseLong((String) children.get(i))));
	        		childIds[i] = childResource.getResourceId();
				}	
				
				// Up to the registry limit (default 250), children are linked in the create call
				// itself. Above it they are left out of the create and linked afterwards by a
				// background process. For example, 300 children means the object is created with
				// none, and the process is launched after.
				if (children.size() <= Registry.getIntValue("/OpenPages/Applications/Common/Configuration/Max Child Associations Interactive", 250)) {
					createOptions.setChildObjectIds(childIds);
				} else {
					associateWithLRPF = true;	
				}
			}

			// Build up the bundles array to pass into the create method.
			 // Retrieve a blank bundle objects with the content type ID.
			List<Bundle> defaultBundles = BundlePropertyUtil.createBundles(ms.getAssociatedBundleTypeList(contentTypeId));
			// Add the values from the field widgets 
			bundles = ObjectConverter.buildBundleList(fieldIds, changedIds, updateDirectly, fieldValues, viewName, defaultBundles, request, classifierConfigService, contentTypeId);
			
			// Set the draft property when the profile defines it.
			if (ObjectDraftUtil.isDraftPropertyInProfile(contentType.getName(), request)) {
				ObjectDraftUtil.updateDraftPropertyValue(request, saveAsDraft, bundles);
			}
			// Field dependencies are checked only for a final save. Drafts may be incomplete.
			if (!saveAsDraft) {			
				FieldDependencyUtil.validateFieldDependencies(bundles, contentTypeId,  request);
			}

	        Resource newRes = null;
			if (contentTypeName.equals("SOXSignature")) {
				SignatureService ss = 
	        		HttpContext.getSignatureService(request);			
				newRes = ss.create((CreateSignatureOptions) createOptions, bundles, createOptions.getParentObjectId());
			} else {
				ObjectService os = HttpContext.getObjectService(request);
				newRes = os.create(nameValue, bundles, contentType.getName(), createOptions);
			}
			
			// The children were already loaded and collected above. Here they are linked to the
			// new object by a launched process instead of inside the create call.
			if (associateWithLRPF){
		      OpenpagesSession api_session = HttpContext.getOpenpagesSession(request);
		      SetId setId = ObjectSW.getSetId(api_session);
			  AssociateResourceProcess associateLRPF = new AssociateResourceProcess(setId, newRes.getResourceId(), Arrays.asList(childIds), new AssociateResourceProcessOptions(), session);																
			  AdminService adminService = HttpContext.getAdminService(request);
			  adminService.launchProcess(associateLRPF);																				
				
			}
			
			return newRes;
	        
		} catch (OpenpagesRuntimeException e) {
			response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
			
			throw e;
		} catch (Exception e) {
			response.setStatus(HttpStatus.BAD_REQUEST.value());
						
			throw e;
		}
	}

	
	
	/*
	 * Retrieves property values NOT in the view definition and adds/overwrites the fieldValues with them.
	 */
	private static void prepareValuesFromResourceNotInView(Resource resource, CreateObjectOptions createOptions, String viewName, 
				Set<String> fieldIds, Map<String, Object> fieldValues, Map<String, Boolean> changedIds, 
				Map<String, Boolean> updateDirectly, HttpServletRequest request, MetaDataService ms) throws OpenpagesServiceException, OpenpagesSessionException, ProfileNotFoundException, RegistryException, ActorNotFoundException, Exception, ObjectNotFoundException {
	    Version version = resource.getLatestVersion();
	    List<Bundle> bundles = version.getBundles();
	    
		ObjectProfileId profileId = AdminClient.getObjectProfile(request).getObjectProfileId();
		ObjectProfile objectProfile = ObjectProfileCache.getProfile(profileId);
		ProfileObjectType profileObjectType = objectProfile.getObjectType(resource.getContentTypeId());
		
		IProfileView fieldView = ViewUtil.getView(viewName, profileObjectType, request);
		ProfileViewId profileViewId = fieldView.getViewId();
		Map<PropertyTypeId,ProfileFieldOrder> propertyTypeIds = ObjectProfileUtil.getViewAndControllerPropertyTypeIds(request, profileId, profileViewId);
		// Go through all Bundles looking for Properties that are NOT defined on the defined view.
		// Will have to "special case" the Description and Comment field.
		for (int i=0; i<bundles.size(); i++) {
			Bundle bundle = bundles.get(i);
			for (Property property : bundle.getProperties()) {
				PropertyType propertyType = property.getPropertyType();
				// Only fields outside the view are copied. Null values are skipped. Copied values
				// are marked as changed and direct so they replace whatever the JSON held for the
				// same field id.
				if (!ObjectConverter.isPropertyIncluded(propertyType.getPropertyTypeId(), propertyTypeIds)) {
					String fieldId = CommonUtil.buildFieldId(propertyType.getPropertyTypeId(), resource.getContentTypeId());
					Object valueObject = property.getValue();
					if (valueObject instanceof Bundle) {
						// Nested bundles are appended so their properties are processed as well.
						bundles.add((Bundle) valueObject);
					} else if (valueObject != null) {
						fieldValues.put(fieldId, valueObject);
						fieldIds.add(fieldId);
						changedIds.put(fieldId, true);
						updateDirectly.put(fieldId, true);
					}
				}
			}
		}
        PropertyTypeId descTypeId = (PropertyTypeId) ms.getPropertyTypeId(
        		ms.getBundleTypeId("System Fields"), "Description");
        // Description and comment are taken from the source only when the view does not show them.
        // The comment comes from the source's latest version.
        if (!ObjectConverter.isPropertyIncluded(descTypeId, propertyTypeIds)) {
			createOptions.setDescription(resource.getDescription());
		}
        PropertyTypeId commentTypeId = (PropertyTypeId) ms.getPropertyTypeId(
				ms.getBundleTypeId("System Fields"), "Comment");
		if (!ObjectConverter.isPropertyIncluded(commentTypeId, propertyTypeIds)) {
			createOptions.setComment(resource.getLatestVersion().getComment());
		}
	}
	
	
	/**
	 * Get the SOXDocument content type.
	 * @param request
	 * @return
	 * @throws OpenpagesServiceException
	 * @throws OpenpagesSessionException
	 * @throws ContentTypeNotFoundException
	 */
	public static ContentType getContentTypeForAttachments(
			HttpServletRequest request) throws OpenpagesServiceException,
			OpenpagesSessionException, ContentTypeNotFoundException {
		MetaDataService metadataService = HttpContext.getMetadataService(request);
	    return (ContentType) metadataService.getContentType("SOXDocument");
	}


	/**
	 * Create an attachment object (SOXDocument) and return its resource.  
	 * @param assessmentId
	 * @param modelData
	 * @param response
	 * @param request
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public static Resource createAttachmentObject(long assessmentId,
			Map<String, Object> modelData, HttpServletResponse response, HttpServletRequest request, MultipartFile file) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		ContentTypeId contentTypeId = getContentTypeForAttachments(request).getContentTypeId();
		// This must yield the numeric string that createObject parses with Long.parseLong.
		map.put(RestConstants.ATTR_CONTENT_TYPE_ID, String.valueOf(contentTypeId));
		map.put(RestConstants.ATTR_PARENT, String.valueOf(assessmentId));
		MetaDataService ms = HttpContext.getMetadataService(request);
		PropertyTypeId descTypeId = (PropertyTypeId) ms.getPropertyTypeId(
        		ms.getBundleTypeId("System Fields"), "Description");
		// follow the framework convention
		map.put(CommonUtil.buildFieldId(descTypeId, contentTypeId), (String) modelData.get("text"));
		ObjectMapper mapper = new ObjectMapper();
		// With no view name or source id, nothing is copied from another object. Passing false for
		// draft means field dependencies are validated, and passing true for renaming avoids
		// clashing file names.
		return ResourceUtil.createObject(request, response, null, false, null, null, mapper.writeValueAsString(map), file, true);
	}


	/**
	 * Return a powered up attachment java bean from its object's Model element (from JSON)
	 * @param modelData
	 * @param resource
	 * @param file
	 * @param request
	 * @return
	 * @throws ActorNotFoundException
	 * @throws OpenpagesSessionException
	 * @throws OpenpagesServiceException
	 */
	public static Attachment updateAttachmentModelData(
			Map<String, Object> modelData, Resource resource,
			MultipartFile file, HttpServletRequest request) throws ActorNotFoundException, OpenpagesSessionException, OpenpagesServiceException {
		// Null is returned unless both the resource and the file are given. The file size is
		// always left empty.
		if ((resource != null) && (file != null)) {
			Attachment attachment = new Attachment();
			attachment.setOperation((String) modelData.get("operation"));
			attachment.setText((String) modelData.get("text"));
			attachment.setQuestionId((String) modelData.get("questionId"));
			attachment.setId(resource.getObjectId().toString());
			Actor actor = UserClient.getActor(resource.getCreator(), request);
			attachment.setAuthor(actor.getName());
			attachment.setTimestamp(resource.getCreationDate().getTime());
			attachment.setFilename(file.getOriginalFilename());
		    attachment.setFileSize("");
		    return attachment;
		} else {
			return null;
		}
	}
	
	/**
	 * Determines a file name that does not clash with existing objects in the folder,
	 * appending a " [n]" subscript when needed.
	 * 
	 * @param objectName
	 * @param defaultFolder
	 * @param contentTypeId
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static String determineUniqueFilename(String objectName, ResourceSummary defaultFolder, 
			ContentTypeId contentTypeId, HttpServletRequest request) throws Exception {
		String objectNameRoot = StringUtil.removeExtension(objectName);
		String objectNameExt = StringUtil.getExtension(objectName);
		
		HierFindResourceOptions options = new HierFindResourceOptions();
	    // set the folder conditions
		options.setScopeFolderPath(defaultFolder.getFullPath());
	    options.setIncludeSubFolders(false);
	    options.setScopeFolderId(defaultFolder.getResourceId());
	    
		// Set the return type
		options.setReturnType(contentTypeId);

		// The conditions are ORed together...
		ContentTypeCriteria criteria = new ContentTypeCriteria(contentTypeId);
		options.addCriteria(criteria);
        ConditionGroup conditions = new ConditionGroup();
		PropertyTypeId nameField = BundlePropertyUtil.getPropertyType("Name",
				"System Fields", request).getPropertyTypeId();
        SimpleCondition condition1 = new SimpleCondition(nameField, 1,  objectName);
        conditions.addCondition(condition1);
        SimpleCondition condition2 = new SimpleCondition(nameField, 7,  objectNameRoot + " [%]" + objectNameExt);
        conditions.addCondition(condition2);
        conditions.setAndOr(2);
        criteria.addCondition(conditions);
        options.setCriteria(criteria);
        // Sort the result in descending order by Creation Date
		MetaDataService metadataService = HttpContext.getMetadataService(request);
		BundleType systemBundle = metadataService.getBundleType("System Fields");
		PropertyType propertyType = metadataService.getPropertyType(systemBundle.getBundleTypeId(), "Creation Date");
		// Order 2 sorts newest first, so the single result kept is the most recently created
		// match.
		QuerySortOrder sortOrder = 
        		new QuerySortOrder(contentTypeId, propertyType.getPropertyTypeId(), 2);
		
		options.addSortOrder(sortOrder);
		// Only the first hit is needed.
		options.setMaxResults(1);

		// Get the find results
		RepositoryService repositoryService = HttpContext.getRepositoryService(request);
		
		@SuppressWarnings("unchecked")
		List<Resource> resources =
				(List<Resource>) repositoryService.findResources(options);
		if (resources.size()==0) {
			// return the same name, since there are no conflicts...
			return objectName;
		} else {
			ResourceSummary resource = (ResourceSummary) resources.get(0);
			String existingResourceName = resource.getName();
			String existingResourceNameRoot = StringUtil.removeExtension(existingResourceName);
			String existingResourceNameExt = StringUtil.getExtension(existingResourceName);
			// If the newest match has exactly the requested name, the result is " [1]" whatever
			// other subscripts exist. For example, "report.pdf" becomes "report [1].pdf".
			if (objectName.equals(existingResourceName)) {
				return objectNameRoot + " [1]" + objectNameExt;
			} else {
				// The subscript comes from the most recently created match, not from the highest
				// one. For example, if the newest match is "report [3].pdf" and the request is
				// "report.pdf", the result is "report [4].pdf". A match with a different
				// extension, or without a trailing "[n]", returns the name unchanged.
				if (existingResourceNameRoot.matches(".+ \\[[0-9]+\\]$") && 
						objectNameExt.equals(existingResourceNameExt)) {
					int openBracket = existingResourceNameRoot.lastIndexOf("[");
					// This takes the digits between the last "[" and the final "]". "report [12]"
					// gives "12", which becomes 13. A subscript too large for an int throws
					// NumberFormatException.
					String subscript = existingResourceNameRoot.substring(openBracket+1, existingResourceNameRoot.length()-1);
					int newSubscript = Integer.valueOf(subscript) + 1;
					return objectNameRoot + " [" + String.valueOf(newSubscript) + "]" + objectNameExt;
				} else {
					return objectName;
				}
			}
		}
	}
	
}
