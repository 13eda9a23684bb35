/*
 * Serves the JSON endpoints behind association pickers: searching for candidate objects, browsing
 * a hierarchy of objects of one type within the level limits of a field's display type, resolving
 * a single object by id or path, saving parent or child associations, and copying selected
 * subtrees under a parent. Most read handlers resolve content types from MetadataCache, build
 * HierFindResourceOptions or a QueryDefinition, run it through the repository or search service,
 * and turn each returned ResourceSummary into an Association through buildAssociationObject. A
 * fieldId of -1 marks an admin-page request, which skips the display-type lookup and level limits.
 * Level checks depend on calculateLevel and isValidLevel agreeing that the root object is level 0.
 * The controller holds no per-request state; only a static logger and a static Guava function are
 * shared.
 */
package com.ibm.openpages.components.rest.controller;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.ibm.openpages.api.service.local.metadata.TypeDefinitionImpl;
import com.ibm.openpages.components.common.bean.CopyAttributeBean;
import com.ibm.openpages.components.rest.PagingHeaders;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objecttype.ObjectTypeUtil;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.apps.common.util.BundlePropertyUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.InvalidStateException;
import com.openpages.apps.common.util.ResourceUtil;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.apps.service.util.ApplicationParameters;
import com.openpages.apps.service.util.ObjectLockUtil;
import com.openpages.apps.sosa.SOXConfiguration;
import com.openpages.apps.sosa.SosaClient;
import com.openpages.apps.sosa.filter.FilterUtil;
import com.openpages.apps.sosa.util.SOXUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.ProfileNotFoundException;
import com.openpages.sdk.admin.displaytype.ActorSelector;
import com.openpages.sdk.admin.displaytype.BusinessEntitySelector;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldId;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.admin.registry.RegistryException;
import com.openpages.sdk.application.repository.ObjectSW;
import com.openpages.sdk.application.util.ObjectUtil;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.metadata.BundleTypeId;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.CopyOptions;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.search.ConditionGroup;
import com.openpages.sdk.search.FolderPathCondition;
import com.openpages.sdk.search.InCondition;
import com.openpages.sdk.search.QuerySortOrder;
import com.openpages.sdk.search.SearchService;
import com.openpages.sdk.search.SimpleCondition;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.security.ActorNotFoundException;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The class-level mapping gives every handler the base path "association", GET and a JSON response
 * type; each method's own mapping is combined with it.
 */
@Controller
@RequestMapping(value = "association", method = RequestMethod.GET, produces = "application/json")
public class AssociationController extends BaseRestController
{
    /**
     * The logger is bound to the enclosing class found through MethodHandles, so the class name is
     * not written out as a literal.
     */
    private static final Logger log = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * These values are matched against the assocType path variable: getAssociationData picks its
     * access value and lock policy from them, and createAssociation picks the argument order for
     * saving from ASSOC_TYPE_CHILD.
     */
    public static final String ASSOC_TYPE_PARENT = "parent";
    public static final String ASSOC_TYPE_CHILD = "child";
    public static final String ASSOC_TYPE_SIBLING = "sibling";
    public static final String ASSOC_TYPE_COPY = "copy";

    /**
     * Returns a list holding exactly one root Association, with its direct children attached, or
     * an empty list. In admin mode (fieldId -1) the root is the scope resource or the root object
     * and no level limits apply. Otherwise the root comes from the field's BusinessEntitySelector
     * and must fall within its configured level window. An unknown assocTypeId, a missing display
     * type, a failed lookup or an out-of-range level all give an empty list.
     */
    @RequestMapping("refTypeId/{refTypeId}/assocTypeId/{assocTypeId}")
    public @ResponseBody
    List<Association> getDescendentsByResourceId(final HttpServletRequest request, @PathVariable long refTypeId, @PathVariable long assocTypeId,
                                                 @RequestParam(required = false) final Long fieldId, @RequestParam(required = false) final Long scopeResourceId)
            throws Exception
    {
        // The same content type is used as both target and association type for the root and for
        // every child built below.
        final ContentType soxBeContentType = MetadataCache.getContentType(new ContentTypeId(assocTypeId));
        if (soxBeContentType == null) {
            return Collections.emptyList();
        }

        // Admin mode returns before the display type is looked up, so no level window or root node
        // path constrains it.
        final boolean isAdminPage = isAdminPage(fieldId);
        if (isAdminPage) {
            try {
                // Without scopeResourceId the tree starts at the root object; with it, the given
                // resource is fetched at no specific label.
                final Resource requestedResource = scopeResourceId == null ? ApplicationParameters.getRootObject(HttpContext.getOpenpagesSession(request)) :
                        ResourceClient.getResource(ResourceUtil.getResourceId(scopeResourceId), (LabelId) null, request);
                // Passing display level 0, requested level 1 and Integer.MAX_VALUE levels makes
                // isValidLevel(3, 0, MAX_VALUE) in getDescendents true, so each child is
                // expandable exactly when it has descendants of this type.
                final List<Association> children = getDescendents(soxBeContentType, requestedResource.getResourceId(),
                        0, 1, Integer.MAX_VALUE, request);
                // The root is flagged as a parent only when at least one child was found.
                final Association rootAssociation = buildAssociationObject(request, requestedResource, !CollectionUtils.isEmpty(children), soxBeContentType, soxBeContentType, false);
                rootAssociation.setChildren(children);
                return ImmutableList.of(rootAssociation);
            } catch (final Exception e) {
                // Any failure in admin mode is logged and reported as an empty list rather than an
                // error response.
                log.error(e.getLocalizedMessage());
                return Collections.emptyList();
            }
        }
        // The display type is the one configured for field fieldId on the referenced type
        // refTypeId; a non-matching or missing configuration yields null.
        final BusinessEntitySelector displayType = AdminClient.getDisplayTypeObject(new ContentTypeId(refTypeId), new ProfileFieldId(fieldId),
                BusinessEntitySelector.class, request);

        if (displayType == null) {
            return Collections.emptyList();
        }

        Resource displayTypeResource = null;
        Resource requestedResource = null;

        int displayTypeResourceLevel = 0;
        int requestedResourceLevel = 0;

        try {
            // A root node path of "/" (after trimming) means the root object; any other path is
            // expanded to a full path for the association type before lookup.
            displayTypeResource = displayType.getRootNodeFullPath().trim().equals("/") ? ApplicationParameters.getRootObject(HttpContext.getOpenpagesSession(request)) :
                    ResourceClient.getResource(com.ibm.openpages.api.resource.util.ResourceUtil.getFullPath(soxBeContentType, displayType.getRootNodeFullPath()), request);
            // When no scope resource is given, the request is for the display type's own root
            // node.
            requestedResource = scopeResourceId == null ? displayTypeResource : ResourceClient
                    .getResource(ResourceUtil.getResourceId(scopeResourceId), (LabelId) null, request);
            // Both levels are measured the same way, so their difference is the depth of the
            // requested node below the display root.
            requestedResourceLevel = calculateLevel(soxBeContentType, requestedResource, request);
            displayTypeResourceLevel = calculateLevel(soxBeContentType, displayTypeResource, request);
        } catch (final Exception e){
            // A failed lookup or level calculation is logged at warn and ends the request with an
            // empty list.
            log.warn(e.getLocalizedMessage());
            return Collections.emptyList();
        }

        // The requested node must itself lie inside the window: for a display root at level 1 with
        // 2 levels, a requested node at level 4 gives 4 - 1 = 3 > 2 and an empty list.
        if (!isValidLevel(requestedResourceLevel, displayTypeResourceLevel, displayType.getNoOfLevels())) {
            return Collections.emptyList();
        }

        List<Association> children = null;
        // Children are loaded only if one level deeper still fits; with the same window and a
        // requested node at level 3, level 4 does not fit, so children stays null and the root is
        // not a parent.
        if (isValidLevel(requestedResourceLevel + 1, displayTypeResourceLevel, displayType.getNoOfLevels())) {
            children = getDescendents(soxBeContentType, requestedResource
                    .getResourceId(), displayTypeResourceLevel, requestedResourceLevel, displayType.getNoOfLevels(), request);
        }

        final Association rootAssociation = buildAssociationObject(request, requestedResource, !CollectionUtils.isEmpty(children), soxBeContentType, soxBeContentType, false);
        rootAssociation.setChildren(children);
        return ImmutableList.of(rootAssociation);
    }

