/*
 * Keeps in-memory copies of published responsive views and dashboards, fetched through a
 * configuration service delegate and indexed twice: views by id and by type definition, dashboards
 * by id and by profile. loadCache fills every index, and the add, remove, update and custom events
 * keep them in step by fetching single entries or small sets again from the service. Query methods
 * answer lookups by id or name, list views for a filter, and choose the applicable view for a
 * resource or type by walking that type's views in sorted order and evaluating their rule
 * conditions. The maps and the delegate set in initialize are read by every other method, so it
 * must run before any load, event or query.
 */
package com.ibm.openpages.api.service.local.respview;

import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.configuration.IFindSimpleCondition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.DashboardList;
import com.ibm.openpages.api.respview.IDashboardView;
import com.ibm.openpages.api.respview.IRespView;
import com.ibm.openpages.api.respview.RespViewFilter;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ejb.configuration.IConfigurationSvcDelegate;
import com.ibm.openpages.api.service.ejb.configuration.client.ConfigurationSvcFactory;
import com.ibm.openpages.api.service.ejb.configuration.impl.ConfigurationSvcException;
import com.ibm.openpages.api.service.ejb.configuration.impl.RespViewNotFoundException;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.configuration.FindOptionsImpl;
import com.ibm.openpages.api.service.local.configuration.FindSimpleConditionImpl;
import com.openpages.aurora.common.AuroraNaming;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.cache.AbstractCache;
import com.openpages.sdk.cache.CacheUtil;
import com.openpages.sdk.cache.SetupParams;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.Resource;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * This class provides a local cache mechanism for published views.
 * 
 */
public class RespViewCache extends AbstractCache
{
  /**
   * Defines custom event type.
   */
  public static final int EVENT_CATEGORY_REORDER_RULES = 10;
  
  /**
   * Defines custom event type.
   */
  public static final int EVENT_CATEGORY_DELETE_PROFILE = 11;
  
  /**
   * Defines custom event type.
   */
  public static final int EVENT_CATEGORY_COPY_PROFILE = 12;
  
  /**
   * The identifier for this cache.
   */
  public static final String CACHE_ID = RespViewCache.class.getName();
  
  private static Log logger = com.openpages.aurora.common.logging.LoggerFactory.getLogger();
    
  /**
   * Views grouped by the content type id resolved from each view's object type name, then keyed by
   * view id; every add writes the same instance here and into entries.
   */
  private Map<Id, Map<Id, RespViewImpl>> entriesPerType;
  /**
   * Flat index of all non-dashboard views by id, regardless of type; used for id lookups and for
   * naming the chosen view in debug logs.
   */
  private Map<Id, RespViewImpl> entries;
  
  /**
   * Dashboards grouped by their profile id, then keyed by dashboard id; mirrors dashboardEntries.
   */
  private Map<Id, Map<Id, DashboardViewImpl>> dashboardEntriesPerProfile;
  /**
   * Flat dashboard index by id; doUpdate uses membership here to decide whether an updated id is a
   * dashboard or a view.
   */
  private Map<Id, DashboardViewImpl> dashboardEntries;
  
  /**
   * The delegate every load and refresh goes through; resolved once in initialize.
   */
  private IConfigurationSvcDelegate configurationSvc;
    
  public RespViewCache()
  {
    super(CACHE_ID);        
  }

  /**
   * Gets the registered instance of this cache.
   * 
   * @return the respView cache
   */
  public static RespViewCache getCache()
  {
    // The instance is registered under CACHE_ID, so the cast holds as long as nothing else uses
    // that id.
    return (RespViewCache)CacheUtil.getCache(CACHE_ID);    
  }

  /**
   * {@inheritDoc}
   * 
   * Inherited.
   */
  protected void initialize(SetupParams params) throws Exception
  {
    // Fresh indexes on each initialize, so a reinitialized cache starts empty until loadCache
    // runs.
    entriesPerType = getDefaultMap();
    entries = getDefaultMap();
    dashboardEntriesPerProfile = getDefaultMap();
    dashboardEntries = getDefaultMap();

    // use the configuration service from the setup params if one is registered
    configurationSvc = (IConfigurationSvcDelegate) params.getService(IConfigurationSvcDelegate.class.getName());

    // No delegate was supplied, so one is built from the access token and naming properties
    // carried in the same setup params.
    if (configurationSvc == null) {
      configurationSvc = ConfigurationSvcFactory.getConfigurationSvc(
          (AuroraAccessToken) params.getService(AuroraAccessToken.class.getName()),
          (Properties) params.getService(AuroraNaming.class.getName()));

      // Stores the created delegate in the params under the interface name, where the lookup above
      // reads it.
      params.setService(IConfigurationSvcDelegate.class.getName(), configurationSvc);
    }
  }
  
