/*
 * REST controller under "filter" that serves filter definitions, filter lists, ribbon metadata,
 * row counts and home page portlets. It also saves, renames and deletes a user's query
 * definitions. Each endpoint gathers its data through FilterUtil, MetadataCache and the services
 * HttpContext takes from the current request, so session caches and request attributes are the
 * state the calls share. The nested classes are the JSON shapes that Jackson reads and writes.
 * getFilterCounts reuses getObjectFilterCount for each entry, and the ribbon endpoint builds
 * FilterInfo and RibbonConfig through addFiltersToList.
 */
package com.ibm.openpages.components.rest.controller;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.featureconfig.FeatureConfigurations;
import com.openpages.apps.common.filter.ResultSetCache;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.common.util.UserContext;
import com.openpages.apps.sosa.filter.FilterUtil;
import com.openpages.aurora.util.JSONUtil;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileResourceAssociation;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.OpenpagesContext;
import com.openpages.sdk.common.QueryDefinitionId;
import com.openpages.sdk.i18n.I18NQueryDefinitionString;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.publisher.PublishService;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.ResourceExistsException;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.search.SearchService;
import com.openpages.sdk.search.definition.QueryDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.util.LabelValueBean;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * REST service for loading, counting, saving, renaming and deleting filters.
 */
@Controller
@RequestMapping("filter")
public class FilterController extends BaseRestController {

    /**
     * Shared class-level logger; inner classes such as FilterInfo also log through it.
     */
    private static final Logger logger = Logger.getLogger(FilterController.class);
    /**
     * One static Jackson mapper, used both to serialize load's attribute map and to parse the
     * counts request in getFilterCounts.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * This service is used to load the filter definitions and widget strings for an object type
     */
    @RequestMapping(value = "contentTypeName/{name}", method = RequestMethod.GET, produces = "application/json")
    public @ResponseBody
    String load(@PathVariable String name, HttpServletRequest request) throws Exception {
        logger.info("loading filters for: " + name);
        //load the fields and query definitions before reading the filter definition attributes
        FilterUtil.loadFields(name, request);
        FilterUtil.loadQueryDefinitions(name, request);
        // The map comes back from the request, so it reflects what the two load calls above just
        // placed there.
        Map<String, String> attr = FilterUtil.getDojoFilterDefAttributes(request);
        // Adds the widget strings under the key "strings", so the client gets definitions and
        // strings in one JSON object; an existing "strings" entry would be replaced.
        attr.put("strings", FilterUtil.getSerializedWidgetStrings(request));
        String filtersValue = mapper.writeValueAsString(attr);
        // The logged size is the character length of the serialized JSON, not a byte count.
        logger.info("total size of all filters and options: " + filtersValue.length() + " chars");
        return filtersValue;
    }

    /**
     * This service is used to load the parent object meta data
     */
    @RequestMapping(value = "contentTypeName/{name}/parents", method = RequestMethod.GET, produces = "application/json")
    public @ResponseBody
    JSONArray getParentObjectTypeMetadata(@PathVariable String name, HttpServletRequest request) throws Exception {
        logger.info("loading parent object metadata for: " + name);
        return FilterUtil.fetchParentObjectTypes(name, request);
    }

    /**
     * This service is used to load the private and public filters of a content type given by its id
     */
    @RequestMapping(value = "contentTypeId/{id}", method = RequestMethod.GET, produces = "application/json")
    public @ResponseBody
    JSONArray getQueries(@PathVariable long id, HttpServletRequest request) throws Exception {
        // The numeric id is resolved to a content type only to get its name, because the
        // FilterUtil lookups are keyed by name.
        ContentType contentType = MetadataCache.getContentType(new ContentTypeId(id));
        String name = contentType.getName();
        // Private filters come first and public ones are appended after them, so the JSON array
        // keeps that order.
        List<QueryDefinition> queries = FilterUtil.getPrivateFilters(name, request);
        queries.addAll(FilterUtil.getPublicFilters(name, request));
        JSONArray jsonQueryInfo = new JSONArray();
        FilterUtil.setQueriesInfo(jsonQueryInfo, queries, request);
        return jsonQueryInfo;
    }
    
