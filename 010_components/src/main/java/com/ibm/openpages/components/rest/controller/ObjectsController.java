/*
 * Exposes REST endpoints under "objects" for listing, exporting, updating and deleting repository
 * objects, and builds JSON maps for a filtered grid. A GET list request resolves the content type,
 * reporting period, profile and view, and then takes one of two paths. With a parent, it returns
 * that parent's children, each carrying its grandchildren. Otherwise it builds a query from the
 * filter parameters, stores the filter state in the session, runs a paged search and marks which
 * rows have children. Every row gets field-level security lists from retrieveFLSAnnotation. The
 * PUT handler moves, locks, deletes or updates an object according to which JSON attribute is
 * present, then returns a fresh bean for the grid.
 */
package com.ibm.openpages.components.rest.controller;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.components.common.bean.ResourceBean;
import com.ibm.openpages.components.common.handler.MultiException;
import com.ibm.openpages.components.common.util.CommonUtil;
import com.ibm.openpages.components.common.util.ExportExcelUtil;
import com.ibm.openpages.components.common.util.ObjectConverter;
import com.ibm.openpages.components.common.util.ResourceUtil;
import com.ibm.openpages.components.common.util.ViewUtil;
import com.ibm.openpages.components.rest.PagingHeaders;
import com.ibm.openpages.components.rest.RestConstants;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.classifier.ClassifierConfigService;
import com.openpages.apps.common.fielddependency.FieldDependencyUtil;
import com.openpages.apps.common.filter.QueryDefWrapper;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.objecttype.ObjectTypeUtil;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.service.object.ObjectService;
import com.openpages.apps.service.util.ObjectProfileViewUtil;
import com.openpages.apps.service.util.ObjectTypeConstants;
import com.openpages.apps.sosa.SosaClient;
import com.openpages.apps.sosa.filter.FilterUtil;
import com.openpages.apps.sosa.util.MenuUtil;
import com.openpages.aurora.util.DateUtil;
import com.openpages.sdk.admin.objectprofile.FieldView;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.application.util.ObjectPropertyUtil;
import com.openpages.sdk.common.OpenpagesRuntimeException;
import com.openpages.sdk.common.QueryDefinitionId;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.search.SearchService;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.search.definition.QueryDefinitionCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Spring controller whose handlers share one autowired classifier service; every other value comes
 * from the request or from static utilities.
 */
@Controller
@RequestMapping("objects")
public class ObjectsController extends BaseRestController{
	
	/**
	 * Injected by Spring and passed only to the JSON-to-bundle conversion in updateObject.
	 */
	@Autowired
	private ClassifierConfigService classifierConfigService;
	
	/**
	 * Wraps each raw long from the request in a ContentTypeId so Guava's Lists.transform can build
	 * a lazily converted list.
	 */
	private static final Function<Long,ContentTypeId> contentTypeIdConverter = new Function<Long,ContentTypeId>() {
		   public ContentTypeId apply(Long cId) {
		     return new ContentTypeId(cId);
		   }
		};
	
	/**
	 * Same conversion as above, but producing PropertyTypeId values for the per-level column lists
	 * of the Excel export.
	 */
	private static final Function<Long,PropertyTypeId> propertyTypeIdConverter = new Function<Long,PropertyTypeId>() {
		   public PropertyTypeId apply(Long cId) {
		     return new PropertyTypeId(cId);
		   }
		};
		    
		    /**
		     * Writes the exported objects as an Excel document to the HTTP servlet response.
		     * 
		     * @param request The HTTP request structure
		     * @param response The HTTP response structure
		     * @param viewId The ID of view 
		     * @param contentTypeIds The IDs of the content types, one per level
		     * @param propertyTypeIdsLevel1 The IDs of the property types for the first level
		     * @param propertyTypeIdsLevel2 The IDs of the property types for the second level
		     * @param propertyTypeIdsLevel3 The IDs of the property types for the third level
		     * @throws Exception
		     */
		    @ResponseStatus(HttpStatus.OK) 
		    @RequestMapping(value="export",method=RequestMethod.GET,produces="text/html")
		    public void  getExportedObjects(HttpServletRequest request,
		            HttpServletResponse response, 
		            @RequestParam Long viewId,
		            @RequestParam Long[] contentTypeIds,
		            @RequestParam(required = false) Long[] propertyTypeIdsLevel1,
		            @RequestParam(required = false) Long[] propertyTypeIdsLevel2,
		            @RequestParam(required = false) Long[] propertyTypeIdsLevel3) throws Exception{
		    	 // Lists.transform returns a view that converts on access, so each get() builds a
		    	 // new ContentTypeId from the request array.
		    	 List<ContentTypeId> contentTypes=Lists.transform(Arrays.asList(contentTypeIds),contentTypeIdConverter);
		    	 Map<ContentTypeId, List<PropertyTypeId>> propertyTypeIds = new HashMap<ContentTypeId, List<PropertyTypeId>>();
		    	 int index = 0;
		    	// Pairs the three optional per-level column arrays with content types in order;
		    	// index advances only when an array is non-null, so null levels are skipped
		    	// without using up a content type.
		    	for(Long[] pIds : Arrays.asList(propertyTypeIdsLevel1,propertyTypeIdsLevel2,propertyTypeIdsLevel3))
		    	{
		    		// The size check stops extra column arrays from indexing past the supplied
		    		// types; for example, two content types and three arrays map only the first
		    		// two arrays.
		    		if(contentTypes.size() > index && pIds !=null)
		    		{
		    			propertyTypeIds.put(contentTypes.get(index++), Lists.transform(Arrays.asList(pIds),propertyTypeIdConverter));
		    		}
		    	}
		    	
		        // The view is resolved in the current user's object profile and session, so the
		        // export follows the same view definition the grid uses.
		        IProfileView view = ObjectProfileViewUtil.getView(new ProfileViewId(viewId),
		                AdminClient.getObjectProfile(request).getObjectProfileId(), HttpContext.getOpenpagesSession(request));
		        //set cookie for file downloading
		        Cookie downloadCookie = new Cookie("downloadExcel","done");
				// Path "/" makes the cookie visible to every page of the application, wherever the
				// download was started from.
				downloadCookie.setPath("/");
				// The cookie is added before the workbook is written, because the servlet API
				// drops cookies added after the response body has been committed.
				response.addCookie(downloadCookie);
		        // Writes the Excel file to the response; the method itself returns nothing.
		        ExportExcelUtil.generateAndViewFile(view, contentTypes,propertyTypeIds, request, response);
		        return;
		    }

