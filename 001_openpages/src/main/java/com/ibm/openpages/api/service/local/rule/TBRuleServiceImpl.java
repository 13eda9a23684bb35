/*
 * Exposes rule-definition and calculation operations by forwarding each call to a rule-service
 * delegate that is created on first use and reused for the life of this object. Read lookups by
 * id, type or name are served from TBRuleDefinitionCache. Every write first goes to the delegate
 * and, only if that returns normally, refreshes or evicts entries in TBRuleDefinitionCache and
 * TBCalcPropertyDefCache. Delegate TBRuleServiceExceptions are converted into API
 * TBRuleExceptions, and any other failure is wrapped in an OpenPagesException with a message
 * naming the operation. Calculation results returned by the delegate are written back onto the
 * caller's object as field values or per-field calculation logs.
 */
package com.ibm.openpages.api.service.local.rule;

import com.google.common.collect.Sets;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.rule.BulkRunCalculationsOptions;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.ITBRuleDefinitionFindOptions;
import com.ibm.openpages.api.rule.ITBRuleFactory;
import com.ibm.openpages.api.rule.TBCalcCounts;
import com.ibm.openpages.api.rule.TBRuleDefinitionList;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.rule.TBRuleException;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ITBRuleService;
import com.ibm.openpages.api.service.ejb.calc.impl.TBCalcFieldResult;
import com.ibm.openpages.api.service.ejb.calc.impl.TBCalcQueueTransactionWrapper;
import com.ibm.openpages.api.service.ejb.rule.ITBRuleServiceDelegate;
import com.ibm.openpages.api.service.ejb.rule.client.TBRuleServiceFactory;
import com.ibm.openpages.api.service.ejb.rule.impl.BulkRunCalculationsProcess;
import com.ibm.openpages.api.service.ejb.rule.impl.TBRuleServiceException;
import com.ibm.openpages.api.service.ejb.workflow.impl.EvaluationContext;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFUtil;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.FieldImpl;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.service.local.trigger.GRCObjectConverter;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.toolbox.TBCalcPropertyDef;
import com.openpages.sdk.toolbox.TBCalcPropertyDefCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Implementation class for ITBRuleService
 *
 */
public class TBRuleServiceImpl extends BaseService implements ITBRuleService, Serializable {

    private static final long serialVersionUID = -4279253599072960991L;

    /**
     * Stays null until the first getRuleService call, which creates it and keeps it; every
     * delegate call in this class goes through that accessor.
     */
    private ITBRuleServiceDelegate ruleService = null;
    /**
     * Handed to the rule factory, to WFUtil when calculated values are written to fields, and to
     * the EvaluationContext used for bulk estimates.
     */
    private IServiceFactory serviceFactory = null;

    /**
     * Built lazily by getRuleFactory and reused afterwards.
     */
    private TBRuleFactoryImpl ruleFactory = null;


    /**
     * Only stores the session and factory; no delegate is created here, so constructing this
     * object cannot fail because of the rule service.
     */
    public TBRuleServiceImpl(OpenpagesSession session,
            IServiceFactory serviceFactory) {
        super(session);
        this.serviceFactory = serviceFactory;
    }

    /**
     * Builds the delegate from the current session on the first call and caches it in the field,
     * so later calls reuse the same delegate.
     */
    private ITBRuleServiceDelegate getRuleService() {
        if (ruleService == null)
            try {
                ruleService = new TBRuleServiceFactory(session, true).getRuleService();
            } catch (OpenPagesException e) {
                // An OpenPagesException is rethrown unchanged so it is not wrapped a second time;
                // any other exception becomes a new OpenPagesException carrying it as the cause.
                throw e;
            } catch (Exception ose) {
                throw new OpenPagesException("Failed to instantiate ruleService", ose);
            }
        return ruleService;
    }