    /**
     * A class used to represent a filter belonging to an object type.
     * Public filters get their localized name when one is available.
     */
    public static class FilterInfo{
        private final long id;
        private final String name;
        private final boolean publicFilter;
        private final FilterUserPreferences config;
        
        /**
         * The id is always taken from the query definition's object id. For public filters the
         * stored name is replaced by the localized name for the session locale when one exists.
         * Private filters keep their stored name.
         */
        FilterInfo(QueryDefinition queryDefinition, boolean publicFilter, FilterUserPreferences config, HttpServletRequest request){
            this.id = queryDefinition.getObjectId().getId();
            String name = queryDefinition.getName();
            if (publicFilter){
                LocaleId localeId = HttpContext.getOpenpagesSession(request).getLocaleId();
                
                try {
                    I18NQueryDefinitionString objString = (I18NQueryDefinitionString)I18NClient.getObjectString(queryDefinition.getObjectId(), localeId, request);
                    if (objString != null) {
                        name = objString.getName();
                    }                                                            
                }
                catch(Exception e) {
                    // A failed lookup is only logged, so the filter keeps its stored name and
                    // building the list continues.
                    logger.error("Error getting localized string definition");
                }                    
            }
            
            this.name = name;
            this.publicFilter = publicFilter;
            this.config = config;
        }
        
        public long getId() {
            return id;
        }
        public String getName() {
            return name;
        }
        public boolean isPublicFilter() {
            return publicFilter;
        }
        public FilterUserPreferences getConfig() {
            return config;
        }                
    }
    
    /**
     * This class represents some user preferences associated with a particular filter belonging to a particular object type
     */
    public static class FilterUserPreferences{
        /**
         * Whether the filter is the user's default; getFilterUserPreferences always sets it to
         * false.
         */
        private boolean defaultFilter;
        private boolean hidden;
        /**
         * Position of the filter in the ribbon, as assigned sequentially by addFiltersToList.
         */
        private int order;

        /**
         * A no-argument constructor plus the setters let Jackson build this from JSON.
         */
        public FilterUserPreferences(){
            //jackson parsing
        }
        public FilterUserPreferences(boolean defaultFilter, boolean hidden, int order){
            this.defaultFilter = defaultFilter;
            this.hidden = hidden;
            this.order = order;
        }                
        public boolean isDefaultFilter() {
            return defaultFilter;
        }
        public boolean isHidden() {
            return hidden;
        }
        public int getOrder() {
            return order;
        }
        public void setDefaultFilter(boolean defaultFilter) {
            this.defaultFilter = defaultFilter;
        }
        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
        public void setOrder(int order) {
            this.order = order;
        }
    }
    
    /**
     * This simple class represents the meta data associated with each object type's ribbon configuration
     */
    public static class RibbonConfig{
        /**
         * Fields are package-private; Jackson sees them through the getters and setters, and
         * filterOrder has no setter.
         */
        List<FilterInfo> ribbonFilters;
        boolean showAllHidden;
        long[] filterOrder;
        public RibbonConfig(){
            //jackson parsing
        }
        public RibbonConfig(List<FilterInfo> ribbonFilters, boolean showAllHidden, long[] filterOrder) {
            this.ribbonFilters = ribbonFilters;
            this.showAllHidden = showAllHidden;
            // With no explicit order, the order is taken from the list's own order. For example,
            // filters with ids 11, 7 and 42 give [11, 7, 42]. In that case ribbonFilters must not
            // be null, because its size is read.
            if (filterOrder == null){
                filterOrder = new long[ribbonFilters.size()];
                int i = 0;
                for (FilterInfo filterInfo: ribbonFilters){
                    filterOrder[i++] = filterInfo.getId();
                }
            }
            this.filterOrder = filterOrder;
        }
        public List<FilterInfo> getRibbonFilters() {
            return ribbonFilters;
        }
        public void setRibbonFilters(List<FilterInfo> ribbonFilters) {
            this.ribbonFilters = ribbonFilters;
        }
        public boolean isShowAllHidden() {
            return showAllHidden;
        }
        public void setShowAllHidden(boolean showAllHidden) {
        	this.showAllHidden = showAllHidden;
        }                
        public long[] getFilterOrder() {
            return filterOrder;
        }
    }

