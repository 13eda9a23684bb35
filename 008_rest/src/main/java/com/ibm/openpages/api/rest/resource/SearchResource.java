package com.ibm.openpages.api.rest.resource;

import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.SearchResponseType;
import com.ibm.openpages.api.marshalling.SearchResultType;
import com.ibm.openpages.api.marshalling.SearchResultType.CustomDisplayFields;
import com.ibm.openpages.api.marshalling.SearchType;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.util.ResourceUtil;
import com.ibm.openpages.api.rest.resource.utils.IdentifierUtils;
import com.ibm.openpages.api.rest.utils.PagingHeaders;
import com.ibm.openpages.api.rest.utils.RestConstants;
import com.ibm.openpages.api.search.DateFacetParam;
import com.ibm.openpages.api.search.ISearchResource;
import com.ibm.openpages.api.search.ISearchResults;
import com.ibm.openpages.api.search.SearchException;
import com.ibm.openpages.api.search.SearchMode;
import com.ibm.openpages.api.search.SearchOptions;
import com.ibm.openpages.api.search.UserFacetParam;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.ISearchService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.search.SearchConstants;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.displaytype.IDisplayType;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.Property;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.common.annotations.Workspace;
import org.apache.wink.server.utils.LinkBuilders;

@Workspace(workspaceTitle="OpenPages", collectionTitle="search")
@Path(value="/search")
public class SearchResource extends BaseResource
{
    /**
     * Provides search capabilities through a POST operation
     * @see javax.ws.rs.POST
     * @see com.ibm.openpages.api.marshalling.SearchResponseType
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public SearchResponseType searchJson(SearchType searchRequest, 
	    									  @Context HttpServletRequest request, 
            								  @Context HttpServletResponse response,
            								  @Context LinkBuilders linkBuilders) 
    throws Exception 
    {
    	
    	// A POST with no body is rejected as invalid search terms instead of being treated as an
    	// empty search.
    	if(searchRequest == null)
    	{
    		throw new SearchException(SearchConstants.SEARCH_INVALID_TERMS, 
    										"", new IllegalArgumentException("The request body must contain the search parameters for POST method."));
    	}
    	
    	//Step 1. Get all the search parameters
        String searchQuery = searchRequest.getQ();
        String mode = searchRequest.getMode();
        // 'fot' takes precedence over 'types'. See getObjectTypeParam.
        String facetObjectTypes = getObjectTypeParam(searchRequest);
        String facetUsers = searchRequest.getFur();
        String facetDates = searchRequest.getFdt();
        String facetFolderPath = searchRequest.getFfp();
        String facetMimeType = searchRequest.getFmt();
        // Missing page and pageSize default to 0 and 20.
        int page = (searchRequest.getPage() == null ? 0 : searchRequest.getPage().intValue());
        int pageSize = (searchRequest.getPageSize() == null ? 20 : searchRequest.getPageSize().intValue());
        
    	//Step 2. Execute search
    	SearchResponseType searchResponse = executeSearch(searchRequest.getSearchId(),
    													  request,
    													  response,
    													  searchQuery,
    													  mode, 
				  										  facetObjectTypes, 
    													  facetUsers,
    													  facetDates, 
    											  	  	  facetFolderPath,
    											  	  	  facetMimeType,
    											  	  	  page,
    											  	  	  pageSize);
        return searchResponse;
    }
    
    /**
     * Provides search capabilities through a GET operation
     * @see javax.ws.rs.GET
     * @see com.ibm.openpages.api.marshalling.SearchResponseType
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response searchForJsonRestStore(@Context HttpServletRequest request, 
            								  @Context HttpServletResponse response,
            								  @Context LinkBuilders linkBuilders, 
            								  @DefaultValue("") @QueryParam(value="q") String searchQuery,
            								  @DefaultValue("0-9") @QueryParam(value="range") String rangeItems,
            								  @DefaultValue("") @QueryParam(value="types") String types,
    									  	  @DefaultValue("normal") @QueryParam(value="mode") String mode,
    									  	  @DefaultValue("") @QueryParam(value="fot") String facetObjectTypes,
    									  	  @DefaultValue("") @QueryParam(value="fur") String facetUsers,
    									  	  @DefaultValue("") @QueryParam(value="fdt") String facetDates,
    									  	  @DefaultValue("") @QueryParam(value="ffp") String facetFolderPath,
    									  	  @DefaultValue("") @QueryParam(value="fmt") String facetMimeType) 
    throws Exception {

    	// Paging headers on the request take precedence. The 'range' query value, default "0-9",
    	// is used only when no paging headers are present.
    	PagingHeaders paging = new PagingHeaders(request);
    	if (!paging.isUsingPaging() && rangeItems != null)
    		paging = new PagingHeaders(rangeItems);
    	
    	// A non-empty 'fot' wins over 'types'. Only an empty string counts as absent here, so
    	// whitespace-only 'fot' is kept.
    	if (facetObjectTypes == null || facetObjectTypes.length() == 0)
    		facetObjectTypes = types;
        
    	//Step 1: Execute search
        SearchResponseType searchResponse = executeSearch("", 
        												  request,
        												  response,
        												  searchQuery,
        												  mode, 
        												  facetObjectTypes, 
        											  	  facetUsers,
        											  	  facetDates, 
        											  	  facetFolderPath,
        											  	  facetMimeType,
        											  	  paging.getRangeStart(),
        											  	  paging.getRangeEnd());
        
        //Step 2: Return the list of results as JSON with a Content-Range header
        return Response.status(Response.Status.OK)
        			   .entity(searchResponse.getResultList())
        			   .type("application/json")
        			   .header(RestConstants.RESPONSE_HEADER_CONTENT_RANGE, paging.createContentRangeHeader(searchResponse.getResultList().size(), searchResponse.getEstimatedResults()))
        			   .build();
    }
    
    /**
     * Executes a search
     * 
     * @param searchId the id of an existing search, if any
     * @param request the incoming http servlet request
     * @param response the http servlet response
     * @param searchQuery the user query passed to the search 
     * @param mode the search mode
     * @param facetObjectTypesByName the object type facet
     * @param facetUsersParam the users facet
     * @param facetDates the date facet
     * @param facetFolderPath the folder path facet
     * @param facetMimeType the mime type facet
     * @param page the range start of the results to fetch
     * @param pageSize the range end of the results to fetch
     * @return a SearchResponseType containing the results that match the query parameters
     */
    private SearchResponseType executeSearch(String searchId, HttpServletRequest request,
    													HttpServletResponse response,
							  							String searchQuery, 
							  							String mode, 
							  							String facetObjectTypesByName, 
							  							String facetUsersParam,
							  							String facetDates, 
							  							String facetFolderPath,
							  							String facetMimeType,
							  							int page,
							  							int pageSize)
    throws IllegalArgumentException, SearchException, Exception
    {
    	
        // A null or blank query is rejected before any service is created, so invalid requests
        // never reach the service factory.
        if (searchQuery != null && !"".equals(searchQuery.trim()))
        {
        	//Step2 - Create search service
        	IServiceFactory factory = getServiceFactory(request, response);
        	
        	IMetaDataService mds = factory.createMetaDataService();
        	ISearchService ss = factory.createSearchService();
        	
        	//Step3 - Build the search options
	        SearchOptions searchOptions = new SearchOptions();
	        
	        // search mode	        
	        if (mode != null && !"".equals(mode.trim()))
	        {
	        	if (mode.equalsIgnoreCase("normal"))
	        		searchOptions.setMode(SearchMode.BASIC);
	        	else
	        		searchOptions.setMode(SearchMode.BASIC);
	        }
	        
	        // extract the object types facet
	        List<Id> objectTypesToSearch = buildObjectTypesFacet(facetObjectTypesByName, mds);
	        
	        // extract the user facet
	        List<UserFacetParam> usersToSearch = buildUsersFacet(facetUsersParam);
	        
	        // extract the dates facet
	        List<DateFacetParam> datesToSearch = buildDatesFacet(facetDates);
	        
	        // extract the folder path facet
	        String folderPathToSearch = buildFolderPathFacet(facetFolderPath);
	        
	        // extract the mime type facet
	        List<Id> mimeTypesToSearch = buildMimeTypesFacet(facetMimeType, mds);
	
	        // Facets that were absent are set as null rather than as empty lists.
	        searchOptions.getFacetOption().setObjectTypes(objectTypesToSearch);
	        searchOptions.getFacetOption().setUsers(usersToSearch);
	        searchOptions.getFacetOption().setDates(datesToSearch);
	        searchOptions.getFacetOption().setFolderPath(folderPathToSearch);
	        searchOptions.getFacetOption().setMimeTypeIDs(mimeTypesToSearch);
	       

	        // These values are passed through unchanged as range start and range end. For POST
	        // they are the request's page and pageSize, defaulting to 0 and 20.
	        searchOptions.setRangeStart(page);
	        searchOptions.setRangeEnd(pageSize);
	        
	        //If we are doing paging, we'll have to set the search id to avoid creating a new search id
	        //for every page request.
	        if (searchId != null && !"".equals(searchId)) 
	        {
	        	searchOptions.setSearchId(searchId);
	        }
	        
	        // execute the search with the query and the search options
	        ISearchResults searchResults = ss.search(searchQuery, searchOptions);
	        
	        //Step 4: Set up the JAXB model 
	        SearchResponseType searchResponse = makeSearchResponse(searchResults, mds);
	        
	        //Step 5: Return the JAXB object
	        return searchResponse;
        }
        
        //cannot search if the search query doesn't exist
        throw new SearchException(SearchConstants.SEARCH_INVALID_TERMS, 
        		 "", 
        		 new IllegalArgumentException("Search parameter 'q' is required and cannot be empty"));
    }
    
