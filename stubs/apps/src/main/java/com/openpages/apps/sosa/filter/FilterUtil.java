// Stand-in for the platform's list filter helpers: the searches of the object lists (saved, quick and instant filters), saved filters by profile, and the filter state and result count kept in the session.
package com.openpages.apps.sosa.filter;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.filter.QueryDefWrapper;
import com.openpages.apps.common.filter.ResultSetCache;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.util.BundlePropertyUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.service.util.ObjectTypeUtil;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.common.QueryDefinitionId;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.Label;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.search.ActorInGroupCondition;
import com.openpages.sdk.search.Condition;
import com.openpages.sdk.search.ConditionGroup;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.InCondition;
import com.openpages.sdk.search.MultiValueCondition;
import com.openpages.sdk.search.QueryDefinitionListOptions;
import com.openpages.sdk.search.QuerySortOrder;
import com.openpages.sdk.search.SearchService;
import com.openpages.sdk.search.SimpleCondition;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.search.definition.QueryDefinitionCache;
import com.openpages.sdk.security.Actor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * An instant filter ("conditions") is a JSON array of {"field": field id, "operator": relational operator (1 =, 2 !=,
 * 3 &lt;, 4 &lt;=, 5 &gt;, 6 &gt;=, 7 like, 9 in, 11 not like), "value": text or list of texts}; its logic ("logicInput")
 * joins the conditions by their 1-based numbers with AND, OR and parentheses ("1 AND (2 OR 3)"), all ANDed without one.
 * A quick filter is a text the object's name or description contains.
 */
public class FilterUtil {

    static final String QUERIES = "com.openpages.apps.filter.queries";
    static final String WRAPPERS = "com.openpages.apps.filter.wrappers";
    static final String RESULT_SET = "com.openpages.apps.filter.resultSet";
    static final String NAVIGATIONAL_VIEWS = "com.openpages.apps.filter.navigationalViews";
    static final String FIELDS = "com.openpages.apps.filter.fields";
    static final String FILTERS = "com.openpages.apps.filter.filters";
    static final String OBJECT_TYPE = "com.openpages.apps.filter.objectType";

    /** A condition value standing for the signed-in user's name. */
    public static final String CURRENT_USER = "$CurrentUser$";

    /** The relational operators the filter widget offers. */
    private static final int[] OPERATORS = { 1, 2, 3, 4, 5, 6, 7, 9, 11 };

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** The LIKE pattern of a text search: "containing", "starts with", "ends with", else the text itself; % and _ in the text match themselves. */
    public static String assembleStringSearchValue(String value, String operator, String fieldName) {
        String text = value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        if ("containing".equalsIgnoreCase(operator)) {
            return "%" + text + "%";
        }
        if ("starts with".equalsIgnoreCase(operator)) {
            return text + "%";
        }
        if ("ends with".equalsIgnoreCase(operator)) {
            return "%" + text;
        }
        return text;
    }