    /**
     * This service is used to load the filters meta data for a particular object type
     */
    @RequestMapping(value = "contentTypeName/{name}/meta", method = RequestMethod.GET, produces = "application/json") public @ResponseBody
    RibbonConfig getObjectTypeFilterMeta(@PathVariable String name, HttpServletRequest request) throws Exception {
        // Public filters are numbered from 0. Private filters continue from the returned value:
        // three public filters get 0, 1 and 2, and 3 is returned, so two private filters get 3 and
        // 4.
        List<FilterInfo> filterList = new ArrayList<FilterInfo>();
        int order = addFiltersToList(request, filterList, FilterUtil.getPublicFilters(name, request), name, true, 0);
        addFiltersToList(request, filterList, FilterUtil.getPrivateFilters(name, request), name, false, order);
        // showAllHidden is always false here, and passing a null order makes RibbonConfig derive
        // filterOrder from the list just built.
        return new RibbonConfig(filterList, false, null);        
    }
    
    /**
     * Simple service stub to extract individual filter configurations for an object type
     */
    private FilterUserPreferences getFilterUserPreferences(HttpServletRequest request, String objectTypeName, long filterID, int order) throws Exception {
        // The result depends only on the passed order: defaultFilter and hidden are always false,
        // whatever the object type or filter id.
        Boolean defaultFilterValue = false;
        Boolean hiddenValue = false;
        Integer orderValue = order;
        return new FilterUserPreferences(defaultFilterValue.booleanValue(), hiddenValue.booleanValue(), orderValue.intValue());
    }
    
    /**
     * utility method to build the list of FilterInfo objects from QueryDefinition objects
     * @return the order following the last added filter
     */
    private int addFiltersToList(HttpServletRequest request, List<FilterInfo> list, 
                                 List<QueryDefinition> filters, String objectTypeName, boolean publicFilter, int order) throws Exception{
        // A null or empty list adds nothing and returns the order unchanged, so the next call
        // continues from the same number.
        if (filters != null && filters.size() != 0){            
            for (QueryDefinition queryDefinition: filters){
                // order++ is a post-increment, so each filter gets the current value and the value
                // returned is one past the last one used.
                list.add(new FilterInfo(queryDefinition, publicFilter, 
                                        getFilterUserPreferences(request, objectTypeName, queryDefinition.getObjectId().getId(), order++),
                                        request));
            }
            return order;
        }
        return order;
    }
    
    /**
     * This class represents a meta data wrapper around the count value for a particular filter.
     */
    public static class FilterCount{
        /**
         * The filter id is kept as the string the client sent, and is passed through unchanged.
         */
        private String id;
        private int count;
        public FilterCount(){
            //jackson parsing
        }
        public FilterCount(String filterID, int count){
            this.id = filterID;
            this.count = count;
        }
        public String getId() {
            return id;
        }
        public int getCount() {
            return count;
        }
        public void setCount(int count){
            this.count = count;
        }
    }
    
