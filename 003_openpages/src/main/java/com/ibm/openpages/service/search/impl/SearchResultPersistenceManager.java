package com.ibm.openpages.service.search.impl;

import com.ibm.openpages.service.db.TypeManager;
import com.ibm.openpages.service.search.FindVisibleOptions;
import com.ibm.openpages.service.search.ObjectTypeSummary;
import com.ibm.openpages.service.search.SearchResourceInstance;
import com.ibm.openpages.service.search.SearchResultId;
import com.openpages.aurora.cache.AssetTypeCache;
import com.openpages.aurora.cache.BundleDefinitionCache;
import com.openpages.aurora.cache.CacheException;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.common.objectid.LabelId;
import com.openpages.aurora.common.valueobject.AssetTypeVO;
import com.openpages.aurora.common.valueobject.BundleDefinitionVO;
import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;
import com.openpages.aurora.service.framework.AbstractServiceManager;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.persistence.ConnectionManager;
import com.openpages.aurora.service.persistence.IUDObj;
import com.openpages.aurora.service.persistence.ObjectTableMap;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.Query;
import com.openpages.aurora.service.persistence.UndefinedQueryException;
import com.openpages.aurora.service.persistence.filter.ResourceGlobalSearchFilter;
import com.openpages.aurora.service.persistence.rps.RTUtil;
import com.openpages.aurora.service.persistence.store.Resource_;
import com.openpages.aurora.service.repository.RepositoryServiceException;
import com.openpages.aurora.service.repository.resource.ContentTypeNotFoundException;
import com.openpages.aurora.service.repository.resource.ResourceManager;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.admin.registry.RegistryEntry;
import com.openpages.sdk.metadata.BundleTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.slf4j.Logger;

/**
 * Resolves search result ids into visible resources. The result ids are stored in a
 * temporary table (SearchResources_), then a dynamic nested query over the RV_ views
 * of the searched content types is run against it, and resource objects are generated
 * from the rows found.
 */

public class SearchResultPersistenceManager extends AbstractServiceManager
{
	/**
	 * Object table whose registered insert query loads the result ids before the search query
	 * runs.
	 */
	public static final String SEARCH_RESOURCES_OBJECT_TABLE = "SearchResources_";
	/**
	 * Reusable SQL template, formatted once per content type in buildInnerDynamicSearchQuerySQL.
	 */
	public static final String SEARCH_RESOURCE_DYNAMIC_NESTED_SQL = "search_resource_dynamic_nested";
	/**
	 * Child entries are named by content type and hold a "bundle.property" value naming the extra
	 * field.
	 */
	private static final String SEARCH_RESULT_FIELDS_REGISTRY = "/OpenPages/Platform/Search/Result Fields";
	private static final String UNION_ALL_SQL = "union all";
	private static final Log logger = LoggerFactory.getLogger(SearchResultPersistenceManager.class.getName());
	private static final Logger slf4jLogger = LoggerFactory.getSimpleLogger(SearchResultPersistenceManager.class);
	private final int serviceCode = 1;
	private TypeManager typeManager;
	/**
	 * Set by buildInnerDynamicSearchQuerySQL and read when the search filter is built, so that
	 * method must run first.
	 */
	private String innerSqlList;
	/**
	 * Gets one entry per searched content type that has a valid extra field configured.
	 */
	private List<ExtraFieldInfo> extraFieldInfoList = new ArrayList<ExtraFieldInfo>();
	
	private class ExtraFieldInfo {
		BundleTypeId bundleTypeId;
		PropertyTypeId propertyTypeId;
	}
	
	public SearchResultPersistenceManager(ServiceContext ctx)
	{
		super(ctx);
		typeManager = new TypeManager();
	}
	
	public SearchResultPersistenceManager(AuroraAccessToken token)
	{
		super(token);
		typeManager = new TypeManager();
	}

