/*
 * Holds the state used while evaluating workflow expressions against one GRC object: the calling
 * user's access token, a service factory, the object itself (fetched lazily from its id when not
 * supplied), a private copy of caller attributes, an evaluation date, and an optional end user and
 * operation name. Lookups of related objects go through getResourcesBy, which picks a query
 * strategy from the evaluation's reference type and caches the result under the evaluation's JSON
 * form. Contexts for related objects are cached by resource id, and clearObjectsCache drops both
 * caches. When the system-user flag is on, getServiceFactory opens a system session on first use
 * and getAccessToken returns that session's token, so logoutSysUser is needed afterwards to
 * release that session.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.configuration.SortField;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.ibm.openpages.api.service.local.SessionFactory;
import com.ibm.openpages.api.service.local.application.ApplicationConstants;
import com.ibm.openpages.api.service.local.configuration.CurrentReportingPeriodImpl;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.service.local.workflow.WFObjectFieldEvalImpl;
import com.ibm.openpages.api.workflow.IEvaluationContext;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.LabelId;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.NodeListOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNode;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.QuerySortOrder;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * This class captures a evaluation context for a Resource (a GRC object).
 */
public class EvaluationContext implements IEvaluationContext {
    /**
     * TYPE_PREFS is the object type searched by preference references when the evaluation names
     * none; TYPE_ENTITY is the content type name that marks which ancestors are searched for
     * preferences.
     */
    public static final String TYPE_PREFS = "Preference";
    public static final String TYPE_ENTITY = "SOXBusEntity";

    private static Logger _logger = LoggerFactory.getSimpleLogger();

    /**
     * Token of the user who created the context; getAccessToken returns it unless system-user mode
     * is on, and getCurrentUserToken always returns it.
     */
    final AuroraAccessToken token;
    final Id resourceId;

    /**
     * Null until getResource loads it from resourceId or a constructor supplies it; clearResource
     * resets it so the next read goes back to the database.
     */
    private IGRCObject resource;

    private IServiceFactory serviceFactory;
    /**
     * Created on first getServiceFactory call in system-user mode, reused afterwards, and released
     * and nulled by logoutSysUser.
     */
    private IServiceFactory sysUserServiceFactory;

    private boolean useSysUser = false;

    /**
     * Either null or a private copy of the caller's map; setAttribute creates it on demand.
     */
    private Map<String, Object> attributes;
    /**
     * Keyed by getCacheKey's JSON string; both this map and the related-context map stay null
     * until first use and are reset to null by clearObjectsCache.
     */
    private Map<String, IResourcesResult> cachedFindResources;
    private Map<Id, IEvaluationContext> cachedRelatedObjectsContext;
    /**
     * Defaults to the date when the context was built; setToday overrides it for date-based
     * conditions.
     */
    private LocalDate today = LocalDate.now();
    private IUser endUser;
    private String operationName;

    public EvaluationContext(IServiceFactory serviceFactory, Id resourceId, Map<String, Object> attributes) {
        // The context entry must hold an OpenpagesSession, or the cast fails; its Aurora session
        // supplies the user token.
        OpenpagesSession session = (OpenpagesSession) serviceFactory.getContext().get(Context.SERVICE_SESSION);

        this.token = session.getAuroraSession().getAccessToken();
        this.serviceFactory = serviceFactory;
        this.resourceId = resourceId;

        // The map is copied, so later setAttribute calls change only this context, while the
        // values themselves stay shared with the caller.
        this.attributes = (attributes != null) ? new HashMap<String, Object>(attributes) : null;
    }

    public EvaluationContext(AuroraAccessToken token,
                             IServiceFactory serviceFactory,
                             Id resourceId,
                             Map<String, Object> attributes) {
        this.token = token;
        this.serviceFactory = serviceFactory;
        this.resourceId = resourceId;

        this.attributes = (attributes != null) ? new HashMap<String, Object>(attributes) : null;
    }

    public EvaluationContext(AuroraAccessToken token,
                             IServiceFactory serviceFactory,
                             IGRCObject resource,
                             Map<String, Object> attributes ) {
        this.token = token;
        this.serviceFactory = serviceFactory;
        this.resource = resource;
        // The id is read from the supplied object, so a null resource fails here.
        this.resourceId = resource.getId();

        this.attributes = (attributes != null) ? new HashMap<String, Object>(attributes) : null;
    }