    /**
     * True only when the window has at least one level, the level is non-negative, not above the
     * display root, and at most displayTypeNoOfLevels below it. Example: (2, 1, 1) gives 2 - 1 = 1
     * <= 1, true; (3, 1, 1) gives 2 > 1, false. Each call is logged at info.
     */
    protected static boolean isValidLevel(final int resourceLevel, final int displayTypeResourceLevel,
                                          final int displayTypeNoOfLevels) {
        final boolean result = displayTypeNoOfLevels > 0 && resourceLevel >= 0 && resourceLevel >= displayTypeResourceLevel
                && ((resourceLevel) - displayTypeResourceLevel) <= displayTypeNoOfLevels;
        log.info("validating: requested level: {}, display type level: {},  no. of levels {} : {}", resourceLevel, displayTypeResourceLevel, displayTypeNoOfLevels, result);
        return result;
    }

    /**
     * The root object is level 0 by full-path comparison; any other resource takes the level the
     * library reports for its parent folder. Lookup failures propagate to the caller.
     */
    protected static int calculateLevel(final ContentType contentType, final Resource resource, final HttpServletRequest request) throws Exception {
        if (resource.getFullPath().equals(ApplicationParameters.getRootObject(HttpContext.getOpenpagesSession(request)).getFullPath())){
            return 0;
        }
        final Resource displayTypeResourceParentFolder = ResourceClient.getResource(resource.getParentFolderId(), (LabelId) null, request);
        return com.ibm.openpages.api.resource.util.ResourceUtil.getResourceLevel(contentType, displayTypeResourceParentFolder);
    }

    /**
     * Used lazily by Iterables.transform in getChildCounts to turn summaries into the ids that
     * scope the count query.
     */
    private final static Function<ResourceSummary, ResourceId> summary2Id = new Function<ResourceSummary, ResourceId>(){
        @Override
        public ResourceId apply(ResourceSummary summary){
            return summary.getResourceId();
        }
    };

    /**
     * Fetches the direct children of resourceId of the given type, then learns in one batched
     * count query which of them have their own children. A child is marked as a parent only when
     * that count is positive and its children's level still fits the window. Null arguments or any
     * exception give an empty list.
     */
    protected  List<Association> getDescendents(final  ContentType contentType, final ResourceId resourceId, final int displayTypeResourceLevel,
                                                 final int requestedResourceLevel, final int maxLevels, final HttpServletRequest request) {

        if (contentType == null || resourceId == null || request == null) {
            return Collections.emptyList();
        }
        log.info("Retrieving descendent nodes for {}/{}", contentType.getContentTypeId(), resourceId);
        try {
            final HierFindResourceOptions hierOptions = new HierFindResourceOptions();
            hierOptions.setCheckAclFor(1);
            hierOptions.setScopeResourceId(resourceId);
            hierOptions.setReturnType(contentType.getContentTypeId());
            hierOptions.setLevel(1);


            // Only one level under the scope is requested here, so each expansion of the tree
            // costs one find plus one count query.
            final List<ResourceSummary> associations = HttpContext.getRepositoryService(request).findResources(hierOptions);

            // Counts come from a single query for all children instead of one query per child.
            final Map<ResourceId, Integer> scopeCounts = getChildCounts(associations, contentType, request);
            log.info("retrieved parent node: {} and {} associations", resourceId, associations.size());
            final List<Association> associationList = new ArrayList<Association>();

            for (final ResourceSummary association : associations) {
                // A child missing from the map, or with a count of 0, is treated as having no
                // children.
                final Integer count = scopeCounts.get(association.getResourceId());
                // The +2 reaches the children's children: with display root 0, 2 levels and
                // requested level 0, 2 - 0 <= 2 so grandchildren are expandable; at requested
                // level 1, 3 > 2 so they are not.
                final boolean isParent = (count != null && count > 0 && isValidLevel(requestedResourceLevel + 2,
                        displayTypeResourceLevel, maxLevels));
                // Children are built without the primary-parent check.
                associationList.add(
                        buildAssociationObject(request, association, isParent, contentType, contentType, false)
                );
            }
            return associationList;
        }
        catch (final Exception e) {
            log.error("Error retrieving descendent nodes: " + e.getLocalizedMessage(), e);
            return Collections.emptyList();
        }
    }