    /**
     * Returns rather than throws, so callers write "throw rethrow(e)" and the compiler sees the
     * catch block end. The new exception keeps the delegate's error code, its parameters and the
     * original exception as the cause.
     */
    public TBRuleException rethrow(TBRuleServiceException e) {
        TBRuleException apiException = new TBRuleException(e.getErrorMessage().getErrorCode(),
            e.getParameters(), e);
        return apiException;
    }

    /**
     * Served from TBRuleDefinitionCache only; the delegate is not called. The id is part of the
     * failure message, so it appears in logs when the lookup fails.
     */
    @Override
    public List<ITBRuleDefinition> getRuleDefinitions(Id ruleDefinitionId) {
        try {
            return TBRuleDefinitionCache.getCache().getRuleDefinitions(ruleDefinitionId);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException(
                "TBRuleServiceImpl - Exception from getRuleDefinitions for ruleDefinitionId = "
                    + ruleDefinitionId.toString(), e);
        }
    }

    /**
     * Asks for every definition, disabled ones included and only the latest versions, through the
     * options overload. Unlike the id and type lookups, that overload goes to the delegate, not
     * the cache.
     */
    @Override
    @Deprecated
    public List<ITBRuleDefinition> getRuleDefinitions() {
        ITBRuleDefinitionFindOptions options = new TBRuleDefinitionFindOptionsImpl();
        options.setIncludeDisabledRules(true);
        options.setRetrieveLatestVersions(true);
        return this.getRuleDefinitions(options).getRuleDefinitions();
    }

    /**
     * Reads from the cache and unwraps the definition list from the TBRuleDefinitionList the cache
     * returns.
     */
    @Override
    public List<ITBRuleDefinition> getRuleDefinitionsByType(Id objectType) {
        try {
            return TBRuleDefinitionCache.getCache().getRuleDefinitionsByObjectType(objectType)
                .getRuleDefinitions();
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException(
                "TBRuleServiceImpl - Exception from getRuleDefinitionsByType(Id)", e);
        }
    }

    @Override
    public List<ITBRuleDefinition> getRuleDefinitionsByRuleType(TBRuleDefinitionType type) {
        try {
            return TBRuleDefinitionCache.getCache().getRuleDefinitionsByRuleType(type)
                .getRuleDefinitions();
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException(
                "TBRuleServiceImpl - Exception from getRuleDefinitionsByRuleType(TBRuleDefinitionType)",
                e);
        }
    }

    /**
     * Passes the options straight to the delegate, bypassing TBRuleDefinitionCache, so it reflects
     * the delegate's current data.
     */
    @Override
    public TBRuleDefinitionList getRuleDefinitions(ITBRuleDefinitionFindOptions ruleOptions) {
        try {
            return getRuleService().getRuleDefinitions(ruleOptions);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException(
                "TBRuleServiceImpl - Exception from getRuleDefinitions(ITBRuleDefinitionFindOptions)",
                e);
        }
    }

    @Override
    public ITBRuleDefinition getRuleDefinitionByVersionId(Id versionId) {
        try {
            return TBRuleDefinitionCache.getCache().getRuleDefinitionByVersionId(versionId);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException(
                "TBRuleServiceImpl - Exception from getRuleDefinitionByVersionId()", e);
        }
    }

