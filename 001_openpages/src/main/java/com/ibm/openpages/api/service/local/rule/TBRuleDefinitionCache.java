/*
 * Keeps in-memory indexes of rule definitions fetched from the rule service, so lookups by
 * definition id, version id, name plus object type, or rule type don't have to query the service
 * each time. initialize must run first, because it creates the four maps and resolves the rule
 * service. loadCache then fills them with draft definitions and then published definitions,
 * including disabled ones. Add and update events refetch every version of one definition and
 * re-index it, and remove events drop definitions. When lazyMode is false, a lookup that misses
 * the indexes falls back to the service and caches what comes back.
 */
package com.ibm.openpages.api.service.local.rule;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.ITBRuleDefinitionFindOptions;
import com.ibm.openpages.api.rule.TBRuleDefinitionList;
import com.ibm.openpages.api.rule.TBRuleDefinitionState;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.service.ejb.rule.ITBRuleServiceDelegate;
import com.ibm.openpages.api.service.ejb.rule.client.TBRuleServiceFactory;
import com.ibm.openpages.api.service.ejb.rule.impl.TBRuleServiceException;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.aurora.common.AuroraNaming;
import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.cache.AbstractCache;
import com.openpages.sdk.cache.CacheUtil;
import com.openpages.sdk.cache.SetupParams;
import com.openpages.sdk.metadata.MetadataCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

public class TBRuleDefinitionCache extends AbstractCache {

    /**
     * Key under which CacheUtil registers this cache; getCache casts whatever is stored under it.
     */
    public static final String CACHE_ID = TBRuleDefinitionCache.class.getName();

    /**
     * loadCache resets this shared static to 20 on every load.
     */
    public static int LRU_SIZE = 20;

    // When true, cache misses are not loaded from the rule service
    public static boolean lazyMode = false;

    /**
     * Definition id mapped to its versions, which are held in a SortedByIdHashMap keyed by version
     * id. Iterating a definition's versions therefore yields the highest version id first.
     */
    private Map<Id, Map<Id, ITBRuleDefinition>> byDefinitionIdMap;

    /**
     * Version id mapped to that version's definition; addToCache never leaves an expired version
     * here.
     */
    private Map<Id, ITBRuleDefinition> byVersionIdMap;

    /**
     * Content type id from getTypeDefinitionIdOf mapped to rule name and then to definition id.
     * Names are unique per content type, so a second definition with the same name overwrites the
     * first one's entry.
     */
    private Map<Id, Map<String, Id>> byObjectTypeMap;

    // Map of rule type to rule name and rule id
    private Map<TBRuleDefinitionType, Map<String, Id>> byDefinitionTypeMap;

    /**
     * Set in initialize and shared by every load, refresh and cache-miss lookup.
     */
    private ITBRuleServiceDelegate ruleService;

    public TBRuleDefinitionCache() {
        super(CACHE_ID);
    }

    public static TBRuleDefinitionCache getCache() {
        return (TBRuleDefinitionCache) CacheUtil.getCache(CACHE_ID);
    }

    /////////
    //Initialize
    /////////
    @Override
    protected void initialize(SetupParams params) throws Exception {
        byDefinitionIdMap = getDefaultMap();
        byVersionIdMap = getDefaultMap();
        byObjectTypeMap = getDefaultMap();
        byDefinitionTypeMap = getDefaultMap();

        // The service is reused from the setup parameters if it is there. Otherwise it is built
        // from the access token and naming properties, then stored back so later setups with the
        // same parameters reuse it.
        ruleService = (ITBRuleServiceDelegate) params.getService(ITBRuleServiceDelegate.class.getName());
        if (ruleService == null) {
            ruleService = TBRuleServiceFactory.getRuleService(
                    (AuroraAccessToken) params.getService(AuroraAccessToken.class.getName()),
                    (Properties) params.getService(AuroraNaming.class.getName())
            );
            params.setService(ITBRuleServiceDelegate.class.getName(), ruleService);
        }
    }