  /**
   * {@inheritDoc}
   * 
   * Inherited.
   */
  @Override
  protected void loadCache() throws Exception 
  {
    // One filter is reused for every type; only the view type changes per pass and the state stays
    // Published.
    RespViewFilter filter = new RespViewFilter();
    filter.setRespViewState(RespViewState.Published);
    
    for (RespViewType type : RespViewType.values()) 
    {
      // Dashboards are left out here because they are loaded below through getDashboards and kept
      // in the dashboard indexes.
      if (!type.equals(RespViewType.Dashboard)) 
      {        
        filter.setViewType(type);
        
        List<IRespView> respViews = configurationSvc.getRespViews(filter);
        
        for (IRespView view : respViews) 
        {                   
          // checkDefault is false because a full load fetches every published view anyway, so no
          // other entry needs refetching.
          addViewToCache((RespViewImpl)view, false);                    
        }                
      }
    }
    
    // An empty FindOptionsImpl sets no condition, so all published dashboards are requested.
    DashboardList dashboards = configurationSvc.getDashboards(new FindOptionsImpl(), RespViewState.Published);
    
    for (IDashboardView dashboard : dashboards.getDashboards()) 
    {
      addDashboardToCache((DashboardViewImpl)dashboard, false);
    }
  }
  
  /**
   * Resolves the view's object type name through MetadataCache to its content type id and converts
   * it to an API Id; this is the key of entriesPerType and has to match the ids passed to the
   * query methods.
   */
  private static Id getTypeDefinitionIdOf(RespViewImpl respView) 
  {
    return Helper.convert(MetadataCache.getContentType(respView.getObjectTypeName()).getContentTypeId());
  }
  
  /**
   * Puts the view into both indexes, replacing any entry with the same id. With checkDefault set
   * and the view marked default, each other cached view in the same type group and of the same
   * view type that is still flagged default is fetched again. Example: Grid views A (default) and
   * B in type T; B arrives as default, the loop finds A (default, other id, Grid) and replaces it
   * with the service's current copy of A, while a default Report view in T is left untouched.
   */
  private void addViewToCache(RespViewImpl view, boolean checkDefault) throws ConfigurationSvcException, RespViewNotFoundException, RemoteException 
  {   
    Map<Id, RespViewImpl> viewsPerType = entriesPerType.get(getTypeDefinitionIdOf(view));
    
    // First view seen for this type definition creates its group.
    if (viewsPerType == null) 
    {
      viewsPerType = new HashMap<Id, RespViewImpl>();            
      entriesPerType.put(getTypeDefinitionIdOf(view), viewsPerType);
    }

    viewsPerType.put(view.getId(), view);
    entries.put(view.getId(), view);            
    
    // Loop over other views and update if the new view is the default
    if (checkDefault && view.isDefault()) 
    {
      for (RespViewImpl other : viewsPerType.values()) 
      {
        // Objects.equals lets two views with a null view type still match each other.
        if (other.isDefault() && !other.getId().equals(view.getId()) && Objects.equals(other.getRespViewType(), view.getRespViewType())) 
        {        
          RespViewImpl refreshed = (RespViewImpl) configurationSvc.getRespView(other.getId(), RespViewState.Published);
          
          viewsPerType.put(other.getId(), refreshed);
          entries.put(other.getId(), refreshed);
        }
      }
    }    
  }

