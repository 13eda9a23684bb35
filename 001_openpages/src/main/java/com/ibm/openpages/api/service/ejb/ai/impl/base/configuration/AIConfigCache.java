/*
 * Keeps AI configs in memory under three indexes: by config id, by name, and by asset type (name
 * to config id). Event handlers and the public doAdd/doUpdate/doRemove methods change the entries,
 * and the getConfig overloads read them. Every change goes through removeFromCache, then
 * addToCache where needed, so all three indexes stay in step. Configs with no asset type are filed
 * under a generic bucket, and lookups by asset type merge that bucket in.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.common.objectid.MLConfigId;
import com.openpages.sdk.cache.AbstractCache;
import com.openpages.sdk.cache.CacheUtil;
import com.openpages.sdk.cache.SetupParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache class for AI configs
 */
public class AIConfigCache extends AbstractCache {
    public static final String CACHE_ID = AIConfigCache.class.getName();

    /**
     * Stays null until initialize runs, so the base class must call initialize before any add,
     * remove or lookup.
     */
    private Map<MLConfigId, IAIConfig> byConfigIdMap;
    private Map<String, IAIConfig> byConfigNameMap;
    private Map<Id, Map<String, Id>> byObjectTypeMap;

    public AIConfigCache() {
        super(CACHE_ID);
    }

    public static AIConfigCache getCache() {
        return (AIConfigCache) CacheUtil.getCache(CACHE_ID);
    }

    @Override
    protected void initialize(SetupParams setupParams) throws Exception {
        this.byConfigIdMap = getDefaultMap();
        this.byConfigNameMap = getDefaultMap();
        this.byObjectTypeMap = getDefaultMap();
    }

    /**
     * Only empties the three indexes and reads nothing back, so entries come back only through
     * later add or update events.
     */
    @Override
    protected void loadCache() {
        byConfigIdMap.clear();
        byConfigNameMap.clear();
        byObjectTypeMap.clear();
    }

    /**
     * Stores the given instance itself, so changing its name or asset type afterwards does not
     * move it between indexes. Two configs with the same name share one name slot, and the later
     * one wins. The inner map is a ConcurrentHashMap, so a null name throws.
     */
    private void addToCache(IAIConfig aiConfig) {
        byConfigIdMap.put(aiConfig.getId(), aiConfig);
        // the name map is populated the same way
        byConfigNameMap.put(aiConfig.getName(), aiConfig);

        // the id is set to 0 for assetTypeId for unassociated configs
        Id assetTypeId = new Id("0");
        if (aiConfig.getAssetTypeId() != null) {
            assetTypeId = Helper.convert(aiConfig.getAssetTypeId());
        }
        Map<String, Id> aiConfigsByName = byObjectTypeMap.get(assetTypeId);

        // if it is a new asset type, create the inner map
        if (aiConfigsByName == null) {
            aiConfigsByName = new ConcurrentHashMap<>();
            byObjectTypeMap.put(assetTypeId, aiConfigsByName);
        }

        aiConfigsByName.put(aiConfig.getName(), Helper.convert(aiConfig.getId()));
    }

    /**
     * Removal comes first because it uses the cached copy's old name and asset type. For example,
     * if config 7 is renamed from "A" to "B", the "A" entries are cleared before "B" is added, so
     * no stale name is left.
     */
    private void updateCache(IAIConfig aiConfig) throws Exception {
        removeFromCache(aiConfig.getId());
        addToCache(aiConfig);
    }

    /**
     * An id that is not cached is ignored. An emptied inner map stays in byObjectTypeMap.
     */
    private void removeFromCache(MLConfigId mlConfigId) {
        IAIConfig aiConfig = byConfigIdMap.get(mlConfigId);
        if(aiConfig != null) {
            Id assetTypeId = aiConfig.getAssetTypeId() != null
                    ? Helper.convert(aiConfig.getAssetTypeId())
                    :  new Id("0");
            Map<String, Id> aiConfigsByName = byObjectTypeMap.get(assetTypeId);
            if (aiConfigsByName != null) {
                if(aiConfigsByName.containsKey(aiConfig.getName())) {
                    aiConfigsByName.remove(aiConfig.getName());
                }
            }

            byConfigIdMap.remove(aiConfig.getId());

            if (byConfigNameMap.containsKey(aiConfig.getName())) {
                byConfigNameMap.remove(aiConfig.getName());
            }
        }
    }