    ////////////////////////
    // Load cache
    ////////////////////////
    @Override
    protected void loadCache() throws Exception {

        LRU_SIZE = 20;

        // Clearing first makes a reload replace the indexes instead of merging into them, so
        // definitions deleted since the last load disappear.
        byDefinitionIdMap.clear();
        byVersionIdMap.clear();
        byObjectTypeMap.clear();
        byDefinitionTypeMap.clear();

        // One options object serves both queries, draft first and then published. Disabled rules
        // are included so that later lookups can filter on isEnabled themselves.
        ITBRuleDefinitionFindOptions options = new TBRuleDefinitionFindOptionsImpl();
        options.setRuleDefinitionState(TBRuleDefinitionState.draft);
        options.setIncludeDisabledRules(true);

        //get all Rules In Edit Draft State
        TBRuleDefinitionList ruleDefinitions = ruleService.getRuleDefinitions(options);
        for (ITBRuleDefinition ruleDefinition : ruleDefinitions.getRuleDefinitions()) {
            addToCache(ruleDefinition);
        }

        //get all published rules
        options.setRuleDefinitionState(TBRuleDefinitionState.published);
        ruleDefinitions = ruleService.getRuleDefinitions(options);
        for (ITBRuleDefinition ruleDefinition : ruleDefinitions.getRuleDefinitions()) {
            addToCache(ruleDefinition);
        }
    }

    /////////////////////////////
    //add rule to cache
    /////////////////////////////
    private static Id getTypeDefinitionIdOf(ITBRuleDefinition ruleDefinition) {
        // Resolves the rule's object type through MetadataCache into the Id form used as the key
        // of byObjectTypeMap. Callers of getRuleDefinitionsByObjectType and getRuleDefinition must
        // pass ids in the same form.
        return Helper.convert(MetadataCache.getContentType(ruleDefinition.getObjectType()).getContentTypeId());
    }

    /**
     * Marks the instance read-only before sharing it, so the argument must be a
     * TBRuleDefinitionImpl or the cast throws ClassCastException. An expired version is taken out
     * of both version-keyed maps and the method returns early. Any other version is put into all
     * four maps.
     */
    private void addToCache(ITBRuleDefinition ruleDefinition) {

        ((TBRuleDefinitionImpl) ruleDefinition).setObjectInstanceReadOnly();
        boolean isExpired = TBRuleDefinitionState.expired.equals(ruleDefinition.getState());

        Id versionId = ruleDefinition.getVersionId();
        // This unbraced if covers the whole if/else below, so a null version id skips the version
        // index entirely.
        if (versionId != null)
            //Add/remove version to cache
            if (!isExpired) {
                byVersionIdMap.put(versionId, ruleDefinition);
            } else {
                byVersionIdMap.remove(versionId);
            }
        Map<Id, ITBRuleDefinition> ruleDefinitions = byDefinitionIdMap.get(ruleDefinition.getId());
        if (isExpired) {
            if (ruleDefinitions != null) {
                ruleDefinitions.remove(versionId);
            }
        } else if (ruleDefinitions == null) {
            // The map is ordered highest version id first, which decides which version
            // getRuleDefinition(Id, boolean) returns.
            ruleDefinitions = new SortedByIdHashMap<>();
            ruleDefinitions.put(versionId, ruleDefinition);
            byDefinitionIdMap.put(ruleDefinition.getId(), ruleDefinitions);
        } else {
            ruleDefinitions.put(versionId, ruleDefinition);
        }

        // Expired versions never reach the name indexes.
        if (isExpired)
            return;

        // Add rule to map by object type
        Id objectTypeId = getTypeDefinitionIdOf(ruleDefinition);
        Map<String, Id> byNameMap = byObjectTypeMap.get(objectTypeId);
        if (byNameMap == null) {
            byNameMap = new ConcurrentHashMap<String, Id>();
            byObjectTypeMap.put(objectTypeId, byNameMap);
        }
        byNameMap.put(ruleDefinition.getName(), ruleDefinition.getId());

        // Add rule to the map by rule type
        TBRuleDefinitionType ruleType = ruleDefinition.getType();
        byNameMap = byDefinitionTypeMap.get(ruleType);
        if (byNameMap == null) {
            byNameMap = new ConcurrentHashMap<String, Id>();
            byDefinitionTypeMap.put(ruleType, byNameMap);
        }
        byNameMap.put(ruleDefinition.getName(), ruleDefinition.getId());

    }