    /**
     * Builds a context for a related object. It inherits the token and system-user flag from the
     * parent, but starts with no attributes, no end user and the current date. The factory is read
     * through getServiceFactory, so a parent in system-user mode hands over its system factory.
     * The parent must be an EvaluationContext or the cast fails.
     */
    public EvaluationContext(IEvaluationContext context, IGRCObject resource) {
        token = ((EvaluationContext)context).token;
        serviceFactory = ((EvaluationContext)context).getServiceFactory();
        useSysUser = ((EvaluationContext)context).getUseSysUser();
        this.resource = resource;
        this.resourceId = resource.getId();
    }

    public AuroraAccessToken getAccessToken() {
        if (useSysUser) {
            // In system-user mode, getServiceFactory may log in here first; the token then comes
            // from the system session rather than from the creating user.
            return ((OpenpagesSession)getServiceFactory().getContext().get(Context.SERVICE_SESSION))
                    .getAuroraSession().getAccessToken();
        } else {
            return token;
        }
    }

    public AuroraAccessToken getCurrentUserToken() {
        return token;
    }

    @Override
    public IServiceFactory getServiceFactory() {
        if (useSysUser) {
            // lazily log in as the system user
            if (sysUserServiceFactory == null) {
                // The first context carries the system credentials only to create the session. A
                // second context holding just that session backs the factory, so every service it
                // creates works as the system user.
                Context context =  new Context();
                context.put(Context.SERVICE_USER_NAME, "OPSystem");
                context.put(Context.SERVICE_USER_PASSWORD, SecurityUtil.getSystemPassword());
                SessionFactory sessionFactory = new SessionFactory();
                OpenpagesSession session = (OpenpagesSession)sessionFactory.create(context);

                context = new Context();
                context.put(Context.SERVICE_SESSION, session);
                sysUserServiceFactory = new LocalServiceFactory(context);
            }
            return sysUserServiceFactory;
        } else {
            return serviceFactory;
        }
    }

    public void logoutSysUser() {
        _logger.trace("logoutSysUser enter");

        // Release failures are logged at debug level and swallowed so cleanup code can call this
        // unconditionally. After a successful release, the next system-mode call logs in again.
        try {
            if (sysUserServiceFactory != null) {
                sysUserServiceFactory.release();
                sysUserServiceFactory = null;
            }
        } catch (Exception e) {
            _logger.debug("Encountered an exception while logging out system service session", e);
        }

        _logger.trace("logoutSysUser exit");
    }

    @Override
    public Id getResourceId() {
        return resourceId;
    }

    @Override
    public IGRCObject getResource() {
        // The object is loaded through the current factory, so in system-user mode it is read as
        // the system user. It is then cached until clearResource.
        if (resource == null && resourceId != null) {
            IResourceService rs = getServiceFactory().createResourceService();
            resource = rs.getGRCObject(resourceId);
        }
        return resource;
    }

    /**
     * True if resource object is fetched from DB; false if only id is available
     */
    boolean isResourcePopulated() {
        return this.resource != null;
    }

    /**
     * Clear the resource attached to this context. The next time getResource is called, it will be fetched from database
     */
    void clearResource() {
        resource = null;
    }

    public boolean getUseSysUser() {
        return useSysUser;
    }