    /**
     * Cache lookup by name, object type and draft flag; all three values are put in the failure
     * message.
     */
    @Override
    public ITBRuleDefinition getRuleDefinition(String name, Id objectTypeId, boolean draft) {
        try {
            return TBRuleDefinitionCache.getCache().getRuleDefinition(name, objectTypeId, draft);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to retrieve rule definition with  name = " + name
                                    + "; objectTypeId =" + objectTypeId + "; isDraft =" + draft, e);
        }
    }

    @Override
    public ITBRuleDefinition getRuleDefinition(Id ruleDefinitionId, boolean draft) {
        try {
            return TBRuleDefinitionCache.getCache().getRuleDefinition(ruleDefinitionId, draft);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to retrieve rule definition with  id = "
                                            + ruleDefinitionId + "; isDraft =" + draft, e);
        }
    }

    /**
     * Delegated directly; runnable-rule filtering for the object type and rule type happens in the
     * delegate.
     */
    @Override
    public List<ITBRuleDefinition> getRunnableRules(Id objectType,
            TBRuleDefinitionType ruleType) {
        try {
            return getRuleService().getRunnableRules(objectType, ruleType);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException(
                                    "TBRuleServiceImpl - Exception from getRunnableRules()", e);
        }
    }

    /**
     * The delegate persists the definition first, and the cache stores the definition the delegate
     * returns, not the argument. If the delegate throws, the cache is left untouched.
     */
    @Override
    public ITBRuleDefinition createRuleDefinition(ITBRuleDefinition ruleDefinition) {
        try {
            ITBRuleDefinition definition = getRuleService().createRuleDefinition(ruleDefinition);
            TBRuleDefinitionCache.getCache().doAddRule(definition);
            return definition;
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to create rule definition with name = "
                                                + ruleDefinition.getName()
                                                + "; for objecttype =" + ruleDefinition
                                                    .getObjectType(),
                e);
        }
    }

    /**
     * Both caches are refreshed by the id of the returned definition. The calc property cache
     * takes a TBRuleDefinitionId, so the API Id is converted through Helper first.
     */
    @Override
    public ITBRuleDefinition updateRuleDefinition(ITBRuleDefinition ruleDefinition) {
        try {
            ITBRuleDefinition definition = getRuleService().updateRuleDefinition(ruleDefinition);
            TBRuleDefinitionCache.getCache().doUpdateRule(definition.getId());
            TBCalcPropertyDefCache.getCache().doUpdate(
                Helper.convert(TBRuleDefinitionId.class,
                    definition.getId()),
                true);
            return definition;
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to update rule definition with name = "
                                                + ruleDefinition.getName() + "; for objecttype ="
                                                + ruleDefinition.getObjectType(),
                e);
        }
    }

    /**
     * Evicts from both caches only after the delegate delete succeeds. Each API Id is converted to
     * a TBRuleDefinitionId because TBCalcPropertyDefCache is keyed by that type.
     */
    @Override
    public void deleteRuleDefinitions(Set<Id> ruleDefinitionIds) {
        try {
            getRuleService().deleteRuleDefinitions(ruleDefinitionIds);
            TBRuleDefinitionCache.getCache().doRemoveRules(ruleDefinitionIds);
            Set<TBRuleDefinitionId> poIds = ruleDefinitionIds.stream()
                .map(e -> (TBRuleDefinitionId) Helper.convert(
                    TBRuleDefinitionId.class, e))
                .collect(Collectors.toSet());
            TBCalcPropertyDefCache.getCache().doRemove(poIds, true);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to delete rule definition with Id = "
                                                + ruleDefinitionIds,
                e);
        }
    }

    /**
     * The delegate call runs inside a TBCalcQueueTransactionWrapper command bound to this session.
     * Cache eviction happens only after execute returns, so a failed delete leaves both caches as
     * they were.
     */
    @Override
    public void hardDeleteRuleDefinitions(Set<Id> ruleDefinitionIds) {
        try {
            TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() {
                @Override
                public void execute() throws Exception {
                    getRuleService().hardDeleteRuleDefinitions(ruleDefinitionIds);
                }
            }, this.session);

            TBRuleDefinitionCache.getCache().doRemoveRules(ruleDefinitionIds);
            Set<TBRuleDefinitionId> poIds = ruleDefinitionIds.stream()
                .map(e -> (TBRuleDefinitionId) Helper.convert(
                    TBRuleDefinitionId.class, e))
                .collect(Collectors.toSet());
            TBCalcPropertyDefCache.getCache().doRemove(poIds, true);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to delete rule definition with Id = "
                                                + ruleDefinitionIds, e);
        }
    }

    /**
     * After publishing, both caches are refreshed using the caller's id rather than the id of the
     * returned definition.
     */
    @Override
    public ITBRuleDefinition publishRuleDefinition(Id ruleDefinitionId) {
        try {
            ITBRuleDefinition ruleDefinition =
                getRuleService().publishRuleDefinition(ruleDefinitionId);
            TBRuleDefinitionCache.getCache().doUpdateRule(ruleDefinitionId);
            TBCalcPropertyDefCache.getCache().doUpdate(
                Helper.convert(TBRuleDefinitionId.class,
                    ruleDefinitionId),
                true);
            return ruleDefinition;
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException(
                "Failed to publish rule definition with Id = " + ruleDefinitionId, e);
        }
    }

    /**
     * Same cache refresh as publish: both caches are refreshed by the given id once the delegate
     * has discarded the draft.
     */
    @Override
    public ITBRuleDefinition discardDraftRuleDefinition(Id ruleDefinitionId) {
        try {
            ITBRuleDefinition ruleDefinition =
                getRuleService().discardDraftRuleDefinition(ruleDefinitionId);
            TBRuleDefinitionCache.getCache().doUpdateRule(ruleDefinitionId);
            TBCalcPropertyDefCache.getCache().doUpdate(
                Helper.convert(TBRuleDefinitionId.class,
                    ruleDefinitionId),
                true);
            return ruleDefinition;
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException(
                "Failed to discard draft rule definition with Id = " + ruleDefinitionId, e);
        }
    }

    /**
     * Sets the flag on all ids in one delegate call, then refreshes both caches id by id. An empty
     * set therefore refreshes nothing.
     */
    @Override
    public void enableRuleDefinitions(Set<Id> ruleDefinitionIds, boolean enabled) {
        try {
            getRuleService().enableRuleDefinitions(ruleDefinitionIds, enabled);
            for (Id ruleDefinitionId : ruleDefinitionIds) {
                TBRuleDefinitionCache.getCache().doUpdateRule(ruleDefinitionId);
                TBCalcPropertyDefCache.getCache().doUpdate(
                    Helper.convert(TBRuleDefinitionId.class,
                        ruleDefinitionId),
                    true);
            }
        } catch (TBRuleServiceException e) {
            throw rethrow(e);
        } catch (Exception ose) {
            throw new OpenPagesException("Failed to enable rule definition with Ids = "
                                                + ruleDefinitionIds, ose);
        }

    }

    /**
     * Runs the given rules against the resource through the delegate; nothing is cached or
     * returned.
     */
    @Override
    public void executeRules(List<ITBRuleDefinition> rules, Id resourceId) {
        try {
            getRuleService().executeRules(rules, resourceId);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to execute rule definitions", e);
        }
    }

    /**
     * Returns whatever list the delegate produces for the given rules and resource.
     */
    @Override
    public List<ITBRuleDefinition> evaluateRules(List<ITBRuleDefinition> rules, Id resourceId) {
        try {
            return getRuleService().evaluateRules(rules, resourceId);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to evaluate rule definitions", e);
        }
    }

    /**
     * Recalculates only rules whose input fields changed on the unsaved object, and returns the
     * same object unchanged when nothing qualifies. The cast to GRCObjectImpl means any other
     * IGRCObject fails, and that failure is wrapped as an OpenPagesException.
     */
    @Override
    public IGRCObject processCalculationsOnDemand(IGRCObject object) {
        try {
            List<PropertyTypeId> changedProps =
                ((GRCObjectImpl) object).getResource().getChangedPropertyTypeIds();
            // A null or empty list of changed properties means no calculation can be affected, so
            // the object comes back untouched.
            if (changedProps == null || changedProps.isEmpty())
                return object;
            ContentTypeId contentType =
                ((GRCObjectImpl) object).getResource().getContentTypeId();
            List<TBCalcPropertyDef> inputFields = TBCalcPropertyDefCache.getCache()
                .getPropertyDefCacheByContentAndRefType(contentType,
                    2);
            if (inputFields == null)
                return object;
            // When this registry entry is true, every input field for the content type is kept and
            // all of their rules run. When it is false, which is the default if the entry is
            // absent, only fields touched by the changes survive the filter.
            if (!Registry.getBooleanValue(
                "/OpenPages/Platform/Calculation/Always Recalculate on the Object Save", false)) {
                inputFields = inputFields.stream()
                    .filter(impact -> {
                        Set<PropertyTypeId> impactFieldIds = new HashSet<>(
                            Collections.singleton(impact.getPropertyDefId()));
                        BundleType currType = MetadataCache
                            .getPropertyType(impact.getPropertyDefId())
                            .getNestedBundleType();
                        if (currType != null) {
                            impactFieldIds.addAll(currType.getPropertyTypes().stream()
                                .map(
                                    pType -> pType.getPropertyTypeId())
                                .collect(Collectors.toSet()));
                        }

                        return Sets.intersection(new HashSet<>(changedProps), impactFieldIds).size()
                            > 0;
                    })
                    .collect(Collectors.toList());
            }
            // Collects each rule definition id once, in the order first seen. Several input fields
            // can belong to the same rule, and List.contains makes this a linear scan per field.
            List<Id> calcDefIds = new ArrayList<>();
            for (TBCalcPropertyDef field : inputFields) {
                // Builds the API Id from the string form of the internal rule definition id.
                Id idObj = new Id(field.getRuleDefId().toString());
                if (!calcDefIds.contains(idObj)) {
                    calcDefIds.add(idObj);
                }
            }
            if (calcDefIds == null || calcDefIds.isEmpty())
                return object;
            // Runs in memory only: the object is not saved and no audit logs are written.
            return processCalculations(object, calcDefIds, false, false);
        } catch (Exception ose) {
            throw new OpenPagesException("Failed to process calculations on demand", ose);
        }
    }

    /**
     * Created on first call and reused afterwards; it shares this service's factory.
     */
    @Override
    public ITBRuleFactory getRuleFactory() {
        if (ruleFactory == null)
            ruleFactory = new TBRuleFactoryImpl(serviceFactory);
        return ruleFactory;
    }

    /**
     * Queues the request inside a TBCalcQueueTransactionWrapper command so the delegate call runs
     * within that wrapper's transaction for this session.
     */
    public void requestAsyncCalculations(Id resourceId, List<Id> calcDefs,
        TBCalcAsyncRequestOptions options) {
        try {
            TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() {
                @Override
                public void execute() throws Exception {
                    getRuleService().requestAsyncCalculations(resourceId, calcDefs, options);
                }
            }, this.session);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to request asynchronous calculations", e);
        }
    }

    /**
     * Returns the delegate's map of resource id to pending calculation ids, unchanged.
     */
    @Override
    public Map<Id, Set<Id>> getAsyncCalculationRequests(Set<Id> resourceIds) {
        try {
            return getRuleService().getAsyncCalculationRequests(resourceIds);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to request asynchronous calculations", e);
        }
    }

    /**
     * Writes the registry entry as "true" or "false" before contacting the delegate. Only enabling
     * resumes the queue; disabling just writes the entry.
     */
    @Override
    public void enableAsyncCalculations(boolean enabled) {
        try {
            AdminService as = session.getAdminService();
            as.setEntryValue("/OpenPages/Platform/Calculation/Async Enabled",
                Boolean.valueOf(enabled).toString());
            if (enabled) {
                getRuleService().resumeAsyncCalculations();
            }
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to enable asynchronous calculations", e);
        }
    }

    /**
     * The delegate returns results keyed by field name, plus reserved keys. If the saved-resource
     * key holds an IGRCObject, that object is returned as is, and no values are copied onto the
     * caller's object. Otherwise each result is written onto grcObject, which is then returned.
     */
    public IGRCObject processCalculations(IGRCObject grcObject, List<Id> calcDefIds,
        boolean saveObjectWhenNecessary, boolean saveAuditLogs) {
        try {
            Map<String, TBCalcFieldResult> fieldAssignments = getRuleService().processCalculations(
                ((GRCObjectImpl) grcObject).getResource(),
                calcDefIds, saveObjectWhenNecessary, saveAuditLogs);

            if (fieldAssignments.containsKey("__##SPECIAL_KEY_FOR_SAVED_RESOURCE##__") &&
                fieldAssignments
                    .get("__##SPECIAL_KEY_FOR_SAVED_RESOURCE##__")
                    .getResult() instanceof IGRCObject) {
                return (IGRCObject) fieldAssignments
                    .get("__##SPECIAL_KEY_FOR_SAVED_RESOURCE##__")
                    .getResult();
            }

            ((GRCObjectImpl) grcObject).setHasCalcLogs(false);
            // An entry that carries calculation logs gets no value assignment; its logs are
            // attached and the object is flagged as having logs. Every other entry gets its result
            // written to the field named by its key.
            for (Map.Entry<String, TBCalcFieldResult> assignment : fieldAssignments.entrySet()) {
                TBCalcFieldResult fieldRes = assignment.getValue();
                if (fieldRes.hasCalcLogs()) {
                    // The resource-update-errors key is attached at object level: logs are grouped
                    // by converted calc id into lists of OpenPagesExceptions. Any other key names
                    // a field, whose logs become TBCalcLog entries on that field.
                    if ("__##SPECIAL_KEY_FOR_RESOURCE_UPDATE_ERRORS##__".equals(assignment.getKey())) {
                        ((GRCObjectImpl) grcObject).setCalcLogs(
                            fieldRes.getCalcLogs().stream().collect(
                                Collectors.groupingBy(
                                    item -> Helper.convert(item.getCalcId()),
                                    Collectors.mapping(
                                        item -> new OpenPagesException(
                                            new ErrorCode(item.getErrorId().getId()),
                                            item.getErrorParams()),
                                        Collectors.toList()))));
                    } else {
                        ((FieldImpl) grcObject.getField(TBCalcUtil
                            .normalizeFieldName(assignment.getKey())))
                                .setCalcLogs(
                                    fieldRes.getCalcLogs().stream().map(
                                        item -> new com.ibm.openpages.api.rule.TBCalcLog(
                                            Helper.convert(item.getCalcId()),
                                            new OpenPagesException(
                                                new ErrorCode(item.getErrorId().getId()),
                                                item.getErrorParams())))
                                        .collect(Collectors.toList()));
                    }
                    ((GRCObjectImpl) grcObject).setHasCalcLogs(true);
                    continue;
                }
                // Assigns the computed result through WFUtil, passing the operation name the
                // delegate reported for that field.
                WFUtil.setFieldValue(serviceFactory,
                    grcObject,
                    assignment.getKey(),
                    fieldRes.getResult(),
                    fieldRes.getOperationName(), false);
            }

            // Runs only after every assignment above, so the conversion sees all field values set
            // in the loop.
            GRCObjectConverter.convertGRCToSDK(grcObject);
            return grcObject;
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to process calculations", e);
        }
    }

    /**
     * Raises the queue priority of the resources inside a transaction. When synchronous is true it
     * then waits until the delegate reports no pending requests for them.
     */
    @Override
    public void processAsyncCalculations(Set<Id> resourceIds, boolean synchronous) {
        try {
            TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() {
                @Override
                public void execute() throws Exception {
                    getRuleService().increaseAsyncCalcPriorityFor(resourceIds);
                }
            }, this.session);

            if (synchronous) {
                // Polls every 300 ms. The limit is the registry value in minutes, read again after
                // each poll; with the default of 10 the loop stops after 10 * 60 * 1000 = 600000
                // ms.
                Map<Id, Set<Id>> items;
                long start = System.currentTimeMillis();
                do {
                    try {
                        // An interrupt is swallowed and polling continues; the thread's interrupt
                        // status is not restored.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        // Ignore the interruption and poll again
                    }
                    items = getRuleService().getAsyncCalculationRequests(resourceIds);
                    // A null or empty map means every requested resource has been processed, so
                    // the method returns normally.
                    if (items == null || items.size() == 0)
                        return;
                } while (System.currentTimeMillis() - start <= Registry.getLongValue(
                    "/OpenPages/Platform/Calculation/Task View Timeout for Queued Object",
                    10) * 60 * 1000);
                // Reached only on timeout. Its single parameter is the comma-joined resource ids,
                // and the catch below turns it into a TBRuleException through rethrow.
                throw new TBRuleServiceException(-11618,
                    Collections.singletonList(String.join(", ",
                        resourceIds.stream().map(id -> id.toString())
                        .collect(Collectors.toList()))),
                    null);
            }

        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to process asynchronous calculations", e);
        }
    }

    /**
     * Returns the delegate's counts per calculation definition id, unchanged.
     */
    @Override
    public Map<Id, TBCalcCounts> getCalcStats(Set<Id> calcDefIds) {
        try {
            return getRuleService().getCalcStats(calcDefIds);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to process asynchronous calculations", e);
        }
    }

    /**
     * Returns normally when the delegate accepts the definition; a rejection arrives as a
     * TBRuleServiceException and is converted to a TBRuleException.
     */
    @Override
    public void validateRuleDefinition(ITBRuleDefinition ruleDefinition) {
        try {
            getRuleService().validateRuleDefinition(ruleDefinition);
        } catch (TBRuleServiceException e) {
            throw this.rethrow(e);
        } catch (Exception e) {
            throw new OpenPagesException("Failed to validate the rule definition", e);
        }
    }
    
    /**
     * The null checks run outside the try, so their exceptions reach the caller unwrapped. The
     * bulk run is launched as an admin process, and its ProcessId is returned as an API Id.
     */
    @Override
    public Id startCalculationsInBulk(BulkRunCalculationsOptions calcOptions) {
        Check.checkNotNull(calcOptions);
        Check.checkNotNull(calcOptions.getRuleDefinitionId());
        try {
            ProcessId procId = session.getAdminService()
                .launchProcess(new BulkRunCalculationsProcess(calcOptions));
            return Helper.convert(procId);
        } catch (Exception e) {
            // A service exception with code -650 is also logged; every failure, that one included,
            // is then wrapped and thrown.
            if (e instanceof OpenpagesServiceException &&
                ((OpenpagesServiceException) e).getCode() == -650)
                LoggerFactory.getLogger()
                    .error("Failed to start concurrent bulk workflow start.", e);
            throw new OpenPagesException("Failed to start calculations in bulk.", e);
        }
    }
    
    /**
     * Runs the same resource query the bulk process would use, but asks only for counts. The
     * result is the number of matching objects; nothing is calculated.
     */
    @Override
    public int estimateStartingCalculationsInBulk(Id ruleDefinitionId) {
        Check.checkNotNull(ruleDefinitionId);
        try {
            // The context carries the session's access token and this service factory, with no
            // resource id.
            EvaluationContext context = new EvaluationContext(
                session.getAuroraSession().getAccessToken(),
                serviceFactory,
                (Id) null,
                null);
            HierFindResourceOptions options = BulkRunCalculationsProcess.getFindResourceOptions(
                context,
                ruleDefinitionId,
                null);
            // Counting only and leaving out custom properties keeps the query from loading object
            // data.
            options.setReturnOnlyCounts(true);
            options.setIncludeCustomProperties(false);
            
            FindResourceList result = (FindResourceList) session.getRepositoryService()
                .findResources(options);
            return result.getTotalResultCount();
        } catch (Exception e) {
            throw new OpenPagesException(
                "Failed to estimate the number of calculations to run in bulk.",
                e);
        }
    }

    /**
     * Not wrapped in try/catch, so delegate exceptions, including a failure to create the
     * delegate, reach the caller unchanged.
     */
    @Override
    public List<String> getSupportedContentTypeNames() {
        return getRuleService().getSupportContentTypeNames();
    }
}