    /**
     * Runs one counts-only hierarchical find scoped to every summary's id and returns the
     * per-scope counts keyed by ResourceId. An empty or null list, a null type, null counts or any
     * exception (including a failed cast of the result) give an empty map.
     */
    public static Map<ResourceId, Integer> getChildCounts(final List<ResourceSummary> associations, final ContentType contentType, final HttpServletRequest request) {
        if ( CollectionUtils.isEmpty(associations) || contentType == null) {
            return Collections.emptyMap();
        }
        final HierFindResourceOptions hierOptions = new HierFindResourceOptions();
        // Iterables.toArray forces the lazy transform, producing one scope id per summary in list
        // order.
        hierOptions.setScopeResourceIds(Iterables.toArray(Iterables.transform(associations, summary2Id), ResourceId.class));
        hierOptions.setReturnType(contentType.getContentTypeId());
        hierOptions.setIncludeTotalCount(true);
        hierOptions.setReturnOnlyCounts(true);
        try {
            final List<Resource> resources =  HttpContext.getRepositoryService(request).findResources(hierOptions);
            // The scoped counts are only reachable through FindResourceList, so the repository
            // result is cast to it.
            final Map<ResourceId, Integer>  scopedCounts = ((FindResourceList)resources).getScopedCounts();
            return  (scopedCounts == null) ? Collections.<ResourceId, Integer>emptyMap() : scopedCounts;
        }
        catch (final Exception e) {
            log.error(e.getLocalizedMessage());
            return Collections.emptyMap();
        }
    }


    /**
     * Searches for objects of type assocTypeId that can be associated with the referenced type,
     * paged through request headers. Results are filtered by users, explicit ids, folder, locks
     * and the field's scope, are sorted on the system Name property, and are mapped to flat
     * Association entries. The Content-Range header is written from the result list. A
     * scope-lookup failure returns an empty Associations.
     */
    @RequestMapping(value = "refTypeId/{refTypeId}/assocType/{assocType}/assocTypeId/{assocTypeId}", headers = "Accept=application/json")
    public @ResponseBody
    Associations getAssociationData(final HttpServletRequest request, final HttpServletResponse response,
                                    @PathVariable long refTypeId, @PathVariable String assocType, @PathVariable long assocTypeId,
                                    @RequestParam(value = "queryId", required = false) String queryId,
                                    @RequestParam(value = "searchText", required = false) String searchText,
                                    @RequestParam(value = "fieldId", required = false) Long fieldId,
                                    @RequestParam(value = "ids", required = false) String[] resourceIds,
                                    @RequestParam(value = "includeFolder", required = false) String includeFolder,
                                    @RequestParam(value = "includeIdsInSearch", required = false) boolean includeIdsInSearch,
                                    @RequestParam(value = "includeUser", required = false) String includeUser,
                                    @RequestParam(value = "includeCurrentUser", required = false) boolean includeCurrentUser) throws Exception {
        // The wrapper holds the same list that is filled below, so an early return still sends an
        // empty, non-null list.
        final Associations associations = new Associations();
        final List<Association> associationList = new ArrayList<Association>();
        associations.setAssociationList(associationList);

        // Any assocType other than sibling or copy, parent and child included, passes access value
        // 5 to the query builder; sibling and copy pass 1.
        final int access = (!assocType.equals(ASSOC_TYPE_SIBLING) && !assocType.equals(ASSOC_TYPE_COPY)) ? 5 : 1;

        final ContentTypeId referencedContentTypeId = new ContentTypeId(refTypeId);
        final ContentTypeId associationContentTypeId = new ContentTypeId(assocTypeId);
        final ContentType referencedContentType = MetadataCache.getContentType(referencedContentTypeId);
        final ContentType associationContentType = MetadataCache.getContentType(associationContentTypeId);

        log.info("Getting assoc. data for: {}, {}, {} ", referencedContentType.getName(), associationContentType.getName(), searchText);
        // Locked objects are included by default; only parent associations ask SosaClient whether
        // this pair of type names allows associating with a locked object.
        boolean includeLockedObjects = true;
        if (assocType.equals(ASSOC_TYPE_PARENT)) {
            String refObjType = referencedContentType.getName();
            String assocObjType = associationContentType.getName();
            includeLockedObjects = SosaClient.canAssociateWithLockedObject(refObjType, assocObjType, request);
        }

        final List<QuerySortOrder> querySortOrders = new ArrayList<>();
        querySortOrders.add(new QuerySortOrder(associationContentTypeId,
                SOXUtil.getSystemPropertyTypeId("Name", request), 1));
        // The same PagingHeaders object supplies the range for the query and later writes the
        // Content-Range header for the result.
        final PagingHeaders paging = new PagingHeaders(request);

        // The query definition must exist first, because the following calls add conditions to its
        // options in place.
        final QueryDefinition queryDef = FilterUtil .buildQueryDefinition(request, null, null, access, searchText,
                queryId, "true", associationContentTypeId, null, paging.getRangeStart(), paging.getRangeEnd(), true, true, querySortOrders);

        // The options are cast to HierFindResourceOptions; user, id, folder and lock filters are
        // added before the scope.
        addAdditionalCriteria((HierFindResourceOptions)queryDef.getOptions(), associationContentTypeId, includeFolder, resourceIds,
                includeIdsInSearch, includeLockedObjects, includeUser, includeCurrentUser, request);
        try {
            // addScopeCriteria returns without scoping when fieldId is null or no display type is
            // found, so such searches run unscoped; only a thrown exception stops the search.
            addScopeCriteria((HierFindResourceOptions)queryDef.getOptions(), referencedContentType, associationContentType, fieldId, request);
        } catch (Exception ex) {
            log.info("Could not set scope criteria: " + ex.getLocalizedMessage());
            return associations;
        }

        // Runtime settings are applied after all criteria are in place and just before execution.
        FilterUtil.setRuntimeSettings(queryDef, request);
        final SearchService searchService = HttpContext.getSearchService(request);
        final FindResourceList resources = (FindResourceList) searchService.executeQuery(queryDef);

        final boolean isAdminPage = isAdminPage(fieldId);
        // On the admin page the root object, which the type query does not return, is appended in
        // two cases: ids are included and contain the root id, or ids are excluded, the search
        // text is exactly "/" and the root id is not among them. A failure here is logged and the
        // results are returned without the root.
        if (isAdminPage) {
            try {
                final Resource rootResource =  ApplicationParameters.getRootObject(HttpContext.getOpenpagesSession(request));
                final boolean isAdminRecentlyUsedTab = includeIdsInSearch && ArrayUtils.contains(resourceIds, rootResource.getResourceId().toString());
                final boolean isAdminSearchTab = !includeIdsInSearch && StringUtils.equals(searchText, "/")
                        && !ArrayUtils.contains(resourceIds, rootResource.getResourceId().toString());
                if (isAdminRecentlyUsedTab || isAdminSearchTab) {
                    resources.add(rootResource);
                }
            }catch (final Exception e) {
                log.warn(e.getLocalizedMessage());
            }
        }
        // Each result is built with the referenced type as target and the association type for
        // path and label, not flagged as a parent and without the primary-parent check.
        for (final ResourceSummary resourceSummary : (List<ResourceSummary>) resources) {
            final Association association = buildAssociationObject(request, resourceSummary, false, referencedContentType, associationContentType, false);
            associationList.add(association);
        }
        // The header is written after the admin root may have been appended to the list.
        paging.addContentRangeHeader(response, resources);
        log.info("Retrieved {} associations", associationList.size());
        return associations;
    }