    /////////////////////////////
    // Add rule
    /////////////////////////////
    @Override
    protected void doAdd(Object eventDetails) throws Exception {
        // Only the id of the added definition is used; all of its versions are refetched from the
        // service.
        Id ruleDefinitionId = ((ITBRuleDefinition) eventDetails).getId();
        updateCache(ruleDefinitionId);
    }

    /////////////////////////////
    //remove rule
    /////////////////////////////
    @Override
    protected void doRemove(Object eventDetails) throws Exception {
        // Remove events must carry a Set of definition ids; the unchecked cast fails on iteration
        // if they don't.
        Set<Id> ruleDefinitionIds = (Set<Id>) eventDetails;
        for (Id ruleDefinitionId : ruleDefinitionIds) {
            removeFromCache(ruleDefinitionId);
        }
    }

    /////////////////////////////
    //update rule - get from db
    /////////////////////////////
    private void updateCache(Id ruleDefinitionId) throws Exception {
        // The fetch happens before the removal, so if the service throws, the existing entries
        // stay as they were.
        List<ITBRuleDefinition> ruleDefinitions = ruleService.getRuleDefinitions(ruleDefinitionId);

        //remove entries if any from cache
        removeFromCache(ruleDefinitionId);

        for (ITBRuleDefinition ruleDefinition : ruleDefinitions) {
            addToCache(ruleDefinition);
        }
    }

    //remove rule from cache
    private void removeFromCache(Id ruleDefinitionId) {
        // Clears every version of the definition from the version index and removes each version's
        // name from both name indexes, then drops the definition entry. Unknown ids are ignored.
        Map<Id, ITBRuleDefinition> ruleDefinitions = byDefinitionIdMap.get(ruleDefinitionId);
        if (ruleDefinitions != null) {
            for (Id versionId : ruleDefinitions.keySet())
                byVersionIdMap.remove(versionId);

            for (ITBRuleDefinition ruleDefinition : ruleDefinitions.values()) {
                Id objectTypeId = getTypeDefinitionIdOf(ruleDefinition);
                TBRuleDefinitionType type = ruleDefinition.getType();

                // Remove from object to rule name mapping
                Map<String, Id> byNameMap = byObjectTypeMap.get(objectTypeId);
                if (byNameMap != null)
                    byNameMap.remove(ruleDefinition.getName());

                //Remove from rule types to rule name mapping
                byNameMap = byDefinitionTypeMap.get(type);
                if (byNameMap != null)
                    byNameMap.remove(ruleDefinition.getName());
            }
            byDefinitionIdMap.remove(ruleDefinitionId);
        }

    }

    /////////////////////////////
    //update rule
    /////////////////////////////
    @Override
    protected void doUpdate(Object eventDetails) throws Exception {
        // Update events carry only the definition id.
        Id ruleDefinitionId = (Id) eventDetails;
        updateCache(ruleDefinitionId);
    }

    ////////////////////////////////////////////////////////////
    // Refresh requests: 1 = add, 2 = remove, 3 = update
    ////////////////////////////////////////////////////////////
    public void doAddRule(ITBRuleDefinition rule) throws Exception {
        // The event detail types must match the casts in doAdd (a definition), doRemove (a Set of
        // ids) and doUpdate (an Id).
        doRefresh(1, rule);
    }

    public void doUpdateRule(Id ruleDefinitionId) throws Exception {
        doRefresh(3, ruleDefinitionId);
    }

    public void doRemoveRules(Set<Id> ruleDefinitionIds) throws Exception {
        doRefresh(2, ruleDefinitionIds);
    }

