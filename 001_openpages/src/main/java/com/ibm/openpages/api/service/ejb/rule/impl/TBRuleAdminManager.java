/*
 * Manages rule definitions stored as three linked layers of records: a definition record, versions
 * of it in a draft or published state, and ordered actions per version that carry named property
 * rows. Reads map the stored records into API definitions, then attach actions and properties in
 * batches of BATCH_SIZE. Writes check the caller's permission, validate, and then create or diff
 * those records. Changes go into a draft version, which publishRuleDefinition later promotes. For
 * calculation rules, publishing, updating, enabling and deleting also rebuild or clear a table of
 * field references used at calculation time.
 */
package com.ibm.openpages.api.service.ejb.rule.impl;

import com.google.common.collect.Sets;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.ITBCalculationAction;
import com.ibm.openpages.api.rule.ITBRuleAction;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.ITBRuleDefinitionFindOptions;
import com.ibm.openpages.api.rule.TBRuleActionType;
import com.ibm.openpages.api.rule.TBRuleDefinitionList;
import com.ibm.openpages.api.rule.TBRuleDefinitionState;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.rule.TBRuleException;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.ejb.common.AbstractManager;
import com.ibm.openpages.api.service.ejb.workflow.impl.EvaluationContext;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFUtil;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.rule.TBCalcActionImpl;
import com.ibm.openpages.api.service.local.rule.TBCalcUtil;
import com.ibm.openpages.api.service.local.rule.TBRuleDefinitionCache;
import com.ibm.openpages.api.service.local.workflow.WFTraverseUtil;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.common.objectid.PropertyDefId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionActionId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionActionPropertyId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.aurora.common.objectid.TBRuleDefinitionVerId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionVerId;
import com.openpages.aurora.service.calc.TBCalcAuroraManager;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.aurora.service.persistence.PersistentObjectNotFoundException;
import com.openpages.aurora.service.persistence.TaskFailedException;
import com.openpages.aurora.service.persistence.filter.PersistentObjectTask;
import com.openpages.aurora.service.persistence.filter.TBRuleFilter;
import com.openpages.aurora.service.persistence.store.TBCalcPropertyDefCache_;
import com.openpages.aurora.service.persistence.store.TBRuleDefinitionActionProperty_;
import com.openpages.aurora.service.persistence.store.TBRuleDefinitionAction_;
import com.openpages.aurora.service.persistence.store.TBRuleDefinitionPropertyType_;
import com.openpages.aurora.service.persistence.store.TBRuleDefinitionVer_;
import com.openpages.aurora.service.persistence.store.TBRuleDefinition_;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.MetadataCache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TBRuleAdminManager extends AbstractManager {
    /**
     * Permission path needed for every rule type except calculation and manualCalculation; for
     * those two, checkPermission swaps in CALCULATION_PERMISSION.
     */
    private static final String TB_RULE_PERMISSION = "All/SOX/Administration/Rules Engine"; 
    private static final String CALCULATION_PERMISSION = "All/SOX/Administration/Calculation";
    /**
     * Upper bound on the ids put in one IN clause or one delete task by setActions, setProperties
     * and both delete methods. A batch is flushed when the running index reaches a multiple of 500
     * or the last element.
     */
    private final int BATCH_SIZE = 500;
    
    /**
     * Shared by all instances and filled once by initPropertyTypes. It maps property type ids to
     * names and names to types, and its multivalued flag decides whether property values are
     * written and read as lists.
     */
    private static TBRulePropertyTypeManager propertyTypeManager;
    /**
     * Lock object guarding the one-time load of propertyTypeManager.
     */
    private static final Object syncPropertyTypes = new Object();

    /**
     * Every construction calls initPropertyTypes, but only the first one that finds the static
     * field empty queries the property types.
     */
    public TBRuleAdminManager(AuroraAccessToken token) throws Exception {
        super(token, new PersistenceManager(17));
        //statically cache these
        initPropertyTypes();
    }

    private void initPropertyTypes() throws Exception {
        // The null check sits inside the lock, so concurrent first constructions load the property
        // types only once. Nothing here resets the field, so property types stored after the first
        // load are not picked up by this manager.
        synchronized (syncPropertyTypes) {
            if (propertyTypeManager == null) {
                //cache these statically
                List<TBRuleDefinitionPropertyType_> properties = pm.query("TBRuleDefinitionPropertyType_", new Criteria());
                propertyTypeManager = new TBRulePropertyTypeManager(properties);
            }
        }
    }

    /**
     * Returns each version of one definition whose state id is at most the published id, in
     * ascending state order. Each version is built into an API definition with its actions and
     * properties.
     */
    public TBRuleDefinitionList getRuleDefinitions(Id ruleDefinitionId) throws Exception {
        Criteria c = new Criteria();
        c.addCondition("ruleDefinitionId", "=", ruleDefinitionId.toString());
        c.addCondition("state", "<=", Integer.toString(TBRuleDefinitionState.published.getId()));
        c.setOrderBy("state", "asc");
        List<TBRuleDefinitionVer_> rules = pm.query("TBRuleDefinitionVer_", c);
        List<ITBRuleDefinition> ruleDefs = getRuleDefinitions(rules);
        return new TBRuleDefinitionList(ruleDefs);
    }

    /**
     * Runs the findRules filter built from the options. When only counts are requested, no version
     * is loaded and the list is empty. Otherwise each matching definition is resolved to a single
     * version, as described in the two branches below.
     */
    public TBRuleDefinitionList getRuleDefinitions(ITBRuleDefinitionFindOptions tbRuleFindOptions) throws Exception {
        TBRuleFilter filter = TBRuleUtil.createTBRuleFilter(tbRuleFindOptions);
        filter.setFilterName("findRules");        
       
        List<TBRuleDefinition_> ruleDefs = pm.queryFiltered("TBRuleDefinition_", filter);        
        int totalCount = 0;
        // The total is read from the first returned row, so an empty or null result gives a count
        // of zero.
        if(ruleDefs != null && ruleDefs.size()>0)
            totalCount = ruleDefs.get(0).getCount();               
        if(tbRuleFindOptions.getReturnOnlyCounts()){
        	return new TBRuleDefinitionList(totalCount, new ArrayList<>());
        }                
        List<ITBRuleDefinition> defs = new ArrayList<>();
        if(tbRuleFindOptions.isRetrieveLatestVersions()){
            for(TBRuleDefinition_ poRuleDef : ruleDefs){
                // With latest versions requested, the draft is loaded when the definition's latest
                // version is a draft, and the published version otherwise.
                ITBRuleDefinition ruleDef = getRuleDefinition(poRuleDef, poRuleDef.getLatestVersionState()==TBRuleDefinitionState.draft.getId());                
                // A definition whose version cannot be loaded is skipped, because
                // getRuleDefinition returns null instead of throwing.
                if(ruleDef!=null)
                    defs.add(ruleDef);
            }                
        }else{
            for(TBRuleDefinition_ poRuleDef : ruleDefs){
                // Any requested state other than draft is read as published here.
                ITBRuleDefinition ruleDef = getRuleDefinition(poRuleDef, tbRuleFindOptions.getRuleDefinitionState().equals(TBRuleDefinitionState.draft));                
                if(ruleDef!=null)
                    defs.add(ruleDef);
            }            
        }
        return new TBRuleDefinitionList(totalCount, defs);
    }
            
    /**
     * Looks up one version by definition id and state. It returns null when the lookup fails for
     * any reason, which lets the finder drop such rows without aborting the whole list.
     */
    private ITBRuleDefinition getRuleDefinition(TBRuleDefinition_ poRuleDef, boolean isDraft) throws Exception{
        TBRuleDefinitionVer_ poRuleVer = null;    
        try{
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("ruleDefinitionId", poRuleDef.getRuleDefinitionId());
            params.put("state", new BigDecimal( (isDraft ? TBRuleDefinitionState.draft.getId() : TBRuleDefinitionState.published.getId())));
            
            poRuleVer = (TBRuleDefinitionVer_)pm.getObject("TBRuleDefinitionVer_", params);                                
        }catch(Exception e){
            return null;
        }
        return buildRuleDefinition(poRuleDef, poRuleVer);        
    }

    /**
     * Fetches one version per listed definition with a single IN query, published or draft as
     * isDraft says. A definition with no version in that state is simply absent from the result. A
     * null or empty set returns an empty list without querying, so no empty IN clause is ever
     * built.
     */
    public TBRuleDefinitionList getRuleDefinitions(Set<Id> ruleDefinitionIds, boolean isDraft) throws Exception {
        //use an in clause for this
        if (ruleDefinitionIds == null || ruleDefinitionIds.isEmpty()) {
            return new TBRuleDefinitionList(new ArrayList<>());
        }
        Criteria c = new Criteria();
        // Ids go into the query text as their string forms, joined by commas inside parentheses.
        c.addCondition("ruleDefinitionId", "in", "(" + StringUtils.join(ruleDefinitionIds, ',') + ")");
        if (!isDraft) {
            c.addCondition("state", "=", Integer.toString(TBRuleDefinitionState.published.getId()));
        } else {
            c.addCondition("state", "=", Integer.toString(TBRuleDefinitionState.draft.getId()));
        }
        List<TBRuleDefinitionVer_> ruleVers = pm.query("TBRuleDefinitionVer_", c);                       
        List<ITBRuleDefinition> ruleDefs = getRuleDefinitions(ruleVers);
        return new TBRuleDefinitionList(ruleDefs);
    }


    /**
     * Loads the parent definition records of all given versions in one IN query and indexes them
     * by id. Each version can then be paired with its parent without another round trip. The
     * result keeps the order of poRuleVers.
     */
    private List<ITBRuleDefinition> getRuleDefinitions(List<TBRuleDefinitionVer_> poRuleVers) throws Exception {
        if (poRuleVers == null || poRuleVers.size() == 0) {
            return new ArrayList<>();
        }
        Criteria c = new Criteria();
        List<TBRuleDefinitionId> ruleDefinitionIds = poRuleVers.stream().map(def -> def.getRuleDefinitionId()).collect(Collectors.toList());
        c.addCondition("ruleDefinitionId", "in", "(" + StringUtils.join(ruleDefinitionIds, ',') + ")");
        List<TBRuleDefinition_> poRules = pm.query("TBRuleDefinition_", c);

        Map<TBRuleDefinitionId, TBRuleDefinition_> poRulesMap = new HashMap<>();
        for (TBRuleDefinition_ rule : poRules) {
            poRulesMap.put(rule.getRuleDefinitionId(), rule);
        }
        return buildRuleDefinitions(poRulesMap, poRuleVers);
    }

    /**
     * Resolves the parent of a version that is already loaded. A missing parent becomes
     * RULE_DEFINITION_DOESNT_EXIST naming the definition id, and any other failure is wrapped in
     * TBRuleServiceException. Unlike the id-based lookup, this path does not look at the deleted
     * flag.
     */
    private ITBRuleDefinition getRuleDefinition(TBRuleDefinitionVer_ ruleVersion) throws Exception{
        TBRuleDefinition_ poRule;
        try {
            poRule = (TBRuleDefinition_)pm.getObject("TBRuleDefinition_", ruleVersion.getRuleDefinitionId());
        }catch(PersistentObjectNotFoundException e){
            throw new TBRuleServiceException(TBRuleException.RULE_DEFINITION_DOESNT_EXIST, Arrays.asList(ruleVersion.getRuleDefinitionId()), null);
        }catch (Exception e) {
            throw new TBRuleServiceException(e);
        }
             
        return buildRuleDefinition(poRule, ruleVersion);
    }

    /**
     * Finds a definition by name within a content type, then reloads it by id. The deleted check
     * and the draft/published selection of the id-based lookup therefore apply to name lookups as
     * well.
     */
    public ITBRuleDefinition getRuleDefinition(String ruleName, Id cTypeId, boolean isDraft) throws Exception{
        TBRuleDefinition_ poRule = null;
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("name", ruleName);
            params.put("contentTypeId", (ContentTypeId)Helper.convert(ContentTypeId.class, cTypeId));
            
            poRule= (TBRuleDefinition_)pm.getObject("TBRuleDefinition_", params);
        }catch(PersistentObjectNotFoundException e){
            throw new TBRuleServiceException(TBRuleException.RULE_DEFINITION_DOESNT_EXIST, Arrays.asList(ruleName, cTypeId), null);
        }catch (Exception e) {
            throw new TBRuleServiceException(e);
        }
             
        return getRuleDefinition(poRule.getRuleDefinitionId(), isDraft);        
    }
    
    public ITBRuleDefinition getRuleDefinition(Id ruleId, boolean isDraft) throws Exception{
        TBRuleDefinitionId ruleDefId = (TBRuleDefinitionId) Helper.convert(TBRuleDefinitionId.class, ruleId);        
        return getRuleDefinition(ruleDefId, isDraft);
    }

    /**
     * Loads the definition and its draft or published version inside one try block, so a deleted
     * definition and a missing version both surface as RULE_DEFINITION_DOESNT_EXIST. For example,
     * asking for the draft of a rule that has only a published version fails; it does not fall
     * back to the published one.
     */
    private ITBRuleDefinition getRuleDefinition(TBRuleDefinitionId ruleDefId, boolean isDraft) throws Exception{
        TBRuleDefinition_ poRule = null;
        TBRuleDefinitionVer_ poRuleVer = null;
        try {
            poRule = (TBRuleDefinition_)pm.getObject("TBRuleDefinition_", ruleDefId);
            // A soft-deleted record is handled exactly like a missing one, by throwing into the
            // not-found handler below.
            if(poRule.isDeleted())       
                throw new PersistentObjectNotFoundException();
                
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("ruleDefinitionId", ruleDefId);
            params.put("state", new BigDecimal((isDraft ? TBRuleDefinitionState.draft.getId() : TBRuleDefinitionState.published.getId())));
                        
            poRuleVer = (TBRuleDefinitionVer_)pm.getObject("TBRuleDefinitionVer_", params);                                
        }catch(PersistentObjectNotFoundException e){
            throw new TBRuleServiceException(TBRuleException.RULE_DEFINITION_DOESNT_EXIST, Arrays.asList(ruleDefId.toString()), null);
        }catch (Exception e) {
            throw new TBRuleServiceException(e);
        }
             
        return buildRuleDefinition(poRule, poRuleVer);
    }

    /**
     * Loads a version by its own id, whatever its state, and resolves its parent definition
     * through the version-based lookup.
     */
    public ITBRuleDefinition getRuleDefinitionByVersionId(Id versionId) throws Exception{
    	TBRuleDefinitionVer_ poRuleVer;
        try {
        	TBRuleDefinitionVerId ruleVerId = (TBRuleDefinitionVerId)Helper.convert(TBRuleDefinitionVerId.class, versionId);
            poRuleVer= (TBRuleDefinitionVer_)pm.getObject("TBRuleDefinitionVer_", ruleVerId);
        }catch(PersistentObjectNotFoundException e){
            throw new TBRuleServiceException(TBRuleException.RULE_DEFINITION_DOESNT_EXIST, Arrays.asList(versionId.toString()), null);
        }catch (Exception e) {
            throw new TBRuleServiceException(e);
        }
             
        return getRuleDefinition(poRuleVer);
    }

    /**
     * Selects enabled definitions of one content type and rule type, then returns only their
     * published versions. An enabled rule that has never been published is left out. When nothing
     * matches, the set-based lookup returns an empty list early. Any failure is wrapped in
     * TBRuleServiceException.
     */
    public List<ITBRuleDefinition> getRunnableRules(Id contentTypeId, TBRuleDefinitionType ruleType) throws Exception {
        try {
            Criteria c = new Criteria();
            c.addCondition("contentTypeId", "=", contentTypeId.toString());
            c.addCondition("type", "=", String.valueOf(ruleType.getId()));
            c.addCondition("isDisabled", "=", "'N'");
            List<TBRuleDefinition_> rules = pm.query("TBRuleDefinition_", c);

            // Definition ids are rebuilt as API Ids from their string form to feed the set-based
            // lookup.
            Set<Id> ruleDefIds = rules.stream().map(r -> new Id(r.getRuleDefinitionId().toString())).collect(Collectors.toSet());
            return getRuleDefinitions(ruleDefIds, false).getRuleDefinitions();
        } catch (Exception e) {
            throw new TBRuleServiceException(e);
        }
    }

    /**
     * Single-definition form of buildRuleDefinitions: map the pair of records, then fill in
     * actions and properties through setActions.
     */
    private ITBRuleDefinition buildRuleDefinition(TBRuleDefinition_ poRule, TBRuleDefinitionVer_ poRuleVer) throws Exception{
        ITBRuleDefinition ruleDef = TBRuleObjectMapper.convertToApi(poRule, poRuleVer);
        setActions(Arrays.asList(ruleDef));
        return ruleDef;
    }

    /**
     * Pairs each version with its parent taken from the map and maps both into one API definition,
     * keeping the version order. Actions for the whole list are then attached in batched queries,
     * not one query per definition.
     */
    private List<ITBRuleDefinition> buildRuleDefinitions(Map<TBRuleDefinitionId, TBRuleDefinition_> poRulesMap, List<TBRuleDefinitionVer_> poRuleVers) throws Exception {
        List<ITBRuleDefinition> ruleDefs = new ArrayList<>();
        for(int i = 0 ; i < poRuleVers.size(); i++){
            TBRuleDefinitionVer_ ruleVer = poRuleVers.get(i);
            ITBRuleDefinition ruleDef = TBRuleObjectMapper.convertToApi(poRulesMap.get(ruleVer.getRuleDefinitionId()), ruleVer);
            ruleDefs.add(ruleDef);
        }
        setActions(ruleDefs);
        return ruleDefs;
    }

    /**
     * Attaches actions in batches. Version ids are collected until the index reaches a multiple of
     * BATCH_SIZE or the last definition; then one query fetches the actions for that batch, and
     * the inner loop walks back over the same slice. With 1,200 definitions the flushes happen at
     * indexes 499, 999 and 1,199. Definitions with no stored actions are left unchanged. All
     * actions found are gathered so their properties can be loaded in one batched pass afterwards.
     */
    private void setActions(List<ITBRuleDefinition> defs) throws Exception{
        //make this work even if defs is extremely large
        
        List<ITBRuleAction> ruleActions = new ArrayList<>();
        Set<Id> ids = new HashSet<>();
        for(int i = 0, n = defs.size(); i < n; i ++){
            ids.add(defs.get(i).getVersionId());
            if(((i+1) % BATCH_SIZE == 0) || (i == defs.size() - 1)){
                Map<Id, List<ITBRuleAction>> actionsMap = getActions(ids);
                // The slice starts at the first definition added since the previous flush: i minus
                // the number of collected ids, plus one. For example, at i = 999 with 500 ids, j
                // runs from 500 to 999.
                for(int j = i - ids.size() + 1; j <= i; j ++){
                    ITBRuleDefinition tbRuleDefinition = defs.get(j);
                    Id versionId = tbRuleDefinition.getVersionId();
                    if(actionsMap.containsKey(versionId)) {
                        tbRuleDefinition.setActions(actionsMap.get(versionId));
                        ruleActions.addAll(tbRuleDefinition.getActions());
                    }
                }
                ids.clear();
            }
        }

        setProperties(ruleActions);
    }

    /**
     * Fetches all actions of the given versions with one IN query sorted by action_order and
     * groups them by version id. Because rows arrive already sorted, each version's list ends up
     * in action order.
     */
    private Map<Id, List<ITBRuleAction>> getActions(Set<Id> ids) throws Exception {
        Criteria c = new Criteria();
        c.addCondition("ruleDefinitionVerId", "in", "(" + StringUtils.join(ids, ',') + ")");
        c.setOrderBy("action_order", "asc");
        
        List<TBRuleDefinitionAction_> poActions = pm.query("TBRuleDefinitionAction_", c);

        Map<Id, List<ITBRuleAction>> actionMap = new HashMap<>();
        for(TBRuleDefinitionAction_ poAction : poActions){
            ITBRuleAction action = TBRuleObjectMapper.convertToApi(poAction);
            Id id = action.getRuleVersionId();
            if(actionMap.containsKey(id)) {
                actionMap.get(id).add(action);
            } else {
                List<ITBRuleAction> ruleActionList = new ArrayList<>();
                ruleActionList.add(action);
                actionMap.put(id, ruleActionList);
            }
        }

        return actionMap;
    }
    
    /**
     * Uses the same batching as setActions, keyed by action id. Every action gets a properties
     * map: one with no stored property rows gets a new empty map instead of keeping whatever it
     * held before.
     */
    private void setProperties(List<ITBRuleAction> ruleActions) throws Exception {
        Set<Id> ids = new HashSet<>();
        
        for(int i = 0, n = ruleActions.size(); i < n; i ++){
            ids.add(ruleActions.get(i).getId());
            if(((i+1) % BATCH_SIZE == 0) || (i == ruleActions.size() - 1)){
                Map<Id, Map<String, Object>> propertiesMap = getProperties(ids, false);
                for(int j = i - ids.size() + 1; j <= i; j ++){
                    ITBRuleAction action = ruleActions.get(j);
                    Id actionId = action.getId();
                    if(propertiesMap.containsKey(actionId)) {
                        action.setProperties(propertiesMap.get(actionId));
                    }else {
                        action.setProperties(new HashMap<>());
                    }
                }
                ids.clear();
            }
        }
    }
    
    /**
     * Loads the property rows of the given action ids and groups them by action id, then by
     * property type name. With usePoObject false, the map holds stored values, used for reading
     * and comparing. With true, it holds the persistent rows themselves, which updateProperties
     * needs because it deletes by row id. Multivalued types collect into lists through
     * addProperty.
     */
    private Map<Id, Map<String, Object>> getProperties(Set<Id> ids, boolean usePoObject) throws Exception {        
        Criteria c = new Criteria();
        c.addCondition("ruleActionId", "in", "(" + StringUtils.join(ids, ',') + ")");
        List<TBRuleDefinitionActionProperty_> poProperties = pm.query("TBRuleDefinitionActionProperty_", c);

        Map<Id, Map<String, Object>> propertyMap = new HashMap<>();
        for (TBRuleDefinitionActionProperty_ poProperty : poProperties) {
            Id id = new Id(poProperty.getRuleActionId().toString());
            String propertyName = propertyTypeManager.getPropertyTypeById(poProperty.getRulePropertyTypeId()).getName();
            Map<String, Object> properties = new HashMap<String, Object>();
            // The per-action map is registered the first time an action id is seen and then filled
            // in place, so later rows for the same action land in the same map.
            if (propertyMap.containsKey(id)) {
                properties = propertyMap.get(id);
            } else {
                propertyMap.put(id, properties);
            }
            if (usePoObject) {
                addProperty(properties, propertyName, poProperty);
            } else {
                addProperty(properties, propertyName, poProperty.getValue());
            }
        }
        
        return propertyMap;
    }

    /**
     * Multivalued types append to a list created on first use. Any other name, including one
     * unknown to the type table, keeps only the last value put. For example, two rows with values
     * a and b give [a, b] for a multivalued type, but for a single-valued type only whichever row
     * came last survives.
     */
    private void addProperty(Map<String, Object> propertyMap, String propertyName, Object propertyValue) {
        TBRuleDefinitionPropertyType_ propertyType = propertyTypeManager.getPropertyTypeByName(propertyName);
        if (propertyType != null && propertyType.isMultivalued()) {
            if (propertyMap.get(propertyName) != null) {
                ((List<Object>) propertyMap.get(propertyName)).add(propertyValue);
            } else {
                List<Object> tempList = new ArrayList<>();
                tempList.add(propertyValue);
                propertyMap.put(propertyName, tempList);
            }
        } else {
            propertyMap.put(propertyName, propertyValue);
        }
    }

    /**
     * Creates a brand-new rule. The order is: permission for its type, validation, a uniqueness
     * check on the name within the content type, then the definition record, a draft version, the
     * actions in list order and their property rows. The result is reloaded from storage, so ids
     * and mapped fields match what later reads return. A rule created here is always a draft until
     * publishRuleDefinition runs.
     */
    public ITBRuleDefinition createRuleDefinition(ITBRuleDefinition ruleDefinition) throws Exception {
        checkPermission(ruleDefinition.getType());
        validate(ruleDefinition);
        assertDuplicateRuleDefinition(ruleDefinition);
        TBRuleDefinitionId ruleDefId = createRuleDefinitionPO(ruleDefinition);
        TBRuleDefinitionVer_ poRuleVer = createRuleDefinitionVerPO(ruleDefId, ruleDefinition);
        List<TBRuleDefinitionAction_> actionPOs = createActionPOs(poRuleVer.getRuleDefinitionVerId(), ruleDefinition.getActions());
        createActionPropertyPOs(actionPOs, ruleDefinition.getActions());
        ruleDefinition = getRuleDefinition(poRuleVer);
        return ruleDefinition;
    }
    
    /**
     * Rejects an unknown object type first. It then probes for an existing definition with the
     * same name and content type: a not-found lookup means the name is free and the method
     * returns, while a successful lookup falls through to RULE_DEFINITION_ALREADY_EXISTS.
     */
    private void assertDuplicateRuleDefinition(ITBRuleDefinition rule) throws Exception{
        ContentType cType = MetadataCache.getContentType(rule.getObjectType());            
        if (cType == null) {                
            throw new ContentTypeNotFoundException(token, ErrorMessageCache.getMessage(-1024), null, null, rule.getObjectType());
        }        
        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("name", rule.getName());
            params.put("contentTypeId", (ContentTypeId)cType.getContentTypeId());
            pm.getObject("TBRuleDefinition_", params);
        } catch (PersistentObjectNotFoundException e) {
            //do nothing
            return;
        }
        throw new TBRuleServiceException(TBRuleException.RULE_DEFINITION_ALREADY_EXISTS, Arrays.asList(rule.getName(), rule.getObjectType()), null);
    }
    
    /**
     * Pairs each action with its newly created record by index, so both lists must be in the same
     * order; the size check guards that pairing. A single-valued property becomes one row. A
     * multivalued property must hold a List, and each element becomes its own row under the same
     * name. An action whose properties map is null adds no rows.
     */
    private List<TBRuleDefinitionActionProperty_> createActionPropertyPOs(List<TBRuleDefinitionAction_> actionPOs, List<ITBRuleAction> actions) throws Exception{
        if(actionPOs.size() != actions.size())
            throw new Exception("actionPOs.size() is not the same as actions.size()");
        List<TBRuleDefinitionActionProperty_> poProperties = new ArrayList<>();
        for(int i = 0; i < actions.size(); i++){
            ITBRuleAction ruleAction = actions.get(i);
            Map<String, Object> properties = ruleAction.getProperties();            
            if (properties != null) {
                for(Entry<String, Object> propertyEntry : properties.entrySet()){
                    String name = propertyEntry.getKey();
                    Object value = propertyEntry.getValue();
                    TBRuleDefinitionActionId actionId = actionPOs.get(i).getRuleActionId();
                    TBRuleDefinitionPropertyType_ propertyType = propertyTypeManager.getPropertyTypeByName(name);
                    if (propertyType != null && propertyType.isMultivalued()) {
                        for (Object listValue : (List<Object>) value) {
                            poProperties.add(createActionPropertyPO(name, listValue, actionId));
                        }
                    } else {
                        poProperties.add(createActionPropertyPO(name, value, actionId));
                    }
                }
            }
        }
        
        return poProperties;
    }
    
    /**
     * Builds one property row keyed by action id and property type id; an unknown property name
     * raises RULE_DEFINITION_PROPERTY_DOESNT_EXIST. The value is stored through toString, so a
     * non-string value is kept as its text form.
     */
    private TBRuleDefinitionActionProperty_  createActionPropertyPO(String name, Object value, TBRuleDefinitionActionId actionId) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ruleActionId", actionId);

        if (propertyTypeManager.getPropertyTypeByName(name) == null) {
            throw new TBRuleServiceException(TBRuleException.RULE_DEFINITION_PROPERTY_DOESNT_EXIST, Arrays.asList(name), null);
        }

        params.put("rulePropertyId", propertyTypeManager.getPropertyTypeByName(name).getRulePropertyTypeId());
        params.put("value", value.toString());
        return (TBRuleDefinitionActionProperty_) pm.createObject("TBRuleDefinitionActionProperty_", params);
    }
    
    /**
     * Creates one action record per action, with its list index as action_order, so the stored
     * order runs 0, 1, 2 and so on. A null list creates nothing and returns an empty list.
     */
    private List<TBRuleDefinitionAction_> createActionPOs(TBRuleDefinitionVerId ruleVerId, List<ITBRuleAction> actions) throws Exception{
        List<TBRuleDefinitionAction_> poActions = new ArrayList<>();
        
        if(actions != null){
            for(int i = 0; i < actions.size(); i++){
                ITBRuleAction action = actions.get(i);
                TBRuleDefinitionAction_ ruleActiondef = createActionPO(ruleVerId, action, i);                
                poActions.add(ruleActiondef);
            }
        }
        
        return poActions;
    }
    
    /**
     * Writes one action record of the given type at the given position. A workflow process
     * definition id, when present, is converted to a version id and saved on the record.
     */
    private TBRuleDefinitionAction_ createActionPO(TBRuleDefinitionVerId ruleVerId, ITBRuleAction action, int order) throws Exception{
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ruleDefinitionVerId", ruleVerId);
        params.put("type", BigDecimal.valueOf(action.getType().getId()));
        params.put("action_order", BigDecimal.valueOf(order));
            
        // setFields and variable actions are cast to TBCalcActionImpl, and their JSON-serializable
        // clone is written to tbAction. Other action types carry no tbAction.
        if(TBRuleActionType.setFields.equals(action.getType()) || TBRuleActionType.variable.equals(action.getType())){            
            //Serialized Calc Actions
        	TBCalcActionImpl serializableAction = ((TBCalcActionImpl)action).cloneJSONSerializable();
        	params.put("tbAction",serializableAction!=null ? TBRuleObjectMapper.getMapper().writeValueAsString(serializableAction) : null);            
        }
        
        if(action.getWFProcessDefinitionId() !=null)
            params.put("wfProcessDefinitionId", (WFProcessDefinitionVerId)Helper.convert(WFProcessDefinitionVerId.class, action.getWFProcessDefinitionId()));
        
        TBRuleDefinitionAction_ ruleActionDef = (TBRuleDefinitionAction_)pm.createObject("TBRuleDefinitionAction_", params);
        
        return ruleActionDef;
    }

    /**
     * Writes the definition record with a pre-allocated id, so the id can be returned without
     * reading the record back. Creator and modifier are both the token's actor, and the stored
     * disabled flag is the inverse of isEnabled. The content type is not null-checked here: in
     * createRuleDefinition, assertDuplicateRuleDefinition runs first and throws for an unknown
     * object type.
     */
    private TBRuleDefinitionId createRuleDefinitionPO(ITBRuleDefinition ruleDefinition) throws Exception{
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("createdBy", token.getActorId());
        params.put("createdDate", new Date());
        params.put("modifiedBy", token.getActorId());
        params.put("modifiedDate", new Date());
        params.put("name", ruleDefinition.getName());
        params.put("description", ruleDefinition.getDescription());
        
        TBRuleDefinitionId ruleId = (TBRuleDefinitionId)pm.getNewId("TBRuleDefinition_");
        params.put("ruleDefinitionId", ruleId);
        params.put("isDeleted", false);
        params.put("isDisabled", !ruleDefinition.isEnabled());
        params.put("isSuppliedByVendor", false);
        
        ContentType cType = MetadataCache.getContentType(ruleDefinition.getObjectType());        
        params.put("contentTypeId", (ContentTypeId)cType.getContentTypeId());
        params.put("type", ruleDefinition.getType().getId());
        // Category is optional; when it is absent, no category value is passed.
        if (ruleDefinition.getCategory() != null) {
            params.put("category", ruleDefinition.getCategory().getId());
        }

        pm.createObject("TBRuleDefinition_", params, false);
        
        return ruleId;
    }
    
    /**
     * Every new version starts as a draft. App properties are cleared from the condition before it
     * is written as JSON. updateRuleDefinitionVerPO and isVersionContentChanged take the same
     * step, which keeps stored criteria and freshly serialized criteria comparable.
     */
    private TBRuleDefinitionVer_ createRuleDefinitionVerPO(TBRuleDefinitionId ruleDefinitionId, ITBRuleDefinition ruleDefinition) throws Exception{
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("createdBy", token.getActorId());
        params.put("createdDate", new Date());
        params.put("modifiedBy", token.getActorId());
        params.put("modifiedDate", new Date());        
        WFUtil.clearAppProperties(ruleDefinition.getCondition(), true);
        params.put("criteria", WFUtil.writeAsJSON(ruleDefinition.getCondition()));
        params.put("ruleDefinitionId", ruleDefinitionId);        
        params.put("state", new BigDecimal(TBRuleDefinitionState.draft.getId()));
        TBRuleDefinitionVer_ ruledefVer = (TBRuleDefinitionVer_)pm.createObject("TBRuleDefinitionVer_", params);        
        
        return ruledefVer;
    }
    
    /**
     * Updates the criteria and modifier fields of an existing draft only where they differ, then
     * writes once. modifiedDate is a new timestamp taken here and in practice differs from the
     * stored one, so the record is written on each call.
     */
    private TBRuleDefinitionVer_ updateRuleDefinitionVerPO(TBRuleDefinitionVer_ poRuleVer, ITBRuleDefinition ruleDefinition) throws Exception{
        WFUtil.clearAppProperties(ruleDefinition.getCondition(), true);
        String criteria = WFUtil.writeAsJSON(ruleDefinition.getCondition());
        Date modifiedDate = new Date();
        ActorId modifiedBy = token.getActorId();
        
        boolean poUpdated = false;
        if(!Objects.equals(poRuleVer.getCriteria(), criteria)){
            poRuleVer.setCriteria(criteria);
            poUpdated = true;
        }
    
        if(!Objects.equals(poRuleVer.getModifiedDate(), modifiedDate)){
            poRuleVer.setModifiedDate(modifiedDate);
            poUpdated = true;
        }
        
        if(!Objects.equals(poRuleVer.getModifiedBy(), modifiedBy)){
            poRuleVer.setModifiedBy(modifiedBy);
            poUpdated = true;
        }
        
        if(poUpdated)
            poRuleVer = (TBRuleDefinitionVer_)pm.updateObject(poRuleVer);
        
        return poRuleVer;
    }
    
    /**
     * Updates a rule, or creates it when no record exists for its id. The steps are: permission
     * and validation; load the record, where a soft-deleted record is an error; reject with
     * RULE_DEFINITION_CONCURRENT_MODIFICATION when the incoming modified date is earlier than the
     * stored one; treat a changed object type as a new rule; copy header fields; pick or write a
     * version; then refresh or clear the calculation cache. The version kept or written is
     * returned, reloaded from storage.
     */
    public ITBRuleDefinition updateRuleDefinition(ITBRuleDefinition ruleDefinition) throws Exception{                    
        checkPermission(ruleDefinition.getType());      
        validate(ruleDefinition);
        
        TBRuleDefinition_ poRuleDef = null;       
        TBRuleDefinitionId ruleDefId = (TBRuleDefinitionId) Helper.convert(TBRuleDefinitionId.class, ruleDefinition.getId());

        try {
            poRuleDef = (TBRuleDefinition_) pm.getObject("TBRuleDefinition_", ruleDefId);
            if (poRuleDef.isDeleted()) {
                throw new TBRuleServiceException(TBRuleException.RULE_DEFINITION_DOESNT_EXIST, Arrays.asList(ruleDefId.toString()), null);
            }
        } catch (PersistentObjectNotFoundException e) {
            // A missing record is created as a new rule. createRuleDefinitionPO allocates a fresh
            // id, so the caller's id is not reused.
            return createRuleDefinition(ruleDefinition);
        }
                
        //ensure that our modified date is not earlier than the new def's modified date, else we have a conflict
        if(ruleDefinition.getModifiedDate().before(poRuleDef.getModifiedDate()))
            throw new TBRuleServiceException(TBRuleException.RULE_DEFINITION_CONCURRENT_MODIFICATION, null, null);
        
        //Special case: if the new rule's content type is different than the current rule version
        ContentType cType = MetadataCache.getContentType(ruleDefinition.getObjectType());            
        // An unknown object type is rejected before anything is written.
        if (cType == null) {                
            throw new ContentTypeNotFoundException(token, ErrorMessageCache.getMessage(-1024), null, null, ruleDefinition.getObjectType());
        }                
        // When the object type differs from the stored content type, the existing record is left
        // unchanged. A separate definition is created for the new type, and createRuleDefinition's
        // name check applies within that type.
        if (!poRuleDef.getContentTypeId().equals(cType.getContentTypeId())) {
            return createRuleDefinition(ruleDefinition);
        }
                
        // Only content type, type, modifier, modified date, description and the disabled flag are
        // copied; the name stays as stored. The content type set here equals the stored one,
        // because the check above returns otherwise.
        poRuleDef.setContentTypeId((ContentTypeId)cType.getContentTypeId());
        poRuleDef.setType(ruleDefinition.getType().getId());
        poRuleDef.setModifiedBy(token.getActorId());
        poRuleDef.setModifiedDate(new Date());
        poRuleDef.setDescription(ruleDefinition.getDescription());
        poRuleDef.setDisabled(!ruleDefinition.isEnabled());        
        poRuleDef = (TBRuleDefinition_)pm.updateObject(poRuleDef);
               
        // Reads draft and published versions in ascending state order. The code below treats index
        // 0 as the draft when one exists, so a published version sits at index 0 only when there
        // is no draft.
        Criteria c = new Criteria();
        c.addCondition("ruleDefinitionId", "=", poRuleDef.getRuleDefinitionId().toString());
        c.addCondition("state", "in", "(" + TBRuleDefinitionState.draft.getId() + "," + TBRuleDefinitionState.published.getId() + ")");
        c.setOrderBy("state", "asc");
        List<TBRuleDefinitionVer_> versions = pm.query("TBRuleDefinitionVer_", c);
        
        TBRuleDefinitionVer_ poRuleVer = null;

        //update an existing draft if present
        if(!versions.isEmpty() && versions.get(0).isDraft())
            poRuleVer = versions.get(0);

        // When the incoming content matches versions.get(0), whatever its state, that version is
        // kept and no version or action rows are written. Otherwise an existing draft is updated
        // in place through field and action diffs. With no draft, a new draft is created with
        // fresh actions and properties, and the published version stays as it is until the next
        // publish.
        if(!versions.isEmpty() && !isVersionContentChanged(ruleDefinition, versions.get(0))){
            poRuleVer = versions.get(0);
        } else {
            if (poRuleVer == null) {
                //create a new record in RULEDEFINITIONVER
                poRuleVer = createRuleDefinitionVerPO(poRuleDef.getRuleDefinitionId(), ruleDefinition);
                List<TBRuleDefinitionAction_> actionPOs = createActionPOs(poRuleVer.getRuleDefinitionVerId(), ruleDefinition.getActions());
                createActionPropertyPOs(actionPOs, ruleDefinition.getActions());
            } else {
                poRuleVer = updateRuleDefinitionVerPO(poRuleVer, ruleDefinition);
                updateActions(poRuleVer.getRuleDefinitionVerId(), ruleDefinition.getActions());
            }
        }
        
        //refresh the runtime cache only if the newest version of a calculation has been published
        if(TBRuleDefinitionType.calculation.equals(ruleDefinition.getType()) && (poRuleVer.isPublished() || versions.size() > 1)){

            // Reached for calculations when the kept version is published or when both a draft and
            // a published version exist. The cached published definition is read, not the one just
            // saved. If enabled, it is checked for chaining and for the per-type count against the
            // other calculations of its object type, excluding itself; a clone typed as
            // calculation is then passed to refreshCalcCache, which acts only on that type. If
            // disabled, its cache rows are removed. Nothing happens when no cached definition is
            // found.
            ITBRuleDefinition cachedCalc = TBRuleDefinitionCache.getCache().getRuleDefinition(ruleDefinition.getId(), false);
        	if(cachedCalc!=null){            
            	if(ruleDefinition.isEnabled()){
            	    // we must make sure there is no chain when managing via API
            	    // also checking the limit of calculations for an object type
                    List<ITBRuleDefinition> sameTypeCalcs = getSameTypeCalcs(cachedCalc.getObjectType(), Collections.singleton(cachedCalc.getId()), Collections.emptySet());
            	    TBRuleDefinitionValidator.validateNoChaining(cachedCalc, sameTypeCalcs);
            	    TBRuleDefinitionValidator.validateObjectTypeCalcCount(cachedCalc, sameTypeCalcs);
            	    cachedCalc = cachedCalc.clone();
            	    cachedCalc.setType(TBRuleDefinitionType.calculation);
            	    refreshCalcCache(cachedCalc);
            	}else{
                    clearCalcCache(Collections.singleton(ruleDefinition.getId()));
            	}
        	}
        }
        else if(!TBRuleDefinitionType.calculation.equals(ruleDefinition.getType())){
            // A rule that is not a calculation, for example one whose type was changed away from
            // calculation, has its calculation cache rows removed.
            clearCalcCache(Collections.singleton(ruleDefinition.getId()));
        }
        
        ruleDefinition = getRuleDefinition(poRuleVer);
        return ruleDefinition;       
    }
    
    /**
     * Decides whether a version must be rewritten by comparing, in turn: the serialized criteria;
     * the number of stored actions; whether each incoming action has an id stored on this version;
     * its position against action_order; its serialized tbAction; for runAutomatedWorkflow
     * actions, the workflow id as text; and finally the property values of each action. The first
     * difference returns true. For example, stored actions 7 at order 0 and 9 at order 1, sent
     * back as [9, 7], differ at index 0 because action 9's order is 1.
     */
    private boolean isVersionContentChanged(ITBRuleDefinition ruleDefinition, TBRuleDefinitionVer_ poRuleVer) throws Exception {        
        WFUtil.clearAppProperties(ruleDefinition.getCondition(),true);
        String criteria = WFUtil.writeAsJSON(ruleDefinition.getCondition());
        if(!Objects.equals(poRuleVer.getCriteria(), criteria))
            return true;
        
        Criteria c = new Criteria();
        c.addCondition("ruleDefinitionVerId", "=", poRuleVer.getRuleDefinitionVerId().toString());
        c.setOrderBy("action_order", "asc");
        List<TBRuleDefinitionAction_> dbActions = pm.query("TBRuleDefinitionAction_", c);
        if(ruleDefinition.getActions().size()!=dbActions.size())
            return true;

        Map<String, TBRuleDefinitionAction_> actionMap = new HashMap<>();
        for(TBRuleDefinitionAction_ action : dbActions){
            actionMap.put(action.getRuleActionId().toString(), action);
        }

        List<ITBRuleAction> actions = ruleDefinition.getActions();
        Map<Id, Map<String, Object>> actionPropertiesMap = new HashMap<>();
        
        for(int i = 0; i < actions.size(); i++){
            // An action with no id is new, and a new action always counts as a change.
            if (actions.get(i).getId() == null) {
                return true;
            }
            
            ITBRuleAction action = actions.get(i);
            TBRuleDefinitionAction_ poAction = actionMap.get(action.getId().toString());
            // An action id not stored on this version means the content has changed.
            if (poAction == null)
                return true;
            // action_order is compared as a long against the incoming list index.
            if(Integer.valueOf(i).longValue() != poAction.getActionOrder())
                return true;

            ITBRuleAction serializableAction = null;
            if(TBRuleActionType.setFields.equals(action.getType()) || TBRuleActionType.variable.equals(action.getType())){            
                serializableAction = ((TBCalcActionImpl)action).cloneJSONSerializable();
            }
           
            String tbAction = serializableAction!=null ? TBRuleObjectMapper.getMapper().writeValueAsString(serializableAction) : null;
            if(!Objects.deepEquals(tbAction, poAction.getTbAction()))
                return true;
            
            if(action.getType().equals(TBRuleActionType.runAutomatedWorkflow)){
                if(!Objects.equals(
                    (action.getWFProcessDefinitionId() != null ? action.getWFProcessDefinitionId().toString() : null),
                    (poAction.getWFProcessDefinitionId() != null ? poAction.getWFProcessDefinitionId().toString() : null)))
                    return true;
            }

            actionPropertiesMap.put(action.getId(), action.getProperties());
        }

        // Properties of all matched actions are compared in one batched read, as stored values
        // rather than rows. A null map on either side counts as empty, so an action with no
        // properties matches one with no stored rows.
        if (!actionPropertiesMap.isEmpty()) {
            Map<Id, Map<String, Object>> propertiesMap = getProperties(actionPropertiesMap.keySet(), false);

            for (Id actionId : actionPropertiesMap.keySet()) {
                Map<String, Object> newProperties = (actionPropertiesMap.get(actionId) != null) ? actionPropertiesMap.get(actionId) : Collections.emptyMap();
                Map<String, Object> oldProperties = (propertiesMap.get(actionId) != null) ? propertiesMap.get(actionId) : Collections.emptyMap();

                if(!Objects.deepEquals(oldProperties, newProperties)){
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Diffs the draft's stored actions against the incoming list by action id. An incoming action
     * with no id gets a new record at its position. An id not stored on this version gets a new
     * record plus its properties. A matched action is rewritten when its JSON, position or
     * workflow id differs, and its properties are diffed afterwards. Stored actions that match
     * nothing are deleted together with their property rows.
     */
    private void updateActions(TBRuleDefinitionVerId ruleVerId, List<ITBRuleAction> actions) throws Exception{
        Criteria c = new Criteria();
        c.addCondition("ruleDefinitionVerId", "=", ruleVerId.toString());
        c.setOrderBy("action_order", "asc");
        List<TBRuleDefinitionAction_> poActions = pm.query("TBRuleDefinitionAction_", c);
        Map<String, TBRuleDefinitionAction_> poActionMap = new HashMap<>();
        for (TBRuleDefinitionAction_ poAction : poActions) {
            poActionMap.put(poAction.getRuleActionId().toString(), poAction);
        }
        
        Map<Id, Map<String, Object>> actionPropertiesMap = new HashMap<>();
        for(int i = 0; i < actions.size(); i++){
            ITBRuleAction action = actions.get(i);
            if (action.getId() == null) {                                
                
                createActionPO(ruleVerId, action, i);
                
            } else {
                TBRuleDefinitionAction_ poAction = poActionMap.get(action.getId().toString());
                if (poAction == null) {
                    // An id not stored on this version is added to it as a new action.
                    createActionPropertyPOs(Arrays.asList(createActionPO(ruleVerId, action, i)), Arrays.asList(action));
                    continue;
                }
                
                ITBRuleAction serializableAction = null;
                if(TBRuleActionType.setFields.equals(action.getType()) || TBRuleActionType.variable.equals(action.getType())){            
                    serializableAction = ((TBCalcActionImpl)action).cloneJSONSerializable();
                }

                String tbAction = serializableAction!=null ? TBRuleObjectMapper.getMapper().writeValueAsString(serializableAction) : null;
                // The proposed workflow id is converted to WFProcessDefinitionId so it compares
                // against the stored value with Objects.equals; a null id stays null.
                WFProcessDefinitionId proposedWFPDId = (action.getWFProcessDefinitionId() != null ? (WFProcessDefinitionId) Helper.convert(WFProcessDefinitionId.class, action.getWFProcessDefinitionId()) : null);
                
                // When any of the three differs, every mutable field is rewritten, including the
                // type, in one update.
                if(!Objects.deepEquals(tbAction, poAction.getTbAction()) 
                   ||Integer.valueOf(i).longValue()!=poAction.getActionOrder()
                   || !Objects.equals(proposedWFPDId, poAction.getWFProcessDefinitionId())) 
                {
                    poAction.setTbAction(tbAction);
                    poAction.setType(action.getType().getId());
                    poAction.setWFProcessDefinitionId(proposedWFPDId);
                    poAction.setActionOrder(i);
                    pm.updateObject(poAction);
                }
                
                // Removing the matched entry leaves only stored actions missing from the incoming
                // list, which the loop below deletes.
                poActionMap.remove(poAction.getRuleActionId().toString());
                actionPropertiesMap.put(action.getId(), action.getProperties());
            }
        }
        
        // Property diffs run only for matched actions; new actions already got their rows above.
        if (actionPropertiesMap.size() > 0) updateProperties(actionPropertiesMap);
        
        // delete all associated actions and their properties
        for (TBRuleDefinitionAction_ poAction : poActionMap.values()) {
            // Property rows of an unmatched action are removed before the action record itself, so
            // no property row is left pointing at a deleted action.
            Criteria criteria = new Criteria();
            criteria.addCondition("ruleActionId", "=", poAction.getRuleActionId().toString());
            pm.deleteObjects("TBRuleDefinitionActionProperty_", criteria);
            pm.deleteObject("TBRuleDefinitionAction_", poAction.getRuleActionId());            
        }
    }
    
    /**
     * Brings stored property rows in line with the new maps without rewriting unchanged rows: it
     * first creates rows for new values, then deletes rows whose values are gone. For a
     * multivalued property stored as a, b and sent as b, c, it creates c and deletes a. For a
     * single value changing from x to y, it creates a y row and then deletes the x row. Old
     * entries are persistent rows here because getProperties is called with usePoObject true.
     */
    private void updateProperties(Map<Id, Map<String, Object>> actionPropertiesMap) throws Exception {        
        Map<Id, Map<String, Object>> propertiesMap = getProperties(actionPropertiesMap.keySet(), true);
        
        for (Entry<Id, Map<String, Object>> actionPropertyEntry : actionPropertiesMap.entrySet()) {
            Id actionId = actionPropertyEntry.getKey();
            Map<String, Object> newProperties = (actionPropertyEntry.getValue() != null) ? actionPropertyEntry.getValue() : Collections.emptyMap();
            Map<String, Object> oldProperties = (propertiesMap.get(actionId) != null) ? propertiesMap.get(actionId) : Collections.emptyMap();
            
            //compare new with old, and create as needed
            for (Entry<String, Object> entry : newProperties.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue();
                
                // A new list is matched against the set of values already stored under that name,
                // and each element not in the set gets a row. When the name has no stored rows,
                // every element is created.
                if (value instanceof List<?>) {
                    Set<String> oldValueSet = oldProperties.containsKey(name)
                            ? ((List<TBRuleDefinitionActionProperty_>) oldProperties.get(name))
                                                    .stream().map(x -> x.getValue()).collect(Collectors.toSet())
                            : Collections.emptySet();
                    for (Object listValue : (List<Object>) value) {
                        if (!oldProperties.containsKey(name) || !oldValueSet.contains(listValue)) {
                            createActionPropertyPO(name, listValue, (TBRuleDefinitionActionId) Helper.convert(TBRuleDefinitionActionId.class, actionId));
                        }
                    }
                } else {
                    // A single value gets a new row when the name has no stored row or the stored
                    // value differs under deepEquals.
                    Object oldActualValue = oldProperties.containsKey(name)
                            ? ((TBRuleDefinitionActionProperty_) oldProperties.get(name)).getValue() : null;
                    if (!oldProperties.containsKey(name) || !Objects.deepEquals(oldActualValue, value)) {
                        createActionPropertyPO(name, value, (TBRuleDefinitionActionId) Helper.convert(TBRuleDefinitionActionId.class, actionId));
                    }
                }
            }
            
            //compare old with new, and delete as needed
            for (Entry<String, Object> entry : oldProperties.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue();
                
                // A stored list is checked row by row against the new list for that name. A
                // missing or null new list counts as empty, so dropping a name deletes all of its
                // rows.
                if (value instanceof List<?>) {
                    Set<Object> newValueSet = newProperties.get(name) != null
                            ? Sets.newHashSet((List<String>)newProperties.get(name)) : new HashSet<>();
                    for (Object oldValueProperty : (List<Object>) value) {
                        Object oldValue = ((TBRuleDefinitionActionProperty_) oldValueProperty).getValue();
                        if (!newValueSet.contains(oldValue)) {
                            TBRuleDefinitionActionPropertyId propertyId = ((TBRuleDefinitionActionProperty_) oldValueProperty).getRuleActionPropertyId();
                            pm.deleteObject("TBRuleDefinitionActionProperty_", propertyId);
                        }
                    }
                } else {
                    // A single stored row is deleted when the new map has a different value for
                    // that name or no entry for it.
                    Object actualOldValue = ((TBRuleDefinitionActionProperty_) value).getValue();
                    if (!Objects.deepEquals(newProperties.get(name), actualOldValue)) {
                        TBRuleDefinitionActionPropertyId propertyId = ((TBRuleDefinitionActionProperty_) value).getRuleActionPropertyId();
                        pm.deleteObject("TBRuleDefinitionActionProperty_", propertyId);
                    }
                }
            }
        }
    }

    /**
     * Soft-deletes definitions in batches through the softDeleteList task, which receives the ids
     * as one comma-separated string. Permission is checked against each id's cached type as the id
     * joins a batch; an id unknown to the cache raises RULE_DEFINITION_DOESNT_EXIST, and batches
     * sent before that stay applied. For 1,001 ids the task runs at indexes 499, 999 and 1,000.
     * Calculation cache rows of all given ids are cleared afterwards. A failed task is rethrown
     * with its SQL error code and parameters.
     */
    public void deleteRuleDefinitions(Set<Id> ruleDefinitionIds) throws Exception{
        try {
            
            Set<TBRuleDefinitionId> ids = new HashSet<>();    
            int i = 0;
            for(Id id:ruleDefinitionIds){
                checkPermission(getTBRuleDefinitionTypeById(id));
                ids.add((TBRuleDefinitionId) Helper.convert(TBRuleDefinitionId.class, id));
                if(((i+1) % BATCH_SIZE == 0) || (i == ruleDefinitionIds.size() - 1)){
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        String idsString =  String.join(",",ids.stream() .map(x -> x.toString()) .collect(Collectors.toList()));
                        params.put("idList", idsString);
                        PersistentObjectTask task = new PersistentObjectTask("softDeleteList", token, "TBRuleDefinition_", params);
                        pm.executeTask("TBRuleDefinition_", task, false);
                        ids.clear();
                }
                i++;
            }
            // always clear the cache
            clearCalcCache(ruleDefinitionIds);
        }
        catch(TaskFailedException ex){
            throw new TBRuleServiceException(ex.getSqlErrorInfo().getExceptionCode(), ex.getSqlErrorInfo().getParameters(), ex.getOriginalCause());
        }
  }

    /**
     * Takes the type from the first cached definition for the id; an empty list means the cache
     * does not know the id. Any other failure is rethrown carrying only its cause.
     */
    private TBRuleDefinitionType getTBRuleDefinitionTypeById(Id ruleDefinitionId) throws TBRuleServiceException {
        try {
            List<ITBRuleDefinition>  list = TBRuleDefinitionCache.getCache().getRuleDefinitions(ruleDefinitionId);
            return list.get(0).getType();
        }catch(IndexOutOfBoundsException ex){
            throw new TBRuleServiceException(TBRuleException.RULE_DEFINITION_DOESNT_EXIST, Arrays.asList(ruleDefinitionId), null);
        }catch (Exception ex) {
            throw new TBRuleServiceException(ex.getCause());
        }
    }
    
    
    /**
     * Permanently deletes definitions. All permissions are checked before anything changes. Next,
     * the calculation cache rows and queued calculation work for the ids are cleared. Only then do
     * the hardDeleteList tasks run in batches of BATCH_SIZE, flushed the same way as in
     * deleteRuleDefinitions.
     */
    public void hardDeleteRuleDefinitions(Set<Id> ruleDefinitionIds) throws Exception{
        // check the permissions for all rules before deleting
        checkPermissionsList(ruleDefinitionIds);

        try {    
            clearCalcCache(ruleDefinitionIds);
            clearCalcQueue(ruleDefinitionIds);
            Set<TBRuleDefinitionId> ids = new HashSet<>();    
            int i = 0;
            for(Id id:ruleDefinitionIds){
                ids.add((TBRuleDefinitionId) Helper.convert(TBRuleDefinitionId.class, id));
                if(((i+1) % BATCH_SIZE == 0) || (i == ruleDefinitionIds.size() - 1)){
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        String idsString =  String.join(",",ids.stream() .map(x -> x.toString()) .collect(Collectors.toList()));
                        params.put("idList", idsString);
                        PersistentObjectTask task = new PersistentObjectTask("hardDeleteList", token, "TBRuleDefinition_", params);
                        pm.executeTask("TBRuleDefinition_", task, false);
                        ids.clear();
                }
                i++;
            }
        }
        catch(TaskFailedException ex){
            throw new TBRuleServiceException(ex.getSqlErrorInfo().getExceptionCode(), ex.getSqlErrorInfo().getParameters(), ex.getOriginalCause());
        }
    }

    /**
     * Builds the list a calculation is validated against: cached calculations of the object type
     * minus exclusionIds, plus each inclusion id's cached published definition when it has the
     * same object type and is not excluded. enableRuleDefinitions passes its whole id set as
     * inclusions, so calculations enabled together are checked against each other.
     */
    private List<ITBRuleDefinition> getSameTypeCalcs(String objectType, Set<Id> exclusionIds, Set<Id> inclusionIds)
            throws Exception {

        Check.checkNotNull(objectType);
        Check.checkNotNull(exclusionIds);
        Check.checkNotNull(inclusionIds);

        ContentType cType = MetadataCache.getContentType(objectType);
        List<ITBRuleDefinition> defs = TBRuleDefinitionCache.getCache()
                .getRuleDefinitionsByObjectType(new Id(cType.getContentTypeId().toString())).getRuleDefinitions();

        // The filtered stream is copied into an ArrayList, so the inclusion loop below can add to
        // it.
        List<ITBRuleDefinition> calcs = new ArrayList<>(
                defs.stream().filter(e -> e.getType().equals(TBRuleDefinitionType.calculation) && !exclusionIds.contains(e.getId())).collect(Collectors.toList()));

        for (Id inclusionId : inclusionIds) {
            if (exclusionIds.contains(inclusionId)) {
                continue;
            }

            ITBRuleDefinition calc = TBRuleDefinitionCache.getCache().getRuleDefinition(inclusionId, false);
            if (calc != null && objectType.equals(calc.getObjectType())) {
                calcs.add(calc);
            }
        }

        return calcs;
    }

    /**
     * Promotes the draft to published. The draft is reloaded and validated, and an enabled
     * calculation is checked for chaining and for the per-type count against the other
     * calculations of its object type. The current published version, at index 1, is unpublished
     * before the draft is marked published, and both are stamped with the actor and the time. With
     * no draft, nothing is written and the published version is returned. With no version at all,
     * INVALID_RULE_DEFINITION is thrown.
     */
    public ITBRuleDefinition publishRuleDefinition(Id ruleDefinitionId) throws Exception{
        checkPermission(getTBRuleDefinitionTypeById(ruleDefinitionId));
        Criteria c = new Criteria();
        c.addCondition("ruleDefinitionId", "=", ruleDefinitionId.toString());
        c.addCondition("state", "in", "(" + TBRuleDefinitionState.draft.getId() + "," + TBRuleDefinitionState.published.getId() + ")");
        c.setOrderBy("state", "asc");
        List<TBRuleDefinitionVer_> versions = pm.query("TBRuleDefinitionVer_", c);
        
        if(versions != null && !versions.isEmpty()){
            TBRuleDefinitionVer_ poRuleVer = versions.get(0);
            if(poRuleVer.isDraft()){
                //validate the rule before we publish
                ITBRuleDefinition ruleDef = getRuleDefinition(poRuleVer);
                validate(ruleDef);
                
                if (ruleDef.getType().equals(TBRuleDefinitionType.calculation) && ruleDef.isEnabled()) {
                    // we must make sure there is no chain when managing via API
                    // also checking the limit of calculations for an object type
                    List<ITBRuleDefinition> sameTypeCalcs = getSameTypeCalcs(ruleDef.getObjectType(), Collections.singleton(ruleDefinitionId), Collections.emptySet());
                    TBRuleDefinitionValidator.validateNoChaining(ruleDef, sameTypeCalcs);
                    TBRuleDefinitionValidator.validateObjectTypeCalcCount(ruleDef, sameTypeCalcs);
                }
                // unpublish the existing published
                if(versions.size() > 1) {
                    versions.get(1).setPublished(false);
                    versions.get(1).setModifiedBy(token.getActorId());
                    versions.get(1).setModifiedDate(new Date());
                    pm.updateObject(versions.get(1));
                }

                poRuleVer.setPublished(true);
                poRuleVer.setModifiedBy(token.getActorId());
                poRuleVer.setModifiedDate(new Date());
                pm.updateObject(poRuleVer);
                
                //refresh the runtime cache only if the rule is enabled and a calculation
                if(ruleDef.isEnabled() && ruleDef.getType().equals(TBRuleDefinitionType.calculation)){                
                    // The cache is rebuilt from the definition loaded before publishing. A
                    // disabled calculation's existing rows are left as they are.
                    refreshCalcCache(ruleDef);
                }
            }
            return getRuleDefinition(poRuleVer);
        }
        
        throw new TBRuleServiceException(TBRuleException.INVALID_RULE_DEFINITION, Arrays.asList(ruleDefinitionId), null);
    }
    
    /**
     * Deletes the calculation cache rows of the given rules. PersistenceUtil.createCriterias turns
     * the id list into criteria on ruleId, and one delete runs per criteria returned.
     */
    private void clearCalcCache(Set<Id> ruleDefinitionIds) throws Exception {        
            List<Criteria> criterias = PersistenceUtil.createCriterias("ruleId", ruleDefinitionIds.stream().map(e -> e.toString()).collect(Collectors.toList()));
            for (Criteria criteria : criterias) {
                pm.deleteObjects("TBCalcPropertyDefCache_", criteria);
            }
    }
    
    /**
     * Inserts each collected row as given. Callers clear a rule's rows first, because nothing here
     * checks for existing ones.
     */
    private void addToCalcCache(List<TBCalcPropertyDefCache_> calcPropertyDefs) throws Exception {
        for (TBCalcPropertyDefCache_ calcPropertyDef : calcPropertyDefs) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("ruleId", (TBRuleDefinitionId)calcPropertyDef.getRuleId());
            params.put("propertyDefId", (PropertyDefId)calcPropertyDef.getPropertyDefId());
            params.put("assetTypeId", (AssetTypeId)calcPropertyDef.getAssetTypeId());
            params.put("type", calcPropertyDef.getType());
            pm.createObject("TBCalcPropertyDefCache_", params, false);
        }
    }    

    /**
     * Hands the ids, converted to TBRuleDefinitionId, to TBCalcAuroraManager to clear queued
     * calculation work for those rules.
     */
    private void clearCalcQueue(Set<Id> ruleDefinitionIds) throws Exception {
        TBCalcAuroraManager calcMgr = new TBCalcAuroraManager(this.token);             
        calcMgr.clearQueueBy(ruleDefinitionIds.stream().map(e -> (TBRuleDefinitionId)Helper.convert(TBRuleDefinitionId.class, e)).collect(Collectors.toSet()));
    }    
    
    /**
     * Rebuilds the field-reference rows of one calculation rule; any other type is ignored. Old
     * rows are cleared first. A single collector walks the rule condition, then for each setFields
     * action its condition and every field setter's value, and for each variable action its
     * condition and value expression. Each field setter's target field known to the metadata
     * service yields a row of type 1 on the rule's object type. The collected source fields then
     * become rows tagged by reference type, and fields the metadata service does not return are
     * skipped.
     */
    private void refreshCalcCache(ITBRuleDefinition ruleDef) throws Exception {
        Id ruleDefinitionId = ruleDef.getId();
        if(TBRuleDefinitionType.calculation.equals(ruleDef.getType())){
        	//clear calc runtime cache for this calc
        	clearCalcCache(Collections.singleton(ruleDefinitionId));

            List<TBCalcPropertyDefCache_> calcPropertyDefs = new ArrayList<>();
            TBCalcUtil.SourceFieldCollector collector = new TBCalcUtil.SourceFieldCollector();

            IMetaDataService ms = getServiceFactory().createMetaDataService();

            WFTraverseUtil.traverseEval(collector, ruleDef.getCondition());
                        
            for (ITBRuleAction action : ruleDef.getActions()){
            	if(TBRuleActionType.setFields.equals(action.getType())){
                    ITBCalculationAction calcAction = (ITBCalculationAction) action;

                    WFTraverseUtil.traverseEval(collector, calcAction.getCondition());

                    for(IWFFieldSetter fs : calcAction.getFieldSetters()){
                        //create the field setter entry
                        IFieldDefinition fd = ms.getField(fs.getField().getField());
                        if(fd!=null)
                            calcPropertyDefs.add(new TBCalcPropertyDefCache_(null, (TBRuleDefinitionId)Helper.convert(TBRuleDefinitionId.class, ruleDefinitionId), (AssetTypeId)Helper.convert(AssetTypeId.class, ms.getType(ruleDef.getObjectType()).getId()), (PropertyDefId)Helper.convert(PropertyDefId.class, fd.getId()), 1));
                        //populate the source fields for the field setter value
                        WFTraverseUtil.traverseEval(collector, fs.getValue());
                    }
            	}else if (TBRuleActionType.variable.equals(action.getType())){
                    ITBCalculationAction calcAction = (ITBCalculationAction) action;
                    //add all source fields for condition inside the variable action
                    WFTraverseUtil.traverseEval(collector, calcAction.getCondition());

                    //now add all source properties for all conditions inside the value syntax node
                    WFTraverseUtil.traverseEval(collector, calcAction.getVariableValue());
            	} 
            }
            
            // Source fields arrive grouped by reference type, then by object type. The reference
            // type picks the row type: directChild 3, directParent 4, parent 5, child 6,
            // preference 7, any other 2.
            for(Map.Entry<WFObjectReferenceType, Map<String, List<String>>> entry : collector.getSourceFields().entrySet()) {
    			WFObjectReferenceType refType = entry.getKey();
    			Map<String, List<String>> objFieldMap = entry.getValue();
    			int pdRefType;
    			if(refType.equals(WFObjectReferenceType.directChild))
		    		pdRefType=3;
    			else if(refType.equals(WFObjectReferenceType.directParent))
		    		pdRefType=4;
    			else if (refType.equals(WFObjectReferenceType.child)) {
    			    pdRefType=6;
    			}
    			else if (refType.equals(WFObjectReferenceType.parent)) {
    			    pdRefType=5;
    			}
    			else if (refType.equals(WFObjectReferenceType.preference))
    				pdRefType=7;
    			else
    				pdRefType=2;
    			for(String objectType : objFieldMap.keySet()) {
    				// The key self stands for the rule's own object type; any other key is looked
    				// up as an object type name.
    				Id pdObjType = objectType.equals("self")? ms.getType(ruleDef.getObjectType()).getId(): ms.getType(objectType).getId();
    				for(String field : objFieldMap.get(objectType)) {
                        IFieldDefinition sfd = ms.getField(field);
                        if(sfd != null)
                            calcPropertyDefs.add(new TBCalcPropertyDefCache_(null, (TBRuleDefinitionId)Helper.convert(TBRuleDefinitionId.class, ruleDefinitionId), (AssetTypeId)Helper.convert(AssetTypeId.class, pdObjType), (PropertyDefId)Helper.convert(PropertyDefId.class, sfd.getId()), pdRefType));
                    }
    			}
    		}
            
        	// All rows for this rule are inserted in one pass after collection, so a failure
        	// during traversal leaves the rule with no rows, since they were cleared above.
        	addToCalcCache(calcPropertyDefs);
        }    	
    }
    
    /**
     * Deletes the draft version and returns the published one. A draft with no published version
     * to fall back to is refused with INVALID_RULE_DEFINITION. Rows are removed child first:
     * property rows of the draft's actions, then the actions, then the version. When no draft
     * exists, nothing is deleted and the published version is returned.
     */
    public ITBRuleDefinition discardDraftRuleDefinition(Id ruleDefinitionId) throws Exception{
        checkPermission(getTBRuleDefinitionTypeById(ruleDefinitionId));

        Criteria c = new Criteria();
        c.addCondition("ruleDefinitionId", "=", ruleDefinitionId.toString());
        c.addCondition("state", "in", "(" + TBRuleDefinitionState.draft.getId() + "," + TBRuleDefinitionState.published.getId() + ")");
        c.setOrderBy("state", "asc");
        List<TBRuleDefinitionVer_> versions = pm.query("TBRuleDefinitionVer_", c);
        
        if(versions != null && !versions.isEmpty()){
            TBRuleDefinitionVer_ poRuleVer = versions.get(0);
            if(poRuleVer.isDraft()){
                //there must exist a published version to fall back to
                if(versions.size() <= 1)
                    throw new TBRuleServiceException(TBRuleException.INVALID_RULE_DEFINITION, Arrays.asList(ruleDefinitionId), null);
                
                // delete actions and properties (if any) associated to the ver
                Criteria actionCriteria = new Criteria("ruleDefinitionVerId", "=", poRuleVer.getRuleDefinitionVerId().toString());
                List<TBRuleDefinitionAction_> actions = pm.query("TBRuleDefinitionAction_", actionCriteria);
                if (actions.size() > 0) {
                    // The property delete is skipped when the draft has no actions, which would
                    // otherwise build an empty IN list.
                    Criteria actionPropertyCriteria = new Criteria("ruleActionId", "in",
                            "(" + String.join(",", actions.stream().map(action -> action.getRuleActionId().toString()).collect(Collectors.toList())) + ")");
                    pm.deleteObjects("TBRuleDefinitionActionProperty_", actionPropertyCriteria);
                }
                pm.deleteObjects("TBRuleDefinitionAction_", actionCriteria);
                
                pm.deleteObject("TBRuleDefinitionVer_", poRuleVer.getRuleDefinitionVerId());
                poRuleVer = versions.get(1);
            }
            return getRuleDefinition(poRuleVer);
        }
        
        throw new TBRuleServiceException(TBRuleException.INVALID_RULE_DEFINITION, Arrays.asList(ruleDefinitionId), null);        
    }
    
    /**
     * Enables or disables each rule in turn. Each rule's permission is checked against its cached
     * type, and a missing or deleted rule is rejected with INVALID_RULE_DEFINITION. Enabling a
     * calculation validates its cached published definition against the other calculations of its
     * object type, including the rest of this call's ids. Records are written only when the flag
     * actually changes.
     */
    public void enableRuleDefinitions(Set<Id> ruleDefinitionIds, boolean enabled) throws Exception {
        for(Id ruleDefId: ruleDefinitionIds){
            TBRuleDefinition_ poRuleDef = null;  
            TBRuleDefinitionVer_ poRuleDefVer = null;
            TBRuleDefinitionType type = getTBRuleDefinitionTypeById(ruleDefId);
            try {
                checkPermission(type);
                poRuleDef = (TBRuleDefinition_) pm.getObject("TBRuleDefinition_", Helper.convert(TBRuleDefinitionId.class, ruleDefId));
                if(poRuleDef.isDeleted())       
                    throw new PersistentObjectNotFoundException();
            } catch (PersistentObjectNotFoundException e) {
                throw new TBRuleServiceException(TBRuleException.INVALID_RULE_DEFINITION, Arrays.asList(ruleDefId), null);
            }

            ITBRuleDefinition calcDef = null;
            // The stored type id decides whether validation runs. The cache-derived type above
            // drives permission and the later cache step.
            if (poRuleDef.getType() == TBRuleDefinitionType.calculation.getId() && enabled) {

                try {
                    // A failed cache lookup leaves calcDef null. That skips validation here and,
                    // further down, the cache refresh in favor of clearing.
                    calcDef = TBRuleDefinitionCache.getCache().getRuleDefinition(ruleDefId, false);
                } catch (TBRuleServiceException e) {
                    // ignored; the calculation is then not validated
                }

                if (calcDef != null) {
                    List<ITBRuleDefinition> sameTypeCalcs = getSameTypeCalcs(calcDef.getObjectType(), Collections.singleton(calcDef.getId()), ruleDefinitionIds);
                    TBRuleDefinitionValidator.validateNoChaining(calcDef, sameTypeCalcs);
                    TBRuleDefinitionValidator.validateObjectTypeCalcCount(calcDef, sameTypeCalcs);
                }
            }

            // enabled equal to isDisabled means the flag must flip: enabling a disabled rule gives
            // true == true. Otherwise the rule is left alone and no timestamps change.
            if(enabled == poRuleDef.isDisabled()){      
                try{                                
                                       
                    TBRuleDefinitionId tbRuleDefId = poRuleDef.getRuleDefinitionId();
                    HashMap<String, Object> params1 = new HashMap<String, Object>();
                    params1.put("ruleDefinitionId", tbRuleDefId);
                    // The version touched is the published one when the latest version is
                    // published, and the draft otherwise. Only its modifier and date are updated,
                    // alongside the definition's flag.
                    if(poRuleDef.getLatestVersionState() == TBRuleDefinitionState.published.getId())
                        params1.put("state", new BigDecimal(TBRuleDefinitionState.published.getId()));
                    else
                        params1.put("state", new BigDecimal(TBRuleDefinitionState.draft.getId()));
                
                    poRuleDefVer = (TBRuleDefinitionVer_)pm.getObject("TBRuleDefinitionVer_", params1);
                }catch(PersistentObjectNotFoundException e){
                    throw new TBRuleServiceException(TBRuleException.INVALID_RULE_DEFINITION, Arrays.asList(ruleDefId), null);
                }
                    
                poRuleDef.setDisabled(!enabled);
                poRuleDef.setModifiedBy(token.getActorId());
                poRuleDef.setModifiedDate(new Date());
                poRuleDef = (TBRuleDefinition_) pm.updateObject(poRuleDef);
                
                poRuleDefVer.setModifiedBy(token.getActorId());
                poRuleDefVer.setModifiedDate(new Date());
                poRuleDefVer = (TBRuleDefinitionVer_) pm.updateObject(poRuleDefVer);                                        
                
                // For calculations the cache follows the new flag: rebuilt from the cached
                // published definition when enabling with a definition found, cleared otherwise.
                if(TBRuleDefinitionType.calculation.equals(type)){
                	if (enabled && calcDef != null)
                		refreshCalcCache(TBRuleDefinitionCache.getCache().getRuleDefinition(ruleDefId, false));
                	else
                	    clearCalcCache(Collections.singleton(ruleDefId));
                }
            }
        }
    }
    
    /**
     * Returns the rules whose condition evaluates true for the given resource, in input order; a
     * null list returns null. One evaluation context is built and shared by all rules.
     */
    public List<ITBRuleDefinition> evaluateRules(List<ITBRuleDefinition> rules, Id resourceId) throws Exception{
        if(rules == null)
            return null;
                
        EvaluationContext context = new EvaluationContext(token, getServiceFactory(), resourceId, null);
        List<ITBRuleDefinition> filteredRules = rules.stream()
                .filter(rule -> WFEvaluationUtil.evaluateCondition(context, rule.getCondition(), null))
        .collect(Collectors.toList());
        return filteredRules;
    }
    
    /**
     * calculation and manualCalculation need CALCULATION_PERMISSION and fail with
     * MISSING_CALCULATION_PERMISSION. Every other type, null included, needs TB_RULE_PERMISSION
     * and fails with ILLEGAL_RULE_OPERATION.
     */
    private void checkPermission(TBRuleDefinitionType ruleType) throws TBRuleServiceException {
        String rulePermission = TB_RULE_PERMISSION;
        int errorMessageId = TBRuleException.ILLEGAL_RULE_OPERATION;
        if(ruleType == TBRuleDefinitionType.calculation || ruleType == TBRuleDefinitionType.manualCalculation) {
            rulePermission = CALCULATION_PERMISSION;
            errorMessageId = TBRuleException.MISSING_CALCULATION_PERMISSION;
        }
        boolean hasPermission = SecurityUtil.hasPermission(token.getActorId(), rulePermission);
        if (!hasPermission) {
            throw new TBRuleServiceException(errorMessageId, null);
        }
    }

    /**
     * Checks permission for each stored definition among the ids, queried in chunks from
     * PersistenceUtil.createCriterias. Any exception, a failed permission check included, is
     * rethrown as RULE_DEFINITIONS_DONT_EXIST listing the ids. Ids with no stored record are never
     * checked.
     */
    private void checkPermissionsList(Set<Id> ruleDefinitionIds) throws TBRuleServiceException {
        try {
            List<Criteria> criterias = PersistenceUtil.createCriterias("ruleDefinitionId", ruleDefinitionIds.stream().map(e -> e.toString()).collect(Collectors.toList()));
            for (Criteria criteria : criterias) {
                List<TBRuleDefinition_> rules = pm.query("TBRuleDefinition_", criteria);
                for (TBRuleDefinition_ rule : rules) {
                    checkPermission(TBRuleDefinitionType.getValue(rule.getType()));
                }
            }
        } catch(Exception ex) {
            throw new TBRuleServiceException(TBRuleException.RULE_DEFINITIONS_DONT_EXIST, Arrays.asList(ruleDefinitionIds), null);
        }
    }

    /**
     * Validates the rule against the metadata type of its object type. It is protected, so a
     * subclass can replace this step, which create, update and publish all call.
     */
    protected void validate(ITBRuleDefinition ruleDef) throws Exception {
        IMetaDataService mSvc = getServiceFactory().createMetaDataService();

        TBRuleDefinitionValidator.validate(ruleDef, mSvc.getType(ruleDef.getObjectType()));
    }

}