    /**
     * Returns the JAXB response object that mimics the search results
     * @param searchResults The SearchResults that we want to decorate in a JAXB manner
     * @return JaxBean search response object
     */
    private SearchResponseType makeSearchResponse(ISearchResults searchResults, IMetaDataService mds)
    throws SearchException
    {
    	//Step 1: Create the JaxBean objects where the results will be stored    	
        ObjectFactory factory = new ObjectFactory();
        SearchResponseType searchResponse = factory.createSearchResponseType();
        
        // Any Throwable, Errors included, is wrapped as SEARCH_ERROR with the cause kept. Results
        // already converted are discarded.
        try 
        {
        	//Step 2: Iterate over the results and make each object
        	searchResponse.setEstimatedResults(searchResults.getEstimatedTotalResults());
        	List<ISearchResource> resultList = searchResults.getResultList();
        	
        	for(ISearchResource resource: resultList)
	        {
	        	SearchResultType srt = makeSearchResultType(resource, mds); 
	        	searchResponse.getResultList().add(srt);
	        }

        	return searchResponse;   
        }
        catch(Throwable t)
        {
        	throw new SearchException(SearchConstants.SEARCH_ERROR,"",t);
        }
    }
    
    private SearchResultType makeSearchResultType(ISearchResource resource, IMetaDataService mds)
    					throws OpenpagesSessionException, OpenpagesServiceException
    {
    	ObjectFactory factory = new ObjectFactory();
        SearchResultType searchResult = factory.createSearchResultType();

        // fill the meta properties of the object
        searchResult.setId(resource.getId().toString());
        searchResult.setName(getUserFriendlyName(resource));
        searchResult.setDescription(resource.getDescription());
        searchResult.setPath(getUserFriendlyRelativePath(resource));

        // set the type definition to the object
        ITypeDefinition resourceObjectType = resource.getTypeDefinition();
        searchResult.setObjectTypeId(resourceObjectType.getId().toString());
        searchResult.setObjectTypeName(resourceObjectType.getName());
        searchResult.setObjectTypeLabel(resourceObjectType.getLocalizedLabel());

        searchResult.setParentFolderId(resource.getParentFolderId().toString());

        CustomDisplayFields customField = makeCustomDisplayFields(resource, mds, factory);
        if (  customField != null)
        { 
        	
        	// Add the Child Display Field meta properties
        	searchResult.getCustomDisplayFields().add(customField);
        }
        
        return searchResult;
    }