    /**
     * This service exists to count the number of rows returned by a rendered filter definition.
     */
    @RequestMapping(value = "{objectTypeName}/{filterID}/filterCount", method = RequestMethod.GET, produces = "application/json") public @ResponseBody
    FilterCount getObjectFilterCount(@PathVariable String objectTypeName, @PathVariable String filterID, HttpServletRequest request) throws Exception {
        // Resolving by name fails for an unknown object type, and the exception reaches the
        // caller; getFilterCounts catches it.
        ContentType ct = MetadataCache.getContentType(objectTypeName);
        ContentTypeId contentTypeId = ct.getContentTypeId();
        UserContext userContext = HttpContext.getUserContext(request);
        // With no user context, the query is built without a reporting period.
        Label reportingPeriod = null;
        if (userContext != null){
            reportingPeriod = userContext.getSelectedReportingPeriod();
        }
        QueryDefinition queryDef = FilterUtil.buildQueryDefinition(request, null, null, 1, null, filterID, null, 
                                                                   contentTypeId, reportingPeriod, 0, 
                                                                   24, true, null);
        // Only the total count is asked for, so no result rows are returned.
        queryDef.getOptions().setReturnOnlyCounts(true);
        
        //execute it and get RS back
        FindResourceList result = (FindResourceList)HttpContext.getSearchService(request).executeQuery(queryDef);
        // A null result gives 0. Otherwise the total count is passed on unchanged, which may be
        // -1; getFilterCounts maps that to 0.
        return new FilterCount(filterID, result == null ? 0 : result.getTotalResultCount());        
    }
    
    /**
     * This is a client/server shared object to represent the filter counts sent from the client to the server for potential updating
     */
    public static class ObjectFilters{
        /**
         * Name of the object type whose filters are listed in counts; it is passed as the object
         * type name to getObjectFilterCount.
         */
        private String name;
        private List<FilterCount> counts;
        public ObjectFilters(){
            //jackson parsing
        }
        public ObjectFilters(String name, List<FilterCount> counts){
            this.name = name;
            this.counts = counts;
        }
        public String getName() {
            return name;
        }
        public List<FilterCount> getCounts() {
            return counts;
        }       
    }
    
    /**
     * This class simply clusters into it a list of filter count grouped by the name of their owning object type
     */
    public static class FiltersByObject{
        /**
         * Top-level shape of the counts request and response: one ObjectFilters entry per object
         * type.
         */
        private List<ObjectFilters> objects;
        public FiltersByObject(){
            //jackson parsing
        }
        public FiltersByObject(List<ObjectFilters> objects){
            this.objects = objects;
        }
        public List<ObjectFilters> getObjects() {
            return objects;
        }        
    }
    
    /**
     * Based on a client-built JSON object in the form of a FiltersByObject as input, this service simply updates the respective filters'
     * count.
     */
    @RequestMapping(value = "counts", method = RequestMethod.GET, produces = "application/json") public @ResponseBody
    FiltersByObject getFilterCounts(@RequestParam String filters, HttpServletRequest request) throws Exception {        
        FiltersByObject filterCountsRequest = null;
        try{
            // The filters parameter is a JSON string shaped like FiltersByObject.
            filterCountsRequest = mapper.readValue(filters, FiltersByObject.class);
        }catch(Exception e){
            logger.error("Error parsing json from string: " + filters, e);            
            // Invalid JSON gives an empty object whose objects list is null, rather than an error
            // response.
            return new FiltersByObject();
        }
        // The parsed request object is updated in place and returned, so the client gets back its
        // own structure with the counts filled in.
        List<ObjectFilters> objects = filterCountsRequest.getObjects();
        if (objects != null && objects.size() > 0){
            for (ObjectFilters objectFilters: objects){
                List<FilterCount> filterCounts = objectFilters.getCounts();
                if (filterCounts != null && filterCounts.size() > 0){
                    for (FilterCount responseFilterCount: filterCounts){                        
                        FilterCount filterCount = null;
                        try{
                            // Each filter is counted by calling getObjectFilterCount directly, one
                            // query per filter.
                            filterCount = getObjectFilterCount(objectFilters.getName(), responseFilterCount.getId(), request);
                        }catch(Exception e){
                            // A failure is logged and the loop continues, so one bad object type
                            // or filter id does not fail the whole batch.
                            logger.error(String.format("Error getting object filter count for " +
                                                       "object type %s and filter %s", objectFilters.getName(), responseFilterCount.getId()), e);
                        }
                        // A failed count and a count of -1 both become 0. For example, a failure
                        // gives 0, -1 gives 0 and 15 stays 15.
                        responseFilterCount.setCount(filterCount == null ? 0 : filterCount.getCount() == -1 ? 0 : filterCount.getCount());
                    }
                }
            }
            return filterCountsRequest;
        }
        return filterCountsRequest;
    }
        