  /**
   * Same two-index insert for dashboards, grouped by profile id. With checkDefault, only the first
   * other default dashboard found in that profile is fetched again, and the loop stops there.
   */
  private void addDashboardToCache(DashboardViewImpl dashboard, boolean checkDefault) throws ConfigurationSvcException, RespViewNotFoundException, RemoteException 
  {   
    Map<Id, DashboardViewImpl> dashboardsPerType = dashboardEntriesPerProfile.get(dashboard.getProfileId());
    
    if (dashboardsPerType == null) 
    {
      dashboardsPerType = new HashMap<Id, DashboardViewImpl>();            
      dashboardEntriesPerProfile.put(dashboard.getProfileId(), dashboardsPerType);
    }

    dashboardsPerType.put(dashboard.getId(), dashboard);
    dashboardEntries.put(dashboard.getId(), dashboard);            
    
    // Refresh the first other dashboard marked as default if the new dashboard is the default
    if (checkDefault && dashboard.isDefault()) 
    {
      for (DashboardViewImpl other : dashboardsPerType.values()) 
      {
        if (other.isDefault() && !other.getId().equals(dashboard.getId())) 
        {        
          DashboardViewImpl refreshed = (DashboardViewImpl) configurationSvc.getDashboard(other.getId(), RespViewState.Published);
          
          dashboardsPerType.put(other.getId(), refreshed);
          dashboardEntries.put(other.getId(), refreshed);
          
          break;
        }
      }
    }    
  }
  
  /**
   * eventDetails is an Object[] holding the new view's Id and its RespViewType; the type picks
   * both the service call and the index family, and checkDefault is true so older defaults are
   * refreshed.
   */
  @SuppressWarnings("unchecked")
  protected void doAdd(Object eventDetails) throws Exception
  {
    Object[] params = (Object[]) eventDetails;
    Id addedViewId = (Id) params[0];
    RespViewType viewType = (RespViewType) params[1];
            
    if (RespViewType.Dashboard.equals(viewType)) 
    {
      addDashboardToCache((DashboardViewImpl)configurationSvc.getDashboard(addedViewId, RespViewState.Published), true);
    }
    else 
    {
      addViewToCache((RespViewImpl)configurationSvc.getRespView(addedViewId, RespViewState.Published), true);
    }
    
  }

  /**
   * eventDetails is a set of ids that may mix views and dashboards, so each id is removed from
   * both families. In each grouped map the scan stops at the first group that held the id, and a
   * group left empty stays in place.
   */
  @SuppressWarnings("unchecked")
  protected void doRemove(Object eventDetails) throws Exception 
  {
    Set<Id> removedViewIds = (Set<Id>) eventDetails;

    for (Id removedViewId : removedViewIds) 
    {
      entries.remove(removedViewId);

      for (Map<Id, RespViewImpl> viewsPerType : entriesPerType.values()) 
      {
        if (viewsPerType.remove(removedViewId) != null) 
        {
          break;
        }
      }
      
      dashboardEntries.remove(removedViewId);

      for (Map<Id, DashboardViewImpl> dashboardsPerType : dashboardEntriesPerProfile.values()) 
      {
        if (dashboardsPerType.remove(removedViewId) != null) 
        {
          break;
        }
      }      
    }
  }
  
  /**
   * eventDetails is a single Id. Only an id already present in dashboardEntries is treated as a
   * dashboard; any other id is fetched as a view and re-added with default checking.
   */
  protected void doUpdate(Object eventDetails) throws Exception 
  {
    Id updatedViewId = (Id) eventDetails;        

    if (dashboardEntries.containsKey(updatedViewId)) 
    {
      addDashboardToCache((DashboardViewImpl)configurationSvc.getDashboard(updatedViewId, RespViewState.Published), true);
    }
    else 
    {
      addViewToCache((RespViewImpl)configurationSvc.getRespView(updatedViewId, RespViewState.Published), true);
    }
  }
  