	private CustomDisplayFields makeCustomDisplayFields(ISearchResource resource, IMetaDataService mds, ObjectFactory factory)
				throws OpenpagesSessionException, OpenpagesServiceException {
		
		Property prop = resource.getProperty();
		CustomDisplayFields customField = null;
		
		// Only results that carry a property get a custom display field. Otherwise null is
		// returned and nothing is added to the result.
		if(prop != null) {
			ITypeDefinition resourceObjectType = resource.getTypeDefinition();
			// The type id's string form is parsed as a long, so a non-numeric id throws
			// NumberFormatException here.
			ContentTypeId contentTypeId = new ContentTypeId(Long.valueOf(resourceObjectType.getId().toString()));
			// The display type comes from the object profile cache, keyed by the object's content
			// type and the property's type.
			IDisplayType displayType = ObjectProfileCache.getDisplayType(contentTypeId, prop.getPropertyType().getPropertyTypeId());
			IFieldDefinition fieldDef = mds.getField(new Id(Long.toString(prop.getPropertyType().getPropertyTypeId().getId())));

			// if we have a CDF
        	customField = factory.createSearchResultTypeCustomDisplayFields();
        	customField.setFieldLabel(fieldDef.getLocalizedLabel());
        	customField.setDisplayTypeId(displayType.getDisplayTypeId().getId());
        	Object value = prop.getValue();
        	// A null property value is sent as an empty string, never as null.
        	customField.setValue( (value == null)?"": value.toString());
        }
        return customField;
	}