	/**
	 * Inserts the search result ids into the temporary table, queries the visible
	 * resources through the dynamic nested SQL and builds the search result instances,
	 * including the value of the configured extra field, if any.
	 * 
	 * @param accessToken - user's access token
	 * @param options - find visible options
	 * @return search results found
	 * @throws RepositoryServiceException
	 * 
	 */
	public List<SearchResourceInstance> findVisibleResources(AuroraAccessToken accessToken, FindVisibleOptions options) 
																      throws RepositoryServiceException {
		Connection connection = null;
		long beforeSearch = System.currentTimeMillis();
		List<SearchResourceInstance> foundResults = new ArrayList<>();
			
		try {
			// A null options object throws NullPointerException here, which the catch below wraps
			// like any other failure.
			slf4jLogger.trace("findVisibleResources with batch size {}, query limit {}",
					options.getInsertBatchSize(), options.getResultCacheSize());
			// Generate the inner dynamic sql for the content types of the FindVisibleOptions
			buildInnerDynamicSearchQuerySQL(options.getObjectTypes(), options.getReportingPeriod(),
					    options.getResultCacheSize() + 1);
			//Get connection from Connection Pool 1
			connection = ConnectionManager.getConnection(1);
			// Auto-commit is off so the inserts and the search query share one transaction on this
			// same connection. The finally block commits it.
			connection.setAutoCommit(false);
			
			// Insert the result ids into the temporary table in batches
			batchInsertToTempTable(connection, options.getResultIds(), options.getInsertBatchSize());
			
			// The filter takes innerSqlList as built above, with its fragments joined by union
			// all.
			ResourceGlobalSearchFilter filter = new ResourceGlobalSearchFilter();
			filter.setInnterSql(innerSqlList);
			// With a result cache size of 100, up to 101 rows come back. A 101st row only signals
			// that more exist.
			filter.setRownumLimit(options.getResultCacheSize() + 1); /* Increase by 1 to know if there are more records available */
			
			PersistenceManager pm = new PersistenceManager(12);
			List<Resource_> results = pm.queryFilteredUseConn("Resource_", filter, connection);
			
			// Keep the score of each resource found
			Map<ResourceId, Integer> scores = new HashMap<>();
			// Scores are keyed by resource id so each generated resource can be matched to its row
			// by id rather than by position.
			for (Resource_ r : results) {
				scores.put(r.getResourceId(), r.getScore());
			}
			
            
			List<PropertyTypeId> properties = new ArrayList<>();
            // Every configured extra field is requested for every resource. Which one applies is
            // settled per resource below.
            for (ExtraFieldInfo extraFieldInfo: extraFieldInfoList) {
            	properties.add(extraFieldInfo.propertyTypeId);
            }
			
            ResourceManager rm = new ResourceManager(accessToken);
			List<ResourceSummary> summary = rm.generateResourcesFromPOs(results, new LabelId(-1L), true, true, 
					false, false, true,true, properties);
			
			Property property=null;
			// If no extra fields are configured, property stays null. Otherwise it ends as the
			// first non-null match for this resource, or null if none matches.
			for (ResourceSummary resourceSummary: summary) {
				Resource resource = (Resource) resourceSummary;
				for (ExtraFieldInfo extraFieldInfo : extraFieldInfoList) {
					property = resource.getProperty(extraFieldInfo.bundleTypeId, extraFieldInfo.propertyTypeId);
					if(property != null) break;
				}
				SearchResourceInstance sri = createSearchResource(resource, scores.get(resource.getResourceId()), property);
				foundResults.add(sri);
			}
		}
		catch (Exception e) {
			// Every failure, including a RepositoryServiceException, is wrapped again, so callers
			// see a single exception type.
			String msg = "Failed to query for visible resources from temporary table";
			logger.error(msg, e);
			throw new RepositoryServiceException(msg, e);
		}
		finally {
			// The connection is null only if the failure came before it was obtained, leaving
			// nothing to commit or release.
			if (connection != null) {
				try {
					// The commit runs even after a failed query. A commit failure is only logged,
					// so it never replaces the original exception or result.
					connection.commit();
				}
				catch (SQLException e) {
					logger.error("Failed to commit temporary table", e);
					slf4jLogger.error("Failed to commit temporary table", e);
				}
				//Return connection to Connection Pool 1
				ConnectionManager.releaseConnection(1, connection);
			}
			long afterSearch = System.currentTimeMillis();
			slf4jLogger.debug("SearchResultPersistanceManager##findVisibleResources##{}", afterSearch - beforeSearch);
		}
		
		return foundResults;
	}
	
