// Stand-in for the platform's TBCalcPropertyDefCache: the fields calculation rules read and write, loaded from the stored calculation field rows and reloaded per rule.
package com.openpages.sdk.toolbox;

import com.openpages.aurora.common.objectid.TBRuleDefinitionId;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.store.TBCalcPropertyDefCache_;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.util.ArrayList;
import java.util.List;

public class TBCalcPropertyDefCache {

    private static final TBCalcPropertyDefCache CACHE = new TBCalcPropertyDefCache();

    private List<TBCalcPropertyDef> definitions;

    public static TBCalcPropertyDefCache getCache() {
        return CACHE;
    }

    private synchronized List<TBCalcPropertyDef> all() {
        if (definitions == null) {
            try {
                definitions = load(new Criteria());
            }
            catch (Exception e) {
                throw new CacheException("Loading the calculation fields failed", e);
            }
        }
        return definitions;
    }

    @SuppressWarnings("unchecked")
    private static List<TBCalcPropertyDef> load(Criteria criteria) throws Exception {
        List<TBCalcPropertyDef> loaded = new ArrayList<TBCalcPropertyDef>();
        List<TBCalcPropertyDefCache_> rows = new PersistenceManager(17).query("TBCalcPropertyDefCache_", criteria);
        for (TBCalcPropertyDefCache_ row : rows) {
            loaded.add(new TBCalcPropertyDef(row.getRuleId(),
                    row.getAssetTypeId() == null ? null : new ContentTypeId(row.getAssetTypeId().getId()),
                    row.getPropertyDefId() == null ? null : new PropertyTypeId(row.getPropertyDefId().getId()),
                    Integer.valueOf(row.getType())));
        }
        return loaded;
    }

    public synchronized List<TBCalcPropertyDef> getPropertyDefCacheByRuleId(TBRuleDefinitionId ruleId) {
        List<TBCalcPropertyDef> result = new ArrayList<TBCalcPropertyDef>();
        for (TBCalcPropertyDef definition : all()) {
            if (definition.getRuleDefId() != null && definition.getRuleDefId().equals(ruleId)) {
                result.add(definition);
            }
        }
        return result;
    }

    public synchronized List<TBCalcPropertyDef> getPropertyDefCacheByReferenceType(int referenceType) {
        List<TBCalcPropertyDef> result = new ArrayList<TBCalcPropertyDef>();
        for (TBCalcPropertyDef definition : all()) {
            if (definition.getReferenceType() != null && definition.getReferenceType() == referenceType) {
                result.add(definition);
            }
        }
        return result;
    }

    public synchronized List<TBCalcPropertyDef> getPropertyDefCacheByContentAndRefType(ContentTypeId contentTypeId, int referenceType) {
        List<TBCalcPropertyDef> result = new ArrayList<TBCalcPropertyDef>();
        for (TBCalcPropertyDef definition : getPropertyDefCacheByReferenceType(referenceType)) {
            if (definition.getContentTypeId() != null && definition.getContentTypeId().equals(contentTypeId)) {
                result.add(definition);
            }
        }
        return result;
    }

    /** Reloads the fields of the rule from the store (with reload false, only drops them). */
    public synchronized void doUpdate(TBRuleDefinitionId ruleId, boolean reload) throws Exception {
        doRemove(java.util.Collections.singleton(ruleId), false);
        if (reload) {
            all().addAll(load(new Criteria("ruleId", "=", ruleId.toString())));
        }
    }

    public synchronized void doRemove(java.util.Set<TBRuleDefinitionId> ruleIds, boolean fromCache) throws Exception {
        all().removeIf(definition -> ruleIds.contains(definition.getRuleDefId()));
    }
}