	private String getUserFriendlyRelativePath(ISearchResource resource) 
	{
		String relativePath = ResourceUtil.getRelativePath(resource.getPath(), resource.getTypeDefinition().getRootFolderPath(), true);
		// Spaces are put around every separator: "a/b/c" becomes "a / b / c".
		return relativePath.replaceAll("/", " / "); // add spacing to the folder path				
	}

	private String getUserFriendlyName(ISearchResource resource) 
	{
		String name = resource.getName();
		// Everything from the last '.' is stripped: "report.v2.pdf" becomes "report.v2", and
		// ".hidden" becomes "". A name with no dot, or null, is returned unchanged.
		if ( (name != null) && name.lastIndexOf('.') >= 0) // remove the file extension
			return name.substring(0, name.lastIndexOf('.'));
		return name;
	}

	private List<Id> buildObjectTypesFacet(String objectTypes, IMetaDataService mds)
	{
		List<Id> objectTypesToSearch = null;
        if (objectTypes != null && !"".equals(objectTypes.trim()))
        {
        	objectTypesToSearch = new ArrayList<Id>();
        	
        	// Entries are not trimmed, so "a, b" passes " b" with its leading space. Trailing
        	// empty entries from a final comma are dropped by split.
        	String[] typesArray = objectTypes.split(",");
        	for(String typeId : typesArray)
        	{
        		// support both ids and names
        		if(IdentifierUtils.isOpenPagesId(typeId))
        		{
        			Id typeToSearch = new Id(typeId);
        			objectTypesToSearch.add(typeToSearch);
        		}
        		else
        		{
        			ITypeDefinition typeDefinition = mds.getType(typeId);
        			objectTypesToSearch.add(typeDefinition.getId());
        		}
        	}
        }
        // Returns null, not an empty list, when no object types were given.
        return objectTypesToSearch;
	}
	
	private List<UserFacetParam> buildUsersFacet(String users)
	{
		if (users != null && !"".equals(users.trim()))
        {
			// The lookbehind splits only on a ';' not preceded by '$', so "$;" stays inside one
			// part: "a;b$;c" gives ["a", "b$;c"]. Java's split drops trailing empty parts, so
			// "a;b;" yields two parts, not three.
			String[] usersParts = users.trim().split("(?<!\\$);");
			// At most three user facet parts are accepted. Any more rejects the request before any
			// part is parsed.
			if (usersParts.length > 3)
	            throw new SearchException(SearchConstants.SEARCH_INVALID_TERMS, 
	            		 users, 
	            		 new IllegalArgumentException("Search parameter 'fur' is invalid or malformed"));
			
			List<UserFacetParam> userFacetList = new ArrayList<UserFacetParam>();
			
			for (int i = 0; i < usersParts.length; i++)
			{
				UserFacetParam userFacet = new UserFacetParam(usersParts[i]);
				// The first invalid part fails the whole request. The exception carries the full
				// original 'fur' string, not just the bad part.
				if (!userFacet.isValid())
		            throw new SearchException(SearchConstants.SEARCH_INVALID_TERMS, 
		            		 users, 
		            		 new IllegalArgumentException("Search parameter 'fur' parameter is invalid or malformed"));
		        userFacetList.add(userFacet);
			}
			
			return userFacetList;
        }
        
        // Returns null when the 'fur' parameter is null or blank.
        return null;
	}
	