	/**
	 * Inserts the result ids into the temporary table with bind variables,
	 * executing the batch every batchSize records.
	 * 
	 * @param resultIds - list of result IDs
	 * @return number of rows inserted
	 * @throws SQLException
	 * @throws UndefinedQueryException
	 */
	private int batchInsertToTempTable(Connection conn, List<SearchResultId> resultIds, int batchSize) 
			                           throws SQLException, UndefinedQueryException {
		long beforeInsert = System.currentTimeMillis();
		// This throws UndefinedQueryException before any statement is prepared if the table has no
		// usable insert query.
		String sqlInsert = getInsertStatementFromSqlRegistry();
		int count = 0;
		PreparedStatement preparedStatementInsert = conn.prepareStatement(sqlInsert);

		try {
			//Prepare the insert statement
			for (SearchResultId searchResultId : resultIds) {
				preparedStatementInsert.setDouble(1, searchResultId.getObjectTypeId());
				preparedStatementInsert.setDouble(2, searchResultId.getResourceId());
				preparedStatementInsert.setInt(3, searchResultId.getRank());
				preparedStatementInsert.addBatch();
				// batchSize must be positive, since zero makes the modulo throw
				// ArithmeticException. For example, 250 ids with batchSize 100 flush at 100 and
				// 200, and the final executeBatch sends the last 50. An empty id list inserts
				// nothing and returns 0.
				count++;
				//Execute the batch if it reaches the batch size
				if (count % batchSize == 0) {
					preparedStatementInsert.executeBatch();
				}
			}
			//Execute the rest of the insert statement in the batch
			preparedStatementInsert.executeBatch();
		}
		finally {
			preparedStatementInsert.close();
			long afterInsert = System.currentTimeMillis();
			slf4jLogger.trace("Number of rows inserted {}", count);
			slf4jLogger.debug("SearchResultPersistanceManager##findVisibleResources" + 
					          ".batchInsertToTempTable##{}", afterInsert - beforeInsert);
		}
		
		return count;
	}
	
	/**
	 * Get the Insert SQL Statement of the SearchResources_ object table
	 * 
	 * @return sqlInsert
	 * @throws UndefinedQueryException
	 */
	private String getInsertStatementFromSqlRegistry() throws UndefinedQueryException {
		// Only the first query of the insert definition is used. Its three parameters are bound as
		// object type id, resource id and rank, in that order.
		ObjectTableMap otm = PersistenceManager.getObjectTableMap(SEARCH_RESOURCES_OBJECT_TABLE);
		IUDObj insertObj = otm.getInsertObj();	
		if (insertObj == null) {
			throw new UndefinedQueryException();
		}
		ArrayList<Query> queries = insertObj.getQuery();
		if(queries.size() <= 0) {
			throw new UndefinedQueryException();
		}
		Query insertQuery = queries.get(0);
		if(insertQuery == null) {
			throw new UndefinedQueryException();
		}
		return insertQuery.getQueryString();
	}
	
	/**
	 * Dynamically create SQL Statements from Inner to Nested 
	 * based on Content Types, joined with union all, and collect
	 * the extra field of each content type.
	 * 
	 * @param objectTypes - Set of object types
	 * @param reportingPeriodId - Reporting Period Id
	 * @param rowUpperLimit - upper limit of the rownum
	 */
	private void buildInnerDynamicSearchQuerySQL(Set<ObjectTypeSummary> objectTypes, long reportingPeriodId, int rowUpperLimit) 
	                                             throws ContentTypeNotFoundException, CacheException {
		// The template is filled by MessageFormat: {0} Resource ID column, {1} view name, {2}
		// object type id, {3} reporting period id.
		String nestedDynamicSQL = PersistenceManager.getReusableSQL(SEARCH_RESOURCE_DYNAMIC_NESTED_SQL);
		StringBuilder innerDynamicSQL = new StringBuilder();

		extraFieldInfoList.clear();
		Map<AssetTypeId, AbstractMap.SimpleEntry<String, String>> extraFieldList = buildExtraFieldList();
		boolean isFirst = true;
		for (ObjectTypeSummary typeId : objectTypes) {
			if(typeId != null) {
				// The separator goes only between fragments, so null types add neither a fragment
				// nor a stray union all. For example, types A, null, B give "A union all B".
				if(!isFirst) {
					innerDynamicSQL.append(UNION_ALL_SQL);
				} else {
					isFirst = false;
				}
				// Each content type is searched through its own view, and the Resource ID column
				// name is looked up for that view.
				TypeManager.Table rvViewTable = typeManager.getViewForId(typeId.getObjectTypeId());
			    String resourceIdColumn = TypeManager.getColumnName(rvViewTable, "Core Attributes", "Resource ID");			   

			    // Get extra fields from registry
				 AssetTypeId assetTypeId = new AssetTypeId(typeId.getObjectTypeId());
				 // A missing or invalid registry entry yields null, so that content type simply
				 // adds no extra field.
				 ExtraFieldInfo extraFieldInfo = getExtraFieldInfo(extraFieldList.get(assetTypeId));
				 if (extraFieldInfo!= null) {
					 extraFieldInfoList.add(extraFieldInfo);
				 }
				 
				//For each content type, use the search_resource_dynamic_nested reusable SQL as template
				String innerSQL = MessageFormat.format(nestedDynamicSQL, resourceIdColumn, rvViewTable.getName(), 
																			typeId.getObjectTypeId(), reportingPeriodId);
				innerDynamicSQL.append(innerSQL);
			}
		}

		innerSqlList = innerDynamicSQL.toString();
	}