  /**
   * Handles the three custom categories declared above and hands any other category to the
   * superclass.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void doCustomUpdate(int eventCategory, Object eventDetails) throws Exception 
  {
    if (eventCategory == EVENT_CATEGORY_REORDER_RULES) 
    {
      // Reorder payload: Object[] holding the type definition Id and the RespViewType whose views
      // changed.
      Object[] params = (Object[]) eventDetails;
      
      Id typeDefinitionId = (Id) params[0];        
      RespViewType viewType = (RespViewType) params[1];      
      RespViewFilter filter = new RespViewFilter();      
    
      filter.setTypeDefinitionId(typeDefinitionId);
      filter.setViewType(viewType);
      filter.setRespViewState(RespViewState.Published);

      // Every published view of that type pair is fetched again and overwrites its cached entry;
      // with the whole set refetched, no default refresh is needed.
      List<IRespView> respViews = configurationSvc.getRespViews(filter);

      for (IRespView view : respViews) 
      {                      
        addViewToCache((RespViewImpl)view, false);
      }
    }
    else if (eventCategory == EVENT_CATEGORY_DELETE_PROFILE) 
    {
      // Delete-profile payload is an ObjectProfileId, converted to Id so it matches the keys of
      // dashboardEntriesPerProfile.
      ObjectProfileId profileId = (ObjectProfileId) eventDetails;
      Map<Id, DashboardViewImpl> dashboards = dashboardEntriesPerProfile.remove(Helper.convert(profileId));           
      
      if (dashboards != null) 
      {
        // Each dashboard of the removed profile also has to leave the flat index, otherwise id
        // lookups would still find it.
        dashboards.keySet().forEach(e -> { DashboardViewImpl impl = dashboardEntries.remove(e); });
      }
    }
    else if (eventCategory == EVENT_CATEGORY_COPY_PROFILE) 
    {
      // Copy-profile payload is the ObjectProfileId of the profile that now owns the copied
      // dashboards.
      ObjectProfileId profileId = (ObjectProfileId) eventDetails;
      IFindOptions options = new FindOptionsImpl();
      
      // Restricts the fetch to dashboards whose profileId equals the string form of the given
      // profile id.
      options.setCondition(new FindSimpleConditionImpl("profileId", IFindSimpleCondition.RelationalOp.Equals, false, profileId.toString()));
      
      DashboardList dashboards = configurationSvc.getDashboards(options, RespViewState.Published);
      
      for (IDashboardView d: dashboards.getDashboards()) 
      {
        // No default check: the profile's dashboards are all being loaded together.
        addDashboardToCache((DashboardViewImpl)d, false);
      }        
    }
    else {
      super.doCustomUpdate(eventCategory, eventDetails);
    }
  }
  
  /**
   * Gets a task view that is applicable for given id.
   * 
   * @param viewId to use
   * @return the task view
   */
  public RespViewImpl getPublishedTaskView(Id viewId) 
  {
    // Looks up the flat index, so any non-dashboard view type is found, not only task views.
    // Returns a new RespViewImpl built from the cached one, or null when the id is not cached.
    RespViewImpl aView = entries.get(viewId);

    return aView != null ? new RespViewImpl(aView) : null;
  }
  
  /**
   * Get respective published respview given view name and type
   * @param typeDefinitionId
   * @param type
   * @param name
   * @return RespViewImpl
   */
  public RespViewImpl getPublishedRespView(Id typeDefinitionId, RespViewType type, String name) 
  {
		// Returns the first view in the type group matching both name and view type, or null. The
		// cached instance itself is returned, not a new object. name must be non-null whenever the
		// group has entries, since name.equals is called on it.
		RespViewImpl found = null;
		Map<Id, RespViewImpl> views = entriesPerType.get(typeDefinitionId);
		
		if (views != null) 
		{
			Optional<RespViewImpl> opt = views.values().stream().filter(e -> name.equals(e.getName()) && type.equals(e.getRespViewType())).findFirst();
		
			if (opt.isPresent()) 
			{
			  found = opt.get();
			}
		}
		
		return found;
	}
  
  /**
   * 
   * @param dashboardId
   * @return
   */
  public DashboardViewImpl getPublishedDashboard(Id dashboardId) 
  {
    // Returns a new DashboardViewImpl built from the cached one, or null when the id is unknown.
    DashboardViewImpl aDashboard = dashboardEntries.get(dashboardId);

    return aDashboard != null ? new DashboardViewImpl(aDashboard) : null;
  }
  
  public DashboardViewImpl getPublishedDashboard(Id profileId, String name) 
  {
		// First dashboard in the profile whose name matches, or null; the cached instance itself
		// is returned.
		DashboardViewImpl found = null;
		Map<Id, DashboardViewImpl> dashboards = dashboardEntriesPerProfile.get(profileId);
		
		if (dashboards != null) 
		{
			Optional<DashboardViewImpl> opt = dashboards.values().stream().filter(e -> name.equals(e.getName())).findFirst();
		
			if (opt.isPresent()) 
			{
			  found = opt.get();
			}
		}
		
		return found;
	}
  