    /**
     * Simple service method that takes in a filter's configuration object, parses it and logs it.
     */
    @RequestMapping(value = "{objectTypeName}/{filterID}/save", method = RequestMethod.POST, produces = "application/json") public @ResponseBody
    Boolean saveFilterOptions(@PathVariable String objectTypeName, @PathVariable String filterID, @RequestBody String postPayLoad, HttpServletRequest request) throws Exception {        
        Boolean defaultFilter;
        Boolean hidden;
        int order;
        try{
            // Parsing and all three reads share one try, so any failure among them returns false.
            JSONObject obj = (JSONObject)JSONObject.parse(postPayLoad);
            defaultFilter = JSONUtil.getBoolean("defaultFilter", obj);
            hidden = JSONUtil.getBoolean("hidden", obj);
            order = JSONUtil.getInteger("order", obj);
        }catch(Exception e){
            logger.error("Error parsing filter configuration payload " + postPayLoad, e);            
            return false;
        }    
        
        // The values are only logged and nothing is stored; true only means the payload parsed.
        logger.info(String.format("saveFilterOptions called for object type %s, " +
                                   "filterID %s, defaultFilter %b, hidden %b and order %d", 
                                   objectTypeName, filterID, defaultFilter, hidden, order));        
        return true;
    }   
    
    /**
     * Simple service method that takes in an object type's ribbon configuration object, parses it and logs it.
     */
    @RequestMapping(value = "{objectTypeName}/save", method = RequestMethod.POST, produces = "application/json") public @ResponseBody
    Boolean saveRibbonConfig(@PathVariable String objectTypeName, @RequestBody String postPayLoad, HttpServletRequest request) throws Exception {        
        String filterOrder;
        Boolean showAllHidden;
        try{
            JSONObject obj = (JSONObject)JSONObject.parse(postPayLoad);
            // filterOrder is read as a plain string, not as an array of ids.
            filterOrder = JSONUtil.getString("filterOrder", obj);
            showAllHidden = JSONUtil.getBoolean("showAllHidden", obj);
        }catch(Exception e){
            logger.error("Error parsing ribbon configuration payload " + postPayLoad, e);            
            return false;
        }   
        
        // As with saveFilterOptions, the configuration is only logged and not persisted.
        logger.info(String.format("saveRibbonConfig called for object type %s, " +
                                   "filterOrder %s, showAllHidden %b", 
                                   objectTypeName, filterOrder, showAllHidden));                
        return true;
    }

    /**
     * An inner, non-static class, so an instance needs an enclosing controller. Registry items and
     * reports use the two-argument constructor and have a null objectType. Filters from
     * addHomePageFilters carry their object type name.
     */
    public class HomePagePortletInfo {
        private final String portletId;
        private final String name;
        private final String objectType;
        
        public HomePagePortletInfo(String portletId, String name, String objectType) {
            this.portletId = portletId;
            this.name = name;
            this.objectType = objectType;
        }
        
        public HomePagePortletInfo(String portletId, String name) {
            this(portletId, name, null);
        }
        
        public String getPortletId() {
            return portletId;
        }

        public String getName() {
            return name;
        }

        public String getObjectType() {
            return objectType;
        }
    }

    /**
     * The portlet list is created on the first add, so getPortlets returns null when nothing was
     * added. featureConfigurations stays null unless it was requested.
     */
    public class HomePagePortletConfig {
        private List<HomePagePortletInfo> portlets = null;
        private FeatureConfigurations featureConfigurations = null;

        public List<HomePagePortletInfo> getPortlets() {
            return portlets;
        }

        public void setPortlets(List<HomePagePortletInfo> portlets) {
            this.portlets = portlets;
        }

        public void add(HomePagePortletInfo portletInfo){
            if(portlets==null){
                portlets = new ArrayList<HomePagePortletInfo>();
            }
            portlets.add(portletInfo);
        }
        
        public FeatureConfigurations getFeatureConfigurations() {
            return featureConfigurations;
        }