    public void setUseSysUser(boolean useSysUser) {
        this.useSysUser = useSysUser;
        // Enabling the flag also puts the system token on the thread's ServiceContext, which
        // forces the system login at this point. Disabling it leaves the ServiceContext token
        // unchanged.
        if (useSysUser) {
            ServiceContext.getContext().setAccessToken(getAccessToken());
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.workflow.IEvaluationContext#clearObjectsCache()
     */
    @Override
    public void clearObjectsCache() {
        cachedFindResources = null;
        cachedRelatedObjectsContext = null;
    }

    /**
     * @param resourceId
     * @return null if no match found
     */
    IEvaluationContext getRelatedObjectsContext(Id resourceId) {
        // Returns null for a null id or before any context has been cached.
        if (resourceId == null || cachedRelatedObjectsContext == null)
            return null;

        return cachedRelatedObjectsContext.get(resourceId);
    }

    void addRelatedObjectsContext(IEvaluationContext context) {
        if (cachedRelatedObjectsContext == null)
            cachedRelatedObjectsContext = new HashMap<Id, IEvaluationContext>();

        // A later context with the same resource id replaces the earlier one.
        cachedRelatedObjectsContext.put(context.getResourceId(), context);
    }

    IResourcesResult getResourcesBy(IWFObjectsEval eval) throws Exception {
        // Returns the cached result when an equal evaluation was run before. Otherwise it picks a
        // strategy by reference type, treating a missing type as self, and caches whatever that
        // produces, including empty results.
        String key = getCacheKey(eval);

        if (cachedFindResources == null)
            cachedFindResources = new HashMap<String, IResourcesResult>();

        IResourcesResult targets = cachedFindResources.get(key);
        if (targets == null) {
            String objectType;
            WFEvalType evalType = eval.getEvalType();

            WFObjectReferenceType refT = eval.getReferenceType();
            if (refT == null)
                refT = WFObjectReferenceType.self;
            if (WFObjectReferenceType.self.equals(refT)) {
                // A self reference wraps this context's own object, loading it if needed.
                targets = new ResourcesResult(this.getServiceFactory(),((GRCObjectImpl)getResource()).getResource());
            } else if (WFObjectReferenceType.preference.equals(refT)) {
                // A preference reference searches for preference objects under the nearest entity
                // ancestors of this object in the default set, reading the ancestor chain
                // bottom-up.
                RepositoryService rs = ((OpenpagesSession)this.getServiceFactory().getContext().get(Context.SERVICE_SESSION)).getRepositoryService();
                SetId setId = rs.getSet(ApplicationConstants.DEFAULT_SET_NAME).getSetId();

                NodeListOptions options = new NodeListOptions();
                options.setIncludePrimaryOnly(true);
                options.setIncludeCustomProperties(false);
                options.setShowLocks(true);
                options.setLabelId(new LabelId(-1L));
                options.setBottomUp();

                ResourceNode node = rs.getNodes(setId, Helper.convert(ResourceId.class, resourceId), 999999999, options);

                List<ResourceId> hierParents = new ArrayList<ResourceId>();
                // Follows the first association of each node upward until a node has none,
                // collecting entity nodes nearest first; the starting node counts too if it is an
                // entity.
                while (node != null && node.getAssociationCount(false) > 0) {
                    if (TYPE_ENTITY.equals(MetadataCache.getContentType(node.getResource().getContentTypeId()).getName())) {
                        hierParents.add(node.getResourceId());
                    }
                    node = (ResourceNode)node.getAssociations().get(0);
                }

                if (hierParents.size() > 0) {
                    // Attribute placeholders in the object type are substituted before the type is
                    // resolved, with TYPE_PREFS as the default.
                    objectType = WFEvaluationUtil.replaceStringAttributes(this, eval.getObjectType() != null ? eval.getObjectType() : TYPE_PREFS);
                    ContentTypeId objectTypeId = MetadataCache.getContentType(objectType).getContentTypeId();

                    try {
                        // One top-down search, one level deep, runs across all collected entities
                        // at once, filtered by the evaluation's condition.
                        HierFindResourceOptions hierOptions = new HierFindResourceOptions();
                        hierOptions.setIsTopDown(true);
                        hierOptions.setLevel(1);
                        hierOptions.setIncludeLocks(true);
                        hierOptions.setIncludeACLs(false);
                        hierOptions.setLabelId(new LabelId(-1L));
                        hierOptions.setCheckAclFor(1);
                        hierOptions.setReturnType(objectTypeId);
                        hierOptions.setScopeResourceIds(hierParents.toArray(new ResourceId[0]));
                        hierOptions.setIncludeTotalCount(true);

                        // Custom properties are loaded only when the evaluation needs field values
                        // or the objects themselves.
                        if (WFEvalType.objectField.equals(evalType) || WFEvalType.objects.equals(evalType)) {
                            hierOptions.setIncludeCustomProperties(true);
                        }

                        ContentTypeCriteria criteria = new ContentTypeCriteria(objectTypeId);
                        WFEvaluationUtil.conditionEvalToContentTypeCriteria(this, eval.getCondition(), null, criteria);
                        hierOptions.addCriteria(criteria);

                        FindResourceList prefs = (FindResourceList)rs.findResources(hierOptions);
                        StringBuilder b = new StringBuilder();
                        b.append("Prefs Resources - count : ").append(prefs.getTotalResultCount());
                        for (ResourceSummary r : (List<ResourceSummary>) prefs) {
                            b.append(", ").append(r.getScopeResourceId()).append(":").append(r.getResourceId());
                        }

                        WFLogUtil.logDebugMessage(this.getClass(), "getResourcesBy", b.toString());

                        // Matches are grouped by the entity they were found under, and the nearest
                        // entity with any match wins. For example, with ancestors [A, B] and
                        // matches only under B, B's list is used; with no matches, a null list is
                        // passed.
                        Map<ResourceId, List<ResourceSummary>> prefsByScope = ((List<ResourceSummary>) prefs).stream().collect(Collectors.groupingBy(ResourceSummary::getScopeResourceId));
                        Optional<ResourceId> firstParent = hierParents.stream().filter(e -> prefsByScope.get(e) != null).findFirst();
                        targets = new ResourcesResult(this.getServiceFactory(), firstParent.isPresent() ? prefsByScope.get(firstParent.get()) : null);
                    } catch (Exception e) {
                        // Any failure in the search is reported as an invalid object reference,
                        // naming the resource id and the evaluation's JSON.
                        throw new WFServiceException(WFException.INVALID_OBJECT_REFERENCE,
                                Arrays.asList(new Object[]{resourceId,WFUtil.writeAsJSON(eval)}),e);
                    }
                } else {
                    // With no entity ancestor, the result is empty with a count of 0.
                    targets = new ResourcesResult(this.getServiceFactory(), 0);
                }
            } else if (WFObjectReferenceType.directParent.equals(refT) && eval.getHonorPrimary()!=null && eval.getHonorPrimary()==true
                    && eval.getObjectType() == null) {
                // A direct parent reference that honors primary links and names no type uses the
                // primary parent directly, with no search. Count-only evaluations get a count of 1
                // or 0; others load the parent, filtered to the current reporting period and with
                // active workflows included.
                IResourceService rs = this.getServiceFactory().createResourceService();
                Id parentId = getResource().getPrimaryParent();
                if (!WFEvalType.objectField.equals(evalType) && !WFEvalType.objects.equals(evalType)) {
                    targets = new ResourcesResult(this.getServiceFactory(), parentId != null ? 1 : 0);
                } else {
                    GRCObjectFilter filter = new GRCObjectFilter(new CurrentReportingPeriodImpl());
                    filter.setIncludeActiveWorkflows(true);
                    targets = new ResourcesResult(this.getServiceFactory(), parentId != null
                            ? ((GRCObjectImpl)rs.getGRCObject(parentId, filter)).getResource() : null);
                }
            }  else {
                HierFindResourceOptions options = new HierFindResourceOptions();

                // The general case is a hierarchy search scoped to this object. It runs top-down
                // for child and directChild references and bottom-up otherwise. Direct references
                // are fixed at one level; others use the evaluation's level when it is given.
                options.setIsTopDown(
                        WFObjectReferenceType.child.equals(refT) || WFObjectReferenceType.directChild.equals(refT)
                                ? true : false);
                options.setIncludeActiveWorkflows(true);

                if (WFObjectReferenceType.directChild.equals(refT) || WFObjectReferenceType.directParent.equals(refT)) {
                    options.setLevel(1);
                } else if (eval.getLevel()!=null) {
                    options.setLevel(eval.getLevel());
                }

                if (eval.getHonorPrimary()!=null)
                    options.setHonorPrimaryAssociation(eval.getHonorPrimary());

                String objectTypeName = WFEvaluationUtil.replaceStringAttributes(this, eval.getObjectType());
                // The type name must be non-empty after attribute substitution and known to the
                // metadata cache.
                if (!StringUtil.isGood(objectTypeName) || MetadataCache.getContentType(objectTypeName) == null)
                    throw new WFServiceException(WFException.INVALID_OBJECT_TYPE,
                            Arrays.asList(new Object[]{objectTypeName}),
                            null);

                ContentTypeId objectTypeId = MetadataCache.getContentType(objectTypeName).getContentTypeId();
                ContentTypeCriteria criteria = new ContentTypeCriteria(objectTypeId);
                WFEvaluationUtil.conditionEvalToContentTypeCriteria(this, eval.getCondition(), null, criteria);

                options.addCriteria(criteria);
                options.setScopeResourceId(Helper.convert(ResourceId.class, getResourceId()));
                // The scope type is set only when the object is already loaded, so the query does
                // not force a fetch.
                if (isResourcePopulated()) {
                    options.setScopeType(Helper.convert(ContentTypeId.class, getResource().getType().getId()));
                }
                options.setReturnType(objectTypeId);
                options.setIncludeTotalCount(true);

                // Evaluations that need neither fields nor objects ask only for counts.
                if (!WFEvalType.objectField.equals(evalType) && !WFEvalType.objects.equals(evalType)) {
                    options.setReturnOnlyCounts(true);
                } else {
                    options.setIncludeCustomProperties(true);
                }

                if (WFObjectReferenceType.child.equals(refT) || WFObjectReferenceType.parent.equals(refT)) {
                    // Child and parent references need at least one reference path, or the
                    // reference is rejected.
                    if (eval.getReferencePaths() == null || eval.getReferencePaths().isEmpty()) {
                        throw new WFServiceException(WFException.INVALID_OBJECT_REFERENCE,
                                Arrays.asList(new Object[]{resourceId,WFUtil.writeAsJSON(eval)}),null);
                    }

                    // each path is a "/"-separated chain of object types; link each type to its predecessor
                    for (String path: eval.getReferencePaths()) {
                        // Each segment gets one criteria entry, reused across paths, and each type
                        // is linked to its predecessor as a parent. For example, paths "A/B" and
                        // "A/C" give criteria A, B (parent A) and C (parent A).
                        String[] ctStrs = WFEvaluationUtil.replaceStringAttributes(this, path).split("/");
                        ContentTypeId parentId = null;
                        for (String ct: ctStrs) {
                            ContentType contentType = MetadataCache.getContentType(ct);
                            if (contentType == null) {
                                throw new WFServiceException(WFException.INVALID_OBJECT_TYPE,
                                        Arrays.asList(new Object[]{objectTypeName}),
                                        null);
                            }
                            ContentTypeCriteria ctCriteria = options.getCriteria(contentType.getContentTypeId());
                            if (ctCriteria == null) {
                                ctCriteria = new ContentTypeCriteria(contentType.getContentTypeId());
                                options.addCriteria(ctCriteria);
                            }
                            if (parentId != null && !ctCriteria.getParentAssociations().contains(parentId)) {
                                ctCriteria.addParentAssociation(parentId);
                            }
                            parentId = contentType.getContentTypeId();
                        }
                    }
                }

                if (eval.getSortFields() != null) {
                    ITypeDefinition typeDef = this.getServiceFactory().createMetaDataService().getType(objectTypeName);
                    // Each sort field is resolved on the target type's definition. Desc maps to 2
                    // and any other direction to 1. Any exception while resolving a field is
                    // reported as an invalid field reference.
                    for (SortField sortField : eval.getSortFields()) {
                        try {
                            IFieldDefinition fieldDef = typeDef.getField(WFEvaluationUtil.normalizeFieldName(sortField.getName()));
                            QuerySortOrder qSortOrder = new QuerySortOrder(objectTypeId,
                                    Helper.convert(PropertyTypeId.class, fieldDef.getId()),
                                    SortField.SortDirection.Desc.equals(sortField.getDirection()) ? 2 : 1);
                            options.addSortOrder(qSortOrder);
                        } catch (Exception e) {
                            throw new WFServiceException(WFException.INVALID_FIELD_REFERENCE,
                                    Arrays.asList(new Object[]{objectTypeName,sortField}), e);
                        }
                    }
                }

                options.setIncludeVersion(false);
                options.setLabelId(new LabelId(-1L));
                options.setIncludeLocks(true);
                options.setCheckAclFor(1);
                // Only the first page is requested. Its size comes from the evaluation, or else
                // from the registry setting, which defaults to 100.
                options.setPagingOn(true);
                options.setPageNum(1);
                options.setResultsPerPage(eval.getResultsPerPage() != null ?
                        eval.getResultsPerPage().intValue() :
                        Registry.getIntValue("/OpenPages/Platform/Workflow Implementations/OpenPages/Default Results Per Page", 100));

                // query data from DB
                targets = new PagedResourcesResultByIds(this, options, null);
            }

            // An exception thrown earlier in the method leaves nothing cached for this key.
            cachedFindResources.put(key, targets);
        }

        return targets;
    }

    private String getCacheKey(IWFObjectsEval eval) throws Exception {
        String ret = null;
        WFEvalType evalType = eval.getEvalType();
        if (WFEvalType.objectField.equals(evalType)) {
            // For objectField evaluations, the field is cleared on a clone before serializing.
            // Evaluations that differ only in the field read therefore share one cached result,
            // and the caller's evaluation stays unchanged. The cast requires a
            // WFObjectFieldEvalImpl.
            IWFObjectFieldEval evalWritable = ((WFObjectFieldEvalImpl)eval).clone();
            evalWritable.setField(null);
            ret = WFUtil.writeAsJSON(evalWritable);
        } else {
            ret = WFUtil.writeAsJSON(eval);
        }

        return ret;
    }

    public boolean isResourceDirty() throws Exception{
        // Never loads the object: an unloaded object counts as clean. A loaded one is dirty if the
        // underlying resource is flagged or any field reports a change.
        if (resource != null) {
            GRCObjectImpl grc = (GRCObjectImpl)resource;
            if (grc.getResource().isDirty()) {
                return true;
            } else {
                for (IField field : grc.getFields()) {
                    if (field.hasChanged()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public Object getAttribute(String attributeName) {
        // Returns null when no attribute map exists or the name is absent.
        return (attributes!=null) ? attributes.get(attributeName) : null;
    }

    public void setAttribute(String attributeName, Object attributeValue) {
        if (attributes == null)
            attributes = new HashMap<String, Object>();

        attributes.put(attributeName, attributeValue);
    }

    public Map<String, Object> getAttributes() {
        // Returns the live map, possibly null, so callers' changes affect this context.
        return attributes;
    }

    @Override
    public ITypeDefinition getObjectType() {
        return getResource().getType();
    }

    @Override
    public IUser getUser() {
        // Without an explicit end user, the token's actor is looked up on every call through the
        // current factory.
        return this.endUser != null ? this.endUser : getServiceFactory().createSecurityService().getUser(Helper.convert(token.getActorId()));
    }

    public void setUser(Id actorId) {
        // Null ids are rejected; the user is resolved immediately through the current factory.
        Check.checkNotNull(actorId);

        this.endUser = getServiceFactory().createSecurityService().getUser(actorId);
    }

    public void setUser(String actorName) {
        Check.checkNotNull(actorName);

        this.endUser = getServiceFactory().createSecurityService().getUser(actorName);
    }

    @Override
    public LocalDate getToday() {
        return today;
    }

    public void setToday(LocalDate today) {
        // Null dates are rejected, so getToday never returns null.
        Check.checkNotNull(today);

        this.today = today;
    }

    @Override
    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("useSysUser = "+getUseSysUser());
        builder.append(", ").append("actor = "+token.getActorId());
        if (resourceId != null)
            builder.append(", ").append("resourceId = "+resourceId);

        // The populated check keeps toString from triggering a database fetch.
        if (isResourcePopulated())
            builder.append(", ").append("resource = "+getResource().getPath());

        if (cachedFindResources != null) {
            AtomicInteger counter = new AtomicInteger(0);
            // Reports the sum of total counts across all cached lookups, not the number of cache
            // entries.
            cachedFindResources.values().stream().forEach(e -> counter.addAndGet(e.getTotalResultCount()));
            builder.append(", ").append("cachedResources = "+counter);
        }

        return builder.toString();
    }
}