	private List<DateFacetParam> buildDatesFacet(String dates)
	{
		if (dates != null && !"".equals(dates.trim()))
        {
			// Unlike the user facet, this is a plain ';' split with no escape, capped at three
			// parts. Trailing empty parts are dropped by split.
			String[] datesParts = dates.trim().split(";");
			if (datesParts.length > 3)
	            throw new SearchException(SearchConstants.SEARCH_INVALID_TERMS, 
	            		 dates, 
	            		 new IllegalArgumentException("Search parameter 'fdt' is invalid or malformed"));
			
			List<DateFacetParam> dateFacetList = new ArrayList<DateFacetParam>();
			
			for (int i = 0; i < datesParts.length; i++)
			{
				DateFacetParam dateFacet = new DateFacetParam(datesParts[i]);
				if (!dateFacet.isValid())
		            throw new SearchException(SearchConstants.SEARCH_INVALID_TERMS, 
		            		 dates, 
		            		 new IllegalArgumentException("Search parameter 'fdt' parameter is invalid or malformed"));
				dateFacetList.add(dateFacet);
			}
			
			return dateFacetList;
        }
        
        // Returns null when the 'fdt' parameter is null or blank.
        return null;
	}
	
	private String buildFolderPathFacet(String folderPath)
	{
		String normalizedFullPath = null;
        if (folderPath != null && !"".equals(folderPath.trim()))
        {
        	normalizedFullPath = folderPath.trim();
        	// The steps run in this order so separators are unified before whitespace around them
        	// is stripped. " Root > Sub\Folder " becomes "Root / Sub/Folder", then
        	// "root/sub/folder". The pattern "\\\\" is the regex for one literal backslash.
        	normalizedFullPath = normalizedFullPath.replaceAll("\\\\", "/"); //replace any backslashes with slashes
        	normalizedFullPath = normalizedFullPath.replaceAll(">", "/"); // replace any '>' with '/' in case an api consumer passes the folder path from the UI
        	// Collapsing runs first means the next two replacements only ever remove single spaces
        	// next to a '/'.
        	normalizedFullPath = normalizedFullPath.replaceAll("\\s+", " "); //collapse any runs of whitespace into single spaces
        	normalizedFullPath = normalizedFullPath.replaceAll("\\s+/", "/"); //remove any whitespaces before a '/'
        	normalizedFullPath = normalizedFullPath.replaceAll("/\\s+", "/"); //remove any whitespaces after a '/'
        	// The folder path facet is always lower-cased, so the value handed to the search is
        	// case-insensitive on this side.
        	normalizedFullPath = normalizedFullPath.toLowerCase();
        }
        // Returns null when no folder path was given.
        return normalizedFullPath;
	}
	
	private List<Id> buildMimeTypesFacet(String mimeTypes, IMetaDataService mds)
	{
		List<Id> mimeTypesToSearch = null;
        if (mimeTypes != null && !"".equals(mimeTypes.trim()))
        {
        	mimeTypesToSearch = new ArrayList<Id>();
        	
        	String[] typesArray = mimeTypes.split(",");
        	for(String typeId : typesArray)
        	{
        		// support both ids and names
        		if(IdentifierUtils.isOpenPagesId(typeId))
        		{
        			Id typeToSearch = new Id(typeId);
        			mimeTypesToSearch.add(typeToSearch);
        		}
        		else
        		{
        			IFileTypeDefinition fileTypeDefinition = mds.getFileType(typeId);
        			mimeTypesToSearch.add(fileTypeDefinition.getId());
        		}
        	}
        }
        return mimeTypesToSearch;
	}
    
    /**
     * Falls back to 'types' only when 'fot' is null or exactly empty. Whitespace-only 'fot' is
     * returned as is.
     */
    private String getObjectTypeParam(SearchType searchRequest) {
        String value = searchRequest.getFot();
        if (value == null || value.length() == 0)
            value = searchRequest.getTypes();
        return value;
    }
}
