/*
 * Reads and writes AI configuration records through the inherited persistence manager and keeps
 * the shared AIConfigCache in step with its lookups and writes. Every stored MLConfig_ row becomes
 * an AIConfigImpl through getConfig, which asks the plugin for the row's service type which class
 * to deserialize configJson into. The paged query builds an MLConfigFilter from find options,
 * while the name-list, object-type and id lookups try the cache first and go to the store only on
 * a miss. Writes hit the store first and then put the row the store returns into the cache, so
 * cached entries carry store-assigned ids and dates.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.configuration;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.ibm.openpages.api.respview.SortDirection;
import com.ibm.openpages.api.service.ejb.ai.impl.base.api.AIConfigurationType;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.IAIPlugin;
import com.ibm.openpages.api.service.ejb.ai.impl.factory.AIFactory;
import com.ibm.openpages.api.service.ejb.common.AbstractManager;
import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.common.objectid.MLConfigId;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.aurora.service.persistence.filter.MLConfigFilter;
import com.openpages.aurora.service.persistence.store.MLConfig_;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.MetaDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AIConfigManager extends AbstractManager {

	private Logger logger = LogManager.getLogger(AIConfigManager.class);

	/**
	 * One static mapper serves both directions: add and update write the JSON body as a string,
	 * and getConfig reads it back as the plugin's configuration class.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * The manager gets its PersistenceManager here and uses it as pm in every query and write
	 * below.
	 */
	public AIConfigManager(AuroraAccessToken token) throws Exception {
		super(token, new PersistenceManager(1));
	}
	
	/**
	 * Each returned row is also added to the cache. The total count is read from the first row's
	 * getCount, so every row carries the full match count, not just its page. For example, page 3
	 * at 10 per page starts at row 21, and 10 rows returned give a returnLastRow of 31. When
	 * nothing matches, neither total is set and the list keeps its defaults.
	 */
	public IAIConfigList get(IAIConfigFindOptions findOptions) throws Exception {

		MLConfigFilter filter = getMLConfigFilter(findOptions);
		List<MLConfig_> mlConfigsPO = pm.queryFiltered("MLConfig_", filter);
		List<IAIConfig> mlConfigs = mlConfigsPO.stream().map(config -> {
			IAIConfig aiConfig = getConfig(config);
			AIConfigCache.getCache().doAddConfig(aiConfig);
			return aiConfig;
		}).collect(Collectors.toList());
		IAIConfigList mlConfigList = new AIConfigList();
		mlConfigList.setConfigurations(mlConfigs);
		if (mlConfigs.size() > 0) {
			mlConfigList.setTotalCount(mlConfigsPO.get(0).getCount());
			mlConfigList.setReturnLastRow(filter.getStartRow() + mlConfigs.size());
		}
		return mlConfigList;

	}

	/**
	 * The start row is (pageNum - 1) * resultsPerPage + 1, so page 3 at 25 per page starts at 51,
	 * and any page number of 1 or below starts at 1.
	 */
	private MLConfigFilter getMLConfigFilter(IAIConfigFindOptions findOptions) throws Exception {
		MLConfigFilter configFilter = new MLConfigFilter("findMLConfig");
		if (StringUtil.isGood(findOptions.getSortFieldName())) {
			configFilter.setSortFieldName(findOptions.getSortFieldName());
		}
		if (findOptions.getPageNum() <= 1) {
			configFilter.setStartRow(1);
		} else {
			configFilter.setStartRow(
					(findOptions.getPageNum() - 1) * findOptions.getResultsPerPage() + 1);
		}
		configFilter.setLastRow(findOptions.getReturnLastRow());
		configFilter.setIsPagingEnabled(findOptions.getIsPagingOn());
		if (StringUtil.isGood(findOptions.getSortFieldName())) {
			Criteria sortOrder = new Criteria();
			if (findOptions.getSortDirection() != null) {
				sortOrder.setOrderBy(findOptions.getSortFieldName(), findOptions.getSortDirection().name());
			} else {
				sortOrder.setOrderBy(findOptions.getSortFieldName());
			}
			configFilter.setSortOrder(sortOrder);
		}
		
		// All conditions go into one Criteria. Literal values are escaped and wrapped in quotes
		// here because they are inserted as query text.
		Criteria criteria = new Criteria();
		if (StringUtil.isGood(findOptions.getName())) {
			criteria.addCondition("name", "=", "'"+PersistenceUtil.getDataTypeUtil().getEscapedString(findOptions.getName())+"'");
		}
		if (findOptions.getReadyOnly()) {
			criteria.addCondition("isReady", "=", "'Y'");
		}
		if (StringUtil.isGood(findOptions.getObjectTypeName())) {
			MetaDataService metaDataService = getSession().getMetaDataService();
			try {
				ContentType contentType = metaDataService.getContentType(findOptions.getObjectTypeName());
				// The block matches configs bound to this object type or to no type at all, so
				// configs with a null assetTypeId show up for every type.
				criteria.openBlock();
				criteria.addCondition("assetTypeId", "=", contentType.getContentTypeId().toString());
				criteria.addAndOrFlag("or");
				criteria.addCondition("assetTypeId", "is", "null");
				criteria.closeBlock();
			} catch (ContentTypeNotFoundException e) {
				// An unknown type name does not fail the query; the type block is replaced by a
				// condition on id -1.
				criteria.addCondition("assetTypeId", "=","-1");
			}
			
		}
		if (StringUtil.isGood(findOptions.getQuickFilter())) {
			criteria.openBlock();
			// The search text is upper-cased and wrapped in % wildcards, then matched against the
			// name, the asset type name and the raw JSON body in one OR block.
			String quickFilter = "'%"+PersistenceUtil.getDataTypeUtil().getEscapedString(findOptions.getQuickFilter().toUpperCase())+"%'";
			criteria.addCondition("name", "like", quickFilter, true);
			criteria.addAndOrFlag("or");
			criteria.addCondition("assetTypeName", "like", quickFilter, true);
			criteria.addAndOrFlag("or");
			criteria.addCondition("configJson", "like", quickFilter, true);
			criteria.closeBlock();
		}
		configFilter.setFilter(criteria);

		return configFilter;
	}

	/**
	 * Caller's list is changed in place: names found in the cache are removed, so afterwards it
	 * holds only the cache misses, and it must be modifiable. The result lists the cached configs
	 * first, then those loaded from the store. Names found in neither are left out, with no error.
	 */
	public List<IAIConfig> get(List<String> configNames) throws Exception {
		List<IAIConfig> configs = AIConfigCache.getCache().getConfig(configNames);
		configNames.removeAll(configs.stream().map(config -> config.getName()).collect(Collectors.toList()));
		if (configNames.size() > 0) {
			MLConfigFilter filter = new MLConfigFilter("findMLConfig");
			Criteria criteria = new Criteria();
			List<String> escapedNames = new ArrayList<>();
			for (String configName : configNames) {
				escapedNames.add(PersistenceUtil.getDataTypeUtil().getEscapedString(configName));
			}
			criteria.addCondition("name", "in", "('" + StringUtils.join(escapedNames, "','") + "')");
			filter.setFilter(criteria);
			List<MLConfig_> mlConfigs = pm.queryFiltered("MLConfig_", filter);
			List<IAIConfig> mlConfigList = mlConfigs.stream().map(config -> {
				IAIConfig aiConfig = getConfig(config);
				AIConfigCache.getCache().doAddConfig(aiConfig);
				return aiConfig;
			}).collect(Collectors.toList());
			configs.addAll(mlConfigList);
		}
		return configs;

	}

	/**
	 * An unknown object type name maps to id -1. If the cache holds any config for the id, it
	 * returns them all, or only the ready ones when readyOnly is set. Otherwise it queries the
	 * store sorted by mlConfigId ascending, which also fills the cache.
	 */
	public List<IAIConfig> get(String objectTypeName, boolean readyOnly) throws Exception {
		AssetTypeId assetTypeId;
		try {
			MetaDataService metaDataService = this.getSession().getMetaDataService();
			ContentType contentType = metaDataService.getContentType(objectTypeName);
			assetTypeId = new AssetTypeId(contentType.getContentTypeId().getId());
		} catch (ContentTypeNotFoundException e) {
			assetTypeId = new AssetTypeId(-1L);		
		}
		// The cache is keyed by asset type id. An empty result counts as a miss, so a type with no
		// configs goes back to the store on each call.
		List<IAIConfig> configs = AIConfigCache.getCache().getConfig(assetTypeId);
		if (configs.size() > 0) {
			List<IAIConfig> availableConfigs = configs.stream().filter(c -> !readyOnly || c.getIsReady()).collect(Collectors.toList());
			return availableConfigs;
		}
		// The fallback query goes through get(findOptions), which also caches each row it loads.
		IAIConfigFindOptions findOptions = new AIAppConfigFindOptionsImpl();
		findOptions.setObjectTypeName(objectTypeName);
		findOptions.setReadyOnly(readyOnly);
		findOptions.setSortFieldName("mlConfigId");
		findOptions.setSortDirection(SortDirection.Asc);
		return get(findOptions).getConfigurations(); 
	}

	/**
	 * On a cache miss the row is loaded by id and cached before it is returned.
	 */
	public IAIConfig get(MLConfigId id) throws Exception {
		IAIConfig config = AIConfigCache.getCache().getConfig(id);
		if (config == null) {
			MLConfig_ mlConfig_ = (MLConfig_) pm.getObject("MLConfig_", id);
			config = getConfig(mlConfig_);
			AIConfigCache.getCache().doAddConfig(config);
		}
		return config;
	}

	/**
	 * Enum fields are stored as their toString text, or null when unset, and both createdBy and
	 * modifiedBy are the current session user.
	 */
	public IAIConfig add(IAIConfig mlConfigIn) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mlConfigId", mlConfigIn.getId());
		params.put("assetTypeId", mlConfigIn.getAssetTypeId());
		params.put("name", mlConfigIn.getName());
		params.put("isReady", mlConfigIn.getIsReady());
		params.put("configJson", objectMapper.writeValueAsString(mlConfigIn.getAIJsonConfig()));
		params.put("serviceType", mlConfigIn.getServiceType() == null ? null : mlConfigIn.getServiceType().toString());
		params.put("configurationType",
				mlConfigIn.getConfigurationType() == null ? null : mlConfigIn.getConfigurationType().toString());
		params.put("createdBy", this.getSession().getAuroraSession().getUserId());
		params.put("modifiedBy", this.getSession().getAuroraSession().getUserId());
		MLConfig_ mlConfig_ = (MLConfig_) pm.createObject("MLConfig_", params);
		IAIConfig config = getConfig(mlConfig_);
		AIConfigCache.getCache().doAddConfig(config);
		return config;

	}

	/**
	 * The JSON body is written only when present. Service type and configuration type must be
	 * non-null, because toString is called on both. The cache entry is replaced with the row the
	 * store returns.
	 */
	public IAIConfig update(IAIConfig aiConfigIn) throws Exception {

		MLConfig_ configToSave = new MLConfig_();
		if (aiConfigIn.getAIJsonConfig() != null) {
			configToSave.setConfigJson(objectMapper.writeValueAsString(aiConfigIn.getAIJsonConfig()));
		}
		configToSave.setMlConfigId(aiConfigIn.getId());
		configToSave.setIsReady(aiConfigIn.getIsReady());
		configToSave.setServiceType(aiConfigIn.getServiceType().toString());
		configToSave.setConfigurationType(aiConfigIn.getConfigurationType().toString());
		configToSave.setModifiedBy(this.getSession().getAuroraSession().getUserId());
		configToSave.setAssetTypeId(aiConfigIn.getAssetTypeId());
		configToSave.setName(aiConfigIn.getName());
		configToSave.setModifiedBy(this.getSession().getAuroraSession().getUserId());
		MLConfig_ mlConfig_ = (MLConfig_) pm.updateObject(configToSave, true);
		IAIConfig config = getConfig(mlConfig_);
		AIConfigCache.getCache().doUpdate(config);
		return config;

	}

	public void delete(List<MLConfigId> idsToDelete) throws Exception {
		Criteria criteria = new Criteria();
		// Ids are joined by their toString, so ids 4 and 7 give the text (4,7).
		String inList = "("+StringUtils.join(idsToDelete, ',')+")";
		criteria.addCondition("mlConfigId", "in", inList);
		pm.deleteObjects("MLConfig_", criteria);
		AIConfigCache.getCache().doRemove(idsToDelete);
	}

	private AIConfigImpl getConfig(MLConfig_ fromConfig) {
		AIConfigImpl aiConfig = new AIConfigImpl();
		aiConfig.setId(fromConfig.getMlConfigId());
		aiConfig.setAssetTypeId(fromConfig.getAssetTypeId());
		aiConfig.setName(fromConfig.getName());
		aiConfig.setIsReady(fromConfig.getIsReady());
		// valueOf requires the stored text to equal an enum constant name exactly; a mismatch
		// throws outside the try below.
		aiConfig.setServiceType(
				fromConfig.getServiceType() != null ? AIServiceType.valueOf(fromConfig.getServiceType()) : null);
		aiConfig.setConfigurationType(fromConfig.getConfigurationType() != null
				? AIConfigurationType.valueOf(fromConfig.getConfigurationType())
				: null);
		if (fromConfig.getConfigJson() != null) {
			try {
				// A JSON body that fails to parse, or a plugin that cannot be found, is only
				// logged, and the config is returned with no JSON body.
				IAIPlugin plugin = AIFactory.getPlugin(aiConfig.getServiceType());
				JavaType type = TypeFactory.defaultInstance().constructFromCanonical(plugin.getConfigurationClass().getTypeName());
				aiConfig.setAIJsonConfig(objectMapper.readValue(fromConfig.getConfigJson(),type));
			} catch (Exception e) {
				logger.error("Invalid AI configuration was retrieved.", e);
			}
		}
		aiConfig.setCreatedOn(fromConfig.getCreatedDate());
		aiConfig.setCreatedBy(fromConfig.getCreatedBy());
		aiConfig.setModifiedOn(fromConfig.getModifiedDate());
		aiConfig.setModifiedBy(fromConfig.getModifiedBy());
		return aiConfig;
	}

	/**
	 * The filter passed in is changed in place: maxRows becomes the total match count and lastRow
	 * becomes startRow plus the names returned, so the caller reads paging data from it. The cache
	 * is not touched here.
	 */
	public List<String> getConfigurationNames(MLConfigFilter filter) throws Exception {
		List<MLConfig_> aiConfigs = pm.queryFiltered("MLConfig_", filter);
		List<String> mlConfigNamesList = aiConfigs.stream().map(config -> {
			return config.getName();
		}).collect(Collectors.toList());
		if (mlConfigNamesList.size() > 0) {
			filter.setMaxRows(aiConfigs.get(0).getCount());
			filter.setLastRow(filter.getStartRow() + mlConfigNamesList.size());
		}
		return mlConfigNamesList;
	}

}