  /**
   * Get default published dashboard for a given dashboard profile.
   * @param profileId
   * @param serviceFactory
   * @param session
   * @return
   */
  public DashboardViewImpl getDefaultPublishedDashboard(Id profileId, IServiceFactory serviceFactory, OpenpagesSession session) 
  {
		// Picks the first dashboard in the profile that has a published version and whose
		// isDefault field is set; null when the profile is unknown or has no such dashboard.
		DashboardViewImpl found = null;
		Map<Id, DashboardViewImpl> dashboards = dashboardEntriesPerProfile.get(profileId);
		
		if (dashboards != null) 
		{
			Optional<DashboardViewImpl> opt = dashboards.values().stream().filter(e -> e.hasPublishedVersion() && e.isDefault).findFirst();
		
			if (opt.isPresent()) 
			{
			  found = opt.get();
			}
		}
		
		if (found != null) 
		{
		  // initialize is called on a copy of the cached instance, so each caller gets its own
		  // initialized object.
		  found = new DashboardViewImpl(found);
		  found.initialize(serviceFactory, session);
		}
	
		return found;
	}
  
  public RespViewImpl getPublishedViewByName(Id contentTypeId, String viewName, RespViewType type) 
  {
    Map<Id, RespViewImpl> viewsMap = entriesPerType.get(contentTypeId);
    RespViewImpl view = null;
    
    if(viewsMap != null && !viewsMap.isEmpty()) {
      List<RespViewImpl> views = new ArrayList<RespViewImpl>(viewsMap.values());
      
      for(RespViewImpl aView : views) {
        if(aView.getRespViewType().equals(type) && aView.isEnabled() && aView.getName().equals(viewName))
          return new RespViewImpl(aView);
      }        
    }
    
    return view;
  }
  