    ////////////////////////////////////////////////////////////
    // Cache access methods
    ///////////////////////////////////////////////////////////
    public List<ITBRuleDefinition> getRuleDefinitions(Id ruleDefinitionId) throws Exception {

        // Returns a new list, but its elements are the cached read-only instances. A cache hit
        // lists versions highest id first. On a miss, lazyMode returns the empty list; otherwise
        // every version is fetched from the service, cached and returned.
        List<ITBRuleDefinition> ruleDefinitionList = new ArrayList<>();
        Map<Id, ITBRuleDefinition> cacheRules = byDefinitionIdMap.get(ruleDefinitionId);
        if (cacheRules == null) {
            if (lazyMode)
                return ruleDefinitionList;
            else {
                List<ITBRuleDefinition> rules = ruleService.getRuleDefinitions(ruleDefinitionId);
                for (ITBRuleDefinition rule : rules) {
                    addToCache(rule);
                    ruleDefinitionList.add(rule);
                }
            }
        } else {
            for (ITBRuleDefinition rule : cacheRules.values()) {
                ruleDefinitionList.add(rule);
            }
        }
        return ruleDefinitionList;
    }

    /**
     * For each definition id indexed under the content type, collects only versions that are
     * enabled and published. For example, a definition with version 12 published and enabled and
     * version 10 in draft contributes only version 12. A definition can contribute several
     * versions.
     */
    public TBRuleDefinitionList getRuleDefinitionsByObjectType(Id objectTypeId) throws Exception {
        List<ITBRuleDefinition> ruleList = new ArrayList<ITBRuleDefinition>();

        Map<String, Id> nameMap = byObjectTypeMap.get(objectTypeId);
        if (nameMap != null) {
            for (Id id : nameMap.values()) {
                List<ITBRuleDefinition> ruleDefinitions = getRuleDefinitions(id);
                for (ITBRuleDefinition ruleDefinition : ruleDefinitions) {
                    if (ruleDefinition.isEnabled() && ruleDefinition.getState() == TBRuleDefinitionState.published)
                        ruleList.add(ruleDefinition);
                }
            }
        }
        return new TBRuleDefinitionList(ruleList.size(), ruleList);
    }

    /**
     * Uses the same filtering as getRuleDefinitionsByObjectType, but keyed by rule type.
     */
    public TBRuleDefinitionList getRuleDefinitionsByRuleType(TBRuleDefinitionType type) throws Exception {
        List<ITBRuleDefinition> ruleList = new ArrayList<ITBRuleDefinition>();

        Map<String, Id> nameMap = byDefinitionTypeMap.get(type);
        if (nameMap != null) {
            for (Id id : nameMap.values()) {
                List<ITBRuleDefinition> ruleDefinitions = getRuleDefinitions(id);
                for (ITBRuleDefinition ruleDefinition : ruleDefinitions) {
                    if (ruleDefinition.isEnabled() && ruleDefinition.getState() == TBRuleDefinitionState.published)
                        ruleList.add(ruleDefinition);
                }
            }
        }
        return new TBRuleDefinitionList(ruleList.size(), ruleList);
    }

    /**
     * Ignores lazyMode, so a miss always asks the service. A null answer is not cached and is
     * returned as null.
     */
    public ITBRuleDefinition getRuleDefinitionByVersionId(Id versionId) throws Exception {
        ITBRuleDefinition ruleDefinition = byVersionIdMap.get(versionId);
        if (ruleDefinition == null) {
            ruleDefinition = ruleService.getRuleDefinitionByVersionId(versionId);
            if (ruleDefinition != null)
                addToCache(ruleDefinition);
        }
        return ruleDefinition;
    }

    /**
     * If the content type or the name is not indexed, lazyMode throws error code -11604 with the
     * name. Otherwise the service is asked and the result is cached. A name that is found
     * delegates to the id lookup with the same draft flag.
     */
    public ITBRuleDefinition getRuleDefinition(String name, Id objectTypeId, boolean draft) throws TBRuleServiceException {
        Map<String, Id> nameMap = byObjectTypeMap.get(objectTypeId);
        if (nameMap == null) {
            if (lazyMode)
                throw new TBRuleServiceException(-11604, Arrays.asList(new Object[]{name}), null);
            else {
                ITBRuleDefinition ruleDefinition = ruleService.getRuleDefinition(name, objectTypeId, draft);
                addToCache(ruleDefinition);
                return ruleDefinition;
            }
        } else {
            Id ruleDefinitionId = nameMap.get(name);
            if (ruleDefinitionId == null) {
                if (lazyMode)
                    throw new TBRuleServiceException(-11604, Arrays.asList(new Object[]{name}), null);
                else {
                    ITBRuleDefinition ruleDefinition = ruleService.getRuleDefinition(name, objectTypeId, draft);
                    addToCache(ruleDefinition);
                    return ruleDefinition;
                }
            } else
                return getRuleDefinition(ruleDefinitionId, draft);
        }
    }