    /**
     * True only for a non-null fieldId equal to -1; null and every other value mean a normal
     * field-scoped request.
     */
    private static boolean isAdminPage(final Long fieldId) {
        if (fieldId != null && fieldId == -1) {
            return true;
        }
        return false;
    }

    /**
     * Loads the current object profile through the admin service and returns, in profile order,
     * the fields of contentTypeId whose display type is an ActorSelector. These are the fields
     * searched when filtering by user.
     */
    private List<PropertyTypeField> getActorSelectorFields(ContentTypeId contentTypeId, HttpServletRequest request)
            throws OpenpagesServiceException, OpenpagesSessionException, ProfileNotFoundException, RegistryException, ActorNotFoundException {
        ObjectProfileId profileId = AdminClient.getObjectProfile(request).getObjectProfileId();
        final AdminService adminService = HttpContext.getAdminService(request);
        ObjectProfile objectProfile = adminService.getObjectProfile(profileId);
        ProfileObjectType profileObjectType = objectProfile.getObjectType(contentTypeId);
        List<PropertyTypeField> actorFields = new ArrayList<>();
        for (PropertyTypeField field : profileObjectType.getFields()) {
            if (field.getDisplayType() instanceof ActorSelector) {
                actorFields.add(field);
            }
        }
        return actorFields;
    }

    /**
     * Resolves a typed path to one Association. A blank path, an unknown content type or a failed
     * lookup each return an empty Association with every field at its default rather than null.
     * The path is trimmed, has the object name appended and its whitespace trimmed; "/" means the
     * root object, any other path gets a leading slash and is expanded to a full path for the
     * content type.
     */
    @RequestMapping("contentTypeId/{contentTypeId}")
    public @ResponseBody
    Association getAssociationDataByPath(@PathVariable long contentTypeId, @RequestParam("path") String relativePath, final HttpServletRequest request) throws Exception
    {
        if (StringUtils.isBlank(relativePath)) {
            return new Association();
        }
        relativePath = StringUtils.trim(relativePath);
        // Only the first 50 characters of the path are logged.
        log.info("looking up resource by path: {}", StringUtils.abbreviate(relativePath, 50));
        final ContentType contentType = MetadataCache.getContentType(new ContentTypeId(contentTypeId));
        if (contentType == null) {
            return new Association();
        }
        final String extendedPath = com.ibm.openpages.api.resource.util.ResourceUtil.addObjectNameToPath(relativePath);
        String trimmedPath = com.ibm.openpages.api.resource.util.ResourceUtil.trimPathWhitespace(extendedPath);
        Resource resource = null;
        if (trimmedPath.equals("/"))
        {
            try {
                resource = ApplicationParameters.getRootObject(HttpContext.getOpenpagesSession(request));
            } catch (final Exception e) {
                log.warn(e.getLocalizedMessage());
            }
        }
        else
        {
            // The trailing-slash flag is read from the trimmed input, not from the path after
            // addObjectNameToPath.
            final String fullPath = com.ibm.openpages.api.resource.util.ResourceUtil.getFullPath(trimmedPath.startsWith("/") ? trimmedPath : "/"
                    + trimmedPath, relativePath.endsWith("/"), new TypeDefinitionImpl(contentType));
            try {
                // Lookup failures are logged at warn and leave resource null, which leads to the
                // empty Association below.
                resource = ResourceClient.getResource(fullPath, request);
            } catch (final Exception e) {
                log.warn(e.getLocalizedMessage());
            }
        }

        if (resource == null) {
            return new Association();
        }

        final Association association = buildAssociationObject(request, resource, false, contentType, contentType, false);
        return association;
    }