        public void setFeatureConfigurations(
                FeatureConfigurations featureConfigurations) {
            this.featureConfigurations = featureConfigurations;
        }
        
    }

    @RequestMapping(value = "home/portlets", method = RequestMethod.GET, produces = "application/json") 
    @ResponseBody
    public HomePagePortletConfig getHomePagePortletIDs(HttpServletRequest request,
            @RequestParam(value="loadFeatureConfiguration", required=false) boolean loadFeatureConfiguration,
            HttpServletResponse response)
        throws Exception { 
        // Portlets are added in a fixed order: registry items, then home page filters, then
        // reports. The returned list keeps that order.
        ObjectProfile objectProfile = AdminClient.getObjectProfile(request);
        String objectProfileName = objectProfile.getName();
        
        HomePagePortletConfig config = new HomePagePortletConfig();

        // The registry path is built from the profile name and checked for existence before its
        // value is read.
        if (Registry.exists(new StringBuilder("/OpenPages/Applications/GRCM/Home Page/").append(objectProfileName).append("/Items").toString())) {
            String setting = Registry.getStringValue(new StringBuilder("/OpenPages/Applications/GRCM/Home Page/").append(objectProfileName).append("/Items").toString(), null);
            if(StringUtil.isGood(setting)) {
                // The setting is a comma-separated list of item ids. Ids that getHomePageItem
                // cannot resolve, returning null, are skipped.
                for(String homePageItemId : StringUtil.split(setting, ",")) {
                    LabelValueBean valueBean = ObjectProfileUtil.getHomePageItem(homePageItemId, request);

                    if (valueBean != null) {
                        config.add(new HomePagePortletInfo(homePageItemId, valueBean.getLabel()));
                    }
                }
            }
            
        }
        
        addHomePageFilters(objectProfile, config, request);
        // Each association becomes a portlet whose id is the resource id string.
        List<ObjectProfileResourceAssociation> reportIdAssociations = objectProfile.getResourceAssociations(8);
        if(!reportIdAssociations.isEmpty()) {
            PublishService publishService = HttpContext.getPublishService(request);

            for (ObjectProfileResourceAssociation asso : reportIdAssociations) {
                ResourceId resourceId = asso.getResourceId();
                // The report's name comes from its "reportNameKey" page value, translated as
                // application text; a missing key gives an empty name.
                String appStringKey = (String)publishService.getPageValues(resourceId).get("reportNameKey");
                config.add(new HomePagePortletInfo(resourceId.toString(), (appStringKey == null) ? "":I18NClient.getApplicationText(appStringKey, request)));
            }                        
        }
        
        // when requested, also load the home page feature configurations
        if (loadFeatureConfiguration) {
            // The controller is created directly with new, and its config for the "homePage"
            // category is attached to the response.
            FeatureConfigurationController fcc = new FeatureConfigurationController();
            FeatureConfigurations featureConfigurations = fcc.getConfigByCategory(request, null, null, "homePage", response);
            config.setFeatureConfigurations(featureConfigurations);
            
        }
        
        return config;
    }
    
    /**
     * Home page filters are sorted by the object order their content type has in the profile, with
     * ties broken by filter name. Each filter is then added as a portlet with its localized name
     * and object type name.
     */
    private void addHomePageFilters(ObjectProfile objectProfile, HomePagePortletConfig config, HttpServletRequest request) throws Exception{
        List<QueryDefinition> filters = FilterUtil.getHomePageFilters(objectProfile.getObjectProfileId(), request, null);
        Collections.sort(filters, new Comparator<QueryDefinition>(){
            public int compare(QueryDefinition filter1, QueryDefinition filter2){
                // Subtracting the two object orders gives a negative value when filter1's type
                // comes first. For example, orders 2 and 5 give -3, so filter1 sorts before
                // filter2.
                int result = objectProfile.getObjectType(filter1.getContentTypeId()).getObjectOrder() - objectProfile.getObjectType(filter2.getContentTypeId()).getObjectOrder();
                if(result==0){                    
                    // Ties use String.compareTo, which is case-sensitive, so "Zeta" sorts before
                    // "alpha".
                    return filter1.getName().compareTo(filter2.getName());
                }else{
                    return result;
                }
            }
        });
        for(QueryDefinition filter : filters){
            LocaleId localeId = HttpContext.getOpenpagesSession(request).getLocaleId();
            // The localized name is preferred, and the stored name is used when there is no
            // localized string.
            I18NQueryDefinitionString objString = (I18NQueryDefinitionString)I18NClient.getObjectString(filter.getQueryDefinitionId(), localeId, request);
            config.add(new HomePagePortletInfo(filter.getQueryDefinitionId().toString(), objString != null ? objString.getName() : filter.getName(), HttpContext.getMetadataService(request).getContentTypeNameForId(filter.getContentTypeId())));
        }        
    }

