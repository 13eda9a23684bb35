package com.ibm.openpages.api.service.local.search;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.search.ISearchResource;
import com.ibm.openpages.api.search.ISearchResults;
import com.ibm.openpages.api.search.SearchException;
import com.ibm.openpages.api.search.SearchOptions;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.ISearchService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.Messages;
import com.ibm.openpages.service.search.FindVisibleOptions;
import com.ibm.openpages.service.search.ObjectTypeSummary;
import com.ibm.openpages.service.search.SearchResourceInstance;
import com.ibm.openpages.service.search.SearchResultId;
import com.ibm.openpages.service.search.SearchResultService;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.globalsearch.GlobalSearchStatus;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.admin.rls.RLSContentTypeRules;
import com.openpages.sdk.admin.rls.RLSRule;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.metadata.BundleTypeId;
import com.openpages.sdk.metadata.BundleTypeNotFoundException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.metadata.PropertyTypeNotFoundException;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.SecurityService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.slf4j.Logger;

/**
 * Search service over the platform search engine. Each call runs a fresh engine query, keeps only
 * the hits the current user may see, and returns the requested inclusive range of them. The page
 * sizes and the type-definition map are per-instance state that every search call overwrites.
 */
public class SearchServiceImpl extends BaseService implements ISearchService {

    private static final String SEARCH_MODE_SYNC = "SYNC";


    private SearchEngineFacade searchEngine;
    private AdminService adminService;
    private MetaDataService metaService;
    private SecurityService securityService;
    private SearchResultService searchResultService;
    private IMetaDataService mds;
    private final String parentFolderIdIdentifier;
    private long currentUserId;
    private int initialPageSize = 500; // for search results, get first n in first request when n onward in subsequent
    private int normalPageSize = 10000; // for search results, get all together in subsequent requests

    private static final Log auroraLogger = com.openpages.aurora.common.logging.LoggerFactory
            .getLogger(SearchServiceImpl.class.getName());

    private static final Logger slf4jLogger = LoggerFactory.getSimpleLogger(SearchServiceImpl.class);

    private final Map<ContentTypeId, ITypeDefinition> mapOfTypes = new ConcurrentHashMap<ContentTypeId, ITypeDefinition>();

    private static final int MAX_ALLOWED_RESULT_CACHE_SIZE = 5000;