    /**
     * Resolves one resource by id and builds its Association with the primary-parent check on.
     * When fetchParentIfTargetIsSibling is set and the resource already has type targetTypeId, its
     * primary parent is used instead; no primary parent, or one whose type is named "SOXProject",
     * returns null and so an empty body.
     */
    @RequestMapping("{id}")
    public @ResponseBody
    Association getAssociationDataById(@PathVariable long id, @RequestParam(value = "targetTypeId", required = false) Long targetTypeId,
                                       @RequestParam(value = "fetchParentIfTargetIsSibling", required = false) boolean fetchParentIfTargetIsSibling,
                                       final HttpServletRequest request, final HttpServletResponse response) throws Exception
    {
        ResourceId resourceId = new ResourceId(id);
        Resource resource = ResourceClient.getResource(resourceId, request);
        // targetTypeId is unboxed for the comparison only after the null check.
        if (fetchParentIfTargetIsSibling && targetTypeId != null && targetTypeId == resource.getContentTypeId().getId()) {
            Resource primaryParent = ResourceClient.getPrimaryParent(resource.getResourceId(), request);
            if (primaryParent == null) {
                return null;
            }
            if ("SOXProject".equals(MetadataCache.getContentType(primaryParent.getContentTypeId()).getName())) {
                return null;
            }
            resource = primaryParent;
        }
        final ContentType contentType = MetadataCache.getContentType(resource.getContentTypeId());
        // Without targetTypeId the resource's own type is also the target type for the
        // primary-parent check.
        final ContentType targetContentType = (targetTypeId != null) ? MetadataCache.getContentType(new ContentTypeId(targetTypeId))
                : contentType;
        final Association association = buildAssociationObject(request, resource, false, targetContentType, contentType, true);

        return association;
    }

    /**
     * Add scope criteria
     * @param options
     * @param referencedContentType
     * @param associationContentType
     * @param fieldId
     * @param request
     * @throws Exception
     */
    protected static void addScopeCriteria(HierFindResourceOptions options, ContentType referencedContentType, ContentType associationContentType, Long fieldId, final HttpServletRequest request) throws Exception {
        // Without a fieldId the options are left unscoped and no exception is raised.
        if (fieldId == null) {
            log.info("fieldId is required in order to determine scope");
            return;
        }

        // A missing display type also leaves the options unscoped; only a failed lookup of the
        // starting resource throws.
        final BusinessEntitySelector displayType = (BusinessEntitySelector) AdminClient.getDisplayTypeObject(referencedContentType.getContentTypeId(), new ProfileFieldId(fieldId), BusinessEntitySelector.class, request);
        if (displayType == null) {
            log.warn("Unable to find DisplayType for corresponding contentType and fieldId");
            return;
        }
        Resource startingResource = getStartingScopeResource(displayType, associationContentType, request);
        log.info("using scope resource id: {} with {} levels", startingResource.getResourceId(), displayType.getNoOfLevels());
        // The search starts at the display type's root node and spans its configured number of
        // levels; the level is marked as not explicit.
        options.setScopeResourceId(startingResource.getResourceId());
        options.setLevel(displayType.getNoOfLevels());
        options.setIsLevelExplicit(false);
    }

    /**
     * Turns the display type's root node path into a resource: "/" means the root object; any
     * other path gets a leading slash if needed, has the object name appended, and is expanded to
     * a full path for the association type before lookup. Lookup failures propagate to the caller.
     */
    protected static Resource getStartingScopeResource(final BusinessEntitySelector displayType,
                                                       final ContentType associationContentType, final HttpServletRequest request) throws Exception {
        String rootNodeRelativePath = com.ibm.openpages.api.resource.util.ResourceUtil.trimPathWhitespace(displayType.getRootNodeFullPath());
        if(rootNodeRelativePath.equals("/")){
            // Root node path points at the root object
            return ApplicationParameters.getRootObject(HttpContext.getOpenpagesSession(request));
        }

        if(!rootNodeRelativePath.startsWith("/")){
            rootNodeRelativePath = "/" + rootNodeRelativePath;
        }

        //DisplayType.getRootNodeFullPath could be a relative path
        String rootNodeFullPath = com.ibm.openpages.api.resource.util.ResourceUtil.getFullPath(com.ibm.openpages.api.resource.util.ResourceUtil.addObjectNameToPath(rootNodeRelativePath),rootNodeRelativePath.endsWith("/"), new TypeDefinitionImpl(associationContentType));
        log.info("Looking up resource by: {}", rootNodeFullPath);
        Resource startingResource = ResourceClient.getResource(rootNodeFullPath, request);
        return startingResource;
    }