    /**
     * Only a query found among the user's private filters for this object type is deleted; any
     * other id is ignored. The response is always an empty JSON object, whether or not anything
     * was deleted.
     */
    @RequestMapping(value = "delete/{objectTypeName}/{queryId}", method = RequestMethod.GET, produces = "application/json") public @ResponseBody String delete(@PathVariable String objectTypeName, @PathVariable String queryId, HttpServletRequest request,
                                                                                                                                                               HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();

        SearchService searchSvc = HttpContext.getSearchService(request);
        // A non-numeric queryId throws NumberFormatException before any lookup is made.
        QueryDefinitionId queryDefId = new QueryDefinitionId(Long.parseLong(queryId));

        List<QueryDefinition> personalQueries = FilterUtil.getPrivateFilters(objectTypeName, request);

        for (QueryDefinition qd : personalQueries) {
            if (qd.getQueryDefinitionId().equals(queryDefId)) {
                // The definition is fetched before it is deleted, so the session cache check below
                // can still inspect it.
                QueryDefinition query = searchSvc.getQueryDefinition(queryDefId);
                // Delete the query definition from the system.
                searchSvc.deleteQueryDefinition(queryDefId);
                // When the deleted query is the one cached in the session, the cached definition
                // and its wrapper for this object type are dropped too.
                if (FilterUtil.isQueryInSessionCache(request, query)) {
                    FilterUtil.removeQueryDefinition(request, objectTypeName);
                    FilterUtil.removeQueryDefWrapper(objectTypeName, request);
                }
                // Stops at the first match, since only one definition can carry this id.
                break;
            }
        }

        return json.serialize();
    }

    /*
     * Saves a new or an existing filter and returns its info as a json string.
     */
    @RequestMapping(value = "save", method = RequestMethod.POST, produces = "application/json") public @ResponseBody String save(HttpServletRequest request) throws Exception {
        // The objectTypeName parameter is required; the content type it names is used to build
        // both the options and a new query definition.
        ContentTypeId objectTypeId = MetadataCache.getContentType(request.getParameter("objectTypeName")).getContentTypeId();

        // Construct the options objects as needed (pagination, sorting, selected columns).

        HierFindResourceOptions options = FilterUtil.buildHierFindResourceOptions(objectTypeId, null, request);

        SearchService searchService = HttpContext.getSearchService(request);

        String queryId = request.getParameter("queryId");
        String name = request.getParameter("filterName");

        String logicInput = request.getParameter("logicInput");
        // The logic input is placed on the request before newQueryDefinition, isUnique and
        // setQueriesInfo receive it; buildHierFindResourceOptions has already run at this point.
        request.setAttribute("logicInput", logicInput);

        QueryDefinition query = null;
        if (options != null) {
            // A missing queryId, or the literal string "null", means a new filter is created. For
            // an existing filter only its options are replaced and its name is kept.
            if (StringUtil.isGood(queryId) && !queryId.equalsIgnoreCase("null")) {
                logger.info("updating existing filter: " + queryId);
                query = searchService.getQueryDefinition(new QueryDefinitionId(Long.parseLong(queryId)));
                query.setOptions(options);
            } else {
                logger.info("creating a new filter for content type: " + objectTypeId);
                query = FilterUtil.newQueryDefinition(objectTypeId, options, request);

                // A duplicate new filter raises ResourceExistsException built from an entry in the
                // error message cache, so nothing is saved.
                if (!FilterUtil.isUnique(query, searchService, request)) {
                    throw new ResourceExistsException(OpenpagesContext.getContext().getToken(), ErrorMessageCache.getMessage(-3200), null, null, name);
                }
            }

            if (query != null) {
                // The saved definition replaces the local one, so a newly created filter now
                // carries its assigned id.
                query = searchService.saveQueryDefinition(query);
                // Added the query definition id to the request so we can make this query definition the active filter
                request.setAttribute("activeQueryId", "" + query.getQueryDefinitionId().getId());
            }
        }

        // The response holds a one-element list with the saved query, described by setQueriesInfo,
        // together with the string status "200".
        List<QueryDefinition> queries = new ArrayList<QueryDefinition>();
        queries.add(query);

        JSONArray jsonAry = new JSONArray();
        FilterUtil.setQueriesInfo(jsonAry, queries, request);

        JSONObject json = new JSONObject();
        json.put("status", "200");
        json.put("query", jsonAry);
        return json.serialize();
    }