    @Override
    protected void doAdd(Object eventDetails) throws Exception {
        IAIConfig aiConfig = (IAIConfig)eventDetails;
        updateCache(aiConfig);
    }

    @Override
    protected void doUpdate(Object eventDetails) throws Exception {
        IAIConfig aiConfig = (IAIConfig) eventDetails;
        updateCache(aiConfig);
    }

    @Override
    protected void doRemove(Object eventDetails) throws Exception {
        List<MLConfigId> mlConfigIds = (List<MLConfigId>)eventDetails;
        for(MLConfigId mlConfigId : mlConfigIds) {
            removeFromCache(mlConfigId);
        }
    }

    /**
     * These three hand their argument to the inherited doRefresh with a fixed event code, and the
     * base class decides how that code is dispatched.
     */
    public void doAddConfig(IAIConfig aiConfig) {
        doRefresh(1, aiConfig);
    }
    public void doUpdateConfig(MLConfigId mlConfigId) throws Exception {
        doRefresh(3, mlConfigId);
    }
    public void doRemoveConfigs(List<MLConfigId> configIds) throws Exception {
        doRefresh(2, configIds);
    }

    public IAIConfig getConfig(MLConfigId mlConfigId) throws Exception {
        return byConfigIdMap.get(mlConfigId);
    }

    /**
     * Returns matches in the order of the names given and skips unknown names, so the result can
     * be shorter than the input. A repeated name yields the same config twice.
     */
    public List<IAIConfig> getConfig(List<String> aiConfigNames) throws Exception {
        List<IAIConfig> aiConfigs = new ArrayList<>(aiConfigNames.size());
        for(String aiConfigName : aiConfigNames) {
            if(byConfigNameMap.containsKey(aiConfigName)) {
                aiConfigs.add(byConfigNameMap.get(aiConfigName));
            }
        }

        return aiConfigs;
    }

    /**
     * Merges the asset type's own configs with the generic ones. For example, if the asset type
     * holds {A→1, B→2} and the generic bucket holds {B→3, C→4}, the copy becomes {A→1, B→3, C→4},
     * because putAll lets the generic entry replace a same-named one. The result then has three
     * configs, in no set order.
     */
    public List<IAIConfig> getConfig(AssetTypeId assetTypeId) {
        Map<String, Id> aiConfigsByName = byObjectTypeMap.get(Helper.convert(assetTypeId.getId()));
        Id genericId = Helper.convert(0L);

        if (aiConfigsByName != null && byObjectTypeMap.get(genericId) != null) {
            // Add the generic configs as well for this asset type
            // Copy the asset type map into a new map, so we don't affect the cached map
            aiConfigsByName = new HashMap<String, Id>(byObjectTypeMap.get(Helper.convert(assetTypeId.getId())));
            aiConfigsByName.putAll(byObjectTypeMap.get(genericId));
        } else if (aiConfigsByName == null) {
            // get the generic map or null if doesn't exist
            aiConfigsByName = byObjectTypeMap.get(genericId);
        }

        List<IAIConfig> aiConfigs;
        if (aiConfigsByName != null) {
            aiConfigs = new ArrayList<>(aiConfigsByName.size());
            for (Id objectId : aiConfigsByName.values()) {
                aiConfigs.add(byConfigIdMap.get(Helper.convert(MLConfigId.class, objectId)));
            }
        } else {
            // Neither an asset-specific map nor a generic one exists, so an empty list is returned
            // rather than null.
            aiConfigs = new ArrayList<>(0);
        }

        return aiConfigs;
    }
}