    /**
     * Add criteria for object locks, includeUser and includeIdsInCriteria
     * @param options
     * @param contentTypeId
     * @param includeFolder
     * @param resourceIds
     * @param includeIdsInSearch
     * @param includeLockedObjects
     * @param includeUser
     * @param includeCurrentUser
     * @param request
     * @throws Exception
     */
    private void addAdditionalCriteria(HierFindResourceOptions options, ContentTypeId contentTypeId, String includeFolder, String[] resourceIds,
                                       boolean includeIdsInSearch, boolean includeLockedObjects, String includeUser, boolean includeCurrentUser, HttpServletRequest request) throws Exception {
        // Adds user, id, folder, lock and scope-folder filters to the criteria for contentTypeId,
        // in that order; each filter is skipped when its parameter is absent.
        MetaDataService metaDataService = HttpContext.getMetadataService(request);
        ContentType contentType = metaDataService.getContentType(contentTypeId);
        // The user group is built only when includeUser is non-empty or includeCurrentUser is set.
        if (StringUtil.isGood(includeUser) || includeCurrentUser) {
            ConditionGroup group = new ConditionGroup();
            group.setAndOr(2);
            StringBuilder users = new StringBuilder();
            // With both sources the names are framed by "$;" separators, so includeUser "userA"
            // with current user "userB" gives "$;userA$;userB$;"; a single source is passed as a
            // bare name.
            if (StringUtil.isGood(includeUser) && includeCurrentUser) {
                users.append("$;").append(includeUser).append("$;")
                        .append(HttpContext.getUserContext(request).getUser().getName()).append("$;");
            } else if (StringUtil.isGood(includeUser)) {
                users.append(includeUser);
            } else {
                users.append(HttpContext.getUserContext(request).getUser().getName());
            }

            // One actor condition is added for every ActorSelector field of the type, then two
            // more for the system fields Last Modified By and Created By, all in one group with
            // the same users string.
            for (PropertyTypeField field : getActorSelectorFields(contentTypeId, request)) {
                PropertyType pt = MetadataCache.getPropertyType(field.getPropertyTypeId());
                group.addCondition(FilterUtil.buildActorCondition(pt, users.toString(), 2, request,
                        contentTypeId));
            }

            BundleTypeId bundleTypeId = MetadataCache.getBundleType("System Fields").getBundleTypeId();
            PropertyTypeId lastModifiedByTypeId = metaDataService.getPropertyTypeId(bundleTypeId, "Last Modified By");
            PropertyTypeId createdByTypeId = metaDataService.getPropertyTypeId(bundleTypeId, "Created By");
            group.addCondition(FilterUtil.buildActorCondition(MetadataCache.getPropertyType(lastModifiedByTypeId), users.toString(),
                    2, request, contentTypeId));
            group.addCondition(FilterUtil.buildActorCondition(MetadataCache.getPropertyType(createdByTypeId), users.toString(),
                    2, request, contentTypeId));
            // The whole group is added as a single condition of the type's criteria.
            options.getCriteria(contentTypeId).getConditions().add(group);
        }

        // Builds one IN condition on the core Resource ID attribute; it is negated unless
        // includeIdsInSearch is set, so by default the listed ids are excluded from the results.
        if (resourceIds != null) {
            final PropertyType pt = BundlePropertyUtil.getPropertyType("Resource ID", "Core Attributes", request);
            InCondition conditionResourceIds = new InCondition();
            conditionResourceIds.setAttribute(pt.getPropertyTypeId());
            conditionResourceIds.setNot(!includeIdsInSearch);

            for (int i = 0; i < resourceIds.length; i++) {
                // Null entries and the literal string "null" are skipped; any other non-numeric
                // entry makes Long.parseLong throw out of this method, and getAssociationData does
                // not catch it.
                if (resourceIds[i] != null && !resourceIds[i].equals("null")) {
                    conditionResourceIds.addValue(new ResourceId(Long.parseLong(resourceIds[i])));
                }
            }
            // The condition is added only if at least one id remains, so ["12", "null"] yields IN
            // {12} and ["null"] adds nothing.
            if (!conditionResourceIds.getValues().isEmpty()){
                options.getCriteria(contentTypeId).getConditions().add(conditionResourceIds);
            }
        }
        // A non-empty includeFolder adds a case-insensitive folder-path condition on the core
        // Resource Full Path attribute, using a "containing" search value.
        if (includeFolder != null && !includeFolder.isEmpty()) {
            PropertyType pt = BundlePropertyUtil.getPropertyType("Resource Full Path", "Core Attributes", request);

            SimpleCondition folderCondition = new FolderPathCondition(pt.getPropertyTypeId(),
                    7, FilterUtil.assembleStringSearchValue(includeFolder,
                    "containing", "Location"),
                    ObjectTypeUtil.isSelfContainedOrMasterObjectType(contentType));
            folderCondition.setCompareAsCaseInsensitive(true);
            options.getCriteria(contentTypeId).getConditions().add(folderCondition);
        }
        // Both lock flags follow includeLockedObjects, and custom properties are not loaded for
        // these results.
        options.setIncludeLockedObjects(includeLockedObjects);
        options.setIncludeLocks(includeLockedObjects);
        options.setIncludeCustomProperties(false);
        // A configured starting path overrides the scope folder only when the query checks ACLs
        // with value 1; a null path leaves the options unchanged.
        if (options.getCheckAclFor() == 1) {
            final ObjectProfile objectProfile = AdminClient.getObjectProfile(request);
            final String scopeFolderPath = SOXConfiguration.getAddNewMustCreateFromExistingStartingPath(objectProfile, contentTypeId, request);
            if (scopeFolderPath != null) {
                options.setScopeFolderPath(scopeFolderPath);
            }
        }

    }