    @RequestMapping(value = "rename", method = RequestMethod.POST, produces = "application/json") public @ResponseBody String rename(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The status is set to "200" up front; a failure throws instead of changing it.
        JSONObject json = new JSONObject();
        json.put("status", "200");

        SearchService searchService = HttpContext.getSearchService(request);

        String queryId = request.getParameter("queryId");
        String name = request.getParameter("filterName");

        QueryDefinition query = null;
        // Without a queryId nothing is loaded or saved, and the response just echoes the
        // parameters.
        if (StringUtil.isGood(queryId)) {
            query = searchService.getQueryDefinition(new QueryDefinitionId(Long.parseLong(queryId)));
            // The name is changed only when it is non-empty and differs. It is set before
            // isUnique, so the check sees the new name. The definition is saved even when the name
            // is unchanged.
            if (StringUtil.isGood(name) && !name.equals(query.getName())) {
                query.setName(name);
                if (!FilterUtil.isUnique(query, searchService, request)) {
                    throw new ResourceExistsException(OpenpagesContext.getContext().getToken(), ErrorMessageCache.getMessage(-3200), null, null, name);
                }
            }

            query = searchService.saveQueryDefinition(query);
            // When this query is the one cached in the session, the cached copy's name is updated
            // so it matches what was saved.
            if (FilterUtil.isQueryInSessionCache(request, query)) {
                String objectTypeName = FilterUtil.getObjectTypeNameFromQuery(request, query);
                QueryDefinition queryDef = FilterUtil.getQueryDefinition(request, objectTypeName);
                queryDef.setName(query.getName());
            }
            // Added the query definition id to the request so we can make this query definition the active filter
            request.setAttribute("activeQueryId", "" + query.getQueryDefinitionId().getId());
        }

        // The response echoes the request's parameters, not the saved values. A blank filterName
        // comes back blank even though the filter keeps its old name.
        json.put("name", name);
        json.put("queryId", queryId);

        return json.serialize();
    }

    /*
     * Outputs the total result count of the cached result set as a json object, or 0 when no result set is cached.
     */
    @RequestMapping(value = "count/{name}", method = RequestMethod.GET, produces = "application/json") public @ResponseBody String count(@PathVariable String name, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The count comes from the result set cached for the request's session, not from a new
        // query.
        ResultSetCache cacheSet = FilterUtil.getResultSet(request);

        JSONObject json = new JSONObject();
        if (cacheSet == null) {
            // When no result set is cached, count is the string "0"; otherwise it is a number.
            json.put("count", "0");
        } else {
            int count = 0;
            // Totals that are not positive are reported as 0. For example, -1 gives 0 and 37 gives
            // 37.
            if (cacheSet.getTotalResultCount() > 0) {
                count = cacheSet.getTotalResultCount();
            }

            json.put("count", count);
        }
        return json.serialize();
    }

}
