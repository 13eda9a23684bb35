/*
 * Holds workflow process definitions fetched from the workflow service delegate, indexed several
 * ways: by definition id (its versions ordered highest version id first), by version id, by object
 * type and name, and activities by id, plus a bounded LRU of expired versions. initialize must run
 * before loadCache, which clears the indexes and refills them from the draft list and then the
 * published list. Add, update and remove events rebuild one definition id by fetching it, dropping
 * its entries and re-adding them. Lookups that miss ask the service and cache the answer, except
 * where LazyMode makes them return empty or throw.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.workflow.IWFServiceDelegate;
import com.ibm.openpages.api.service.ejb.workflow.client.WFServiceFactory;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceException;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFProcessDefinitionFindOptions;
import com.ibm.openpages.api.workflow.WFProcessDefinitionList;
import com.ibm.openpages.api.workflow.WFProcessDefinitionState;
import com.openpages.aurora.common.AuroraNaming;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.cache.AbstractCache;
import com.openpages.sdk.cache.CacheUtil;
import com.openpages.sdk.cache.SetupParams;
import com.openpages.sdk.metadata.MetadataCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class WFProcessDefinitionCache extends AbstractCache 
{
	public static final String CACHE_ID = WFProcessDefinitionCache.class.getName();
	public static final int WF_REGISTRY_EXPIRED_CACHE_SIZE_DEFAULT = 200;
	/**
	 * When true, a miss in getProcessDefinitions returns an empty list and a miss in either
	 * getProcessDefinition throws WFServiceException -8523 naming the name or id, instead of
	 * calling the service; version-id and activity lookups still call the service.
	 */
	public static boolean LazyMode = false;
	
	/**
	 * Definition id to an inner map of version id to definition; expired versions are never kept
	 * here.
	 */
	private Map<Id, Map<Id, IWFProcessDefinition>> byDefinitionIdMap;
	private Map<Id, IWFProcessDefinition> byVersionIdMap;
	private Map<Id, IWFActivity> activityByIdMap;
	/**
	 * Content type id to definition name to definition id; filled only from non-expired
	 * definitions.
	 */
	private Map<Id, Map<String, Id>> byObjectTypeMap;
	/**
	 * Kept as a direct reference so setMax can be called; byVersionIdExpiredMap is a synchronized
	 * view over this same map.
	 */
	private LRUCache<Id, IWFProcessDefinition> byVersionIdExpiredLRUCache;
	private Map<Id, IWFProcessDefinition> byVersionIdExpiredMap;
	private IWFServiceDelegate wfService;
	/**
	 * Read from the setup params; the value 2 makes the public doAdd, doUpdate and doRemove
	 * refresh even when the call is not from the EJB layer.
	 */
	private int lookupType = 0;
    
	
	public WFProcessDefinitionCache()
	{
		super(CACHE_ID);
	}


	public static WFProcessDefinitionCache getCache()
	{
	    return (WFProcessDefinitionCache) CacheUtil.getCache(CACHE_ID);
	}


    @Override
    protected void initialize(SetupParams params) throws Exception
    {
    	// The service entry must be present and an Integer, since a null fails when unboxed.
    	this.lookupType = (Integer) params.getService("com.openpages.lookup.type");
    	byDefinitionIdMap = getDefaultMap();
    	byVersionIdMap = getDefaultMap();
    	byObjectTypeMap = getDefaultMap();
    	
		// Starts at 200 entries; loadCache and addToExpiredCache reset the limit from the
		// registry.
		byVersionIdExpiredLRUCache = new LRUCache<Id, IWFProcessDefinition>(WF_REGISTRY_EXPIRED_CACHE_SIZE_DEFAULT);
		byVersionIdExpiredMap =
				Collections.synchronizedMap(byVersionIdExpiredLRUCache);

    	// Activities are capped at 3000 entries, evicting the least recently accessed.
    	activityByIdMap = Collections.synchronizedMap(new LRUCache<Id, IWFActivity>(3000));
    	
    	// Reuses a delegate already registered in the params; otherwise creates one and registers
    	// it so later setups sharing these params get the same instance.
    	wfService = (IWFServiceDelegate) params.getService(IWFServiceDelegate.class.getName());
    	if (wfService == null)
    	{
    		wfService =
    				WFServiceFactory.getWorkflowService(
    						(AuroraAccessToken) params.getService(AuroraAccessToken.class.getName()),
    						(Properties) params.getService(AuroraNaming.class.getName()),
    						lookupType);
    		params.setService(IWFServiceDelegate.class.getName(), wfService);
    	}
    }


    @Override
    protected void loadCache() throws Exception
    {
		// The limit is re-read from the registry on every load, defaulting to 200.
		byVersionIdExpiredLRUCache.setMax(
				(int)Registry.getLongValue("/OpenPages/Platform/Workflow Implementations/OpenPages/Expired Process Definition Cache Size",
				200L));
		
    	// activityByIdMap is not cleared here, so earlier activities stay until evicted or removed
    	// by removeFromCache.
    	byDefinitionIdMap.clear();
    	byVersionIdMap.clear();
    	byObjectTypeMap.clear();
    	byVersionIdExpiredMap.clear();
    	
		IWFProcessDefinitionFindOptions options = new WFProcessDefinitionFindOptionsImpl();
		
		// Drafts are loaded with all versions first, then published ones, each through addToCache.
		options.setRetrieveVersions(true);
		options.setProcessDefinitionState(WFProcessDefinitionState.draft);
    	WFProcessDefinitionList processDefinitions = wfService.getProcessDefinitions(options);
    	for (IWFProcessDefinition processDefinition : processDefinitions.getProcessDefinitions())
    	{
    		addToCache(processDefinition);
    	}
    	
		options = new WFProcessDefinitionFindOptionsImpl();
		options.setRetrieveVersions(true);
		options.setProcessDefinitionState(WFProcessDefinitionState.published);
    	processDefinitions = wfService.getProcessDefinitions(options);
    	for (IWFProcessDefinition processDefinition : processDefinitions.getProcessDefinitions())
    	{
    		addToCache(processDefinition);
    	}
    }
    
    /**
     * Resolves the definition's object type name through MetadataCache to its content type id, the
     * key used by byObjectTypeMap.
     */
    private static Id getTypeDefinitionIdOf(IWFProcessDefinition processDefinition)
    {
    	return
    		Helper.convert(
				MetadataCache.getContentType(processDefinition.getObjectType()).getContentTypeId());
    }

    private void addToCache(IWFProcessDefinition processDefinition)
    {
    	addToCache(processDefinition, 0);
    }


    /**
     * Marks the definition read-only before sharing it. A non-expired version goes into the
     * version and definition maps, then its activities and its name are indexed; an expired one is
     * removed from both live maps and placed in the expired LRU instead.
     */
    private void addToCache(IWFProcessDefinition processDefinition, int minimumExpiredCacheSize)
    {
		((WFProcessDefinitionImpl)processDefinition).setObjectInstanceReadOnly();
		
		boolean isExpired = WFProcessDefinitionState.expired.equals(processDefinition.getState());
		Id versionId = processDefinition.getVersionId();
		if (versionId != null)
		{
			if (!isExpired)
			{
				byVersionIdMap.put(versionId, processDefinition);
			}
			else
			{
				byVersionIdMap.remove(versionId);
			}
		}

    	Map<Id, IWFProcessDefinition> definitions = null;
		// Both branches below store the same version, replacing any cached copy.
		definitions = byDefinitionIdMap.get(processDefinition.getId());
		if (isExpired)
		{
			if (definitions != null)
			{
				definitions.remove(versionId);
			}
		}
		else if (definitions == null)
		{
			definitions = new SortedByIdHashMap<IWFProcessDefinition>();
			definitions.put(versionId, processDefinition);
			byDefinitionIdMap.put(processDefinition.getId(), definitions);
		}
		else
		{
			IWFProcessDefinition cachedDefinition = definitions.get(versionId);
			if (cachedDefinition == null)
			{
				definitions.put(versionId, processDefinition);
			}
			else
			{
				definitions.put(versionId, processDefinition);
			}
		}
		// Returning early keeps expired versions out of the activity and name indexes.
		if (isExpired)
		{
			addToExpiredCache(processDefinition, minimumExpiredCacheSize);
			return;
		}
		for (IWFActivity activity : processDefinition.getActivities())
		{
			activityByIdMap.put(activity.getId(), activity);
		}
		
		Id objectTypeId = getTypeDefinitionIdOf(processDefinition);
		Map<String, Id> byNameMap = byObjectTypeMap.get(objectTypeId);
		if (byNameMap == null)
		{
			byNameMap = new ConcurrentHashMap<String, Id>();
			byObjectTypeMap.put(objectTypeId, byNameMap);
		}
		// A name maps to one definition id per object type; a later definition with the same name
		// replaces it.
		byNameMap.put(processDefinition.getName(), processDefinition.getId());
    }

    
	/**
	 * Version-less definitions are not kept. The limit becomes the larger of the registry value
	 * and the caller's minimum: registry 200 and minimum 500 give 500. Eviction happens only on
	 * put and removes at most one entry per put.
	 */
	private void addToExpiredCache(IWFProcessDefinition processDefinition, int minimumExpiredCacheSize)
	{
		Id versionId = processDefinition.getVersionId();
		if (versionId == null)
		{
			return;
		}
		byVersionIdExpiredLRUCache.setMax(
				Math.max((int)Registry.getLongValue(
						"/OpenPages/Platform/Workflow Implementations/OpenPages/Expired Process Definition Cache Size",
						200L), minimumExpiredCacheSize));
		byVersionIdExpiredMap.put(versionId, processDefinition);
	}
    
    
    /**
     * Only the id of the event's definition is used; all its versions are reloaded from the
     * service.
     */
    @Override
    protected void doAdd(Object eventDetails) throws Exception 
    {
		Id definitionId = ((IWFProcessDefinition)eventDetails).getId();
		updateCache(definitionId);
    }


    /**
     * The event carries a Set of definition ids, each dropped from every index.
     */
    @Override
    protected void doRemove(Object eventDetails) throws Exception 
    {
		Set<Id> definitionIds = (Set<Id>) eventDetails;
		for (Id definitionId : definitionIds) 
		{
			removeFromCache(definitionId);
		}
    }


    /**
     * Fetching before removing means a failing service call leaves the cached entries unchanged.
     */
    private void updateCache(Id definitionId) throws WFServiceException
    {
    	List<IWFProcessDefinition> definitions = wfService.getProcessDefinitions(definitionId);
		removeFromCache(definitionId);
		for (IWFProcessDefinition definition : definitions)
		{
			addToCache(definition);
		}
    }
    
    
    /**
     * Uses the cached versions of the definition to find the version ids, names and activities to
     * drop from the other indexes, then drops the definition itself.
     */
    private void removeFromCache(Id definitionId)
    {
    	Map<Id, IWFProcessDefinition> definitions = null;
		definitions = byDefinitionIdMap.get(definitionId);
		if (definitions != null)
		{
			for (Id versionId : definitions.keySet())
			{
				byVersionIdMap.remove(versionId);
				byVersionIdExpiredMap.remove(versionId);
			}
		    for (IWFProcessDefinition processDefinition : definitions.values())
		    {
		    	Id objectTypeId = getTypeDefinitionIdOf(processDefinition);
		    	Map<String, Id> byNameMap = byObjectTypeMap.get(objectTypeId);
		    	if (byNameMap != null)
		    	{
		    		byNameMap.remove(processDefinition.getName());
		    	}
		        for (IWFActivity activity : processDefinition.getActivities())
		        {
		        	activityByIdMap.remove(activity.getId());
		        }
		    }
		    byDefinitionIdMap.remove(definitionId);
		}
    }


	@Override
    protected void doUpdate(Object eventDetails) throws Exception 
    {
		Id definitionId = (Id)eventDetails;
		updateCache(definitionId);
    }

	
	/**
	 * Passes code 1 and the definition to the inherited doRefresh when from the EJB layer or when
	 * lookupType is 2; otherwise nothing happens.
	 */
	public void doAdd(IWFProcessDefinition definition, boolean fromEjbLayer)
			throws Exception
	{
		if (fromEjbLayer)
			doRefresh(1, definition);
		else if (lookupType == 2)
			doRefresh(1, definition);
	}


	/**
	 * Same rule as doAdd, with code 3 and the definition id.
	 */
	public void doUpdate(Id definitionId, boolean fromEjbLayer) throws Exception
	{
		if (fromEjbLayer)
			doRefresh(3, definitionId);
		else if (lookupType == 2)
			doRefresh(3, definitionId);
	}


	/**
	 * Same rule as doAdd, with code 2 and the id set.
	 */
	public void doRemove(Set<Id> definitionIds, boolean fromEjbLayer) throws Exception
	{
		if (fromEjbLayer)
			doRefresh(2, definitionIds);
		else if (lookupType == 2)
			doRefresh(2, definitionIds);
	}


	/**
	 * Cached versions come back highest version id first. On a miss, every version the service
	 * returns is added to the list, expired ones included, even though addToCache stores those
	 * only in the expired LRU.
	 */
	public List<IWFProcessDefinition> getProcessDefinitions(Id processDefinitionId)
    		throws WFServiceException
	{
		List<IWFProcessDefinition> definitionList = new ArrayList<IWFProcessDefinition>();
    	Map<Id, IWFProcessDefinition> cacheDefinitions = byDefinitionIdMap.get(processDefinitionId);
    	
    	if (cacheDefinitions == null)
    	{
    		if (LazyMode)
    			return definitionList;
    		
    		List<IWFProcessDefinition> definitions = wfService.getProcessDefinitions(processDefinitionId);
    		for (IWFProcessDefinition definition : definitions)
    		{
    			addToCache(definition);
    			definitionList.add(definition);
    		}
    	}
    	else
    	{
    		for (IWFProcessDefinition definition : cacheDefinitions.values())
    		{
    			definitionList.add(definition);
    		}
    	}
		return definitionList;
	}


	/**
	 * A cache miss is fetched from the service for that activity and process definition and
	 * stored.
	 */
	public IWFActivity getActivity(Id activityId, Id processDefId)
			throws WFServiceException
	{
		IWFActivity activity = activityByIdMap.get(activityId);
		if (activity == null)
		{
			activity = wfService.getActivity(activityId, processDefId);
			activityByIdMap.put(activityId, activity);
		}
		return activity;
	}


	/**
	 * Walks the name index for the type and keeps only versions that are enabled and published; a
	 * definition id missing from byDefinitionIdMap triggers a service fetch per id.
	 */
	public WFProcessDefinitionList getProcessDefinitionsByObjectType(Id objectTypeId)
			throws WFServiceException
    {
		List<IWFProcessDefinition> pdList = new ArrayList<IWFProcessDefinition>();
		Map<String, Id> nameMap = byObjectTypeMap.get(objectTypeId);
		if (nameMap != null)
		{
	        for (Id id : nameMap.values())
	        {
	        	List<IWFProcessDefinition> pDefs = getProcessDefinitions(id);
	        	for (IWFProcessDefinition pDef : pDefs)
	        	{
					if (pDef.isEnabled() && pDef.getState() == WFProcessDefinitionState.published)
					{
						pdList.add(pDef);
					}
	        	}
	        }
		}
        return new WFProcessDefinitionList(pdList.size(), pdList);
    }


	public IWFProcessDefinition getProcessDefinitionByVersionId(Id versionId)
			throws WFServiceException
	{
		return getProcessDefinitionByVersionId(versionId, 0);
	}

	/**
	 * Checks live versions, then expired ones, then the service. A service result is cached with
	 * the caller's minimum expired size so an expired version just fetched is not evicted by a
	 * smaller registry limit.
	 */
	public IWFProcessDefinition getProcessDefinitionByVersionId(Id versionId, int minimumExpiredCacheSize)
			throws WFServiceException
	{
		IWFProcessDefinition definition = byVersionIdMap.get(versionId);
		if (definition == null)
			definition = byVersionIdExpiredMap.get(versionId);
		
		if (definition == null)
		{
			definition = wfService.getProcessDefinitionByVersionId(versionId);
			
			if (definition != null)
				addToCache(definition, minimumExpiredCacheSize);
			return definition;
		}
		return definition;
	}


	/**
	 * A missing type or name goes to the service and the result is cached; a known name resolves
	 * to its definition id and that version search.
	 */
	public IWFProcessDefinition getProcessDefinition(String name, Id objectTypeId, boolean draft)
			throws WFServiceException
	{
		Map<String, Id> nameMap = byObjectTypeMap.get(objectTypeId);
		if (nameMap == null)
		{
			if (LazyMode)
				throw new WFServiceException(
						-8523,
						Arrays.asList(new Object[]{name}), null);

			IWFProcessDefinition definition = wfService.getProcessDefinition(name, objectTypeId, draft);
			addToCache(definition);
			return definition;
		}
		Id definitionId = nameMap.get(name);
		if (definitionId == null)
		{
			if (LazyMode)
				throw new WFServiceException(
						-8523,
						Arrays.asList(new Object[]{name}), null);

			IWFProcessDefinition definition = wfService.getProcessDefinition(name, objectTypeId, draft);
			addToCache(definition);
			return definition;
		}
		return getProcessDefinition(definitionId, draft);
	}


	/**
	 * Returns the first version in the wanted state in highest-version-first order: versions 105
	 * draft, 103 published, 101 published give 103 when draft is false.
	 */
	public IWFProcessDefinition getProcessDefinition(Id processDefinitionId, boolean draft)
    		throws WFServiceException
    {
    	Map<Id, IWFProcessDefinition> cacheDefinitions = byDefinitionIdMap.get(processDefinitionId);
    	if (cacheDefinitions != null)
    	{
    		for (IWFProcessDefinition definition : cacheDefinitions.values())
    		{
    			if (draft)
    			{
    				if (definition.getState() == WFProcessDefinitionState.draft)
    				{
    					return definition;
    				}
    			}
    			else
    			{
    				if (definition.getState() == WFProcessDefinitionState.published)
    				{
    					return definition;
    				}
    			}
    		}
    	}
    	
		if (LazyMode)
			throw new WFServiceException(
					-8523,
					Arrays.asList(new Object[]{processDefinitionId.toString()}), null);
		
		IWFProcessDefinition definition = wfService.getProcessDefinition(processDefinitionId, draft);
		addToCache(definition);
    	return definition;
    }
	
	
	// Start code for LRUCache
	public static class LRUCache<K, V> extends LinkedHashMap<K, V> {

		private static final long serialVersionUID = 4883341180436170549L;
		int _max = 100;

		public LRUCache(int max) {
			super(max, 0.75f, true);
			_max = max;
		}
		
		public synchronized void setMax(int max)
		{
			_max = max;
		}

		@Override
		protected synchronized boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			return super.size() > _max;
		}
	}

	/**
	 * Sorted concurrent map whose comparator parses each Id's string as a long and reverses the
	 * order, so the highest id iterates first; an Id whose string is not a number throws
	 * NumberFormatException when compared.
	 */
	private static class SortedByIdHashMap<V> extends ConcurrentSkipListMap<Id, V>
	{

		private static final long serialVersionUID = -6461552202541814124L;
		
		private static Comparator<Id> _comparator =
			new Comparator<Id>()
			{
		        @Override
		        public int compare(Id id1, Id id2)
		        {
		        	// Compares ids numerically.
		        	long value1 = Long.parseLong(id1.toString());
		        	long value2 = Long.parseLong(id2.toString());
		        	return Long.compare(value2, value1);	// highest first
		        }
			};

		public SortedByIdHashMap()
		{
			super(_comparator);
		}
		
	}
	
	/**
	 * Counts only versions held in the expired LRU.
	 */
	public int getExpiredDefinitionsCount() {
		return byVersionIdExpiredMap.size();
	}

}