    /** A condition that the user field holds one of the users ("a" or "$;a$;b$;"), whatever the widget's operator. */
    public static SimpleCondition buildActorCondition(PropertyType propertyType, String users, int operator, HttpServletRequest request, ContentTypeId contentTypeId) {
        List<Object> names = new ArrayList<Object>();
        for (String name : users.split("\\$;")) {
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return new SimpleCondition(propertyType.getPropertyTypeId(), 9, names);
    }

    /** The search options of the object type with the instant filter of the request ("conditions", "logicInput"). */
    public static HierFindResourceOptions buildHierFindResourceOptions(ContentTypeId contentTypeId, LabelId labelId, HttpServletRequest request) {
        HierFindResourceOptions options = baseOptions(contentTypeId, labelId);
        String logicInput = request.getParameter("logicInput");
        if (logicInput == null && request.getAttribute("logicInput") != null) {
            logicInput = request.getAttribute("logicInput").toString();
        }
        Condition instant = parseConditions(request.getParameter("conditions"), logicInput, request);
        if (instant != null) {
            options.getCriteria(contentTypeId).addCondition(instant);
        }
        return options;
    }

    private static HierFindResourceOptions baseOptions(ContentTypeId contentTypeId, LabelId labelId) {
        HierFindResourceOptions options = new HierFindResourceOptions();
        options.setReturnType(contentTypeId);
        options.addCriteria(new ContentTypeCriteria(contentTypeId));
        options.setLabelId(labelId);
        return options;
    }

    public static QueryDefinition buildQueryDefinition(HttpServletRequest request, String conditions, String logicInput, int access, String quickFilter, String activeQueryId, String clearFilter, ContentTypeId contentTypeId, Label reportingPeriod, int rangeStart, int rangeEnd, boolean countResults, List<QuerySortOrder> sortOrders) {
        return buildQueryDefinition(request, conditions, logicInput, access, quickFilter, activeQueryId, clearFilter, contentTypeId,
                reportingPeriod, rangeStart, rangeEnd, countResults, true, sortOrders);
    }

    /**
     * The search of the object list: the saved filter (by id or name), the quick filter and the instant filter given,
     * all together; with none of them, the filter kept in the session for the type unless clearFilter says otherwise.
     * Searches as of the reporting period, with the access check and the window (rangeEnd exclusive) given.
     */
    public static QueryDefinition buildQueryDefinition(HttpServletRequest request, String conditions, String logicInput, int access, String quickFilter, String activeQueryId, String clearFilter, ContentTypeId contentTypeId, Label reportingPeriod, int rangeStart, int rangeEnd, boolean countResults, boolean includeLocked, List<QuerySortOrder> sortOrders) {
        ContentType contentType = MetadataCache.getContentType(contentTypeId);
        HierFindResourceOptions options = baseOptions(contentTypeId, reportingPeriod == null ? null : reportingPeriod.getLabelId());
        ContentTypeCriteria criteria = options.getCriteria(contentTypeId);
        QueryDefinition saved = null;
        if (StringUtil.isGood(activeQueryId)) {
            SearchService searchService = HttpContext.getSearchService(request);
            saved = StringUtil.isLong(activeQueryId)
                    ? searchService.getQueryDefinition(new QueryDefinitionId(Long.parseLong(activeQueryId.trim())))
                    : searchService.getQueryDefinition(contentTypeId, activeQueryId);
        }
        else if (!StringUtil.isGood(quickFilter) && !StringUtil.isGood(conditions) && !StringUtil.isGood(clearFilter)) {
            saved = getQueryDefinition(request, contentType.getName());
        }
        if (saved != null && saved.getOptions() != null) {
            ContentTypeCriteria savedCriteria = saved.getOptions().getCriteria(contentTypeId);
            if (savedCriteria != null) {
                criteria.getConditions().addAll(savedCriteria.getConditions());
                for (ContentTypeId parent : savedCriteria.getParentAssociations()) {
                    criteria.addParentAssociation(parent);
                }
            }
        }
        if (StringUtil.isGood(quickFilter)) {
            criteria.addCondition(quickFilterCondition(quickFilter, request));
        }
        Condition instant = parseConditions(conditions, logicInput, request);
        if (instant != null) {
            criteria.addCondition(instant);
        }
        options.setCheckAclFor(access);
        options.setIncludeLockedObjects(includeLocked);
        options.setIncludeTotalCount(countResults);
        if (sortOrders != null) {
            options.setSortOrders(new ArrayList<QuerySortOrder>(sortOrders));
        }
        if (rangeEnd != Integer.MAX_VALUE && rangeEnd > rangeStart) {
            int pageSize = rangeEnd - rangeStart;
            options.setPagingOn(true);
            options.setResultsPerPage(pageSize);
            options.setPageNum(rangeStart / pageSize + 1);
        }
        QueryDefinition definition = new QueryDefinition(contentTypeId, saved == null ? null : saved.getName(), options);
        if (saved != null) {
            definition.setQueryDefinitionId(saved.getQueryDefinitionId());
            definition.setVisibility(saved.getVisibility());
            definition.setOwner(saved.getOwner());
            definition.setProfileViewId(saved.getProfileViewId());
        }
        return definition;
    }

    /** The object's name or description contains the text (any case). */
    private static Condition quickFilterCondition(String text, HttpServletRequest request) {
        ConditionGroup any = new ConditionGroup();
        any.setAndOr(2);
        for (String field : new String[] { "Name", "Description" }) {
            SimpleCondition condition = new SimpleCondition(BundlePropertyUtil.getPropertyType(field, "System Fields", request)
                    .getPropertyTypeId(), 7, assembleStringSearchValue(text.trim(), "containing", field));
            condition.setCompareAsCaseInsensitive(true);
            any.addCondition(condition);
        }
        return any;
    }

    /** The instant filter as one condition; null when there is none. */
    static Condition parseConditions(String conditions, String logicInput, HttpServletRequest request) {
        if (!StringUtil.isGood(conditions)) {
            return null;
        }
        List<Condition> parsed = new ArrayList<Condition>();
        try {
            for (JsonNode node : MAPPER.readTree(conditions)) {
                PropertyType field = MetadataCache.getPropertyType(new PropertyTypeId(node.get("field").asLong()));
                int operator = node.get("operator").asInt();
                JsonNode value = node.get("value");
                if (operator == 9 || (value != null && value.isArray())) {
                    InCondition in = new InCondition();
                    in.setAttribute(field.getPropertyTypeId());
                    for (JsonNode one : value) {
                        in.addValue(conditionValue(field, operator, one.asText(), request));
                    }
                    in.setNot(operator == 2);
                    parsed.add(in);
                }
                else {
                    SimpleCondition simple = new SimpleCondition(field.getPropertyTypeId(), operator,
                            value == null || value.isNull() ? null : conditionValue(field, operator, value.asText(), request));
                    simple.setCompareAsCaseInsensitive(operator == 7 || operator == 11);
                    parsed.add(simple);
                }
            }
        }
        catch (java.io.IOException e) {
            throw new IllegalArgumentException("Not a filter: " + conditions, e);
        }
        if (!StringUtil.isGood(logicInput)) {
            ConditionGroup all = new ConditionGroup();
            all.setConditions(parsed);
            return all;
        }
        return new LogicParser(logicInput, parsed).parse();
    }

    private static Object conditionValue(PropertyType field, int operator, String text, HttpServletRequest request) {
        if (operator == 7 || operator == 11) {
            return assembleStringSearchValue(text, "containing", field.getName());
        }
        if (field.getDataType() == 3 || field.getDataType() == 11) {
            return text;
        }
        return BundlePropertyUtil.parsePropertyValue(field, text, BundlePropertyUtil.determinePropertyDateStyle(field, request),
                BundlePropertyUtil.determinePropertyTimeStyle(field, request), 2, true, false, request);
    }

    /** Reads "1 AND (2 OR NOT 3)" over the numbered conditions. */
    private static final class LogicParser {

        private final List<String> tokens = new ArrayList<String>();
        private final List<Condition> conditions;
        private int at;

        LogicParser(String logic, List<Condition> conditions) {
            this.conditions = conditions;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+|\\(|\\)|[A-Za-z]+").matcher(logic);
            while (m.find()) {
                tokens.add(m.group().toUpperCase(java.util.Locale.ROOT));
            }
        }

        Condition parse() {
            Condition result = or();
            if (at != tokens.size()) {
                throw new IllegalArgumentException("Not a filter logic: " + tokens);
            }
            return result;
        }

        private Condition or() {
            List<Condition> parts = new ArrayList<Condition>();
            parts.add(and());
            while (at < tokens.size() && tokens.get(at).equals("OR")) {
                at++;
                parts.add(and());
            }
            return group(parts, 2);
        }

        private Condition and() {
            List<Condition> parts = new ArrayList<Condition>();
            parts.add(not());
            while (at < tokens.size() && tokens.get(at).equals("AND")) {
                at++;
                parts.add(not());
            }
            return group(parts, 1);
        }

        private Condition not() {
            if (at < tokens.size() && tokens.get(at).equals("NOT")) {
                at++;
                ConditionGroup negated = new ConditionGroup();
                negated.addCondition(not());
                negated.setNot(true);
                return negated;
            }
            if (at < tokens.size() && tokens.get(at).equals("(")) {
                at++;
                Condition inner = or();
                if (at >= tokens.size() || !tokens.get(at++).equals(")")) {
                    throw new IllegalArgumentException("Unbalanced filter logic: " + tokens);
                }
                return inner;
            }
            if (at < tokens.size() && StringUtil.isInteger(tokens.get(at))) {
                int number = Integer.parseInt(tokens.get(at++));
                if (number < 1 || number > conditions.size()) {
                    throw new IllegalArgumentException("No filter condition " + number);
                }
                return conditions.get(number - 1);
            }
            throw new IllegalArgumentException("Not a filter logic: " + tokens);
        }

        private static Condition group(List<Condition> parts, int andOr) {
            if (parts.size() == 1) {
                return parts.get(0);
            }
            ConditionGroup group = new ConditionGroup();
            group.setAndOr(andOr);
            group.setConditions(parts);
            return group;
        }
    }

    /** Keeps the search's result count in the session (first page of a list). */
    public static void cacheResultSet(String objectTypeName, QueryDefinition queryDefinition, FindResourceList resources, HttpServletRequest request) {
        request.getSession(true).setAttribute(RESULT_SET, new ResultSetCache(resources.getTotalResultCount()));
    }

    public static void updateResultSet(QueryDefinition queryDefinition, FindResourceList resources, HttpServletRequest request) {
        cacheResultSet(null, queryDefinition, resources, request);
    }

    public static ResultSetCache getResultSet(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return session == null ? null : (ResultSetCache) session.getAttribute(RESULT_SET);
    }

    /** Puts the signed-in user's name in place of the current user value in the condition (and those inside it). */
    public static void dealWithConditions(Condition condition, ContentTypeId contentTypeId, Actor actor, ObjectProfileId profileId, AdminService adminService) {
        if (condition instanceof ConditionGroup) {
            for (Condition inner : ((ConditionGroup) condition).getConditions()) {
                dealWithConditions(inner, contentTypeId, actor, profileId, adminService);
            }
        }
        else if (condition instanceof SimpleCondition && CURRENT_USER.equals(((SimpleCondition) condition).getValue())) {
            ((SimpleCondition) condition).setValue(actor.getName());
        }
        else if (condition instanceof ActorInGroupCondition && CURRENT_USER.equals(((ActorInGroupCondition) condition).getValue())) {
            ((ActorInGroupCondition) condition).setValue(actor.getName());
        }
        else if (condition instanceof MultiValueCondition) {
            List<Object> values = ((MultiValueCondition) condition).getValues();
            for (int i = 0; i < values.size(); i++) {
                if (CURRENT_USER.equals(values.get(i))) {
                    values.set(i, actor.getName());
                }
            }
        }
    }

    /** The enabled parent types of the type in the user's profile: id, name and label each. */
    @SuppressWarnings("unchecked")
    public static JSONArray fetchParentObjectTypes(String objectTypeName, HttpServletRequest request) {
        ContentType type = MetadataCache.getContentType(objectTypeName);
        ObjectProfile profile = AdminClient.getObjectProfile(request);
        JSONArray parents = new JSONArray();
        for (ContentTypeId parentId : ObjectTypeUtil.getEnabledNonRefAssociatedObjectTypeIds(type.getContentTypeId(), 2,
                HttpContext.getOpenpagesSession(request))) {
            if (profile.getObjectType(parentId) != null) {
                ContentType parent = MetadataCache.getContentType(parentId);
                JSONObject entry = new JSONObject();
                entry.put("id", parentId.toString());
                entry.put("name", parent.getName());
                entry.put("label", I18NClient.getObjectTypeLabel(parent, false, request));
                parents.add(entry);
            }
        }
        return parents;
    }

    /** The filter widget's definition: the object type, its fields and its filters, as loaded for the request. */
    public static Map<String, String> getDojoFilterDefAttributes(HttpServletRequest request) {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        attributes.put("objectType", (String) request.getAttribute(OBJECT_TYPE));
        attributes.put("fields", (String) request.getAttribute(FIELDS));
        attributes.put("filters", (String) request.getAttribute(FILTERS));
        return attributes;
    }

    /** The public filters of the profile (those kept with one of its views, or with none), of the type when one is given. */
    public static List<QueryDefinition> getHomePageFilters(ObjectProfileId profileId, HttpServletRequest request, ContentTypeId contentTypeId) {
        List<QueryDefinition> filters = new ArrayList<QueryDefinition>();
        for (QueryDefinition definition : HttpContext.getSearchService(request).getQueryDefinitions(new QueryDefinitionListOptions())) {
            if (definition.getVisibility() == QueryDefinition.PUBLIC
                    && (contentTypeId == null || contentTypeId.equals(definition.getContentTypeId()))
                    && inProfile(definition, profileId)) {
                filters.add(definition);
            }
        }
        return filters;
    }

    private static boolean inProfile(QueryDefinition definition, ObjectProfileId profileId) {
        ProfileViewId viewId = definition.getProfileViewId();
        if (viewId == null) {
            return true;
        }
        ObjectProfile profile = ObjectProfileCache.getProfile(profileId);
        ProfileObjectType objectType = profile.getObjectType(definition.getContentTypeId());
        return objectType != null && objectType.getView(viewId) != null;
    }

    public static String getObjectTypeNameFromQuery(HttpServletRequest request, QueryDefinition queryDefinition) {
        return MetadataCache.getContentType(queryDefinition.getContentTypeId()).getName();
    }

    /** The signed-in user's own filters of the type. */
    public static List<QueryDefinition> getPrivateFilters(String objectTypeName, HttpServletRequest request) {
        List<QueryDefinition> filters = new ArrayList<QueryDefinition>();
        ContentTypeId typeId = MetadataCache.getContentType(objectTypeName).getContentTypeId();
        String userName = HttpContext.getUserName(request);
        for (QueryDefinition definition : HttpContext.getSearchService(request).getQueryDefinitions(new QueryDefinitionListOptions())) {
            if (definition.getVisibility() != QueryDefinition.PUBLIC && typeId.equals(definition.getContentTypeId())
                    && userName.equals(definition.getOwner())) {
                filters.add(definition);
            }
        }
        return filters;
    }

    /** The public filters of the type in the user's profile. */
    public static List<QueryDefinition> getPublicFilters(String objectTypeName, HttpServletRequest request) {
        return getHomePageFilters(AdminClient.getObjectProfile(request).getObjectProfileId(), request,
                MetadataCache.getContentType(objectTypeName).getContentTypeId());
    }

    /** The filter kept in the session for the type; null when there is none. */
    @SuppressWarnings("unchecked")
    public static QueryDefinition getQueryDefinition(HttpServletRequest request, String objectTypeName) {
        HttpSession session = request.getSession(false);
        Map<String, QueryDefinition> queries = session == null ? null : (Map<String, QueryDefinition>) session.getAttribute(QUERIES);
        return queries == null ? null : queries.get(objectTypeName);
    }

    /** The labels of the filter widget: each operator's text in the user's locale ("filter.operator.N"), as JSON. */
    public static String getSerializedWidgetStrings(HttpServletRequest request) throws Exception {
        Map<String, String> strings = new LinkedHashMap<String, String>();
        for (int operator : OPERATORS) {
            strings.put(String.valueOf(operator), I18NClient.getApplicationText("filter.operator." + operator, request));
        }
        return MAPPER.writeValueAsString(strings);
    }

    /** Whether the filter belongs to the profile: kept with one of the views of the type in it, or with none. */
    public static boolean isFilterInProfile(ContentTypeId contentTypeId, QueryDefinitionId queryId, ObjectProfileId profileId, HttpServletRequest request) {
        QueryDefinition definition = QueryDefinitionCache.getQueryDefinition(queryId);
        return definition != null && contentTypeId.equals(definition.getContentTypeId()) && inProfile(definition, profileId);
    }

    /** Whether the filter is the one kept in the session for its type. */
    @SuppressWarnings("unchecked")
    public static boolean isQueryInSessionCache(HttpServletRequest request, QueryDefinition queryDefinition) {
        HttpSession session = request.getSession(false);
        Map<String, QueryDefinition> queries = session == null ? null : (Map<String, QueryDefinition>) session.getAttribute(QUERIES);
        if (queries == null || queryDefinition.getQueryDefinitionId() == null) {
            return false;
        }
        for (QueryDefinition kept : queries.values()) {
            if (kept != null && queryDefinition.getQueryDefinitionId().equals(kept.getQueryDefinitionId())) {
                return true;
            }
        }
        return false;
    }

    /** Whether no other filter the user sees of the same type and visibility has the filter's name. */
    public static boolean isUnique(QueryDefinition queryDefinition, SearchService searchService, HttpServletRequest request) {
        for (QueryDefinition other : searchService.getQueryDefinitions(new QueryDefinitionListOptions())) {
            if (!other.getQueryDefinitionId().equals(queryDefinition.getQueryDefinitionId())
                    && other.getContentTypeId().equals(queryDefinition.getContentTypeId())
                    && other.getVisibility() == queryDefinition.getVisibility()
                    && other.getName() != null && other.getName().equals(queryDefinition.getName())) {
                return false;
            }
        }
        return true;
    }

    /** Loads the fields of the type in the user's profile (id, name, label, data type, enumeration values) for the widget. */
    public static void loadFields(String objectTypeName, HttpServletRequest request) throws Exception {
        ContentType type = MetadataCache.getContentType(objectTypeName);
        ProfileObjectType objectType = AdminClient.getObjectProfile(request).getObjectType(type.getContentTypeId());
        List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
        if (objectType != null) {
            for (PropertyTypeField profileField : objectType.getFields()) {
                PropertyType field = MetadataCache.getPropertyType(profileField.getPropertyTypeId());
                Map<String, Object> entry = new LinkedHashMap<String, Object>();
                entry.put("id", field.getPropertyTypeId().toString());
                entry.put("name", profileField.getBundleName() + ":" + field.getName());
                entry.put("label", assembleLabel(profileField, field, request));
                entry.put("dataType", field.getDataType());
                entry.put("multiValued", field.getIsMultiValued());
                if (field.getEnumType() != null) {
                    List<Map<String, String>> values = new ArrayList<Map<String, String>>();
                    for (EnumVal value : field.getEnumType().getValues()) {
                        Map<String, String> option = new LinkedHashMap<String, String>();
                        option.put("id", value.getEnumValId().toString());
                        option.put("label", BundlePropertyUtil.getEnumValueLabel(value, request));
                        values.add(option);
                    }
                    entry.put("values", values);
                }
                fields.add(entry);
            }
        }
        request.setAttribute(OBJECT_TYPE, objectTypeName);
        request.setAttribute(FIELDS, MAPPER.writeValueAsString(fields));
    }

    private static String assembleLabel(PropertyTypeField profileField, PropertyType field, HttpServletRequest request) {
        return com.openpages.apps.common.filter.FilterUtil.assemblePropertyFieldText(profileField.getBundleTypeId(),
                field.getPropertyTypeId(), request);
    }

    /** Loads the user's own and the public filters of the type for the widget. */
    public static void loadQueryDefinitions(String objectTypeName, HttpServletRequest request) {
        List<QueryDefinition> queries = getPrivateFilters(objectTypeName, request);
        queries.addAll(getPublicFilters(objectTypeName, request));
        JSONArray info = new JSONArray();
        setQueriesInfo(info, queries, request);
        request.setAttribute(FILTERS, info.serialize());
    }

    /**
     * A new filter of the type with the search options: named by the request's "filterName", public when its "isPublic"
     * is true (kept with the view its "profileViewId" names), else the user's own.
     */
    public static QueryDefinition newQueryDefinition(ContentTypeId contentTypeId, HierFindResourceOptions options, HttpServletRequest request) {
        QueryDefinition definition = new QueryDefinition(contentTypeId, request.getParameter("filterName"), options);
        boolean isPublic = StringUtil.isGoodAndTrue(request.getParameter("isPublic"));
        definition.setVisibility(isPublic ? QueryDefinition.PUBLIC : QueryDefinition.PRIVATE);
        if (isPublic && StringUtil.isLong(request.getParameter("profileViewId"))) {
            definition.setProfileViewId(new ProfileViewId(Long.parseLong(request.getParameter("profileViewId").trim())));
        }
        return definition;
    }

    @SuppressWarnings("unchecked")
    public static void removeQueryDefWrapper(String objectTypeName, HttpServletRequest request) {
        Map<String, QueryDefWrapper> wrappers = (Map<String, QueryDefWrapper>) request.getSession(true).getAttribute(WRAPPERS);
        if (wrappers != null) {
            wrappers.remove(objectTypeName);
        }
    }

    @SuppressWarnings("unchecked")
    public static void removeQueryDefinition(HttpServletRequest request, String objectTypeName) {
        Map<String, QueryDefinition> queries = (Map<String, QueryDefinition>) request.getSession(true).getAttribute(QUERIES);
        if (queries != null) {
            queries.remove(objectTypeName);
        }
    }

    public static void setCurrentNavigationalView(String objectTypeName, String viewName, HttpServletRequest request) {
        sessionMap(request, NAVIGATIONAL_VIEWS).put(objectTypeName, viewName);
    }

    /** Adds each filter's id, name, whether it is public, whether it is the user's own and whether it is active in the session. */
    @SuppressWarnings("unchecked")
    public static void setQueriesInfo(JSONArray info, List<QueryDefinition> queries, HttpServletRequest request) {
        String userName = HttpContext.getUserName(request);
        for (QueryDefinition query : queries) {
            if (query == null) {
                continue;
            }
            JSONObject entry = new JSONObject();
            entry.put("id", query.getQueryDefinitionId() == null ? null : query.getQueryDefinitionId().toString());
            entry.put("name", query.getName());
            entry.put("isPublic", Boolean.valueOf(query.getVisibility() == QueryDefinition.PUBLIC));
            entry.put("isOwner", Boolean.valueOf(userName != null && userName.equals(query.getOwner())));
            entry.put("isActive", Boolean.valueOf(isQueryInSessionCache(request, query)));
            info.add(entry);
        }
    }

    public static void setQueryDefWrapper(String objectTypeName, QueryDefWrapper wrapper, HttpServletRequest request) {
        sessionMap(request, WRAPPERS).put(objectTypeName, wrapper);
    }

    public static void setQueryDefinition(HttpServletRequest request, String objectTypeName, QueryDefinition queryDefinition) {
        sessionMap(request, QUERIES).put(objectTypeName, queryDefinition);
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> sessionMap(HttpServletRequest request, String name) {
        HttpSession session = request.getSession(true);
        Map<String, T> map = (Map<String, T>) session.getAttribute(name);
        if (map == null) {
            map = new HashMap<String, T>();
            session.setAttribute(name, map);
        }
        return map;
    }

    /** Searches as of the reporting period chosen for the request or in the session. */
    public static void setRuntimeSettings(QueryDefinition queryDefinition, HttpServletRequest request) {
        if (queryDefinition.getOptions() != null) {
            queryDefinition.getOptions().setLabelId(RequestUtil.getLabelId(request));
        }
    }
}