	/*
	 * Resolve a "bundle.property" registry value into its bundle and property ids;
	 * returns null if there is no entry or the value is invalid
	 */
	private ExtraFieldInfo getExtraFieldInfo(AbstractMap.SimpleEntry<String, String> extraFieldEntry) {
		ExtraFieldInfo extraFieldInfo = null;
		try {
			
			if (extraFieldEntry != null) {
                // The value has the form "bundle.property", for example "A.B". Surrounding spaces
                // are trimmed and parts after the second are ignored. A missing part or failed
                // lookup ends in the catch below, which returns null.
                String[] value = extraFieldEntry.getValue().split("\\.");
                BundleDefinitionVO bundleDefinition = BundleDefinitionCache.getBundleDefinition(value[0].trim());
                PropertyDefinitionVO propertyDefinition = bundleDefinition.getPropertyDef(value[1].trim());
                PropertyTypeId propertyId = propertyDefinition.getPropertyDefId();
                extraFieldInfo = new ExtraFieldInfo();
                extraFieldInfo.bundleTypeId = bundleDefinition.getBundleDefId();
                extraFieldInfo.propertyTypeId = RTUtil.mapSystemFieldId(propertyId);
            }
		}
		catch (Exception ex) {
        	// This runs only for a non-null entry, because nothing outside the if block can throw.
        	slf4jLogger.warn("An ivalid value for {} of {} was used.", extraFieldEntry.getKey(), extraFieldEntry.getValue());
            slf4jLogger.warn("Skipping extra field value for {}", SEARCH_RESULT_FIELDS_REGISTRY);
		}

		return extraFieldInfo;
	}

	/*
	 * Build List of Extra Fields to retrieve, keyed by content type
	 */
	private Map<AssetTypeId, AbstractMap.SimpleEntry<String, String>> buildExtraFieldList() throws CacheException {
		Map<AssetTypeId, AbstractMap.SimpleEntry<String, String>> result = new HashMap<>();
		List<RegistryEntry> children = Registry.getChildEntries(SEARCH_RESULT_FIELDS_REGISTRY);
        // Entries are keyed by content type id, so a later entry for the same type replaces an
        // earlier one.
        for (RegistryEntry re : children) {
            String name = re.name();
            String value = re.getValue("");
            slf4jLogger.trace("Result Fields registry entry: name {}, value {}", name, value);
            // Entries with an empty value are skipped, as are names that match no content type in
            // the cache.
            if (value.length() != 0) {
 // Check content type against cache
                AssetTypeVO assetType = AssetTypeCache.getAssetType(name);
                if (assetType != null) {
                    // Pair the content type name with the value of the registry entry
                    // and place it in the map for later use
                    result.put(assetType.getAssetTypeId(), new AbstractMap.SimpleEntry<String, String>(name, value));
                }
            }
        }
        return result;
	}
	
	/*
	 * Create Search Result Instance from a resource, its score and extra field property
	 */
	private SearchResourceInstance createSearchResource(Resource resource, int score, Property property) {
		SearchResourceInstance srInstance = new SearchResourceInstance(resource.getName(), resource.getDescription(),
				                                                  resource.getFullPath(), resource.getResourceId().getId(),
				                                                  resource.getParentFolderId().getId(), resource.getContentTypeId().getId(),
				                                                  resource.getCreationDate(), resource.getCreator().getId(), resource.getModifiedDate(), 
				                                                  resource.getModifiedById().getId(), score ,property);
		return srInstance;
	}
}