    /**
     * Build the association object for a resource
     * @param resourceSummary
     * @return
     */
    private Association buildAssociationObject(final HttpServletRequest request, ResourceSummary resourceSummary, final boolean isParent,
                                               final ContentType targetContentType, final ContentType associationContentType, final boolean checkIfCanBePrimary) throws Exception {

        // lockType stays 0 and canBePrimaryParent stays false unless the steps below set them.
        Association association = new Association();
        // The name is shown without its file extension.
        association.setName(StringUtil.removeExtension(resourceSummary.getName()));
        association.setDescription(resourceSummary.getDescription());
        association.setId(String.valueOf(resourceSummary.getResourceId().getId()));
        association.setIsParent(isParent);
        // The path is relative to the association type and is padded around slashes for display,
        // so "A/B/C" becomes "A / B / C".
        String value = SOXUtil.getRelativePath(associationContentType.getName(), false,
                resourceSummary, request);
        value = value.replaceAll("/", " / ");
        association.setPath(value);
        association.setObjectTypeLabel(getObjectTypeLabel(request, associationContentType));
        association.setObjectTypeName(associationContentType.getName());
        // objectTypeId stays null when the summary has no content type.
        association.setObjectTypeId((resourceSummary.getContentTypeId() == null) ? null : resourceSummary.getContentTypeId()
                .toString());
        // A lock type is set only when the object is locked and not checked out by the current
        // user: 2 for an explicit lock, 1 for any other lock.
        if (resourceSummary.getIsLocked() && !ResourceUtil.isCheckedOutByCurrentUser(resourceSummary, request)) {
            association.setLockType(
                    ObjectLockUtil.isExplict(resourceSummary) ? 2
                            : 1);
        }

        final ResourceId parentFolderId = resourceSummary.getParentFolderId();
        if (parentFolderId != null) {
            association.setParentFolderId(parentFolderId.toString());
        }
        // The primary-parent check runs only when asked for: a configuration that disallows this
        // pair of type names wins; otherwise checkCanCreateForParent decides.
        if (checkIfCanBePrimary) {

            if (SOXConfiguration.isDisallowedFromBeingPrimaryParent(associationContentType.getName(), targetContentType.getName())) {
                association.setCanBePrimaryParent(false);
            } else {

                if (checkCanCreateForParent(resourceSummary, targetContentType.getContentTypeId(), HttpContext.getOpenpagesSession(request))) {
                    association.setCanBePrimaryParent(true);
                } else {
                    association.setCanBePrimaryParent(false);
                }
            }
        }
        return association;
    }

    /**
     * Finds the default folder for targetContentTypeId under the parent, then asks the repository
     * whether an object of that type can be created there under this parent. A parent with no
     * content type, a service error, a missing resource or denied access gives false; any other
     * exception propagates.
     */
    private static boolean checkCanCreateForParent(ResourceSummary parentResource, ContentTypeId targetContentTypeId,
                                                   OpenpagesSession session) throws OpenpagesSessionException, OpenpagesServiceException, ResourceNotFoundException,
            Exception {
        boolean canCreate = false;
        // without a content type the parent's default folder cannot be determined
        if (parentResource.getContentTypeId() == null) {
            return canCreate;
        }
        try {
            final ResourceId targetFolderId = ObjectUtil.determineDefaultFolderSummary(targetContentTypeId,
                    parentResource.getContentTypeId(), parentResource, true, session);
            final RepositoryService rs = session.getRepositoryService();
            canCreate = rs.canCreate(targetFolderId, parentResource.getResourceId(), targetContentTypeId);
        } catch (final OpenpagesServiceException ose) {
            // we can't determine if we can create so assume can't - default false
            canCreate = false;
        } catch (final com.openpages.aurora.service.repository.resource.ResourceNotFoundException rnfe) {
            // we can't determine if we can create so assume can't - default false
            canCreate = false;
        } catch (final AccessDeniedException ase) {
            // we can't determine if we can create so assume can't default - false
            canCreate = false;
        }
        return canCreate;
    }

    /**
     * Returns the localized label of the type; the method is protected, so a subclass can supply
     * labels from another source.
     */
    protected String getObjectTypeLabel(HttpServletRequest request, final ContentType ct)
            throws OpenpagesSessionException, OpenpagesServiceException, LocaleNotFoundException {
        return I18NClient.getObjectTypeLabel(ct, false, request);
    }

    /**
     * Representing the association object returned
     *
     */
    class Association
    {
        String id;
        String objectTypeId;
        String objectTypeName;
        String objectTypeLabel;
        String name;
        String description;
        String path;
        String parentFolderId;
        boolean canBePrimaryParent;
        /**
         * canBeParent starts true and is not changed by any code in this controller.
         */
        boolean canBeParent = true;
        boolean isParent;
        /**
         * 0 means no lock type was set by buildAssociationObject.
         */
        int lockType = 0;
        /**
         * children is null for flat search results; getDescendentsByResourceId sets it on the
         * root, and there it may also be null.
         */
        List<Association> children;

        public Association()
        {

        }

        public String getId()
        {
            return id;
        }
        public void setId(String id)
        {
            this.id = id;
        }
        public String getName()
        {
            return name;
        }
        public void setName(String name)
        {
            this.name = name;
        }
        public String getDescription()
        {
            return description;
        }
        public void setDescription(String description)
        {
            this.description = description;
        }
        public String getPath()
        {
            return path;
        }
        public void setPath(String path)
        {
            this.path = path;
        }
        public String getObjectTypeId()
        {
            return objectTypeId;
        }
        public void setObjectTypeId(String objectTypeId)
        {
            this.objectTypeId = objectTypeId;
        }
        public String getObjectTypeName()
        {
            return objectTypeName;
        }
        public void setObjectTypeName(String objectTypeName)
        {
            this.objectTypeName = objectTypeName;
        }
        public String getObjectTypeLabel()
        {
            return objectTypeLabel;
        }
        public void setObjectTypeLabel(String objectTypeLabel)
        {
            this.objectTypeLabel = objectTypeLabel;
        }
        public String getParentFolderId()
        {
            return parentFolderId;
        }
        public void setParentFolderId(String parentFolderId)
        {
            this.parentFolderId = parentFolderId;
        }
        public boolean isCanBePrimaryParent()
        {
            return canBePrimaryParent;
        }
        public void setCanBePrimaryParent(boolean canBePrimaryParent)
        {
            this.canBePrimaryParent = canBePrimaryParent;
        }
        public boolean isCanBeParent()
        {
            return canBeParent;
        }
        public void setCanBeParent(boolean canBeParent)
        {
            this.canBeParent = canBeParent;
        }
        public boolean isParent()
        {
            return isParent;
        }
        public void setIsParent(boolean isParent)
        {
            this.isParent = isParent;
        }
        public int getLockType()
        {
            return lockType;
        }
        public void setLockType(int lockType)
        {
            this.lockType = lockType;
        }
        public List<Association> getChildren()
        {
            return children;
        }
        public void setChildren(List<Association> children)
        {
            this.children = children;
        }
    }