  /**
   * Gets task view that is applicable for resource specified as argument.
   * 
   * @param sdkResource to use
   * @param serviceFactory to use
   * @param session to use
   * @return the applicable task view, NULL if no applicable task view available
   * @throws Exception if an error occurs
   */
  public Id getApplicableTaskView(Resource sdkResource, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception 
  {
    // Chooses a task view for a resource. That content type's views are sorted, and only enabled
    // Task views with a version id are tried. A view whose rule condition accepts the resource
    // wins at once. Otherwise each default view met overwrites viewId, so the fallback is the last
    // default seen. Example: sorted [A default no match, B default no match, C match] returns C;
    // without C it returns B.
    Id viewId = null;
    // startTime is only used for the debug timing messages.
    Long startTime = System.currentTimeMillis();
    
    if (logger.isDebugEnabled()) 
    {
      logger.debug(MessageFormat.format("RespViewCache#getApplicableTaskView() - evaluating resource:{0}({1}).", sdkResource.getResourceId(), sdkResource.getName()));
    }
    
    Map<Id,RespViewImpl> viewsMap = entriesPerType.get(Helper.convert(sdkResource.getContentTypeId()));
    
    // The type definition is needed by InitializeVisitor to prepare each rule condition before it
    // is evaluated.
    ITypeDefinition typeDef = serviceFactory.createMetaDataService().getType((Helper.convert(sdkResource.getContentTypeId())));            
    
    if(viewsMap!=null) 
    {
      List<RespViewImpl> views = new ArrayList<RespViewImpl>(viewsMap.values());
      
      // Sorting a copy leaves the cached map untouched; RespViewImpl's natural order sets both
      // precedence and which default counts as last.
      Collections.sort(views);              
      
      for(IRespView view : views) 
      {
        if (!RespViewType.Task.equals(view.getRespViewType())) continue;
        
        if(view.isEnabled()&& ((RespViewImpl)view).getVersionId() != null) { //prohibit task view selection if task view is not published
         
          boolean applicable = false;
          
          try {
            // A view without a rule condition never counts as applicable and can only be chosen as
            // a default.
            if(view.getRuleCondition()!=null) 
            {
              if (logger.isDebugEnabled()) 
              {
                logger.debug(MessageFormat.format("\tRespViewCache#getApplicableTaskView() - evaluating rule condition of view:{0}.", view.getName()));
              }
              
              ((RespViewRuleConditionImpl)view.getRuleCondition()).accept(new InitializeVisitor(serviceFactory, session, typeDef));
              
              applicable = new RuleConditionEvaluator(view.getRuleCondition()).isApplicable(sdkResource);               
            }                
          }
          catch (Exception e) {                    
            // An evaluation failure is logged and leaves applicable false, so that view can still
            // be picked as the default.
            logger.error(MessageFormat.format("Failed to evaluate responsive view identification rule for resource:{0}({1}) on view:{2}", sdkResource.getResourceId(), sdkResource.getName(), view.getName()), e);
          }
          
          if(applicable) 
          {
            viewId = view.getId();
            
            break;
          }
          else 
          {            
            if(view.isDefault()) 
            {
              if (logger.isDebugEnabled()) 
              {
                logger.debug(MessageFormat.format("\tRespViewCache#getApplicableTaskView() - view:{0} is default view.", view.getName()));
              }
              
              viewId = view.getId();
            }
          }
        }
        else 
        {
          if (logger.isDebugEnabled()) 
          {
            logger.debug(MessageFormat.format("\tRespViewCache#getApplicableTaskView() - view:{0} is not applicable. IsEnabled:{1}, IsPublished:{2}", 
              view.getName(), view.isEnabled(), (((RespViewImpl)view).getVersionId()!=null)));
          }
        }
      }                
    }
    
    if (logger.isDebugEnabled()) 
    {
      if (viewId != null) 
      {
        // getPublishedTaskView is used only to fetch the chosen view's name; it is safe here
        // because viewId came from a cached entry.
        logger.debug(MessageFormat.format("RespViewCache#getApplicableTaskView() - view found : {0} in {1} msec.", getPublishedTaskView(viewId).getName(), (System.currentTimeMillis()-startTime)));
      }
      else 
      {
        logger.debug(MessageFormat.format("RespViewCache#getApplicableTaskView() - no view found : in {0} msec.", (System.currentTimeMillis()-startTime)));
      }
    }
    
    return viewId;
  }
  
  /**
   * When no profile name is given, falls back to the preferred object profile of the session's
   * user, resolved through the admin and security services. PROFILE_NAME may end up null when that
   * user has no preferred profile; the map is later passed to the rule evaluator.
   */
  private void addProfileRuleToParamMap(Map<String,Object> paramMap, String profileName, OpenpagesSession session) throws Exception {
    if(profileName==null) {
    ObjectProfile profile = session.getAdminService().getPreferredObjectProfile(session.getSecurityService().getActor(session.getUserName()).getActorId());
    profileName = profile==null?null:profile.getName();
    }
  
    paramMap.put("PROFILE_NAME", profileName);    
  }
  
  /**
   * Gets grid view that is applicable for current user profile.
   * 
   * @param typeDefinitionId to use
   * @param serviceFactory to use
   * @param session to use
   * @return the applicable grid view, NULL if no applicable grid view available
   * @throws Exception if an error occurs
   */
  public Id getApplicableGridView(Id typeDefinitionId, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception 
  {
    // Passes a null parent and a null parameter map, so grid rule conditions are evaluated with no
    // profile name.
    return getApplicableView(typeDefinitionId, null, null, RespViewType.Grid, serviceFactory, session);
  }
  
  /**
   * Gets report view that is applicable for current user profile.
   * 
   * @param typeDefinitionId to use
   * @param serviceFactory to use
   * @param session to use
   * @return the applicable report view, NULL if no applicable report view available
   * @throws Exception if an error occurs
   */
  public Id getApplicableReportView(Id typeDefinitionId, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception 
  {
    return getApplicableView(typeDefinitionId, null, null, RespViewType.Report, serviceFactory, session);
  }
  
  /**
   * Gets admin view that is applicable for user profile specified as argument.
   * 
   * @param typeDefinitionId to use
   * @param profileName to use - if NULL then determine applicable profile from session.
   * @param serviceFactory to use
   * @param session to use
   * @return the applicable admin view, NULL if no applicable admin view available
   * @throws Exception if an error occurs
   */
  public Id getApplicableAdminView(Id typeDefinitionId, String profileName, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception 
  {
    // A profile name is always put into the map, explicit or resolved from the session, before the
    // admin view is chosen.
    Map<String,Object> paramMap = new HashMap<String,Object>();
    
    addProfileRuleToParamMap(paramMap, profileName, session);
    
    return getApplicableView(typeDefinitionId, null, paramMap, RespViewType.Admin, serviceFactory, session);
  }
  
  /**
   * Gets creation view for given user profile.
   * 
   * @param typeDefinitionId to use
   * @param parentTypeDefinitionId optionally provided
   * @param serviceFactory to use
   * @param session to use
   * @return the applicable creation view, NULL if no applicable creation view available
   * @throws Exception if an error occurs
   */
  public Id getApplicableCreationView(Id typeDefinitionId, Id parentTypeDefinitionId, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception
  {
    // No parameter map is built here, unlike the overload that takes a profile name.
    return getApplicableView(typeDefinitionId, parentTypeDefinitionId, null, RespViewType.Creation, serviceFactory, session);
  } 
  
  /**
   * Gets creation view for user profile provided by argument.
   * 
   * @param typeDefinitionId to use
   * @param parentTypeDefinitionId optionally provided
   * @param profileName to use
   * @param serviceFactory to use
   * @param session to use
   * @return the applicable creation view, NULL if no applicable creation view available
   * @throws Exception if an error occurs
   */
  public Id getApplicableCreationView(Id typeDefinitionId, Id parentTypeDefinitionId, String profileName, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception 
  {
    Map<String,Object> paramMap = new HashMap<String,Object>();
    
    addProfileRuleToParamMap(paramMap, profileName, session);
    
    return getApplicableView(typeDefinitionId, parentTypeDefinitionId, paramMap, RespViewType.Creation, serviceFactory, session);
  }
  
  /**
   * Same selection as getApplicableTaskView, but driven by a type definition id and view type:
   * rule conditions are evaluated against paramMap and an optional parent type definition instead
   * of a resource. The first applicable view wins; otherwise the last default seen in sorted order
   * is returned, or null.
   */
  private Id getApplicableView(Id typeDefinitionId, Id parentTypeDefinitionId, Map<String,Object> paramMap, RespViewType respViewType, IServiceFactory serviceFactory, OpenpagesSession session) throws Exception 
  {
    Id viewId = null;
    Long startTime = System.currentTimeMillis();
    
    if (logger.isDebugEnabled()) 
    {
      logger.debug(MessageFormat.format("RespViewCache#getApplicableView() - evaluating content type:{0}({1}).", typeDefinitionId));
    }
    
    Map<Id,RespViewImpl> viewsMap = entriesPerType.get(typeDefinitionId);            
    
    ITypeDefinition typeDef = serviceFactory.createMetaDataService().getType(typeDefinitionId);          
          
    if(viewsMap!=null) 
    {
      List<RespViewImpl> views = new ArrayList<RespViewImpl>(viewsMap.values());
      
      Collections.sort(views);              
      
      for(IRespView view : views) 
      {
        if (!respViewType.equals(view.getRespViewType())) continue;
        
        if(view.isEnabled() && ((RespViewImpl)view).getVersionId() != null) 
        { 
          boolean applicable = false;
          
          try 
	  {
            if(view.getRuleCondition()!=null) 
	    {
              if (logger.isDebugEnabled()) 
              {
                logger.debug(MessageFormat.format("\tRespViewCache#getApplicableView() - evaluating rule condition of view:{0}.", view.getName()));
              }
              
              // The parent definition is resolved only when a parent id was supplied and is
              // fetched again for each view that has a rule condition.
              ITypeDefinition parentTypeDef = null;
              
              if (parentTypeDefinitionId != null) 
              {
                parentTypeDef = serviceFactory.createMetaDataService().getType(parentTypeDefinitionId);
              }
              
              ((RespViewRuleConditionImpl)view.getRuleCondition()).accept(new InitializeVisitor(serviceFactory, session, typeDef));
              
              applicable = new RuleConditionEvaluator(view.getRuleCondition(), parentTypeDef).isApplicable(paramMap);               
            }                
          }
          catch (Exception e) 
	  {                    
            // A failing rule is logged and treated as not applicable, so the loop continues and
            // defaults still apply.
            logger.error(MessageFormat.format("Failed to evaluate responsive view identification rule for content type:{0} on view:{1}", typeDefinitionId, view.getName()), e);
          }
          
          if(applicable) 
	  {
            viewId = view.getId();
            
            break;
          }
          else 
	  {            
            if(view.isDefault()) 
	    {
              if (logger.isDebugEnabled()) 
              {
                logger.debug(MessageFormat.format("\tRespViewCache#getApplicableView() - view:{0} is default view.", view.getName()));
              }
              
              viewId = view.getId();
            }
          }
        }
        else 
        {
          if (logger.isDebugEnabled()) 
          {
            logger.debug(MessageFormat.format("\tRespViewCache#getApplicableView() - view:{0} is not applicable. IsEnabled:{1}, IsPublished:{2}", 
              view.getName(), view.isEnabled(), (((RespViewImpl)view).getVersionId()!=null)));
          }
        }
      }                
    }
    
    if (logger.isDebugEnabled()) 
    {
      if (viewId != null) 
      {
        logger.debug(MessageFormat.format("RespViewCache#getApplicableView() - view found : {0} in {1} msec.", getPublishedTaskView(viewId).getName(), (System.currentTimeMillis()-startTime)));
      }
      else 
      {
        logger.debug(MessageFormat.format("RespViewCache#getApplicableView() - no view found : in {0} msec.", (System.currentTimeMillis()-startTime)));
      }
    }
    
    return viewId;
  }
  
  /**
   * Checks whether the query is applicable.
   * 
   * @param filter to check
   * @return TRUE if applicable; FALSE otherwise.
   * @throws Exception if an error occurs
   */
  public boolean isApplicable(RespViewFilter filter) throws Exception 
  {
    // The cache only answers queries for published, non-dashboard views of a known type, and never
    // while loading; any other filter returns false.
    if (isLoadInProgress()) return false; // cache loading is in progress, do not use it.
    
    if (!RespViewState.Published.equals(filter.getRespViewState())) return false; // only support query for published views.
    
    if (filter.getTypeDefinitionId() == null) return false;
    
    if (filter.getViewType() == null || filter.getViewType().equals(RespViewType.Dashboard)) return false;
    
    return true;
  }
  
  /**
   * Gets all views that is applicable for filter specified as argument.
   * 
   * @param filter to use
   * @return the applicable views
   * @throws Exception if an error occurs
   */
  public List<? extends IRespView> getRespViews(RespViewFilter filter) throws Exception 
  {
    // Callers must check isApplicable first, since an unsupported filter makes this throw
    // IllegalArgumentException instead of returning an empty list.
    if (!isApplicable(filter)) 
    {
      throw new IllegalArgumentException("does not support query cached views for the filter.");
    }
    
    List<RespViewImpl> views = new ArrayList<RespViewImpl>();
    
    Map<Id,RespViewImpl> viewsMap = entriesPerType.get(filter.getTypeDefinitionId());
    
    // An unknown type definition yields an empty list rather than null.
    if (viewsMap == null) return views;
    
    List<RespViewImpl> cachedViews = new ArrayList<RespViewImpl>(viewsMap.values());
    
    for (RespViewImpl view : cachedViews) 
    {
      // Entries without a version id have no published version and are skipped.
      if (view.getVersionId() == null) 
      {
        continue;
      }
      
      // Each remaining filter field that is null puts no constraint on the result.
      if (filter.getViewType() != null && !view.getRespViewType().equals(filter.getViewType()))
      {
        continue;
      }
      
      if (filter.getIsEnabled() != null && !filter.getIsEnabled().equals(view.isEnabled()))
      {
        continue;
      }
      
      if (filter.getIsDefault() != null && !filter.getIsDefault().equals(view.isDefault()))
      {
        continue;
      }
      
      if (filter.getIsSuppliedByVendor() != null && !filter.getIsSuppliedByVendor().equals(view.isSuppliedByVendor()))
      {
        continue;
      }
      
      if (filter.getName() != null && !filter.getName().equals(view.getName()))
      {
        continue;
      }
      
      // Each result is a new RespViewImpl built from the cached entry rather than the cached
      // instance.
      views.add(new RespViewImpl(view));
    }
    
    // Uses the same natural ordering as the applicable-view selection, so callers see views in
    // precedence order.
    Collections.sort(views);
    
    return views;
  }

}