    /**
     * Scans the cached versions highest id first and returns the first one in the requested state.
     * For example, with versions 15 draft, 14 published and 12 published, draft=false returns 14
     * and draft=true returns 15. If no version matches, lazyMode throws -11604 with the id;
     * otherwise the service is queried and its answer is cached.
     */
    public ITBRuleDefinition getRuleDefinition(Id ruleDefinitionId, boolean draft) throws TBRuleServiceException {
        Map<Id, ITBRuleDefinition> cacheRules = byDefinitionIdMap.get(ruleDefinitionId);
        if (cacheRules != null) {
            for (ITBRuleDefinition ruleDefinition : cacheRules.values()) {
                if (draft) {
                    if (ruleDefinition.getState().equals(TBRuleDefinitionState.draft))
                        return ruleDefinition;
                } else {
                    if (ruleDefinition.getState().equals(TBRuleDefinitionState.published))
                        return ruleDefinition;
                }
            }
        }

        if (lazyMode)
            throw new TBRuleServiceException(-11604, Arrays.asList(new Object[]{ruleDefinitionId}), null);
        else {
            ITBRuleDefinition ruleDefinition = ruleService.getRuleDefinition(ruleDefinitionId, draft);
            addToCache(ruleDefinition);
            return ruleDefinition;
        }
    }

    /////////////////////////////////////////////////
    //utility class
    ////////////////////////////////////////////////
    private static class SortedByIdHashMap<V> extends ConcurrentSkipListMap<Id, V> {

        private static final long serialVersionUID = -6461552202541814124L;

        // Orders ids by numeric value, highest first
        private static Comparator<Id> _comparator = new Comparator<Id>() {

            @Override
            public int compare(Id id1, Id id2) {
                // Each Id's string form must parse as a long, or the put or get that compares it
                // throws NumberFormatException. Arguments are swapped for descending order:
                // comparing 7 with 12 gives Long.compare(12, 7) = 1, so 12 sorts before 7.
                long value1 = Long.parseLong(id1.toString());
                long value2 = Long.parseLong(id2.toString());
                return Long.compare(value2, value1);
            }
        };

        public SortedByIdHashMap() {
            super(_comparator);
        }
    }

    /**
     * This method will return the id of a published rule definition
     *
     * @param ruleName       - Name of the rule definition
     * @param objectTypeName - Object type name
     * @return Long - id of the rule definition
     * @throws Exception
     */
    public static Long getPublishedRuleDefinitionId(String ruleName, String objectTypeName)
            throws Exception {
        Check.checkNotNull(ruleName);
        Check.checkNotNull(objectTypeName);
        // Passing false asks for the published version, and the name is resolved against the
        // content type id of objectTypeName. In lazyMode a missing rule throws instead of being
        // fetched.
        ITBRuleDefinition rule = TBRuleDefinitionCache.getCache().getRuleDefinition(ruleName,
                Helper.convert(MetadataCache.getContentType(objectTypeName).getContentTypeId()), false);
        return (Long.valueOf(rule.getId().toString()));
    }

    /**
     * This method returns the list of rule definition persistentIds
     * whose definition is 'calculation', 'state' is 'published'
     * and 'enabled' is 'true' from the rule cache.
     *
     * @return List
     * @throws Exception
     */
    public static List<TBRuleDefinitionId> getPublishedEnabledCalcDefinitionIds() throws Exception {
        // Emits one id per enabled published version found by rule type, so an id appears more
        // than once when several of its versions qualify.
        return (getCache()
                .getRuleDefinitionsByRuleType(TBRuleDefinitionType.calculation).getRuleDefinitions().stream()
                .map(ruleDef -> (TBRuleDefinitionId) Helper.convert(TBRuleDefinitionId.class, ruleDef.getId()))
                .collect(Collectors.toList()));
    }
}