	/**
	 * HTTP entry point; it reads the paging range from the request's Range header and passes a
	 * null info holder, so the content range reaches the client only as a response header.
	 */
	@RequestMapping(method = RequestMethod.GET, headers = "Accept=application/json")
	@ResponseBody
	public List<Map<String,Object>> getJsonObjects(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "typeName", required = false) String typeName,
			@RequestParam(value = "type", required = false) String typeId,
			@RequestParam(value = "profile", required = false) String profileId,
			@RequestParam(value = "profileName", required = false) String profileName,
			@RequestParam(value = "viewName", required = false) String viewName,
			@RequestParam(value = "view", required = false) String viewId,
			@RequestParam(value = "conditions", required = false) String conditions,
			@RequestParam(value = "logicInput", required = false) String logicInput,
			@RequestParam(value = "quickFilter", required = false) String quickFilter,
			@RequestParam(value = "activeQueryId", required = false) String activeQueryId,
			@RequestParam(value = "clearFilter", required = false) String clearFilter,
			@RequestParam(value = "parent", required = false) String parent,
			@RequestParam(value = "children", required = false) String childTypeId,
			@RequestParam(value = "childrenName", required = false) String childTypeName,
			@RequestParam(value = "fields", required = false) String fields,
			@RequestParam(value = "rpId", required = false) String reportingPeriodId) throws Exception {
		// Delegates every query parameter unchanged to the full overload below.
		return getJsonObjects(request, response, 
				typeName, 
				typeId, 
				profileId, 
				profileName, 
				viewName, 
				viewId, 
				conditions, 
				logicInput, 
				quickFilter, 
				activeQueryId, 
				clearFilter, 
				parent, 
				childTypeId, 
				childTypeName, 
				fields, 
				reportingPeriodId, 
				request.getHeader(RestConstants.REQUEST_HEADER_RANGE),
				null
				);
	}
	
	/**
	 * Core list builder with two exits: parent-expansion mode returns children with nested
	 * grandchildren and no paging headers, while query mode runs a paged search, updates the
	 * session filter and result-set caches, and writes a Content-Range header. The caller's
	 * jsonObjectsAdditonalInfo, when non-null, receives that range string.
	 */
	public List<Map<String,Object>> getJsonObjects(HttpServletRequest request, 
            HttpServletResponse response,
			String typeName,
			String typeId,
			String profileId, 
			String profileName, 
			String viewName, 
			String viewId, 
			String conditions,
			String logicInput, 
			String quickFilter, 
			String activeQueryId,
			String clearFilter, 
			String parent, 
			String childTypeId, 
			String childTypeName, 
			String fields, 
			String reportingPeriodId, 
			String range,
			JsonObjectsAdditionalInfo jsonObjectsAdditonalInfo) throws Exception {

		// Collects one map per resource; it is returned empty when there is no child view in
		// parent mode or when no query could be built.
		List < Map < String,Object >> objectList=new ArrayList < Map < String,Object >> ();
		//types
		ContentTypeId contentTypeId=ViewUtil.getContentTypeId(typeName, typeId);
		// A missing type name is filled in from the resolved content type, because later steps use
		// it as the session key for filter state and cached results.
		if(!StringUtil.isGood(typeName)){
			typeName=MetadataCache.getContentType(contentTypeId).getName();
		}
		// selectedReportingPeriod may be null; the finalized flag is passed to every bean
		// conversion below.
		Label selectedReportingPeriod = CommonUtil.getReportingPeriod(request, reportingPeriodId);
		boolean inFinalRp = CommonUtil.isFinalized(selectedReportingPeriod);
		
		//view
		ObjectProfileId objectProfileId=ViewUtil.getObjectProfileId(profileName, profileId, request);
		// The profile attached to the request supplies the object type, whose views drive
		// default-view lookup and field-level security.
		ObjectProfile objectProfile = AdminClient.getObjectProfile(request);
		ProfileObjectType profileObjectType=objectProfile.getObjectType(contentTypeId);
		// When the request names no view, the view last stored in the session for this content
		// type is tried first.
		if(!StringUtil.isGood(viewName) && viewId==null){
			ProfileViewId profileViewId=MenuUtil.getViewIdFromSession(request,String.valueOf(contentTypeId.getId()));
			if(profileViewId!=null){
				viewId=String.valueOf(profileViewId.getId());
			}
			
		}
		// Resolution order: explicit view name or id, then the session view, then the default
		// navigational view of the object type.
		ProfileViewId profileViewId = null;
		if(!StringUtil.isGood(viewName) && viewId==null){
			List < IProfileView > views=ViewUtil.getNavigationalViews(profileObjectType, request);
			IProfileView defaultView=ViewUtil.getDefaultView(views);
			profileViewId=defaultView.getViewId();
		}else{
			// A name takes precedence over an id inside getProfileViewId.
			profileViewId = getProfileViewId(objectProfileId, contentTypeId, viewName, viewId);
		}
		// -1 stands for "no reporting period" when resolving children and child counts.
		LabelId selectedReportingPeriodId = selectedReportingPeriod != null?selectedReportingPeriod.getLabelId():new LabelId(-1L);
		//expand always at second level
		if (StringUtil.isGood(parent) && profileViewId != null) {
			// Parent mode: the parent string is converted to a ResourceId and only that parent's
			// subtree is returned.
			ResourceId parentId = StringUtil.stringToResourceId(parent);

			// check if navigational view has child view ID
			IProfileView childView = ViewUtil.getChildView(request, objectProfileId, profileViewId);
			// Without a child view there is nothing to expand, so the empty objectList is returned
			// at the end of this block.
			if (childView != null) {
				// Caps the total number of children plus grandchildren per expansion; the registry
				// value defaults to 200 and must parse as an integer.
				String maxResultsString = Registry.getStringValue("/OpenPages/Applications/GRCM/Filtered List/Maximum Expand Size", "200");
				// A registry value that is not an integer makes parseInt throw a
				// NumberFormatException, which fails the request.
				int maxResults = Integer.parseInt(maxResultsString);
				ProfileViewId childViewId = childView.getViewId();
				// Field orders of the child view decide which properties go into each child bean.
				Map<PropertyTypeId, ProfileFieldOrder> cViewPropertyIds = ObjectProfileUtil.getProfileFieldOrders(request, objectProfileId, childViewId);
				//get children
				List<Resource>childResources = ResourceUtil.retrieveChildObjects(request, selectedReportingPeriodId, objectProfileId, childViewId, contentTypeId, maxResults, new ResourceId[]{parentId});
				//find grandchildren
				List<ResourceId> childIds = new ArrayList<ResourceId>();
				// Pre-seeded with one empty list per child, so a grandchild is kept only when its
				// scope resource is one of the returned children.
				Map<ResourceId, List<HashMap<String, Object>>> grandChildMap = new HashMap<ResourceId, List<HashMap<String, Object>>>();
				// Taken from the first child only; it is passed as the content type when querying
				// the grandchildren of all children.
				ContentTypeId childContentTypeId = null;
				// Collects child IDs and seeds the grandchild map in one pass over the children.
				for (Resource resource : childResources) {
					childIds.add(resource.getResourceId());
					if (childContentTypeId == null) {
						childContentTypeId = resource.getContentTypeId();
					}
					// key the grandChildMap by child ResourceId so grandchildren can be matched to their scope
					grandChildMap.put(resource.getResourceId(), new ArrayList<HashMap<String, Object>>());
				}
				
				//traverse children objects and get their children
				if (childIds.size() > 0) {
					// Whatever the children used comes out of the shared budget; for example, with
					// a limit of 200 and 30 children, at most 170 grandchildren are fetched.
					maxResults = maxResults - childIds.size();									
					// get grandchild view
					IProfileView grandChildView = ViewUtil.getChildView(request, objectProfileId, childViewId);
					// If the child view has no child view of its own, every child keeps an empty
					// grandchild list and is marked as having no children.
					if(grandChildView != null) {
						
						// Grandchild beans are built against this view's field orders, not the
						// child view's.
						ProfileViewId gcViewId = grandChildView.getViewId();
						// Field orders for the grandchild view, used when converting each
						// grandchild below.
						Map<PropertyTypeId, ProfileFieldOrder> gcViewPropertyIds = ObjectProfileUtil.getProfileFieldOrders(request, objectProfileId, gcViewId);
						//get grandchildren
						List<Resource> grandChildren = ResourceUtil.retrieveChildObjects(request, selectedReportingPeriodId,objectProfileId, gcViewId, childContentTypeId, maxResults, childIds.toArray(new ResourceId[childIds.size()]));
						// Groups grandchildren under their parent child using the scope resource
						// id; any whose scope is not a fetched child is dropped.
						for (Resource resource : grandChildren) {
							// The null check is what drops grandchildren whose scope does not
							// match a seeded child key.
							if(grandChildMap.get(resource.getScopeResourceId())!=null){
								// Grandchildren become plain maps before being stored, because the
								// map's values are lists of maps.
								ResourceBean resouceBeanItem = ObjectConverter.createResourceBean(resource,request,inFinalRp,objectProfileId,gcViewId,gcViewPropertyIds);
								grandChildMap.get(resource.getScopeResourceId()).add(resouceBeanItem.getResourceMap());
							}
						}
					}
				}
				// Children are converted after the grandchild lookup so each bean can be given its
				// nested children and its hasChildren flag.
				for (Resource resource : childResources) {
					ResourceBean resouceBeanItem = ObjectConverter.createResourceBean(resource, request,inFinalRp,objectProfileId,childViewId,cViewPropertyIds);

					//Get grand children
					List<HashMap<String, Object>> gChildren = grandChildMap.get(resource.getResourceId());
					// Example: a child with 3 matched grandchildren gets hasChildren true; one
					// with none gets false and an empty children list.
					if(gChildren==null || gChildren.size() == 0){
						resouceBeanItem.addElementToMap(RestConstants.ATTR_HAS_CHILDREN, false);
						
					}else{
						resouceBeanItem.addElementToMap(RestConstants.ATTR_HAS_CHILDREN, true);
					}
					// The list (possibly empty) is attached even when hasChildren is false.
					resouceBeanItem.addElementToMap(RestConstants.ATTR_CHILDREN,gChildren);
					// Field-level security is evaluated against the child view, not the parent's
					// view.
					resouceBeanItem.getResourceMap().putAll(retrieveFLSAnnotation(request, resource, childView));
					objectList.add(resouceBeanItem.getResourceMap());

				}
			}
			// Parent mode ends here, so no paging header is written and no filter state or session
			// cache is touched.
			return objectList;
		}

		// Parses the Range header value into a start and end; the start decides first-page
		// behaviour below.
		PagingHeaders paging = new PagingHeaders(range);

		//query
		if(StringUtil.isGood(activeQueryId)){
			// A numeric id that matches no stored query definition is cleared, so the filter is
			// built without it.
			try{
				// Non-numeric values throw here and are kept as given by the empty catch.
				long longId = Long.parseLong(activeQueryId);
				// Only a numeric id whose cached query definition is missing is reset to null.
				if (QueryDefinitionCache.getQueryDefinition(new QueryDefinitionId(longId)) == null){
					activeQueryId=null;
				}
			}
			catch (Exception e)
			{
				//Catch to eat exceptions thrown when the string passed into the Long.parseLong is not a queryId it is probably a name
			}
		}
		
		// Builds the search from conditions, quick filter, saved query, reporting period, page
		// range and the type's sort orders; it may return null.
		QueryDefinition queryDef= FilterUtil.buildQueryDefinition(request,conditions, logicInput, 1, quickFilter, activeQueryId,clearFilter,contentTypeId,selectedReportingPeriod,paging.getRangeStart(),paging.getRangeEnd(),true, ResourceUtil.getSortOrders(contentTypeId, request));
		// Session filter state is updated before the null check, so a cleared filter is removed
		// even when no query is built.
		manageFilterInformationInSession(request, typeName, conditions,logicInput, quickFilter,activeQueryId,clearFilter,queryDef);
		// A null query definition means an empty result with no Content-Range header.
		if(queryDef==null)
			return objectList;
		List<? extends Resource> resources;
		// Stays null when no view is resolved, in which case the search uses the query's default
		// return properties.
		Map<PropertyTypeId, ProfileFieldOrder> propertyTypeIds = null;				
		// With a view, the search returns only the view's fields plus controller fields, so row
		// maps carry just those properties.
		if(profileViewId!=null){
			
			// The keys of this map become the query's return properties; the same map is passed to
			// each bean conversion.
			propertyTypeIds = ObjectProfileUtil.getViewAndControllerPropertyTypeIds(request, objectProfileId, profileViewId);
			List<PropertyTypeId> returnProperties = new ArrayList<PropertyTypeId>();
			// Copies the map keys into a list because setReturnProperties takes a list.
			for(PropertyTypeId key : propertyTypeIds.keySet()){
				returnProperties.add(key);
			}
			((HierFindResourceOptions)queryDef.getOptions()).setReturnProperties(returnProperties);
		}
		

		// only the first page requires the first and last record ids
		if (paging.getRangeStart() == 0)
			((HierFindResourceOptions)queryDef.getOptions()).setIncludeFirstLastIds(true);
		else
			((HierFindResourceOptions)queryDef.getOptions()).setIncludeFirstLastIds(false);
		// Uses the search service tied to the current request.
		SearchService searchService = HttpContext.getSearchService(request);
		// The cast assumes the query returns a FindResourceList, which is what the paging header
		// and result-set caching use.
		FindResourceList resourceList = (FindResourceList)searchService.executeQuery(queryDef);
		resources = resourceList;
		
		
		// check if navigational view has child view ID to render properly the expand all icon
		IProfileView childView = ViewUtil.getChildView(request, objectProfileId, profileViewId);
		// Maps each row's resource id to its number of children under the child view.
		Map<ResourceId,Integer> scopeCounts = null;		
		// Skips the count query for an empty page.
		if(childView != null && resourceList.size()>0) {	
			//get children
			List<ResourceId> parentIds=new ArrayList<ResourceId>();
			// Collects the page's ids so all child counts come back from one call.
			for(Resource resource : resources){
				parentIds.add(resource.getResourceId());
			}
			// Counts children of every row on the page in a single request, scoped by reporting
			// period and child view.
			scopeCounts = ResourceUtil.retrieveChildObjectCounts(request,selectedReportingPeriodId,  objectProfileId, childView.getViewId(),contentTypeId, parentIds.toArray(new ResourceId[parentIds.size()]));				
		}
		// An empty map keeps later lookups null-safe, so rows default to hasChildren false.
		if(scopeCounts == null) {
			scopeCounts = new HashMap<ResourceId, Integer>();
		}
		// cache the query def and result set, but only on the first page
		if (paging.getRangeStart()==0)
			FilterUtil.cacheResultSet(typeName,queryDef,resourceList, request);
			// then add to the existing result set on subsequent pages
		else
			FilterUtil.updateResultSet(queryDef, resourceList, request);

		// Each row is converted with the resolved view, the object type and the view's property
		// set.
		for(Resource resource : resources){
			ResourceBean resouceBeanItem=ObjectConverter.createResourceBean(resource, request,inFinalRp,false,false,selectedReportingPeriod,objectProfileId,profileViewId,profileObjectType,propertyTypeIds);
			// A missing or zero count marks the row as having no children.
			Integer childCount = scopeCounts.get(resource.getResourceId());
			if(childCount==null || childCount == 0){
				resouceBeanItem.addElementToMap(RestConstants.ATTR_HAS_CHILDREN, false);
			} else {
				resouceBeanItem.addElementToMap(RestConstants.ATTR_HAS_CHILDREN, true);
			}
        	// Security annotations use the list's view; a null view falls back to the type's
        	// default navigational view inside retrieveFLSAnnotation.
        	resouceBeanItem.getResourceMap().putAll(retrieveFLSAnnotation(request, resource, profileObjectType.getView(profileViewId)));
			objectList.add(resouceBeanItem.getResourceMap());
			
			
		}//end for
		
		// Writes the Content-Range header from the result list and returns the same string.
		String contentRange =paging.addContentRangeHeader(response, resourceList);
		
		
		// Only callers that pass a holder and get a non-null range see the range outside the HTTP
		// header.
		if(jsonObjectsAdditonalInfo!=null&&contentRange!=null) {
			jsonObjectsAdditonalInfo.setContentRange(contentRange);
		}
			
			
		
		// Returns the current page of rows in search order.
		return objectList;
	}

	/**
	 * Updates the per-type filter state in the session with one precedence: clearFilter, then a
	 * saved query, then a quick filter, then instant conditions, and otherwise just the query
	 * definition.
	 */
	private void manageFilterInformationInSession(HttpServletRequest request, String typeName, String conditions, String logicInput, String quickFilter, String activeQueryId, String clearFilter, QueryDefinition queryDef) {
		// filter info is stored in the session on every request unless the filter is cleared
		if (StringUtil.isGood(clearFilter)){
				// Clearing removes both the stored query definition and its wrapper for this type,
				// so later pages start unfiltered.
				FilterUtil.removeQueryDefinition(request,typeName);
				// Removes the wrapper too, so no saved, quick or instant filter stays marked as
				// active.
				FilterUtil.removeQueryDefWrapper(typeName, request);
			}
			else if(StringUtil.isGood(activeQueryId)){
				// remember which saved search is active
				QueryDefWrapper wrapper = new QueryDefWrapper(activeQueryId, "");

				// The wrapper records which saved search is active, and the definition is stored
				// alongside it.
				FilterUtil.setQueryDefWrapper(typeName, wrapper, request);
				FilterUtil.setQueryDefinition(request, typeName, queryDef);
			}
			// store quick filter in session
			else if(StringUtil.isGood(quickFilter)){
				// remember which quick filter is active
				QueryDefWrapper wrapper = new QueryDefWrapper();
				// The label holds the quick filter value so the active quick filter can be
				// recognised later.
				wrapper.setIsQuickFilter(true);
				wrapper.setLabel(quickFilter);
				// Stores the quick-filter wrapper and its definition under the type name.
				FilterUtil.setQueryDefWrapper(typeName, wrapper, request);
				FilterUtil.setQueryDefinition(request, typeName, queryDef);
			}
			// store instant filter in session
			else if(StringUtil.isGood(conditions)){
				// remember which instant filter is active
				QueryDefWrapper wrapper = new QueryDefWrapper();
				// The raw conditions text and its logic input are kept so the instant filter can
				// be rebuilt.
				wrapper.setLabel(conditions);
				wrapper.setLogicInput(logicInput);
				// Stores the instant-filter wrapper and its definition under the type name.
				FilterUtil.setQueryDefWrapper(typeName, wrapper, request);
				FilterUtil.setQueryDefinition(request, typeName, queryDef);				
			} else {
				// With no filter parameters, only the definition is stored and the existing
				// wrapper is left untouched.
				FilterUtil.setQueryDefinition(request, typeName, queryDef);
			}
	}
	
	/**
	 * Retrieves the objects of the given type for the given range, without filters or views.
	 * @param request
	 * @param response
	 * @param typeId
	 * @param range
	 * @param jsonObjectsAdditonalInfo
	 * @return
	 * @throws Exception
	 */
	public List<Map<String,Object>> getJsonObjects(HttpServletRequest request, 
            HttpServletResponse response,
            String typeId,
            String range, JsonObjectsAdditionalInfo jsonObjectsAdditonalInfo) throws Exception{
		// Every filter, view, profile and parent argument is null, so the content type comes from
		// typeId alone and the view comes from the session or the type's default.
		return getJsonObjects(request, 
				response,
				null,
	            typeId,
	            null,
	            null,
	            null,
	            null,
	            null,
	            null,
	            null,
	            null,
	            null,
	            null,
	            null,
	            null,
	            null,
	            null,
	            range, jsonObjectsAdditonalInfo);
	}
    
    /**
     * Deletes one repository object by id; the empty string body goes with status 200.
     */
    @RequestMapping(value = "{id}", method = RequestMethod.DELETE, headers = "Accept=application/json")
    @ResponseBody
    public String deleteObject(HttpServletRequest request, HttpServletResponse response, 
    				@PathVariable("id") String id) throws Exception{
        // Errors are rethrown after the status is set: 500 for platform runtime exceptions and 400
        // for anything else, including a malformed id.
        try{
            // A malformed id fails here and is reported with status 400.
            ResourceId resourceId = StringUtil.stringToResourceId(id);

		// The repository service is taken from the current request.
		RepositoryService rs = HttpContext.getRepositoryService(request);
		// Removes the resource; a platform failure is mapped to status 500 by the catch below.
		rs.deleteResource(resourceId);
            
            // Set explicitly because the method writes its own status in every branch.
            response.setStatus(HttpStatus.OK.value());
            // The empty string is the response body on success.
            return "";
            
        } catch(OpenpagesRuntimeException e){
            // Platform runtime errors become 500 before being rethrown.
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            // Rethrown so the caller's exception handling still sees the original error.
            throw e;
        }
        catch(Exception e){
            // Any other failure, such as a malformed id, becomes 400 before being rethrown.
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            throw e;
        }
        
    }
    
    /**
     * Applies one action from the JSON body: move if a target folder is given, else lock or
     * unlock, else delete, else a field update. All except delete then return a refreshed bean
     * built with the view named in the body.
     */
    @RequestMapping(value = "{id}", method =  RequestMethod.PUT, headers = "Accept=application/json")
    @ResponseBody
    public ResourceBean updateObject(HttpServletRequest request,HttpServletResponse response, 
    				@PathVariable("id") String id, @RequestBody String inputJSON) throws Exception{
        // Status mapping matches deleteObject: 500 for platform runtime exceptions and 400 for
        // everything else.
        try{
            
            // Repository service used to load the resource now and to reload it after the update.
            RepositoryService rs = HttpContext.getRepositoryService(request);
            // A malformed id throws here and is reported with status 400.
            ResourceId resourceId = StringUtil.stringToResourceId(id);
            // Loaded before any branch so the update branch can compare and modify it.
            Resource resToUpdate = rs.getResource(resourceId);
            
            MetaDataService ms = HttpContext.getMetadataService(request);
            
            // Parses the whole request body; a body that is not valid JSON throws and is answered
            // with 400.
            JSONObject json = JSONObject.parse(inputJSON);
            
            // a request either moves, locks/unlocks, deletes or updates the resource
            Long lock = (Long) json.get(RestConstants.ATTR_LOCK);
            // An empty target folder string counts as absent, so the request falls through to the
            // lock check.
            String targetFolderId = (String) json.get(RestConstants.ATTR_TARGET_FOLDER_ID);
            // Only the presence of this value matters; any non-null number selects the delete
            // branch.
            Long delete = (Long) json.get(RestConstants.ATTR_DELETE);
            // Optional extra ids are deleted together with the path id.
            JSONArray additionalResourceIds = null;
            // Read only when present, so a missing key leaves additionalResourceIds null.
            if(json.get(RestConstants.ATTR_ADDITIONAL_RESOURCE_IDS)!=null){
            	// The cast requires the attribute to be a JSON array.
            	additionalResourceIds = (JSONArray) json.get(RestConstants.ATTR_ADDITIONAL_RESOURCE_IDS);
            }
            
            // The content type id must arrive as a JSON string; it selects the move method and the
            // delete call.
            ContentTypeId contentTypeId = new ContentTypeId(Long.parseLong((String) json.get(RestConstants.ATTR_CONTENT_TYPE_ID)));
            // The content type is looked up from the metadata cache for its name and its
            // self-contained or master check.
            ContentType contentType = MetadataCache.getContentType(contentTypeId);
            // The type name picks the move and delete routines and the file-extension rule.
            String objectTypeName = contentType.getName();
            // Move takes precedence over every other action in the body.
            if(targetFolderId != null && targetFolderId.length() > 0) {
            	 // Self-contained or master types and SOXMilestone move as hierarchies; every
            	 // other type uses the compliance-object move.
            	 if(ObjectTypeUtil.isSelfContainedOrMasterObjectType(contentType) || objectTypeName.equals("SOXMilestone")){
                     // Moves this single resource under the target folder as a hierarchy.
                     ResourceClient.moveHierarchicalResources(new ResourceId[]{resourceId}, StringUtil.stringToResourceId(targetFolderId), request);                     
                 }else{
                     // Moves this single resource under the target folder as a compliance object.
                     ResourceClient.moveOtherComplianceObjects(new ResourceId[]{resourceId}, StringUtil.stringToResourceId(targetFolderId), request);
                 }                 
            }
            // handle locking / unlocking of resources
            else if(lock != null) {
                // A lock value that is neither UNLOCK nor LOCK does nothing, yet a refreshed bean
                // is still returned.
                if(lock == RestConstants.UNLOCK) {
                    // The object service from the request performs the unlock.
                    ObjectService service = HttpContext.getObjectService(request);
    		        // Releases the lock on the resource named in the path.
    		        service.unlock(resourceId);
                } else if(lock == RestConstants.LOCK) {
                    // The object service from the request performs the lock.
                    ObjectService service = HttpContext.getObjectService(request);
                    // Sets the lock on the resource named in the path.
                    service.lock(resourceId);
                }
            }            
            else if(delete != null){
            	// The path id is always deleted first, then each additional id in array order.
            	List<ResourceId> resourceIdsToDelete = new ArrayList<ResourceId>();
            	// Added first so the path id is deleted before the additional ids.
            	resourceIdsToDelete.add(resourceId);
            	// Additional ids are converted with the same string-to-id rule as the path id.
            	if(additionalResourceIds != null){
                	for (Object rid : additionalResourceIds) {
                		// Each element must be a string; other element types fail the cast.
                		resourceIdsToDelete.add(StringUtil.stringToResourceId((String)rid));
					}
                	
                	
                }
            	// Keyed by numeric resource id; duplicate ids keep only the last failure.
            	Map<Long, Exception> exceptionMap=new HashMap<Long, Exception>();
                // Every id is attempted even after a failure, so one bad id does not stop the
                // others.
                for (ResourceId rid : resourceIdsToDelete) {
					// Each deletion has its own try block so its failure is recorded and the loop
					// continues.
					try{
						// Milestones use a separate delete call; the match ignores case, while the
						// move check above does not.
						if("SOXMilestone".equalsIgnoreCase(objectTypeName)){
							// Deletes the milestone for this id.
							SosaClient.deleteMilestone(rid,null, request);
						}else{
							// Deletes this id as a generic item.
							SosaClient.deleteSosaItem(rid,null ,request);
						}
					}catch(Exception e){
						// Remembers the failure under this id and moves on to the next one.
						exceptionMap.put(rid.getId(), e);
					}
				}
                // Failures are reported together as one MultiException with status 400 once all
                // deletions have been tried.
                if(exceptionMap.size()>0){
                	// Carries every failed id and its exception to the caller.
                	throw new MultiException(exceptionMap,HttpStatus.BAD_REQUEST);
                }
                // Reached only when every deletion succeeded.
                response.setStatus(HttpStatus.OK.value());
                // Delete returns no bean, so the response-building code below is skipped.
                return null;
            }
            else {
                // check if we are dealing with old resource being modified by another user
                String lastModified = (String) json.get(RestConstants.ATTR_LAST_MODIFIED_DATE);
                // The up-to-date check runs only when the client sent a last-modified date.
                if(StringUtil.isGood(lastModified)){
                    // Converts the client's string into a Date for the comparison.
                    Date lastModifiedDate = DateUtil.stringToDate(lastModified);
                    // Compares the client's date with the stored resource before any field is
                    // changed.
                    ResourceUtil.checkForUpToDate(rs, lastModifiedDate, resToUpdate);
                }
                
                // System field ids are looked up by bundle and property name, and JSON keys are
                // built from the property type and content type ids.
                PropertyTypeId descTypeId = ms.getPropertyTypeId(ms.getBundleTypeId("System Fields"), "Description");
                // Description is set only when its key is present; an empty string still
                // overwrites it.
                String descriptionValue = (String) json.get(CommonUtil.buildFieldId(descTypeId, resToUpdate.getContentTypeId()));
                if(descriptionValue != null){
                    // Replaces the description on the resource itself.
                    resToUpdate.setDescription(descriptionValue);
                }
                
                // Comment is stored on the latest version, not on the resource.
                PropertyTypeId commentTypeId = ms.getPropertyTypeId(ms.getBundleTypeId("System Fields"), "Comment");
                // Comment uses the same key format as the description.
                String commentValue = (String) json.get(CommonUtil.buildFieldId(commentTypeId, resToUpdate.getContentTypeId()));
                if(commentValue != null){
                    // Sets the comment only when its key is present.
                    resToUpdate.getLatestVersion().setComment(commentValue);
                }
                
                // Bundles are built from the JSON and the current latest-version bundles, but are
                // applied only after the name has been handled.
                ArrayList<Bundle> updatedBundles = (ArrayList<Bundle>) ObjectConverter.jsonToBundleList(json, resToUpdate.getLatestVersion().getBundles(),  null, request, classifierConfigService, resToUpdate.getContentTypeId());
                
                // do not allow empty name
                PropertyTypeId nameTypeId = ms.getPropertyTypeId(ms.getBundleTypeId("System Fields"), "Name");
                // Name uses the same key format as the other system fields.
                String nameValue = (String) json.get(CommonUtil.buildFieldId(nameTypeId, resToUpdate.getContentTypeId()));
                // An empty or unchanged name leaves the resource name as it is.
                if(StringUtil.isGood(nameValue)&&!resToUpdate.getName(false).equals(nameValue)){
                    // The current extension is taken from the full stored name before renaming.
                    String ext = StringUtil.getExtension(resToUpdate.getName());
                    // Example: a SOXDocument renamed to a value that already ends with its current
                    // extension gets nothing appended; other types get the old extension appended.
                    resToUpdate.setName(nameValue + (addFileExtensionOnUpdate(objectTypeName, nameValue, ext)?ext:""));
                }
                // Replaces the latest version's bundles with the merged set built above.
                resToUpdate.getLatestVersion().setBundles(updatedBundles);
                
                // validate field dependencies before saving
                FieldDependencyUtil.validateFieldDependencies(resToUpdate, request);

                //save changes
                ObjectService objectService = HttpContext.getObjectService(request);
                // Saving returns the updated resource, which replaces the local copy.
                resToUpdate = objectService.update(resToUpdate);
            }
            // Set after any non-delete action, before the response bean is built.
            response.setStatus(HttpStatus.OK.value());
            
            // The read-only flag is the inverse of the client's write-access flag, defaulting to
            // false when it is absent.
            boolean inFinalizedRp = json.get(RestConstants.ATTR_HASWRITEACCESS)!=null ? !((Boolean)json.get(RestConstants.ATTR_HASWRITEACCESS)) : false;
			// All three stay null when no profile view is sent, and the bean is then built without
			// a view.
			Map<PropertyTypeId, ProfileFieldOrder> propertyTypeIds = null;
			ObjectProfileId profileId = null;
			ProfileViewId profileViewId = null;
			//add properties to the bean that are returned to the UI
			String profileViewStr = (String)json.get(RestConstants.ATTR_PROFILE_VIEW_ID);
			if(StringUtil.isGood(profileViewStr)){
				// The dot is escaped because split takes a regular expression.
				String[] parts = profileViewStr.split("\\.");
				// The first part is the profile id.
				profileId = new ObjectProfileId(Long.valueOf(parts[0]));
				// The second part is the view id.
				profileViewId = new ProfileViewId(Long.valueOf(parts[1]));
				// Property ids for the view plus its controller fields limit what goes into the
				// returned bean.
				propertyTypeIds = ObjectProfileUtil.getViewAndControllerPropertyTypeIds(request, profileId, profileViewId);
				
			}
			
			// The resource is re-read so the returned bean shows the saved state after moves,
			// locks or updates.
			ResourceBean returnBean = ObjectConverter.createResourceBean(rs.getResource(resourceId), request,inFinalizedRp,profileId,profileViewId,propertyTypeIds);
            // hasChildren is copied from the request, because the server does not recount children
            // here.
            returnBean.addElementToMap(RestConstants.ATTR_HAS_CHILDREN, json.get(RestConstants.ATTR_HAS_CHILDREN));
        	// Security annotations use the content type from the request body and the view parsed
        	// above.
        	returnBean.getResourceMap().putAll(retrieveFLSAnnotation(request, resToUpdate, AdminClient.getObjectProfile(request).getObjectType(contentTypeId).getView(profileViewId)));
            // Spring serialises the bean as the response body.
            return returnBean;  
            
        } catch(OpenpagesRuntimeException e){
            // Platform runtime errors become 500 before being rethrown.
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            // Rethrown so the caller's exception handling still sees the original error.
            throw e;
        }
        catch(Exception e){
            // Other failures, such as bad JSON or a bad id, become 400 before being rethrown.
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            // Rethrown after the status is set.
            throw e;
        }
        
    }
    
    /**
     * Returns false only for SOXDocument or file-type objects whose new name already ends with the
     * current extension; every other case asks for the extension to be appended.
     */
    private static boolean addFileExtensionOnUpdate(String objectTypeName, String nameValue, String ext){
        // The type check runs before endsWith, so other types get the extension regardless of the
        // new name.
        if((objectTypeName.equals("SOXDocument") || ObjectTypeConstants.OPX_FILE_TYPES.contains(objectTypeName)) && nameValue.endsWith(ext)){
            return false;
        }
        return true;
    }
    
	/**
	 * A non-empty name is looked up in the cached profile's object type; otherwise the id string
	 * must parse as a long.
	 */
	private ProfileViewId getProfileViewId(ObjectProfileId objectProfileId, ContentTypeId contentTypeId, String name,
			String id) {
		ProfileViewId profileViewId = null;
		// The name wins even when an id is also supplied.
		if (StringUtil.isGood(name)) {
			// The profile is read from the profile cache by id.
			ObjectProfile objectProfile = ObjectProfileCache.getProfile(objectProfileId);
			ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
			// Looks up the view by name in the object type of the given profile.
			IProfileView fieldView = (IProfileView) profileObjectType.getView(name);
			// Returns the id of the view found by name.
			return fieldView.getViewId();
		} else {
			// The id string must parse as a long.
			profileViewId = new ProfileViewId(Long.parseLong(id));
		}
		return profileViewId;
	}
    
    /**
     * Builds field-level security lists for one resource, keyed "propertyTypeId.contentTypeId":
     * unreadable fields go under flsInvisible and unwritable ones under flsReadOnly.
     */
    private Map<String, List<String>> retrieveFLSAnnotation(HttpServletRequest request, Resource resource, IProfileView view) throws Exception {
        // The request's profile supplies the object type whose fields are checked.
        ObjectProfile objectProfile = AdminClient.getObjectProfile(request);
        // The object type comes from the resource's own content type, not from the view.
        ProfileObjectType profileObjectType = objectProfile.getObjectType(resource.getContentTypeId());
        
    	// Replaced in both branches below, so this instance is never used as the view.
    	FieldView fieldView = new FieldView();
    	// A null view falls back to the type's default navigational view.
    	if (view == null){
		
			// Same default-view rule that getJsonObjects uses when no view is named.
			List < IProfileView > views=ViewUtil.getNavigationalViews(profileObjectType, request);
			// The cast assumes the default view is a FieldView.
			fieldView=(FieldView) ViewUtil.getDefaultView(views);
		} else {
			// A non-null view must also be a FieldView.
			fieldView = (FieldView) view;
		}
		
        // Only fields listed in the view are checked.
        List<ProfileFieldOrder> orderedFields = fieldView.getFields();
		// Collects keys of fields the user cannot read.
		List<String> hiddenProps = new ArrayList<String>();
        // Collects keys of fields the user can read but not write.
        List<String> readOnlyProps = new ArrayList<String>();      
        
        // Goes through the view's fields in their configured order.
        for(ProfileFieldOrder pfo : orderedFields){  
        	// Fields without a definition on the object type are skipped by the null check below.
        	PropertyTypeField field = (PropertyTypeField) profileObjectType.getField(pfo.getFieldId());
        	if(field==null){
        		continue;
        	}
        	// The bundle name and property name are used to find the value on the latest version.
        	String bundleName = field.getBundleName();
        	// The property name comes from the metadata cache.
        	String propertyName =MetadataCache.getPropertyType(field.getPropertyTypeId()).getName();
        	// The property is looked up in the latest version's bundles.
        	Property property=ObjectPropertyUtil.findProperty(bundleName, propertyName, resource.getLatestVersion().getBundles()) ;
			// A field with no property on the resource adds nothing.
			if(property!=null){
				 // An unreadable field counts only as hidden and skips the write check, so it
				 // never also shows as read-only.
				 if(!property.getCanRead()){
	                	// Keys combine property type id and content type id, the same pattern used
	                	// for JSON field ids.
	                	hiddenProps.add(property.getPropertyType().getPropertyTypeId()+"."+resource.getContentTypeId());
	                    continue;
	                }
	                // Readable but not writable fields are listed as read-only.
	                if(!property.getCanWrite()){
	                	// Uses the same key format as the hidden list.
	                	readOnlyProps.add(property.getPropertyType().getPropertyTypeId()+"."+resource.getContentTypeId());
	                }
			}
          
        }
        // The returned map is merged into each row or response bean.
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        
        // Each key is added only when its list is non-empty, so a fully accessible resource adds
        // no keys.
        if(hiddenProps.size()>0){
            // Lists the fields to hide.
            result.put("flsInvisible", hiddenProps);
        }
        if(readOnlyProps.size()>0){
            // Lists the fields that cannot be edited.
            result.put("flsReadOnly", readOnlyProps);
        }
        
        // Returns the map, possibly empty.
        return result;
    }
    
    
    /**
     * Mutable holder that lets Java callers of getJsonObjects receive the Content-Range string the
     * list builder computes.
     */
    public static class JsonObjectsAdditionalInfo{

    	/**
    	 * Stays an empty string when no range header was produced.
    	 */
    	private String contentRange = "";

		public String getContentRange() {
			// Returns the stored range string.
			return contentRange;
		}

		public void setContentRange(String contentRange) {
			// Called by getJsonObjects only with a non-null range.
			this.contentRange = contentRange;
		}
    }
	
}
