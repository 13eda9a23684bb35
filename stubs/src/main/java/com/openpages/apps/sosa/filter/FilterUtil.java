// Stand-in for the platform's list filter helpers: query definitions of the lists, saved filters and the filter state kept in the session.
package com.openpages.apps.sosa.filter;

import com.ibm.json.java.JSONArray;
import com.openpages.apps.common.filter.QueryDefWrapper;
import com.openpages.apps.common.filter.ResultSetCache;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.common.QueryDefinitionId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.search.Condition;
import com.openpages.sdk.search.QuerySortOrder;
import com.openpages.sdk.search.SearchService;
import com.openpages.sdk.search.SimpleCondition;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.security.Actor;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class FilterUtil {

    public static String assembleStringSearchValue(String value, String operator, String fieldName) {
        return null;
    }

    public static SimpleCondition buildActorCondition(PropertyType propertyType, String users, int operator, HttpServletRequest request, ContentTypeId contentTypeId) {
        return null;
    }

    public static HierFindResourceOptions buildHierFindResourceOptions(ContentTypeId contentTypeId, LabelId labelId, HttpServletRequest request) {
        return null;
    }

    public static QueryDefinition buildQueryDefinition(HttpServletRequest request, String conditions, String logicInput, int access, String quickFilter, String activeQueryId, String clearFilter, ContentTypeId contentTypeId, Label reportingPeriod, int rangeStart, int rangeEnd, boolean countResults, List<QuerySortOrder> sortOrders) {
        return null;
    }

    public static QueryDefinition buildQueryDefinition(HttpServletRequest request, String conditions, String logicInput, int access, String quickFilter, String activeQueryId, String clearFilter, ContentTypeId contentTypeId, Label reportingPeriod, int rangeStart, int rangeEnd, boolean countResults, boolean includeLocked, List<QuerySortOrder> sortOrders) {
        return null;
    }

    public static void cacheResultSet(String objectTypeName, QueryDefinition queryDefinition, FindResourceList resources, HttpServletRequest request) {
    }

    public static void dealWithConditions(Condition condition, ContentTypeId contentTypeId, Actor actor, ObjectProfileId profileId, AdminService adminService) {
    }

    public static JSONArray fetchParentObjectTypes(String objectTypeName, HttpServletRequest request) {
        return null;
    }

    public static Map<String, String> getDojoFilterDefAttributes(HttpServletRequest request) {
        return null;
    }

    public static List<QueryDefinition> getHomePageFilters(ObjectProfileId profileId, HttpServletRequest request, ContentTypeId contentTypeId) {
        return null;
    }

    public static String getObjectTypeNameFromQuery(HttpServletRequest request, QueryDefinition queryDefinition) {
        return null;
    }

    public static List<QueryDefinition> getPrivateFilters(String objectTypeName, HttpServletRequest request) {
        return null;
    }

    public static List<QueryDefinition> getPublicFilters(String objectTypeName, HttpServletRequest request) {
        return null;
    }

    public static QueryDefinition getQueryDefinition(HttpServletRequest request, String objectTypeName) {
        return null;
    }

    public static ResultSetCache getResultSet(HttpServletRequest request) {
        return null;
    }

    public static String getSerializedWidgetStrings(HttpServletRequest request) {
        return null;
    }

    public static boolean isFilterInProfile(ContentTypeId contentTypeId, QueryDefinitionId queryId, ObjectProfileId profileId, HttpServletRequest request) {
        return false;
    }

    public static boolean isQueryInSessionCache(HttpServletRequest request, QueryDefinition queryDefinition) {
        return false;
    }

    public static boolean isUnique(QueryDefinition queryDefinition, SearchService searchService, HttpServletRequest request) {
        return false;
    }

    public static void loadFields(String objectTypeName, HttpServletRequest request) {
    }

    public static void loadQueryDefinitions(String objectTypeName, HttpServletRequest request) {
    }

    public static QueryDefinition newQueryDefinition(ContentTypeId contentTypeId, HierFindResourceOptions options, HttpServletRequest request) {
        return null;
    }

    public static void removeQueryDefWrapper(String objectTypeName, HttpServletRequest request) {
    }

    public static void removeQueryDefinition(HttpServletRequest request, String objectTypeName) {
    }

    public static void setCurrentNavigationalView(String objectTypeName, String viewName, HttpServletRequest request) {
    }

    public static void setQueriesInfo(JSONArray info, List<QueryDefinition> queries, HttpServletRequest request) {
    }

    public static void setQueryDefWrapper(String objectTypeName, QueryDefWrapper wrapper, HttpServletRequest request) {
    }

    public static void setQueryDefinition(HttpServletRequest request, String objectTypeName, QueryDefinition queryDefinition) {
    }

    public static void setRuntimeSettings(QueryDefinition queryDefinition, HttpServletRequest request) {
    }

    public static void updateResultSet(QueryDefinition queryDefinition, FindResourceList resources, HttpServletRequest request) {
    }
}