    /**
     * Constructor
     * 
     * @param session An OpenPages SDK session
     * @param serviceFactory factory used to create the metadata service
     * @param searchEngine the search engine facade
     * @param searchResultService the service resolving visible search results
     */
    public SearchServiceImpl(OpenpagesSession session, IServiceFactory serviceFactory,
            SearchEngineFacade searchEngine, SearchResultService searchResultService) {
        super(session);
        this.searchEngine = searchEngine;
        mds = serviceFactory.createMetaDataService();

        try {
            adminService = session.getAdminService();
            metaService = session.getMetaDataService();
            securityService = session.getSecurityService();
            // The engine identifies the parent-folder field as "bundleId.propertyId". Example:
            // bundle 3 and property 17 give "3.17".
            BundleTypeId systemBundle = metaService.getBundleTypeId("Core Attributes"); // NON-NLS-1$
            PropertyTypeId parentFolderId = metaService.getPropertyTypeId(systemBundle, "Resource Parent Folder"); // NON-NLS-1$
            parentFolderIdIdentifier = String.valueOf(systemBundle.getId()) + "." + String.valueOf(parentFolderId.getId()); // NON-NLS-1$

            // Fixed at construction. Every search from this instance runs as this actor.
            currentUserId = session.getAuroraSession().getAccessToken().getActorId().getId();

            this.searchResultService = searchResultService;

        } catch (OpenpagesSessionException e) {
            // All five lookup failures produce the same -3806 message, with the cause kept.
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,
                    new Object[] { "SearchServiceImpl" }), e); // NON-NLS-1$
        } catch (OpenpagesServiceException e) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,
                    new Object[] { "SearchServiceImpl" }), e); // NON-NLS-1$
        } catch (CacheException e) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,
                    new Object[] { "SearchServiceImpl" }), e); // NON-NLS-1$
        } catch (BundleTypeNotFoundException e) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,
                    new Object[] { "SearchServiceImpl" }), e); // NON-NLS-1$
        } catch (PropertyTypeNotFoundException e) {
            throw new OpenPagesException(Messages.getMessage(Messages.OP_API_ERR_REQUEST_FAILED,
                    new Object[] { "SearchServiceImpl" }), e); // NON-NLS-1$
        }
    }

    /*
     * (non Javadoc)
     * 
     * @see com.ibm.openpages.api.service.ISearchService#search(java.lang.String,
     * com.ibm.openpages.api.search.SearchOptions)
     */
    @Override
    public ISearchResults search(final String searchTerms, final SearchOptions options)
            throws SearchException {
        final long beforeSearch = System.currentTimeMillis();

        validateSearchEnabled();

        // Number of objects kept in the result cache for this search request
        final int resultCacheSize = getResultCacheSizeFromRegistry();

        setPageSizesFromRegistry();

        final int batchSize = Registry.getIntValue("/OpenPages/Platform/Search/Request/Batch Size", 1000);

        final int maxNumberOfIterations = Registry.getIntValue(
                "/OpenPages/Platform/Search/Request/Result Cache Refill Attempts", 10);

        // Define the range of the result list that we will return to the caller of search
        final int rangeStart = options.getRangeStart();
        final int rangeEnd = options.getRangeEnd();
        // Ranges are inclusive at both ends. Example: 0-9 gives 10.
        final int rangeSize = (int) Math.min((long) rangeEnd - rangeStart + 1, Integer.MAX_VALUE);

        // Runs before any engine or RLS calls, so bad ranges fail cheaply.
        validateSearchRange(rangeStart, rangeEnd, resultCacheSize);
        // Fetched once per search, before paging, and sent with every engine request.
        final Set<Long> impersonatedActors = getImpersonatedActors(currentUserId);

        // Declare result set and search cache variables used in this execution context
        List<ISearchResource> resourcesFound = new ArrayList<ISearchResource>(Math.min(rangeSize, resultCacheSize));
        int totalNumResults = 0;
        // Loaded once per search and shared by the engine request, grouping and visibility
        // filtering.
        Map<String, Boolean> rlsEnabledTypes = this.getRLSEnabledObjectTypes();
        SearchResultCache resultCache = null;
        int resourcesFoundCount = 0;

        // What is the range of the results we are returning, could be less
        int finalRangeStart = 0;
        int finalRangeEnd = rangeStart + rangeSize;

        // Cleared on every search so type definitions are re-read. The map is instance state
        // shared by calls on this service.
        mapOfTypes.clear();

        SearchCacheState cacheState = null;
        // Used only in the trace log below.
        String searchTermKey = (options.getFacetOption().getObjectTypeIDs()) != null ? searchTerms + "|" + StringUtils.join(options.getFacetOption().getObjectTypeIDs(), ",")
                : searchTerms + "|no-types-selected";

        slf4jLogger.trace("Search requested range:{}-{}. Query: {}", rangeStart, rangeEnd,
                searchTermKey);

        // Create a result cache for the current search request and the required results cache size
        resultCache = new SearchResultCache(searchTerms, options, resultCacheSize);

        // Every request is handled as a new search
        cacheState = SearchCacheState.NEW_SEARCH;

        // search sets NEW_SEARCH just above, so this branch runs on every call.
        if (SearchCacheState.NEW_SEARCH.equals(cacheState) || SearchCacheState.PARTIAL_CACHE_HIT.equals(cacheState)) {

            // Request more results from the search engine and place in the result cache
            SortedSet<ISearchResource> sortedResults = requestSearchResults(searchTerms, options,
                    resultCacheSize, rangeStart, rangeEnd,
                    rangeSize, rlsEnabledTypes, resultCache, batchSize, maxNumberOfIterations,
                    impersonatedActors);

            resourcesFound.addAll(sortedResults);
            resourcesFoundCount += sortedResults.size();
            // Equals the number of visible results collected, because requestSearchResults stores
            // exactly the returned set in the cache.
            totalNumResults = resultCache.getCachedResources().size();
            finalRangeEnd = resultCache.getResultRangeEnd();
        }  

        // Calculate the size of the range we will return
        slf4jLogger.trace("Resources Found Final, after search: {}", resourcesFoundCount);

        List<ISearchResource> rangeOfResources = Collections.emptyList();

        // Results from request
        if (resourcesFoundCount == 0) {
            finalRangeStart = 0;
            finalRangeEnd = 0;
            totalNumResults = 0;
            slf4jLogger.info("No results found for this search request");
        } else {
            // Check if out of bounds
            if (rangeStart > finalRangeEnd) {
                slf4jLogger.info("Range specified beyond number of results returned List Size {} - Range {} - {}",
                        resourcesFoundCount, rangeStart, finalRangeEnd);
                finalRangeStart = 0;
                finalRangeEnd = 0;
                totalNumResults = resourcesFoundCount;
                List<Object> errorParams = new ArrayList<Object>(1);
                errorParams.add(totalNumResults);
                SearchException seRangeOutOfBounds = new SearchException(SearchConstants.SEARCH_RANGE_OUT_OF_BOUNDS, errorParams);

                throw seRangeOutOfBounds;

            }
            // Return a sublist of results found, could be less than maximum possible range
            rangeOfResources = translateRangeToSublist(resourcesFound, finalRangeStart, finalRangeEnd, rangeStart, rangeEnd);

            // Adjust the reported range and total to the results actually available
            finalRangeStart = rangeStart;
            // When the request runs past the available results, the reported total is one past the
            // last index. Example: range 0-99 with results ending at index 39 reports 40.
            // Otherwise the end is trimmed to the requested end.
            if (rangeEnd > finalRangeEnd) {
                totalNumResults = finalRangeEnd + 1;
            } else if (finalRangeEnd >= rangeEnd) {
                finalRangeEnd = rangeEnd;
            }

            slf4jLogger.trace("Final Result List Size {} - Range {} - {}", resourcesFound.size(), finalRangeStart, finalRangeEnd);
        }

        slf4jLogger.trace("Actual sub list size to return: {}", rangeOfResources.size());

        ISearchResults searchResults = new SearchResultsImpl(null, totalNumResults, finalRangeStart, finalRangeEnd, rangeOfResources);

        final long afterSearch = System.currentTimeMillis();
        slf4jLogger.debug("SearchServiceImpl##search##{}", afterSearch - beforeSearch);
        return searchResults;
    }

    /**
     * Obtain the size of the result cache from the SDK Registry setting. If the registry value is larger than the max allowed result cache size
     * then the max allowed size is used instead
     * 
     * @return The size of the result cache for this search request contextual execution
     */
    private int getResultCacheSizeFromRegistry()
            throws SearchException {
        int resultCacheSize = Registry.getIntValue("/OpenPages/Platform/Search/Request/Result Cache Size", 100);

        // Registry values above 5000 are capped rather than rejected.
        if (resultCacheSize > MAX_ALLOWED_RESULT_CACHE_SIZE) {
            slf4jLogger.warn("Registry setting '{}' value '{}' is larger than the maximum number of results that can be returned. " +
                    "Limiting results to {}",
                    "/OpenPages/Platform/Search/Request/Result Cache Size", resultCacheSize, MAX_ALLOWED_RESULT_CACHE_SIZE);
            resultCacheSize = MAX_ALLOWED_RESULT_CACHE_SIZE;
        }

        return resultCacheSize;
    }

    static public enum SearchCacheState {
        CACHE_HIT,
        PARTIAL_CACHE_HIT,
        NEW_SEARCH
    }

    /**
     * Reads the initial and normal search engine page sizes from the registry, formatted as "initial|normal"
     */
    private void setPageSizesFromRegistry() {
        String pageSizesRegistry = Registry.getStringValue("/OpenPages/Platform/Search/Request/Search Page Size",
                "500|10000");
        if (pageSizesRegistry != null) {
            String[] pageSizes = pageSizesRegistry.split("\\|"); //$NON-NLS-1$
            // A value without exactly one "|" leaves the previous page sizes in place. Non-numeric
            // parts raise SEARCH_ERROR.
            if (pageSizes.length == 2) {
                try {
                    initialPageSize = Integer.parseInt(pageSizes[0]);
                    normalPageSize = Integer.parseInt(pageSizes[1]);
                } catch (NumberFormatException nfe) {
                    throw new SearchException(SearchConstants.SEARCH_ERROR, "Search Page Size setting format is invalid.", nfe); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Determine if search enabled on the server - throw appropriate exception if not enabled or under maintenance
     */
    private void validateSearchEnabled()
            throws SearchException {
        boolean searchFeatureEnabled = false;
        boolean searchUnderMaintenance = false;
        try {
            GlobalSearchStatus searchStatus = adminService.getGlobalSearchStatus();
            if (searchStatus != null) {
                searchFeatureEnabled = checkStatusEnabledAndReadyForUse(searchStatus);
                // Mode "SYNC", compared case-insensitively, counts as maintenance.
                searchUnderMaintenance = searchStatus.getCurrentMode().equalsIgnoreCase(SEARCH_MODE_SYNC);
            }
        } catch (Exception e) {
            // A failing status lookup leaves the flags as they are, so it reports search as
            // unavailable unless readiness was already confirmed.
            slf4jLogger.error("Global Search Status encountered exception", e);
        }

        // Disabled is reported before maintenance when both apply.
        if (!searchFeatureEnabled) {
            SearchException seNotEnabled = new SearchException(SearchConstants.SEARCH_NOT_AVAILABLE, ""); //$NON-NLS-1$
            auroraLogger.error("SearchService operation could not be completed while search disabled.", seNotEnabled);
            throw seNotEnabled;
        }
        if (searchUnderMaintenance) {
            SearchException seScheduledMaintenance = new SearchException(SearchConstants.SEARCH_SCHEDULED_MAINTENANCE, ""); //$NON-NLS-1$
            auroraLogger.error("SearchService operation not allowed while search is under maintenance.", seScheduledMaintenance);
            throw seScheduledMaintenance;
        }
    }

    /*
     * (non Javadoc)
     * 
     * @see com.ibm.openpages.api.service.ISearchService#isSearchReadyForUse()
     */
    @Override
    public boolean isSearchReadyForUse()
            throws SearchException {
        final long before = System.currentTimeMillis();
        boolean searchFeatureEnabled = false;
        try {
            GlobalSearchStatus searchStatus = adminService.getGlobalSearchStatus();
            searchFeatureEnabled = checkStatusEnabledAndReadyForUse(searchStatus);
            slf4jLogger.trace("Is Search Enabled and Ready For Use: {}", searchFeatureEnabled);
        } catch (Exception e) {
            slf4jLogger.error("Global Search Status encountered exception", e);
        } finally {
            final long after = System.currentTimeMillis();
            slf4jLogger.debug("SearchServiceImpl##isSearchReadyForUse##{}", after - before);
        }
        // Any failure while reading the status yields false rather than an exception.
        return searchFeatureEnabled;
    }

    /**
     * Checks if the property 'readyForUse' is set in the search status before checking if common SDK Admin 'IsEnabled'
     * 
     * @param searchStatus GlobalSearchStatus object from the SDK
     */
    private boolean checkStatusEnabledAndReadyForUse(GlobalSearchStatus searchStatus) {
        if (searchStatus == null) {
            return false;
        }
        // Both the ready flag and the enabled flag must be set.
        return searchStatus.getIsReadyForUse() && searchStatus.getIsEnabled();
    }

    /**
     * Validate the requested range and the total number of results fit within the specified
     * result cache size.
     * 
     * @param rangeStart
     * @param rangeEnd
     * @param maxCacheSize
     */
    private void validateSearchRange(final int rangeStart, final int rangeEnd, final int maxCacheSize)
            throws SearchException {
        SearchException seNotEnabled = null;

        if (( (rangeEnd - rangeStart) > maxCacheSize)) {
            slf4jLogger.warn("Requested range parameters greater than Result Cache Size of {}",
                    maxCacheSize);
        }

        // Both bounds must be non-negative, start must not exceed end, and start must not exceed
        // the cache size. A range wider than the cache only logs a warning. Example: with a cache
        // size of 100, range 0-199 passes and 150-160 fails.
        if (!(rangeStart <= rangeEnd) || !(rangeStart >= 0) || !(rangeEnd >= 0)
                || !(rangeStart <= maxCacheSize)) {

            List<Object> errorParams = new ArrayList<Object>(1);
            errorParams.add(maxCacheSize);
            seNotEnabled = new SearchException(SearchConstants.SEARCH_RANGE_OUT_OF_BOUNDS, errorParams);
            auroraLogger.error("SearchService could not handle requested range parameters.", seNotEnabled);
            throw seNotEnabled;
        }
    }

    /**
     * Requests and processes results from the search engine until the resultCacheSize of results is filled or until
     * no more results are found from the search engine.
     * 
     * @param searchTerms The search terms to pass to the search engine
     * @param searchOptions the search options
     * @param resultCacheSize the number of results to place in the cache
     * @param rangeStart the range of the request only (not necessarily cache) (min: 0)
     * @param rangeEnd the range of the request only (not necessarily cache)
     * @param rangeSize the size of the request only (not necessarily cache)
     * @param rlsEnabledTypes preloaded map of types with RLS enabled for read operations
     * @param resultCache the resultCache object
     * @return a sorted set of resources found
     * @throws SearchException if servicers return an error condition
     * @throws NumberFormatException if Result IDs delivered back by the search engine have unexpected values
     */
    private SortedSet<ISearchResource> requestSearchResults(final String searchTerms, final SearchOptions searchOptions, final int resultCacheSize,
            final int rangeStart, final int rangeEnd, final int rangeSize,
            Map<String, Boolean> rlsEnabledTypes, SearchResultCache resultCache, int batchSize,
            int maxNumberOfIterations, Set<Long> impersonatedActors) throws SearchException, NumberFormatException {

        boolean hasMoreResults = true;
        // The first request uses the small initial page size for a quick first answer. The size
        // switches to normalPageSize only after a page that returned hits.
        int searchEnginePageSize = initialPageSize;

        SortedSet<ISearchResource> sortedResults = new TreeSet<ISearchResource>();

        // Results added to the cache up to this index
        int currentRangeEnd = resultCache.getResultRangeEnd();

        // Increment offset into the search engine result set (start at previous successful attempt)
        int searchEnginePageStart = resultCache.getLastSearchPageNumber();

        int requestIteration;

        // The loop ends on the first of three conditions: the engine has no more hits, the cache
        // already holds resultCacheSize results, or the registry "Result Cache Refill Attempts"
        // limit is reached (default 10).
        for (requestIteration = 0; hasMoreResults && currentRangeEnd + 1 < resultCacheSize && requestIteration < maxNumberOfIterations; requestIteration++) {
            slf4jLogger.trace("requestSearchResults resourcesFound={} searchEnginePageStart={}", sortedResults.size(), searchEnginePageStart);

            // Maximum number of results to place in cache with this request will total result
            // cache size or place remaining number of rows to be filled based on current fill
            int querySize = resultCacheSize;

            // If we have already added some results then we should
            // calculate the number of results to request based on how many are left to meet resultCacheSize
            if (currentRangeEnd > 0)
                querySize = resultCacheSize - currentRangeEnd;

            // Search the search engine for results
            SearchEngineResults rawSearchResults = executeSearch(searchTerms, searchOptions,
                    searchEnginePageSize, searchEnginePageStart, rlsEnabledTypes, impersonatedActors);

            // Overwritten on each iteration, so the count from the last engine response wins.
            resultCache.setTotalSearchEngineResultCount(rawSearchResults.getNumberOfResults());

            // Group the results by their content type id
            Map<String, SearchResultGroup> searchGroups = new HashMap<String, SearchResultGroup>();
            // One default group per iteration holds every type that has no RLS entry. Each RLS
            // type gets its own group in groupSearchResults.
            SearchResultGroup defaultSearchResultGroup = new SearchResultGroup(false);

            // Loop is done once this case is true

            if (rawSearchResults.getMaxPageSize() < rangeSize || 
                rawSearchResults.getActualPageSize() < rawSearchResults.getMaxPageSize()) {
                // A page shorter than the engine's maximum means the engine is exhausted. A
                // maximum page smaller than the requested range also stops paging, so the current
                // page is the last one processed.
                hasMoreResults = false;
            }

            List<String> resultIds = rawSearchResults.getResults();

            // An empty page ends the loop, even when the engine reported a full page size.
            if (resultIds.size() > 0) {
                // group IDs into type based buckets
                groupSearchResults(resultIds, searchGroups, rlsEnabledTypes,
                        defaultSearchResultGroup, searchEnginePageStart);

                // Create a sorted set of the result groups
                SortedSet<SearchResultGroup> sortedGroups = new TreeSet<SearchResultGroup>();
                
                sortedGroups.addAll(searchGroups.values());
                
                int resourcesFoundCount = 0;
                
                // querySize is how many results are still needed. Example: a cache size of 100
                // with 30 already found asks for 70. While nothing has been found it asks for the
                // full cache size.
                resourcesFoundCount = postProcessResultsWithTempTable(searchOptions, querySize,
                        searchEnginePageSize, rangeStart, rangeEnd, sortedGroups, rlsEnabledTypes,
                        resourcesFoundCount, batchSize, sortedResults);
                
                // switch from the initial page size to the normal page size
                searchEnginePageSize = normalPageSize;

                slf4jLogger.trace("using new page size {}", searchEnginePageSize);

                // How much did we increase our result cache size this run through?
                if (resourcesFoundCount > 0) {
                    // increase result cache position by resource found count
                    currentRangeEnd += resourcesFoundCount;
                }
                resourcesFoundCount = 0;

                // Check if we have reached the upper bound of our cache
                if (currentRangeEnd >= resultCacheSize)
                    hasMoreResults = false;
            } else {
                hasMoreResults = false;
            }

            // Advance by the number of hits the engine actually returned, not by the requested
            // page size. The next page then starts right after the last hit received, and
            // groupSearchResults uses this offset as the base for ranks.
            searchEnginePageStart += rawSearchResults.getActualPageSize();

            // update last successful search page and write to searchCache record
            resultCache.setLastSearchPageNumber(searchEnginePageStart);
        }

        slf4jLogger.debug("Ended search request processing. refill-attempts: {} results found: {}", requestIteration, sortedResults.size());

        // The cache receives a copy in sorted order. The sorted set itself is returned to the
        // caller.
        resultCache.setCachedResources(new ArrayList<ISearchResource>(sortedResults));

        return sortedResults;
    }

    /**
     * Process the results from the search engine with the result service and place in the results list 
     * using a temporary table rather than a recursive function
     * 
     * @param searchOptions The search options
     * @param resultCacheSize the size of the result cache
     * @param searchEnginePageSize the page size for this request to the SearchEngine
     * @param rangeStart the range of the request only (not necessarily cache) (min: 0)
     * @param rangeEnd the range of the request only (not necessarily cache)
     * @param sortedGroups the result ids from the searchEngine
     * @param rlsEnabledTypes preloaded map of types with RLS enabled for read operations
     * @param resourcesFoundCount number of resources found beginning value
     * @param batchSize the JDBC insert batch size
     * @param sortedResults result collection to be modified with new results
     * @return number of resources found out of result ID set
     */
    private int postProcessResultsWithTempTable(final SearchOptions searchOptions, final int resultCacheSize,
            final int searchEnginePageSize, final int rangeStart, final int rangeEnd,
            final SortedSet<SearchResultGroup> sortedGroups,
            Map<String, Boolean> rlsEnabledTypes, int resourcesFoundCount,
            int batchSize, SortedSet<ISearchResource> sortedResults)
            throws SearchException {

        final long beforeFetching = System.currentTimeMillis();

        try {
            List<SearchResultId> resultIds = new ArrayList<SearchResultId>();

            SortedSet<ObjectTypeSummary> objectTypes = new TreeSet<ObjectTypeSummary>();
            FindVisibleOptions fvOptions = new FindVisibleOptions();

            // Create 2 collections - one of type ObjectTypeSummary to capture the types and RLS for each type
            // The other collection is the result IDs returned by the search engine represented by class SearchResultId
            for (SearchResultGroup srg : sortedGroups) {

                // Skips groups with no result ids, so their types are not sent to
                // findVisibleResources.
                if (srg.getSize() == 0)
                    continue;

                boolean isRLSEnabled = srg.isRLSEnabled();
                boolean isRLSExtendEnabled = false;

                for (Id typeId : srg.getTypes()) {

                    ObjectTypeSummary newType = new ObjectTypeSummary();
                    // A non-numeric type id throws here, and the catch below turns it into
                    // SEARCH_ERROR.
                    newType.setObjectTypeId(Long.parseLong(typeId.toString()));
                    newType.setRlsEnabled(isRLSEnabled);
                    if (isRLSEnabled) {
                        // RLS groups are created only for types that are keys of rlsEnabledTypes,
                        // so this lookup finds an entry. Default groups never reach it, so their
                        // types keep false.
                        isRLSExtendEnabled = rlsEnabledTypes.get(typeId.toString()).booleanValue();
                    }
                    newType.setRlsExtendRulesEnabled(isRLSExtendEnabled);
                    objectTypes.add(newType);
                }

                // for each Id in this group add to list
                for (Id resultResourceId : srg.getSearchResourceIds().keySet()) {
                    SearchResultId newId = srg.getSearchResourceIds().get(resultResourceId);
                    resultIds.add(newId);
                }

            }

            fvOptions.setObjectTypes(objectTypes);
            fvOptions.setResultIds(resultIds);
            fvOptions.setRangeStart(rangeStart);
            fvOptions.setRangeEnd(rangeEnd);
            fvOptions.setResultCacheSize(searchEnginePageSize);
            fvOptions.setResultCacheSize(resultCacheSize);
            fvOptions.setInsertBatchSize(batchSize);

            // call search result service find visible searchResourceInstances
            slf4jLogger.trace("Issuing temp table query with ids size of {}", resultIds.size());

            // Visibility filtering against the temp table happens here. A null return adds nothing
            // and yields a count of 0.
            List<SearchResourceInstance> resourceInstances = searchResultService.findVisibleResources(fvOptions);

            if (resourceInstances != null) {

                double score = 0.000;
                int rank = 0;
                ContentTypeId cTypeId;
                ITypeDefinition typeDef;
                SearchResourceImpl resource;

                for (SearchResourceInstance searchResourceInstance : resourceInstances) {

                    cTypeId = new ContentTypeId(searchResourceInstance.getObjectTypeId());
                    typeDef = lookupTypeDefinition(cTypeId);

                    rank = searchResourceInstance.getScore();

                    resource = new SearchResourceImpl(searchResourceInstance.getName(),
                            searchResourceInstance.getDescription(),
                            searchResourceInstance.getFullPath(),
                            searchResourceInstance.getTitle(),
                            searchResourceInstance.getResourceId(),
                            searchResourceInstance.getParentFolderId(),
                            null,
                            null,
                            typeDef,
                            searchResourceInstance.getCreationDate(),
                            searchResourceInstance.getModifiedDate(),
                            score,
                            rank,
                            searchResourceInstance.getProperty());

                    sortedResults.add(resource);
                    resourcesFoundCount++;
                }

            } else {
                slf4jLogger.trace("SearchResultService.findVisibleResources returned null");
            }
        } catch (Exception e) {
            // Every failure in this method, including parse errors and a failing result service,
            // is reported as SEARCH_ERROR with the cause attached.
            SearchException seError = new SearchException(SearchConstants.SEARCH_ERROR, "", e); //$NON-NLS-1$
            auroraLogger.error("Processing results encountered platform error.", seError);
            throw seError;
        } finally {
            final long afterFetching = System.currentTimeMillis();

            slf4jLogger.debug("SearchServiceImpl##postProcessResultsWithTempTableFetching##{}", afterFetching - beforeFetching);
        }
        return resourcesFoundCount;
    }

    /**
     * @param searchTerms from facet search call
     * @param options from facet search call
     * @param searchEnginePageSize
     * @param searchEnginePageStart
     * @param rlsEnabledTypes preloaded map of types with RLS enabled for read operations
     * @return the raw results returned by the search engine
     * @throws SearchException if servicers return an error condition
     */
    private SearchEngineResults executeSearch(final String searchTerms, final SearchOptions options,
            final int searchEnginePageSize, final int searchEnginePageStart,
            Map<String, Boolean> rlsEnabledTypes, Set<Long> impersonatedActors) throws SearchException {
        SearchEngineResults rawSearchResults;
        rawSearchResults = null;
        SearchEngineOptions seOptions = new SearchEngineOptions(options);

        // These are being passed in by the caller, it is the page size for the results we expect the search engine to return
        // and it is the start position in the search engine result set
        // Both of these values have a minimum value of 0

        seOptions.setPageSize(searchEnginePageSize);
        seOptions.setParentFolderFieldIdentifier(parentFolderIdIdentifier);
        seOptions.setUserId(currentUserId);
        seOptions.setPerformSecurityFilter(true);
        seOptions.setStart(searchEnginePageStart);
        seOptions.setImpersonatedActorIds(impersonatedActors);

        if (rlsEnabledTypes != null) {
            List<Id> rlsExtendReadTypes = new ArrayList<Id>();
            for (String rlsType : rlsEnabledTypes.keySet()) {
                // Only types with an extended read rule are sent to the engine. Values are never
                // null because they come from a primitive boolean.
                if (rlsEnabledTypes.get(rlsType)) {
                    rlsExtendReadTypes.add(new Id(rlsType));
                }
            }

            seOptions.setRlsExtendReadTypes(rlsExtendReadTypes);
        }

        try {
            rawSearchResults = searchEngine.search(searchTerms, seOptions,
                    session);
        } catch (Throwable t) {
            auroraLogger.error("SearchService encountered error with request to search engine.", t);
            // The original throwable is rethrown unchanged after logging.
            throw t;
        }

        // A null engine response is an error, not an empty result.
        if (rawSearchResults == null) {
            SearchException seNullResults = new SearchException(SearchConstants.SEARCH_ERROR, "No Results from search engine.");
            auroraLogger.error("SearchService received null search results returned from search engine.", seNullResults);
            throw seNullResults;
        }

        return rawSearchResults;
    }

    /**
     * Process the raw results from the search engine, mapping the results to associated type ID
     * 
     * @param resultIds raw data requires further processing into Groups
     * @param searchGroups map of search result groups
     * @param rlsEnabledTypes preloaded map of types with RLS enabled for read operations
     * @param defaultSearchResultGroup SearchResultGroup representing types not enabled with additional RLS read rules
     * @param searchEnginePageStart start offset in the search engine results for this start position in search engine
     */
    private void groupSearchResults(final List<String> resultIds, final Map<String, SearchResultGroup> searchGroups, Map<String, Boolean> rlsEnabledTypes,
            final SearchResultGroup defaultSearchResultGroup, final int searchEnginePageStart)
            throws NumberFormatException {

        // The ranks of this result set begin with the offset for the last search iteration
        int rankOffset = searchEnginePageStart;

        for (int i = 0; i < resultIds.size(); i++) {

            String resultId = resultIds.get(i);

            // The raw value of this has the following format :  type.contenttypeid.resourceid.scorefront.scoreend.
            String[] parts = resultId.split("\\.");

            // Skip result ids that do not have the expected number of parts
            if (parts.length >= 4) {

                String typeId = parts[1];

                // Grouping is decided once per type per call. Any type with an entry in
                // rlsEnabledTypes gets its own RLS group, even when its value is false.
                if (!searchGroups.containsKey(typeId)) {
                    // New content type
                    if (rlsEnabledTypes.containsKey(typeId)) {
                        SearchResultGroup newRLSGroup = new SearchResultGroup(true);
                        newRLSGroup.addType(new Id(typeId));
                        searchGroups.put(typeId, newRLSGroup);
                    } else {
                        defaultSearchResultGroup.addType(new Id(typeId));
                        searchGroups.put(typeId, defaultSearchResultGroup);
                    }
                }

                Id resourceId = new Id(parts[2]);
                String score1 = parts[3];
                // Ids with four parts get a fraction of "0", and parts beyond the fifth are
                // ignored. Example: "t.12.345.7.25" gives type 12, resource 345 and score 7.25.
                // "t.12.345.7" gives score 7.0.
                String score2 = (parts.length == 5) ? parts[4] : "0";

                // The score is the join of the integer and fractional parts of this piece of data
                double score = Double.parseDouble(score1 + "." + score2);

                // Ranks continue across pages. Example: the fourth id (i=3) of a page that starts
                // at engine offset 500 gets rank 503.
                int rank = i + rankOffset;

                // Non-numeric type or resource parts throw NumberFormatException. It is not caught
                // in this class, so it ends the search.
                SearchResultId newId = new SearchResultId(Long.parseLong(typeId), Long.parseLong(resourceId.toString()), score, rank);

                // Add the type and resource ID to the group of its type
                searchGroups.get(typeId).putResult(new Id(typeId), resourceId, score, rank, newId);
            } else {
                slf4jLogger.trace("Result Id {} skipped due to length", resultId);
            }
        }
    }

    /**
     * Read the enabled RLS rules and determine for each object type whether it has an extended read rule
     * 
     * @return A Map of object type IDs enabled with additional RLS security rules
     */
    private Map<String, Boolean> getRLSEnabledObjectTypes() {

        Map<String, Boolean> rlsEnabledTypes = new HashMap<String, Boolean>();

        final long beforeRLS = System.currentTimeMillis();

        try {
            slf4jLogger.trace("Retrieving RLS object types for search");
            List<RLSContentTypeRules> listofSecurityRules = adminService.getAllRLSRules();
            for (RLSContentTypeRules rlsContentTypeRules : listofSecurityRules) {
                if (rlsContentTypeRules.getEnabled()) {
                    boolean hasExtendReadRule = false;
                    List<RLSRule> rlsRules = rlsContentTypeRules.getRules();
                    for (RLSRule rlsRule : rlsRules) {
                        if (rlsRule.getEnabled() && rlsRule.getRbsLogicalOperator().intValue() == 2) {
                            if (rlsRule.isAccessOn(1)) {
                                hasExtendReadRule = true;
                                break;
                            }
                        }
                    }
                    // Every enabled RLS configuration gets an entry, with true only when one of
                    // its enabled rules passes both checks above. groupSearchResults uses the key
                    // alone, and executeSearch uses the value.
                    rlsEnabledTypes.put(String.valueOf(rlsContentTypeRules.getContentTypeId().getId()), hasExtendReadRule);
                }
            }
        } catch (OpenpagesServiceException e1) {
            // On a service or session failure, the search ends with SEARCH_ERROR.
            auroraLogger.error("Failed to retrieve All RLS Rules inside of search", e1);
            throw new SearchException(SearchConstants.SEARCH_ERROR, "Unable to retrieve RLS rules", e1); //$NON-NLS-1$
        } catch (OpenpagesSessionException e1) {
            auroraLogger.error("Failed to retrieve All RLS Rules inside of search", e1);
            throw new SearchException(SearchConstants.SEARCH_ERROR, "Unable to retrieve RLS rules", e1); //$NON-NLS-1$
        } finally {
            final long afterRLS = System.currentTimeMillis();
            slf4jLogger.trace("SearchServiceImpl##search.getRLSEnabledObjectTypes##{}", afterRLS - beforeRLS);
            slf4jLogger.trace("{} types enabled with RLS Rules", rlsEnabledTypes.size());
        }

        return rlsEnabledTypes;
    }

    /**
     * Get ITypeDefinition from map, or create and store in map if not existing
     * 
     * @param resourceContentType cTID value from ContentTypeId object
     * @return the ITypeDefinition corresponding to the resource type
     */
    private ITypeDefinition lookupTypeDefinition(final ContentTypeId resourceContentType) {
        // Definitions are cached for the duration of one search. ConcurrentHashMap rejects null
        // values, so getType must return a definition for every type found.
        ITypeDefinition typeDef = mapOfTypes.get(resourceContentType);
        if (typeDef == null) {
            typeDef = this.mds
                    .getType(Helper
                            .convert(resourceContentType));
            mapOfTypes.put(resourceContentType, typeDef);
        }
        return typeDef;
    }

    /**
     * @param startingList list of resources contained by result cache
     * @param listStart starting position of that sublist in the cache (range)
     * @param listEnd end position of that sublist in the cache (range)
     * @param rangeStart start position in list (range) to return
     * @param rangeEnd end position in list (range) to return
     * @return subset of the resources to be returned
     */
    private List<ISearchResource> translateRangeToSublist(List<ISearchResource> startingList, int listStart, int listEnd, int rangeStart, int rangeEnd) {
        int rangeSize = (int) Math.min((long) rangeEnd - rangeStart + 1, Integer.MAX_VALUE);

        int sublistStart = 0;
        int sublistEnd = rangeSize;

        // With a start of 0, the sublist begins at the head of the list whatever listStart is.
        // Example: 30 results with range 10-19 give indexes 10 to 20. With 15 results, the same
        // range gives 10 to 15, which is five items.
        if (rangeStart > 0) {
            sublistStart = rangeStart - listStart;
            sublistEnd = (int) Math.min((long) sublistStart + rangeSize, Integer.MAX_VALUE);
        }

        if (sublistEnd > startingList.size()) {
            sublistEnd = startingList.size();
        }

        if (sublistStart < 0) {
            sublistStart = 0;
        }

        slf4jLogger.trace("Translated SubList Size {} - Range {} - {}, Sublist {} - {}",
                startingList.size(), listStart, listEnd, sublistStart, sublistEnd);

        // A view backed by the list of found resources, not a copy.
        List<ISearchResource> rangeOfResources = startingList.subList(sublistStart, sublistEnd);
        return rangeOfResources;
    }

    /**
     * @param userId Current user.
     * @return Set of the actor id's of the user and the actors that the user is currently impersonating
     * @throws SearchException if service error
     */
    private Set<Long> getImpersonatedActors(long userId) throws SearchException {
        Set<Long> membershipIds = new HashSet<Long>();

        // The user is always in the set, even with no impersonations. Any lookup failure becomes
        // SEARCH_ERROR.
        membershipIds.add(userId);
        try {
            List<ActorId> impersonatedActors = securityService.getActorImpersonations(new ActorId(userId));
            for (ActorId impersonated : impersonatedActors) {
                membershipIds.add(impersonated.getId());
            }
            return membershipIds;
        } catch (Exception e) {
            throw new SearchException(SearchConstants.SEARCH_ERROR, "Unable to get user memberships", e);
        }
    }

}