    /**
     * Wraps the list returned by getAssociationData so the response is an object rather than a
     * bare array.
     */
    class Associations
    {
        private List<Association> associationList;

        public List<Association> getAssociationList()
        {
            return associationList;
        }

        public void setAssociationList(List<Association> associationList)
        {
            this.associationList = associationList;
        }

    }

    /**
     * Create parent or child associations for multiple objects
     */
    @RequestMapping(value = "assocType/{assocType}/refObjId/{refObjId}/assocObjIds/{assocObjIds}", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    public @ResponseBody
    Association createAssociation(@PathVariable String refObjId, @PathVariable String assocType,
                                  @PathVariable String assocObjIds, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // assocObjIds is a comma-separated list of ids, each converted in order with the same
        // helper as the reference id.
        ResourceId refResourceId = StringUtil.stringToResourceId(refObjId);
        String[] assocObjSelections = assocObjIds.split(",");
        List<ResourceId> assocObjList = new ArrayList<>();
        for (int i = 0; i < assocObjSelections.length; i++) {
            assocObjList.add(StringUtil.stringToResourceId(assocObjSelections[i]));
        }

        // For "child" the reference object is passed first and the selected objects second; any
        // other assocType saves them in reverse order, making the selected objects the parents.
        if (assocType.equals(ASSOC_TYPE_CHILD)) {
            SosaClient.saveAssociation(refResourceId, assocObjList, request);
        } else {
            // it is parents
            SosaClient.saveAssociation(assocObjList, refResourceId, request);
        }

        // The response body is always null; success is signalled only by the absence of an
        // exception.
        return null;
    }

    /**
     * Whether the number of selected objects is within the configured limit for an interactive copy.
     * @param copyRequestBean
     * @param request
     * @return
     * @throws Exception
     */
    protected boolean canCopyInteractively(final CopyAttributeBean copyRequestBean, final HttpServletRequest request) throws Exception {
        // The registry limit defaults to 20 object trees, or 250 top-level objects when only top
        // objects are copied; a count equal to the limit still counts as interactive, so 21 trees
        // under the default does not.
        final int copyCnt = copyRequestBean.getSelectionCount();
        int copyThreshold = Registry.getIntValue("/OpenPages/Applications/Common/Configuration/Copy Options/Max Object Trees Copied Interactive", 20);
        if (copyRequestBean.isCopyTopObjectOnly()) {
            copyThreshold = Registry.getIntValue("/OpenPages/Applications/Common/Configuration/Copy Options/Max Top-level Objects Copied Interactive", 250);
        }
        if (copyCnt <= copyThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Copy the selected objects under the parent object
     */
    @RequestMapping(value = "copyChildAssociation", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    public @ResponseBody String copyChildAssociation(@RequestBody CopyAttributeBean copyRequestBean, HttpServletRequest request,
                                    HttpServletResponse response) throws Exception {

        // useLRPF is set whenever the selection is over the interactive limit.
        final boolean useLRPF =  !canCopyInteractively(copyRequestBean, request);

        // A caller that asked to fail rather than fall back gets an InvalidStateException with
        // code -50541 before anything is copied.
        if (copyRequestBean.isFailIfNeedLRPF() && useLRPF) {
            throw new InvalidStateException(-50541);
        }

        SetId setId = ObjectSW.getSetId(HttpContext.getOpenpagesSession(request));
        String selectionStr = copyRequestBean.getSelection();
        // The selection is a comma-separated id string split into separate entries.
        String[] selection = selectionStr.split(",");

        // The parent summary is read for the request's reporting-period selection.
        Long parentObjectId = Long.parseLong(copyRequestBean.getParentObjId());
        ResourceSummary parentObject = SosaClient.getSummary(new ResourceId(parentObjectId),
                SosaClient.getReportingPeriodSelection(request), request);

        // "copyof" maps to 3, "existing" to 2, and any other value keeps 1.
        int copyResolution = 1;
        if (copyRequestBean.getCopyResolution().equals("copyof")) {
            copyResolution = 3;
        } else if (copyRequestBean.getCopyResolution().equals("existing")) {
            copyResolution = 2;
        }
        String objectTypeName = copyRequestBean.getObjectType();
        // Issues are always copied when the selected type is "SOXIssue", whatever the copyIssues
        // flag says.
        CopyOptions options = SOXUtil.createCopyOptions(
                copyRequestBean.isCopyAttachments(),
                copyRequestBean.isCopyIssues() || "SOXIssue".equals(objectTypeName),
                copyRequestBean.isCopyTopObjectOnly(),
                copyResolution,
                request);

        // For "SOXBusEntity" only the first selected id is copied, together with the requested
        // entity name; other types pass the whole selection.
        if ("SOXBusEntity".equals(objectTypeName)) {
            String entityName = copyRequestBean.getEntityName();
            SOXUtil.copySubtree(request, setId, selection[0], parentObject, entityName,
                    options, useLRPF);
        } else {
            SOXUtil.copySubtree(request, setId, selection, parentObject, objectTypeName,
                    options, useLRPF);
        }

        // Returns a null body; the copy outcome is reported only through exceptions.
        return null;
    }
}
